/*
 * Runs the object selection dialog and the generic domain object against an in-memory database
 * holding three MESSSTELLE rows, the Objektart with id 1 that maps to that table, and its two
 * attributes GEMEINDE and NAME. The dialog test picks Objektart, attribute and value in three
 * combo boxes and expects the ids of the matching rows; the second test reads one row as an
 * FWGenericFachObjekt and shows it in the list view.
 */
package de.priletia.uis.fw.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.FwDb;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FachObjektAuswahlPanelTest {
    static final FWObjektArt MST = new FWObjektArt(1);
    static Context ctx;

    @BeforeAll
    static void connect() throws Exception {
        ctx = FwDb.connect("objekte", ZuordnungsDienst.getSchemaMapping(), """
                CREATE TABLE MESSSTELLE (MST_NR NUMBER(10) PRIMARY KEY, NAME VARCHAR2(80), GEMEINDE VARCHAR2(80));
                INSERT INTO MESSSTELLE VALUES (100, 'Brunnen 1', 'Au');
                INSERT INTO MESSSTELLE VALUES (101, 'Brunnen 2', 'Au');
                INSERT INTO MESSSTELLE VALUES (102, 'Quelle', 'Bach');
                INSERT INTO FW_OBJEKTART VALUES (1, 'MST', 'Messstelle', 'MESSSTELLE', 'MST_NR', 'NAME');
                INSERT INTO FW_OBJEKTART_ATTRIBUT VALUES (11, 'GEM', 'Gemeinde', 1, 'GEMEINDE');
                INSERT INTO FW_OBJEKTART_ATTRIBUT VALUES (12, 'NAME', 'Name', 1, 'NAME')""");
    }

    @AfterAll
    static void disconnect() {
        ctx.disconnect();
    }

    /**
     * Polls every 20 ms for at most 250 tries, about five seconds, then asserts the condition so a
     * timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void dialogPicksObjektartAttributeAndValueAndReturnsTheIds() throws Exception {
        FachObjektAuswahlPanel panel = new FachObjektAuswahlPanel();
        JDialog[] dialog = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = panel.createDialog(null));
        // Shown with invokeLater so the test thread is not held up and can poll for the dialog
        // itself.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        waitFor(() -> dialog[0].isShowing());
        SwingUtilities.invokeAndWait(() -> {
            // The three combo boxes sit at child indexes 1, 3 and 5 of the panel.
            SchluessellisteComboBox art = (SchluessellisteComboBox) panel.getComponent(1);
            SchluessellisteComboBox attr = (SchluessellisteComboBox) panel.getComponent(3);
            SchluessellisteComboBox wert = (SchluessellisteComboBox) panel.getComponent(5);
            art.setSelectedIndex(0);
            assertEquals("NAME", ((ObjektartAttribut) attr.getSelectedItem()).getSpaltenname(), "Namensspalte vorgewählt");
            attr.setSelectedIndex(0);
            // Choosing GEMEINDE lists its values after a leading null entry; the two Au rows give
            // a single Au entry.
            assertEquals(List.of("Au", "Bach"), List.of(wert.getItemAt(1), wert.getItemAt(2)));
            assertNull(wert.getItemAt(0), "leerer Eintrag für keinen Wert");
            wert.setSelectedItem("Au");
            ((AbstractDialog) dialog[0]).getOkButton().doClick();
        });
        waitFor(() -> !dialog[0].isShowing());
        // Au matches rows 100 and 101, so the panel returns exactly those two ids.
        assertEquals(Set.of(new FWUISID(MST, 100), new FWUISID(MST, 101)), Set.copyOf(panel.getIDList()));
    }

    @Test
    void genericFachObjektReadsItsAttributesForTheListView() throws Exception {
        FWGenericFachObjekt quelle = new FWGenericFachObjekt(new FWUISID(MST, 102));
        // reload fills name and attributes from the row; the attribute map is keyed by the
        // attributes' long names.
        quelle.reload();
        assertEquals("Quelle", quelle.getIdentificationName());
        assertEquals(Map.of("Gemeinde", "Bach", "Name", "Quelle"), quelle.getAttribute());
        JTable table = (JTable) ((javax.swing.JScrollPane) FWGenericFachObjektViewProvider.getInstance()
                .createListView(List.of(quelle)).getComponent()).getViewport().getView();
        // Column 2 of the list view holds the Gemeinde value.
        assertEquals("Bach", table.getValueAt(0, 2));

        // An id with no row makes reload throw FWEntitaetNichtGefundenException.
        assertThrows(FWEntitaetNichtGefundenException.class, () -> new FWGenericFachObjekt(new FWUISID(MST, 999)).reload());
    }
}
