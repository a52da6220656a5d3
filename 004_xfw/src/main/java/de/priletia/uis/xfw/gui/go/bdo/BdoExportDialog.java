/*
 * Lets the user pick user objects from a multi-selection list and write them to a file through a
 * BDOEncDec. setEncDec must supply that BDOEncDec before initBDOList, filterSupported or OK are
 * used. initBDOList fills the list with the given objects preselected, or with every exportable
 * object when none are given. okClicked then asks for a target file, writes the selection and
 * reports the count. The list factory, panel layout, extension and filter are package-visible so
 * the import dialog reuses them.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Export von Benutzerobjekten: der Benutzer waehlt aus der Liste die Objekte und dann die Datei.
 */
public class BdoExportDialog extends DefaultDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to ensureExtension for the chosen export file and used by FILE_FILTER, which the
     * import dialog shares for opening.
     */
    static final String EXTENSION = "bdo";

    static final FileFilter FILE_FILTER = new FileNameExtensionFilter("Benutzerobjekte (*.bdo)", EXTENSION);

    private BDOEncDec mEncDec;

    /**
     * Created during field initialisation, before the constructor body runs, so it already exists
     * when the constructor builds the content pane.
     */
    private final JList<Benutzerobjekt> mList = createList();

    public BdoExportDialog(Frame owner) {
        super(owner, "Benutzerobjekte exportieren", true, OK_CANCEL_BUTTON, true);
        setContent(createPane("Zu exportierende Objekte:", mList));
    }

    /** Liste von Benutzerobjekten (Art und Name), mehrfach waehlbar. */
    static JList<Benutzerobjekt> createList() {
        JList<Benutzerobjekt> list = new JList<>();
        // Renders each entry by its art-and-name text instead of the object's toString; every list
        // value must be a Benutzerobjekt, or the cast fails.
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(l, ((Benutzerobjekt) value).getArtAndName(), index, selected, focus);
            }
        });
        list.setVisibleRowCount(12);
        return list;
    }

    static JPanel createPane(String label, JList<Benutzerobjekt> list) {
        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(new JLabel(label), BorderLayout.NORTH);
        pane.add(new JScrollPane(list), BorderLayout.CENTER);
        return pane;
    }

    /**
     * Replaces the list content and selects every entry; for three objects the selection interval
     * is 0 to 2.
     */
    static void setList(JList<Benutzerobjekt> list, List<Benutzerobjekt> bdos) {
        list.setListData(bdos.toArray(new Benutzerobjekt[0]));
        list.setSelectionInterval(0, bdos.size() - 1);
    }

    public void setEncDec(BDOEncDec encDec) {
        mEncDec = encDec;
    }

    /** Die exportierbaren Objekte; meldet die uebrigen. */
    public List<Benutzerobjekt> filterSupported(List<Benutzerobjekt> bdos, Component comp) {
        // Unsupported objects are not dropped silently: each one's art and name is collected on
        // its own line for one warning. Example: with A supported and B not, the result holds only
        // A, and the warning shows the heading followed by B's name on a new line.
        List<Benutzerobjekt> result = new ArrayList<>();
        StringBuilder skipped = new StringBuilder();
        for (Benutzerobjekt bdo : bdos) {
            if (mEncDec.isSupported(bdo.getClass())) {
                result.add(bdo);
            } else {
                skipped.append('\n').append(bdo.getArtAndName());
            }
        }
        // No dialog appears when every object is supported.
        if (skipped.length() > 0) {
            Functions.showMessageDialogC(Functions.getWindow(comp), "Nicht exportierbar:" + skipped, JOptionPane.WARNING_MESSAGE);
        }
        return result;
    }

    /** Zeigt die Objekte (ohne Vorauswahl: alle exportierbaren) ausgewaehlt an. */
    public void initBDOList(List<Benutzerobjekt> bdos) {
        // Copies the argument, so the caller's list is not changed, not even when it is filled
        // below.
        List<Benutzerobjekt> list = new ArrayList<>(bdos);
        // With no objects given, the list offers every object the manager returns whose class the
        // encoder supports.
        if (list.isEmpty()) {
            BenutzerobjektVerwalter.getInstance().getBenutzerobjekte(Benutzerobjekt.class).stream()
                    .filter(b -> mEncDec.isSupported(b.getClass())).forEach(list::add);
        }
        setList(mList, list);
        // Packs after filling so the size fits the new content, then centres the dialog over its
        // owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** Die Exportdatei zur gewaehlten Datei (hier unveraendert). */
    protected File constructExportFileName(File selectedFile) {
        // Hook for subclasses to alter the target file; it receives the name after it has already
        // passed through ensureExtension.
        return selectedFile;
    }

    @Override
    public void okClicked() {
        List<Benutzerobjekt> bdos = mList.getSelectedValuesList();
        // An empty selection only warns; the dialog stays open.
        if (bdos.isEmpty()) {
            Functions.showMessageDialogC(this, "Es ist kein Objekt ausgewählt.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        JFileChooser chooser = FWFileChooserUtil.getFileChooser(getTitle(), "Exportieren", FILE_FILTER);
        // Cancelling the file chooser also leaves the dialog open for another attempt.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        FWFileChooserUtil.saveDir(chooser);
        File file = constructExportFileName(FWFileChooserUtil.ensureExtension(chooser.getSelectedFile(), EXTENSION));
        try {
            // On a write error the error is reported and the method returns, so the dialog stays
            // open and no success message appears.
            mEncDec.write(bdos, file);
        } catch (FWException ex) {
            ErrorHandler.handle(ex, this);
            return;
        }
        // The success message is parented to the owner because the dialog has just been closed.
        closeDialog();
        Functions.showMessageDialogC(getOwner(), bdos.size() + " Objekt(e) exportiert nach\n" + file, JOptionPane.INFORMATION_MESSAGE);
    }
}
