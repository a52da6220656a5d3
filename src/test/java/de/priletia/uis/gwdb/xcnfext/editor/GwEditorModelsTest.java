/*
 * Generates the view model of the test view AU and checks the row behaviour that the GW editor's
 * model and date checker add.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import xcnf.core.view.TestViews;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/** The GW editor's model and checker named in the metadata of view AU act on its rows. */
class GwEditorModelsTest {

    @Test
    void auModelSyncsRowsOfOneAufschlussAndLocksTheStandardTopologie() throws Exception {
        final ViewModel au = ViewModelGenerators.generateViewModel(TestViews.open(), "AU");
        assertInstanceOf(GwAuModel.class, ViewModels.getInnermostViewModel(au));
        // Rows 0 and 1 belong to one Aufschluss, so the remark set on row 0 is copied to row 1,
        // while row 2 keeps its y.
        ViewModels.setValueAt(au, "neu", 0, "BEMERKUNG");
        assertEquals("neu", ViewModels.getValueAt(au, 1, "BEMERKUNG"));
        assertEquals("y", ViewModels.getValueAt(au, 2, "BEMERKUNG"));
        assertTrue(au.isCellEditable(0, 2));
        // The lock is per row: column 2 of row 2 is read-only while row 0 may edit it.
        assertFalse(au.isCellEditable(2, 2));
    }

    @Test
    void dateCheckerGivesAMidnightDateTheTimeOfItsLowerBound() throws Exception {
        final ViewModel au = ViewModelGenerators.generateViewModel(TestViews.open(), "AU");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A date at midnight takes the time of its lower bound: 00:00 on 2020-05-05 becomes 14:30.
        ViewModels.setValueAt(au, format.parse("2020-05-05 00:00"), 2, "DATUM");
        assertEquals(format.parse("2020-05-05 14:30"), ViewModels.getValueAt(au, 2, "DATUM"));
    }
}
