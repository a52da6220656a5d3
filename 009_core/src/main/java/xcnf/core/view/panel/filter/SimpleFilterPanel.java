/*
 * Filters a FilterModel's rows by text fields, one per chosen column. Typing in a field calls
 * apply, which creates one TextSelector per column on first use and registers it with the model.
 * It then enables that selector with a case-insensitive pattern built from the field's text, or
 * with null when the text is blank. saveStatus and restoreStatus carry the texts across
 * setColumns, which rebuilds the fields. Selectors stay registered once created, and columns no
 * longer shown get an empty text so their filter goes off.
 */
package xcnf.core.view.panel.filter;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A text field per filter column; a row shows when each column's text matches the field, the
 * field's wildcard (XCNFSettings) standing for any text and any text may follow.
 */
public class SimpleFilterPanel extends JPanel implements FilterPanel {
    private static final long serialVersionUID = 1L;
    /** Filter columns without a configuration: the first viewable ones. */
    private static final int DEFAULT_COLUMNS = 3;

    private final transient FilterModel model;
    /**
     * Insertion order keeps the fields in the order of the column list given to setColumns, and
     * getColumns returns them in that order.
     */
    private final Map<String, JTextField> fields = new LinkedHashMap<>();
    /**
     * One selector per column name ever filtered, kept after the column's field is removed so it
     * can be switched off rather than added again.
     */
    private final transient Map<String, AbstractSelector> selectors = new HashMap<>();

    public SimpleFilterPanel(final FilterModel model) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 1));
        this.model = model;
        final List<String> viewable = Stream.iterate(0, column -> column < model.getColumnCount(), column -> column + 1)
                .map(model::getColumnDesc).filter(AbstractColumnDesc::isViewable).map(AbstractColumnDesc::getColumnName).toList();
        // Example: with five viewable columns the first three get fields; with two, both do; with
        // none, the panel is hidden by setColumns.
        setColumns(viewable.subList(0, Math.min(DEFAULT_COLUMNS, viewable.size())));
    }

    /** Turns every filter off (the fields of the status' panel are emptied). */
    public static void clearStatus(final Status status) {
        status.panel().restoreStatus(new Status(status.panel(), Map.of()));
    }

    public List<String> getColumns() {
        return List.copyOf(fields.keySet());
    }

    /** Shows fields for these columns (keeping their values); the others' filters go off. */
    public void setColumns(final List<String> columnNames) {
        final Status status = saveStatus();
        // Emptying the old fields before they are removed fires their listeners, which disables
        // every current filter; restoreStatus below refills the kept columns from the saved texts.
        clearStatus(status);
        removeAll();
        fields.clear();
        if (!columnNames.isEmpty()) {
            add(new JLabel("Filter:"));
        }
        for (final String name : columnNames) {
            final JTextField field = new JTextField(8);
            field.setToolTipText(model.getColumnDesc(model.findColumn(name)).getToolTip());
            // All three document events reapply the field's whole text, so each keystroke
            // refilters the model.
            field.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent event) {
                    apply(name, field.getText());
                }

                @Override
                public void removeUpdate(final DocumentEvent event) {
                    apply(name, field.getText());
                }

                @Override
                public void changedUpdate(final DocumentEvent event) {
                    apply(name, field.getText());
                }
            });
            add(new JLabel(model.getColumnDesc(model.findColumn(name)).getColumnLabel()));
            add(field);
            fields.put(name, field);
        }
        // Setting the saved texts fires the new fields' listeners, so filters of columns kept
        // across the change come back on.
        restoreStatus(status);
        setVisible(!columnNames.isEmpty());
        revalidate();
        repaint();
    }

    @Override
    public Status saveStatus() {
        return new Status(this, fields.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getText())));
    }

    @Override
    public void restoreStatus(final Status status) {
        // Selectors of columns without a field can no longer be reached by typing, so they are
        // disabled here with an empty text.
        selectors.keySet().stream().filter(name -> !fields.containsKey(name)).toList().forEach(name -> apply(name, ""));
        fields.forEach((name, field) -> field.setText(status.values().getOrDefault(name, "")));
    }

    private void apply(final String name, final String text) {
        final AbstractSelector selector = selectors.computeIfAbsent(name, key -> {
            final AbstractSelector added = new TextSelector(model.findColumn(key));
            model.addSelector(added);
            return added;
        });
        // A blank text passes null, which TextSelector treats as matching every row; EQUAL is
        // handed on, but evaluate ignores the operation.
        model.enableSelectorEvaluate(selector, text.isBlank() ? null : pattern(text.trim()), AbstractSelector.EQUAL);
    }

    private static Pattern pattern(final String text) {
        // Example, taking '*' as the wildcard: "ab*c" splits into "ab" and "c", each quoted so
        // regex characters stay literal, joined by ".*" and followed by ".*". It matches "ABxyzC1"
        // but not "xabc", since matches() anchors the start.
        final String wildcard = String.valueOf(XCNFSettings.get().getWildcard().getCharacter());
        return Pattern.compile(Stream.of(text.split(Pattern.quote(wildcard), -1)).map(Pattern::quote).collect(Collectors.joining(".*"))
                + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** Matches the cell's text against the pattern (none: every row). */
    private final class TextSelector extends AbstractSelector {
        private TextSelector(final int column) {
            super(column);
        }

        @Override
        protected boolean evaluate(final Object cellValue, final Object selectorValue, final int selectorOperation) {
            // The cell is compared through the column's getText form rather than its raw value,
            // and the whole text must fit the pattern.
            return selectorValue == null
                    || ((Pattern) selectorValue).matcher(model.getColumnDesc(getColumn()).getText(cellValue)).matches();
        }
    }
}
