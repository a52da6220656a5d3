package xcnf.core.view.column;

/**
 * A text column whose value is picked from a list of values (a view) by its editor.
 */
public class ColumnDescLovText extends ColumnDescString {
}
