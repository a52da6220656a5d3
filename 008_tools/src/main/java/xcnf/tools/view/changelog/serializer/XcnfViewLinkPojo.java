package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * Entity implementation class for Entity: XCNF_LINK.
 */
final class XcnfViewLinkPojo implements XcnfPojo {

	/**
	 * Takes one parameter, the master view name, and returns one row per link sorted by pane
	 * position. Each yes/no column is cast to INTEGER for its Boolean field. has_button is aliased
	 * as hasButton and tool_tip as tooltip, to match the field names.
	 */
	static final String QUERY_XCNF_VIEW_LINK_BY_NAME = "SELECT link_name,detail_view,button_label,pane_pos,cast(has_button as INTEGER)hasButton,cast(context_menu as INTEGER)context_menu,cast(default_link as INTEGER)default_link,cast(select_link as INTEGER)select_link,cast(export_link as INTEGER)export_link,status,link_type,link_params,link_controller,where_template,detail_title,column_modifier,detail_modifier,frame_modifier,sort_list,cast(cascade_copy as INTEGER)cascade_copy,cast(cascade_delete as INTEGER)cascade_delete,tool_tip tooltip,comments FROM xcnf_link WHERE master_view=? ORDER BY pane_pos";

	/**
	 * linkName is the only required attribute. detailView is an optional attribute, and every
	 * other field is written as an element.
	 */
	@XmlAttribute(required = true)
	private String linkName;

	@XmlAttribute
	private String detailView;

	@XmlElement
	private String buttonLabel;

	/**
	 * Holds the PANE_POS value, which also sets the row order of the query.
	 */
	@XmlElement
	private Integer panePos;

	/**
	 * These flags are Boolean rather than boolean, so a link with no value stays null instead of
	 * becoming false.
	 */
	@XmlElement
	private Boolean hasButton;

	@XmlElement
	private Boolean contextMenu;

	@XmlElement
	private Boolean defaultLink;

	@XmlElement
	private Boolean selectLink;

	@XmlElement
	private Boolean exportLink;

	/**
	 * status and linkType are read as stored, without the INTEGER cast that the flags use.
	 */
	@XmlElement
	private Integer status;

	@XmlElement
	private Integer linkType;

	@XmlElement
	private String linkParams;

	@XmlElement
	private String linkController;

	@XmlElement
	private String whereTemplate;

	@XmlElement
	private String detailTitle;

	/**
	 * The three modifier fields, tooltip and comments are the only elements marked cdata = true.
	 * Every other element is written without that flag.
	 */
	@XmlElement(cdata = true)
	private String columnModifier;

	@XmlElement(cdata = true)
	private String detailModifier;

	@XmlElement(cdata = true)
	private String frameModifier;

	/**
	 * sortList is kept as the raw string from sort_list.
	 */
	@XmlElement
	private String sortList;

	/**
	 * cascadeCopy and cascadeDelete come from cascade_copy and cascade_delete, cast to INTEGER
	 * like the other flags.
	 */
	@XmlElement
	private Boolean cascadeCopy;

	@XmlElement
	private Boolean cascadeDelete;

	/**
	 * Filled from the tool_tip column through the alias in the query.
	 */
	@XmlElement(cdata = true)
	private String tooltip;

	@XmlElement(cdata = true)
	private String comments;

	@Override
	public String getElementName() {
		// Name of the element each link is written under. Its link columns use linkColumn instead.
		return "link";
	}

	/**
	 * @return the linkName
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName
	 *            the linkName to set
	 */
	public void setLinkName(final String linkName) {
		this.linkName = linkName;
	}

	/**
	 * @return the detailView
	 */
	public String getDetailView() {
		return detailView;
	}

	/**
	 * @param detailView
	 *            the detailView to set
	 */
	public void setDetailView(final String detailView) {
		this.detailView = detailView;
	}

	/**
	 * @return the buttonLabel
	 */
	public String getButtonLabel() {
		return buttonLabel;
	}

	/**
	 * @param buttonLabel
	 *            the buttonLabel to set
	 */
	public void setButtonLabel(final String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}

	/**
	 * @return the panePos
	 */
	public Integer getPanePos() {
		return panePos;
	}

	/**
	 * @param panePos
	 *            the panePos to set
	 */
	public void setPanePos(final Integer panePos) {
		this.panePos = panePos;
	}

	/**
	 * @return the hasButton
	 */
	public Boolean getHasButton() {
		return hasButton;
	}

	/**
	 * @param hasButton
	 *            the hasButton to set
	 */
	public void setHasButton(final Boolean hasButton) {
		this.hasButton = hasButton;
	}

	/**
	 * @return the contextMenu
	 */
	public Boolean getContextMenu() {
		return contextMenu;
	}

	/**
	 * @param contextMenu
	 *            the contextMenu to set
	 */
	public void setContextMenu(final Boolean contextMenu) {
		this.contextMenu = contextMenu;
	}

	/**
	 * @return the defaultLink
	 */
	public Boolean getDefaultLink() {
		return defaultLink;
	}

	/**
	 * @param defaultLink
	 *            the defaultLink to set
	 */
	public void setDefaultLink(final Boolean defaultLink) {
		this.defaultLink = defaultLink;
	}

	/**
	 * @return the selectLink
	 */
	public Boolean getSelectLink() {
		return selectLink;
	}

	/**
	 * @param selectLink
	 *            the selectLink to set
	 */
	public void setSelectLink(final Boolean selectLink) {
		this.selectLink = selectLink;
	}

	/**
	 * @return the exportLink
	 */
	public Boolean getExportLink() {
		return exportLink;
	}

	/**
	 * @param exportLink
	 *            the exportLink to set
	 */
	public void setExportLink(final Boolean exportLink) {
		this.exportLink = exportLink;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final Integer status) {
		this.status = status;
	}

	/**
	 * @return the linkType
	 */
	public Integer getLinkType() {
		return linkType;
	}

	/**
	 * @param linkType
	 *            the linkType to set
	 */
	public void setLinkType(final Integer linkType) {
		this.linkType = linkType;
	}

	/**
	 * @return the linkParams
	 */
	public String getLinkParams() {
		return linkParams;
	}

	/**
	 * @param linkParams
	 *            the linkParams to set
	 */
	public void setLinkParams(final String linkParams) {
		this.linkParams = linkParams;
	}

	/**
	 * @return the linkController
	 */
	public String getLinkController() {
		return linkController;
	}

	/**
	 * @param linkController
	 *            the linkController to set
	 */
	public void setLinkController(final String linkController) {
		this.linkController = linkController;
	}

	/**
	 * @return the whereTemplate
	 */
	public String getWhereTemplate() {
		return whereTemplate;
	}

	/**
	 * @param whereTemplate
	 *            the whereTemplate to set
	 */
	public void setWhereTemplate(final String whereTemplate) {
		this.whereTemplate = whereTemplate;
	}

	/**
	 * @return the detailTitle
	 */
	public String getDetailTitle() {
		return detailTitle;
	}

	/**
	 * @param detailTitle
	 *            the detailTitle to set
	 */
	public void setDetailTitle(final String detailTitle) {
		this.detailTitle = detailTitle;
	}

	/**
	 * @return the columnModifier
	 */
	public String getColumnModifier() {
		return columnModifier;
	}

	/**
	 * @param columnModifier
	 *            the columnModifier to set
	 */
	public void setColumnModifier(final String columnModifier) {
		this.columnModifier = columnModifier;
	}

	/**
	 * @return the detailModifier
	 */
	public String getDetailModifier() {
		return detailModifier;
	}

	/**
	 * @param detailModifier
	 *            the detailModifier to set
	 */
	public void setDetailModifier(final String detailModifier) {
		this.detailModifier = detailModifier;
	}

	/**
	 * @return the frameModifier
	 */
	public String getFrameModifier() {
		return frameModifier;
	}

	/**
	 * @param frameModifier
	 *            the frameModifier to set
	 */
	public void setFrameModifier(final String frameModifier) {
		this.frameModifier = frameModifier;
	}

	/**
	 * @return the sortList
	 */
	public String getSortList() {
		return sortList;
	}

	/**
	 * @param sortList
	 *            the sortList to set
	 */
	public void setSortList(final String sortList) {
		this.sortList = sortList;
	}

	/**
	 * @return the cascadeCopy
	 */
	public Boolean getCascadeCopy() {
		return cascadeCopy;
	}

	/**
	 * @param cascadeCopy
	 *            the cascadeCopy to set
	 */
	public void setCascadeCopy(final Boolean cascadeCopy) {
		this.cascadeCopy = cascadeCopy;
	}

	/**
	 * @return the cascadeDelete
	 */
	public Boolean getCascadeDelete() {
		return cascadeDelete;
	}

	/**
	 * @param cascadeDelete
	 *            the cascadeDelete to set
	 */
	public void setCascadeDelete(final Boolean cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip
	 *            the tooltip to set
	 */
	public void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(final String comments) {
		this.comments = comments;
	}

	@Override
	public String toString() {
		// Prints only the link name and the detail view. Flags and text fields are left out.
		return MoreObjects.toStringHelper(this).add("linkName", getLinkName()).add("detailView", getDetailView())
				.toString();
	}
}
