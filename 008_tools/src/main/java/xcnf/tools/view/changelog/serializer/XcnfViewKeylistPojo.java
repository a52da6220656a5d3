package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * Entity implementation class for Entity: XCNF_KEYLIST.
 */
final class XcnfViewKeylistPojo implements XcnfPojo {

	/**
	 * Takes one parameter, the view name. sl_name and src_package are renamed keylist_name and
	 * package_name to match the field names. on_demand is cast to INTEGER for the Boolean field,
	 * while keylist_type is read as stored. Rows come back sorted by keylist name, so the output
	 * order is stable for one view.
	 */
	static final String QUERY_XCNF_VIEW_KEYLIST_BY_NAME = "select sl_name keylist_name,cast(on_demand AS INTEGER)on_demand,key_column,value_column,valid_column,src_package package_name,keylist_type,remark from xcnf_keylist where view_name=? order by sl_name";

	/**
	 * The keylist name is the only required attribute. Every other value is written as an element
	 * and is boxed, so it may be null.
	 */
	@XmlAttribute(required = true)
	private String keylistName;

	@XmlElement
	private Boolean onDemand;

	@XmlElement
	private String keyColumn;

	@XmlElement
	private String valueColumn;

	@XmlElement
	private String validColumn;

	@XmlElement
	private String packageName;

	@XmlElement
	private Integer keylistType;

	@XmlElement
	private String remark;

	/**
	 * Name of the element this record is written under.
	 */
	@Override
	public String getElementName() {
		return "keylist";
	}

	/**
	 * @return the keylistName
	 */
	public String getKeylistName() {
		return keylistName;
	}

	/**
	 * @param keylistName
	 *            the keylistName to set
	 */
	public void setKeylistName(final String keylistName) {
		this.keylistName = keylistName;
	}

	/**
	 * @return the onDemand
	 */
	public Boolean getOnDemand() {
		return onDemand;
	}

	/**
	 * @param onDemand
	 *            the onDemand to set
	 */
	public void setOnDemand(final Boolean onDemand) {
		this.onDemand = onDemand;
	}

	/**
	 * @return the keyColumn
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * @param keyColumn
	 *            the keyColumn to set
	 */
	public void setKeyColumn(final String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * @return the valueColumn
	 */
	public String getValueColumn() {
		return valueColumn;
	}

	/**
	 * @param valueColumn
	 *            the valueColumn to set
	 */
	public void setValueColumn(final String valueColumn) {
		this.valueColumn = valueColumn;
	}

	/**
	 * @return the validColumn
	 */
	public String getValidColumn() {
		return validColumn;
	}

	/**
	 * @param validColumn
	 *            the validColumn to set
	 */
	public void setValidColumn(final String validColumn) {
		this.validColumn = validColumn;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the keylistType
	 */
	public Integer getKeylistType() {
		return keylistType;
	}

	/**
	 * @param keylistType
	 *            the keylistType to set
	 */
	public void setKeylistType(final Integer keylistType) {
		this.keylistType = keylistType;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(final String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// Prints only the keylist name and leaves the column and package fields out.
		return MoreObjects.toStringHelper(this).add("keylistName", getKeylistName()).toString();
	}
}
