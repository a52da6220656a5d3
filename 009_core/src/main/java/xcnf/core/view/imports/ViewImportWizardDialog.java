/*
 * Builds the wizard's target metadata from the panel model's writeable columns in column order,
 * and hands each column's parser to the wizard so record fields are converted before they are
 * written. The wizard's output is a ViewOutput: for each record it inserts a row into the live
 * panel model on the Swing event thread and fills the target columns by position, and its commit
 * calls the panel's doCommit. Each profile is stored as Properties text in its own VariableManager
 * variable, and one further variable lists the profile names. Dictionaries are chosen from the
 * XCNF_KEYLIST names and map each keylist's display text to its key.
 */
package xcnf.core.view.imports;

import java.awt.Component;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ixrevel.io.DataFormatException;
import ixrevel.io.DataObject;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;
import ixrevel.ui.importwizard.Dictionary;
import ixrevel.ui.importwizard.ImportWizardDialog;
import ixrevel.ui.importwizard.Profile;
import jwizardcomponent.Utilities;
import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The import wizard on a view: its writeable columns are the target, each record becomes a new row of
 * the panel's model (generators, link values and checkers act), saved as the panel saves. Profiles are
 * the user's XCNF variables, dictionaries the keylists (text to key).
 */
public class ViewImportWizardDialog extends ImportWizardDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The panel whose model receives the rows and whose context supplies variables, keylists and
     * the JDBC template; it is transient because the dialog is Serializable.
     */
    private final transient ViewPanel viewPanel;
    /** Holds the view's profile names, one a line; a profile is this variable + "." + its name. */
    private final String profilesVariable;

    public ViewImportWizardDialog(final ViewPanel viewPanel) {
        super(SwingUtilities.getWindowAncestor(viewPanel.getComponent()), true);
        this.viewPanel = viewPanel;
        // For example, a view named ORDERS keeps its name list in IMPORT.ORDERS and a profile
        // named daily in IMPORT.ORDERS.daily.
        profilesVariable = "IMPORT." + viewPanel.getViewDesc().getViewName();
        final ViewModel model = viewPanel.getViewModel();
        final SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
        // Model column indices of the writeable columns; the i-th attribute of an imported record
        // belongs to columns.get(i), so this list and the target's attributes must keep the same
        // order.
        final List<Integer> columns = new ArrayList<>();
        for (int column = 0; column < model.getColumnCount(); column++) {
            final AbstractColumnDesc desc = model.getColumnDesc(column);
            if (desc.isWriteable()) {
                columns.add(column);
                target.addAttributeMetaData(desc.getColumnName(), desc.getColumnLabel(), desc.getColumnClass(), desc.isNotNull(), null,
                        value -> {
                            // The column's ParseException becomes an IllegalArgumentException
                            // prefixed with the column label, so the wizard can report which
                            // column a field failed in.
                            try {
                                return desc.parseValue(value);
                            } catch (final ParseException exc) {
                                throw new IllegalArgumentException(desc.getColumnLabel() + ": " + exc.getMessage(), exc);
                            }
                        });
            }
        }
        setTargetMetaData(target);
        // Each factory call creates a new ViewOutput over the same shared column list.
        setOutputDataFormatFactory(() -> new ViewOutput(columns));
    }

    /** Opens the wizard on the panel's view (modal); the panel shows the saved rows afterwards. */
    public static void showImportDialog(final ViewPanel viewPanel) {
        final ViewImportWizardDialog wizard = new ViewImportWizardDialog(viewPanel);
        Utilities.centerComponentOnScreen(wizard);
        // setVisible blocks while the modal wizard is open, so dispose runs only after the user
        // has closed it.
        wizard.setVisible(true);
        wizard.dispose();
    }

    private ViewContext context() {
        return viewPanel.getViewContext();
    }

    private static Object choose(final Component parent, final String title, final Object[] choices) {
        // With nothing to choose, the user is told so and null is returned, the same result as
        // cancelling the input dialog.
        if (choices.length == 0) {
            JOptionPane.showMessageDialog(parent, "Keine Einträge vorhanden.", title, JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // The first choice is preselected; the result is the chosen element, or null on cancel.
        return JOptionPane.showInputDialog(parent, title, title, JOptionPane.PLAIN_MESSAGE, null, choices, choices[0]);
    }

    private List<String> profileNames() {
        final String names = context().getInstance(VariableManager.class).getValue(profilesVariable);
        // The name list is one variable holding the names separated by newlines; an unset variable
        // gives an empty list.
        return names == null ? List.of() : List.of(names.split("\n"));
    }

    private void store(final String variable, final String value) throws SQLException {
        final VariableManager variables = context().getInstance(VariableManager.class);
        // A variable the VariableManager doesn't contain yet is created first, then its value is
        // set; this covers both a new profile and the first name list.
        if (!variables.containsVariable(variable)) {
            variables.createVariable(variable);
        }
        variables.setValue(variable, value);
    }

    @Override
    protected boolean doSaveProfile(final Profile profile) {
        final Object name = JOptionPane.showInputDialog(this, "Name des Profils", "Profil speichern", JOptionPane.PLAIN_MESSAGE, null, null,
                profile.getName());
        // Cancelling gives null and a blank name is refused; both save nothing and report false to
        // the wizard.
        if (name == null || name.toString().isBlank()) {
            return false;
        }
        try {
            final StringWriter text = new StringWriter();
            // The profile's Properties are written as text into the variable profilesVariable +
            // "." + name, so saving under an existing name replaces that profile's text.
            profile.getProperties().store(text, null);
            store(profilesVariable + "." + name, text.toString());
            // The TreeSet sorts the names and drops duplicates, so saving a profile again doesn't
            // list it twice; for example, a list "b\na" plus "c" is stored as "a\nb\nc".
            final TreeSet<String> names = new TreeSet<>(profileNames());
            names.add(name.toString());
            store(profilesVariable, String.join("\n", names));
            return true;
        } catch (final IOException | SQLException exc) {
            // Serialisation or storage failures are reported through Global.err, and the wizard is
            // told the save failed.
            Global.err(context(), "Profil speichern", exc);
            return false;
        }
    }

    @Override
    protected Profile showSelectProfileDialog(final Component parentComponent) {
        final Object name = choose(parentComponent, "Profil laden", profileNames().toArray());
        if (name == null) {
            return null;
        }
        final Properties properties = new Properties();
        try {
            // The text written by doSaveProfile is read back into Properties under the chosen
            // name.
            properties.load(new StringReader(context().getInstance(VariableManager.class).getValue(profilesVariable + "." + name)));
        } catch (final IOException exc) {
            // A load failure becomes an unchecked IllegalStateException, since this override
            // declares no checked exceptions.
            throw new IllegalStateException(exc);
        }
        return new Profile(name.toString(), properties);
    }

    @Override
    protected Dictionary<?, ?> showSelectDictionaryDialog(final Component parentComponent) {
        // Offers every keylist name from XCNF_KEYLIST in name order, and loads the chosen one
        // through doLoadDictionary.
        final Object title = choose(parentComponent, "Wörterbuch",
                context().getJdbcTemplate().queryForList("select SL_NAME from XCNF_KEYLIST order by SL_NAME", String.class).toArray());
        return title == null ? null : doLoadDictionary(title.toString());
    }

    /** The keylist of that name, its texts mapped to its valid keys; null if there is none. */
    @Override
    public Dictionary<?, ?> doLoadDictionary(final String title) {
        final Keylist<Object, Object> keylist;
        try {
            keylist = ViewContexts.getKeylist(context(), title);
        } catch (final IllegalArgumentException unknown) {
            return null;
        }
        final Map<String, Object> map = new HashMap<>();
        // Each valid key is entered under String.valueOf of its display value, so record text
        // equal to that string translates to the key; if two keys show the same text, the one
        // iterated later wins.
        keylist.getValidKeys().forEach(key -> map.put(String.valueOf(keylist.getValue(key)), key));
        return new Dictionary<>(title, map);
    }

    /** Writes on the event thread (the job runs in the background). */
    private static void onEdt(final DataObject dob, final Runnable task) throws DataFormatException {
        try {
            // invokeAndWait blocks the background import until the task has finished on the event
            // thread, so records reach the Swing model one at a time and in order.
            SwingUtilities.invokeAndWait(task);
        } catch (final InterruptedException exc) {
            // The interrupt flag is restored before the interruption is reported as a
            // DataFormatException for the record.
            Thread.currentThread().interrupt();
            throw new DataFormatException(dob, exc);
        } catch (final InvocationTargetException exc) {
            // The task's own exception, such as a refused value, is unwrapped so the wizard
            // reports the real cause for this record.
            throw new DataFormatException(dob, exc.getCause());
        }
    }

    /** A record is a new row; a value the column's checker refuses drops it. Commit saves the panel. */
    private final class ViewOutput implements OutputDataFormat {
        private final List<Integer> columns;

        ViewOutput(final List<Integer> columns) {
            this.columns = columns;
        }

        @Override
        public void write(final DataObject dob) throws DataFormatException {
            onEdt(dob, () -> {
                final ViewModel model = viewPanel.getViewModel();
                // insertRow already presets the link values from the master and the generated
                // values; imported nulls don't overwrite them.
                final int row = model.insertRow();
                try {
                    for (int i = 0; i < columns.size(); i++) {
                        // Field i of the record is the i-th target attribute, that is, model
                        // column columns.get(i).
                        final Object value = dob.getObject(i);
                        final Object before = model.getValue(row, columns.get(i));
                        if (value != null) {
                            model.setValueAt(value, row, columns.get(i));
                            // setValueAt runs the column's checker, and a checker's null result
                            // leaves the cell as it was. So a value that differs from the previous
                            // content but leaves the cell unchanged counts as refused. Example:
                            // before is null, value is 7, and the cell is still null afterwards,
                            // so the record is refused.
                            if (!value.equals(before) && Objects.equals(before, model.getValue(row, columns.get(i)))) {
                                throw new IllegalArgumentException(model.getColumnDesc(columns.get(i)).getColumnLabel() + ": " + value
                                        + " abgelehnt");
                            }
                        }
                    }
                } catch (final RuntimeException exc) {
                    // Any failure removes the half-filled row before rethrowing, so the model
                    // keeps only complete records.
                    model.deleteRow(row);
                    throw exc;
                }
            });
        }

        @Override
        public void commit() throws DataFormatException {
            // The panel's commit also runs on the event thread; null stands for no particular
            // record if it fails.
            onEdt(null, viewPanel::doCommit);
        }

        @Override
        public void close() {
            // the rows stay in the panel's model
        }
    }
}
