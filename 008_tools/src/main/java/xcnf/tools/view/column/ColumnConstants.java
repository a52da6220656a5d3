/*
 * Holds upper-case database column names as public string constants in a class that cannot be
 * instantiated. Several of them, such as TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, LINK_NAME and
 * PANE_POS, also appear literally in the select statements of the changelog serializer entity
 * classes.
 */
package xcnf.tools.view.column;

/**
 * Declared final and given only static members, so it acts purely as a namespace for the names.
 */
public final class ColumnConstants {

	public static final String BUTTON_LABEL_COLUMN_NAME = "BUTTON_LABEL";

	public static final String COLUMN_SYN_COLUMN_NAME = "COLUMN_SYN";

	public static final String CONTAINS_WHERE_COLUMN_NAME = "CONTAINS_WHERE";

	public static final String DB_COLUMN_COLUMN_NAME = "DB_COLUMN";

	public static final String COLUMN_EXPRESSION_COLUMN_NAME = "COLUMN_EXPRESSION";

	public static final String EDITABLE_COLUMN_NAME = "EDITABLE";

	public static final String LINK_NAME_COLUMN_NAME = "LINK_NAME";

	public static final String MASTER_VIEW_COLUMN_NAME = "MASTER_VIEW";

	public static final String NOT_NULL_COLUMN_NAME = "NOT_NULL";

	public static final String OPTIONS_COLUMN_NAME = "OPTIONS";

	public static final String PANE_POS_COLUMN_NAME = "PANE_POS";

	public static final String READABLE_COLUMN_NAME = "READABLE";

	public static final String RELEVANT_NR_COLUMN_NAME = "RELEVANT_NR";

	public static final String RS_INDEX_COLUMN_NAME = "RS_INDEX";

	public static final String SQL_TYPE_COLUMN_NAME = "SQL_TYPE";

	public static final String TABLE_SYN_COLUMN_NAME = "TABLE_SYN";

	public static final String VALID_COLUMN_COLUMN_NAME = "VALID_COLUMN";

	public static final String VIEWABLE_COLUMN_NAME = "VIEWABLE";

	public static final String WRITEABLE_COLUMN_NAME = "WRITEABLE";

	/**
	 * Private, so no instance can be created and the constants are reached only statically.
	 */
	private ColumnConstants() {
		super();
	}
}
