package xcnf.core.view.column;

import javax.swing.JTextField;

import xcnf.core.view.column.editor.LovEditor;

/**
 * A text column whose value is picked from a list of values (a view) by its editor.
 */
public class ColumnDescLovText extends ColumnDescString {

    /** The LOV editor of TYPE_PARAMS (see {@link LovEditor#setParams(String)}). */
    public LovEditor<JTextField> getLovEditor() {
        final LovEditor<JTextField> editor = new LovEditor<>(getViewContext());
        editor.setParams(getTypeParams() == null ? "" : getTypeParams());
        return editor;
    }
}
