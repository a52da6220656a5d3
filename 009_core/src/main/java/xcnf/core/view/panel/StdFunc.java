package xcnf.core.view.panel;

/**
 * The standard functions of view panels.
 */
public final class StdFunc {

    /** The standard actions (buttons, context menu entries). */
    public enum ActionType {
        INSERT, INSERT_COPY, COPY, PASTE, DELETE, MULTIPLE_EDIT, VALIDATE, VALIDATE_FULL, REFRESH, SORT, UP, DOWN, SELECT, OPEN, RENAME,
        EXPORT, XLSX_EXPORT, IMPORT, CONFIG_TABLE, CONFIG_FILTER, CONFIG_MASK, CONFIG_SELECT, COLUMNS_OPTIMAL, SAVE_LAYOUT, LOAD_LAYOUT,
        DELETE_LAYOUT, HELP, HISTORY
    }

    private StdFunc() {
    }
}
