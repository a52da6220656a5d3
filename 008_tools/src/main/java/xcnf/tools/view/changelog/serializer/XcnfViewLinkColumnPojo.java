package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * Entity implementation class for Entity: XCNF_LINK_COLUMN.
 */
final class XcnfViewLinkColumnPojo implements XcnfPojo {

	/**
	 * Binds two parameters in this order: the master view first, then the link name. key_link is
	 * cast to INTEGER for the Boolean keyLink field. Rows are sorted by detail column.
	 */
	static final String QUERY_XCNF_VIEW_LINK_COLUMN_BY_NAMES = "select detail_column,master_column,cast(key_link as INTEGER)key_link from xcnf_link_column where master_view=? and link_name=? order by detail_column";

	/**
	 * All three fields are attributes, but only detailColumn is required. masterColumn and keyLink
	 * may be null.
	 */
	@XmlAttribute(required = true)
	private String detailColumn;

	@XmlAttribute
	private String masterColumn;

	@XmlAttribute
	private Boolean keyLink;

	@Override
	public String getElementName() {
		return "linkColumn";
	}

	/**
	 * @return the detailColumn
	 */
	public String getDetailColumn() {
		return detailColumn;
	}

	/**
	 * @param detailColumn
	 *            the detailColumn to set
	 */
	public void setDetailColumn(final String detailColumn) {
		this.detailColumn = detailColumn;
	}

	/**
	 * @return the masterColumn
	 */
	public String getMasterColumn() {
		return masterColumn;
	}

	/**
	 * @param masterColumn
	 *            the masterColumn to set
	 */
	public void setMasterColumn(final String masterColumn) {
		this.masterColumn = masterColumn;
	}

	/**
	 * @return the keyLink
	 */
	public Boolean getKeyLink() {
		return keyLink;
	}

	/**
	 * @param keyLink
	 *            the keyLink to set
	 */
	public void setKeyLink(final Boolean keyLink) {
		this.keyLink = keyLink;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("detailColumn", getDetailColumn())
				.add("masterColumn", getMasterColumn()).add("keyLink", getKeyLink()).toString();
	}
}
