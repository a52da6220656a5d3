/*
 * Builds a form of label and editor pairs for the single selected row of a view panel. update
 * first commits pending entries, then bumps the generation and rebuilds the form; each editable
 * field gets a Binding holding its base-model row, column and generation. bind attaches listeners
 * that call commit, which parses the field's value and writes it into the innermost model.
 * modelChanged drops the bindings when rows may have moved, or rebuilds the form when the shown
 * row itself was updated.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * A pane beside a view panel's table; this one is the mask: label and editor of each mask column for
 * the one selected row. Entries go into the row when Enter is pressed, the focus leaves or a choice
 * is made.
 */
public class MaskPane extends JPanel {
    private static final long serialVersionUID = 1L;

    /** An editor of the form, bound to a row of the view model (not a filter over it). */
    private record Binding(Component field, int baseRow, int column, int generation) {
    }

    protected final transient ViewPanel viewPanel;
    /**
     * Null means the default columns from getColumns.
     */
    private List<String> columns;
    private transient List<Binding> bindings = List.of();
    /**
     * Incremented by each update, so listener calls from fields of a replaced form are ignored.
     */
    private int generation;

    public MaskPane(final ViewPanel viewPanel) {
        super(new BorderLayout());
        this.viewPanel = viewPanel;
    }

    /** The tab title. */
    public String getTitle() {
        return "Maske";
    }

    /** The columns of the mask, by name (without configuration the viewable ones). */
    public List<String> getColumns() {
        final ViewModel model = viewPanel.getViewModel();
        return columns != null ? columns
                : IntStream.range(0, model.getColumnCount()).filter(column -> model.getColumnDesc(column).isViewable())
                        .mapToObj(model::getColumnName).toList();
    }

    public void setColumns(final List<String> columnNames) {
        // The list is copied, so later changes to the caller's list do not affect the mask; a null
        // name throws a NullPointerException.
        columns = List.copyOf(columnNames);
        update();
    }

    /** Shows the selected row (if exactly one is), after taking over the entries for the row shown so far. */
    public void update() {
        // Committing must come before the generation increment; otherwise commit would reject the
        // old form's bindings and their typed entries would be lost.
        commitAll();
        generation++;
        final ViewModel model = viewPanel.getViewModel();
        // With no selected row, or with several, the row is -1 and the form holds only the filler
        // label.
        final int row = ViewPanels.getSelectedRowCount(viewPanel) == 1 ? ViewPanels.selectedModelRowOf(viewPanel) : -1;
        final JPanel form = new JPanel(new GridBagLayout());
        final List<Binding> bound = new ArrayList<>();
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 4, 2, 4);
        constraints.anchor = GridBagConstraints.WEST;
        for (final String name : row < 0 ? List.<String>of() : getColumns()) {
            final int column = ViewModels.findColumn(model, name);
            final AbstractColumnDesc columnDesc = model.getColumnDesc(column);
            final Object value = model.getValueAt(row, column);
            final JLabel label = new JLabel(columnDesc.getMaskLabel());
            label.setToolTipText(columnDesc.getToolTip());
            final Component field;
            if (model.isCellEditable(row, column)) {
                field = (Component) Editors.editorOf(columnDesc).getMaskCellEditorComponent(model, value, false, row, column);
                bound.add(bind(new Binding(field, model.toBaseRow(row), column, generation)));
            } else {
                final JTextField text = new JTextField(columnDesc.getText(value), 12);
                text.setEditable(false);
                field = text;
            }
            if (field instanceof final JComponent component && component.getToolTipText() == null) {
                component.setToolTipText(columnDesc.getToolTip());
            }
            constraints.gridx = 0;
            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            form.add(label, constraints);
            constraints.gridx = 1;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            form.add(field, constraints);
        }
        constraints.weighty = 1;
        // The filler takes all the extra height, so the fields stay at the top.
        form.add(new JLabel(), constraints);
        bindings = bound;
        removeAll();
        add(new JScrollPane(form));
        revalidate();
        repaint();
    }

    /** Takes over the entries of the form into the row it shows. */
    public void commitAll() {
        bindings.forEach(this::commit);
    }

    /** The rows moved (no entry is taken over any more) or the row shown changed (it is shown anew). */
    public void modelChanged(final TableModelEvent event) {
        // All bindings of one form share a single base row, so the first one identifies the row
        // shown.
        final int shown = bindings.isEmpty() ? -1 : bindings.get(0).baseRow();
        if (event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == event.getLastRow() && event.getFirstRow() >= 0
                && event.getFirstRow() < viewPanel.getViewModel().getRowCount()
                && viewPanel.getViewModel().toBaseRow(event.getFirstRow()) == shown) {
            // Bindings are cleared before update, so its commitAll cannot write the form's older
            // values back over the row's new value.
            bindings = List.of();
            update();
        } else if (event.getType() != TableModelEvent.UPDATE || event.getFirstRow() != event.getLastRow()) {
            // Inserts, deletes and multi-row or whole-table updates may shift rows, so pending
            // entries are dropped rather than written into a base row that may now hold another
            // record.
            bindings = List.of();
        }
    }

    private Binding bind(final Binding binding) {
        // Text fields commit on Enter and on focus loss, while combo boxes and buttons commit on
        // action. Other fields are taken over only by commitAll.
        if (binding.field() instanceof final JTextField text) {
            text.addActionListener(event -> commit(binding));
            text.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent event) {
                    commit(binding);
                }
            });
        } else if (binding.field() instanceof final JComboBox<?> box) {
            box.addActionListener(event -> commit(binding));
        } else if (binding.field() instanceof final AbstractButton button) {
            button.addActionListener(event -> commit(binding));
        }
        return binding;
    }

    private void commit(final Binding binding) {
        // This rejects late events, such as focus leaving a field of a form that has already been
        // replaced.
        if (binding.generation() != generation || !bindings.contains(binding)) {
            return;
        }
        final ViewModel base = ViewModels.getInnermostViewModel(viewPanel.getViewModel());
        final Object value = Editors.valueOf(binding.field());
        final AbstractColumnDesc columnDesc = base.getColumnDesc(binding.column());
        final Object old = base.getValueAt(binding.baseRow(), binding.column());
        // The old value is turned into the same text the field would show: column text for text
        // fields, "true" or "false" for buttons. An unchanged field therefore causes no write.
        final String oldText = binding.field() instanceof JTextField ? columnDesc.getText(old)
                : binding.field() instanceof AbstractButton ? String.valueOf(Boolean.TRUE.equals(old)) : Objects.toString(old, "");
        if (Objects.toString(value, "").equals(oldText)) {
            return;
        }
        final List<Binding> current = bindings;
        // While the model is written and the field reset, commits set off by the resulting events
        // find no bindings and return early. The list is restored only after success.
        bindings = List.of();
        try {
            base.setValueAt(columnDesc.parseEntry(value), binding.baseRow(), binding.column());
            if (binding.field() instanceof final JTextField text) {
                // Shows the stored value in the column's formatting, which may differ from what
                // was typed.
                text.setText(columnDesc.getText(base.getValueAt(binding.baseRow(), binding.column())));
            }
            bindings = current;
        } catch (final IllegalArgumentException exc) {
            // After the warning, update rebuilds the form from the model, discarding the rejected
            // entry. Its commitAll does nothing because the bindings are empty.
            JOptionPane.showMessageDialog(this, exc.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            update();
        }
    }
}
