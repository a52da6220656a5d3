package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * Entity implementation class for Entity: XCNF_KEY.
 */
final class XcnfViewKeyPojo implements XcnfPojo {

	/**
	 * Takes one parameter, the view name. TABLE_SYN and COLUMN_SYN are renamed TABLE_ALIAS and
	 * COLUMN_ALIAS to match the field names. ID_KEY and WRITE_KEY are cast to INTEGER to fill the
	 * Boolean fields. Sorting by TABLE_SYN and then RS_INDEX gives the same key order on every run
	 * for one view.
	 */
	static final String QUERY_XCNF_VIEW_KEY_BY_NAME = "select TABLE_SYN TABLE_ALIAS,COLUMN_SYN COLUMN_ALIAS,DB_COLUMN,RS_INDEX,cast(ID_KEY as INTEGER)ID_KEY,cast(WRITE_KEY as INTEGER)WRITE_KEY from XCNF_KEY where VIEW_NAME=? order by TABLE_SYN,RS_INDEX";

	/**
	 * Only the two aliases are required. The other fields are boxed, so each can hold null.
	 */
	@XmlAttribute(required = true)
	private String tableAlias;

	@XmlAttribute(required = true)
	private String columnAlias;

	@XmlElement
	private String dbColumn;

	@XmlElement
	private Integer rsIndex;

	@XmlElement
	private Boolean idKey;

	@XmlElement
	private Boolean writeKey;

	@Override
	public String getElementName() {
		return "key";
	}

	/**
	 * @return the tableAlias
	 */
	public String getTableAlias() {
		return tableAlias;
	}

	/**
	 * @param tableAlias
	 *            the tableAlias to set
	 */
	public void setTableAlias(final String tableAlias) {
		this.tableAlias = tableAlias;
	}

	/**
	 * @return the columnAlias
	 */
	public String getColumnAlias() {
		return columnAlias;
	}

	/**
	 * @param columnAlias
	 *            the columnAlias to set
	 */
	public void setColumnAlias(final String columnAlias) {
		this.columnAlias = columnAlias;
	}

	/**
	 * @return the dbColumn
	 */
	public String getDbColumn() {
		return dbColumn;
	}

	/**
	 * @param dbColumn
	 *            the dbColumn to set
	 */
	public void setDbColumn(final String dbColumn) {
		this.dbColumn = dbColumn;
	}

	/**
	 * @return the rsIndex
	 */
	public Integer getRsIndex() {
		return rsIndex;
	}

	/**
	 * @param rsIndex
	 *            the rsIndex to set
	 */
	public void setRsIndex(final Integer rsIndex) {
		this.rsIndex = rsIndex;
	}

	/**
	 * @return the idKey
	 */
	public Boolean getIdKey() {
		return idKey;
	}

	/**
	 * @param idKey
	 *            the idKey to set
	 */
	public void setIdKey(final Boolean idKey) {
		this.idKey = idKey;
	}

	/**
	 * @return the writeKey
	 */
	public Boolean getWriteKey() {
		return writeKey;
	}

	/**
	 * @param writeKey
	 *            the writeKey to set
	 */
	public void setWriteKey(final Boolean writeKey) {
		this.writeKey = writeKey;
	}

	@Override
	public String toString() {
		// Prints only the two aliases and leaves the other fields out.
		return MoreObjects.toStringHelper(this).add("tableAlias", tableAlias).add("columnAlias", columnAlias)
				.toString();
	}
}
