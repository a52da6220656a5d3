package xcnf.core.view.column.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.XSrcData;

/**
 * Edits a text column with a value picked from a list of values (params: the LOV view and its source
 * column, the destination column of the edited view (default: the source column's name), then
 * optionally "where" and a term): a text field whose double click opens the LOV view.
 */
public class LovEditor<T> implements Editor<T> {
    private final ViewContext context;
    private String lovView;
    private String srcColumn;
    private String dstColumn;
    private String where;
    private XSrcData srcData;

    @ConfigurableConstructor
    public LovEditor(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext context) {
        this.context = context;
    }

    public void setParams(final String params) {
        final String[] parts = params.trim().split("(?i)\\s+where\\s+", 2);
        final String[] names = parts[0].split("\\s+");
        lovView = names[0];
        srcColumn = names.length > 1 ? names[1] : null;
        dstColumn = names.length > 2 ? names[2] : srcColumn;
        where = parts.length > 1 ? parts[1] : null;
    }

    /** The LOV view's extra where term, null if none. */
    public String getWhereClause() {
        return where;
    }

    public LovCmdPanel getLovCmdPanel() {
        return new LovCmdPanel();
    }

    /** What the LOV's command does: the picked value goes into the destination column. */
    public final class LovCmdPanel {
        /** @throws IllegalArgumentException the model has no destination column */
        public int getDstIndex(final ViewModel model) {
            return ViewModels.findColumn(model, dstColumn);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getMaskCellEditorComponent(final ViewModel model, final Object value, final boolean selectMode, final int row, final int column) {
        final JTextField field = new JTextField(model.getColumnDesc(column).getText(value), 12);
        field.setToolTipText("Doppelklick: Auswahl aus " + lovView);
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() == 2) {
                    pick(field, model, row, column);
                }
            }
        });
        return (T) field;
    }

    private void pick(final JTextField field, final ViewModel model, final int row, final int column) {
        if (srcData == null) {
            srcData = new XSrcData(lovView, context);
        }
        final int[] selected = srcData.getSelected(true, where, field);
        if (selected.length == 0) {
            return;
        }
        final ViewModel lov = srcData.getViewModel();
        final Object value = lov.getValueAt(selected[0], ViewModels.findColumn(lov, srcColumn));
        final int dst = getLovCmdPanel().getDstIndex(model);
        if (dst == column) {
            field.setText(model.getColumnDesc(column).getText(value));
            field.postActionEvent();
        } else {
            model.setValueAt(value, row, dst);
        }
    }
}
