/*
 * Holds one profile's rights on a view and names its XML element capability, with the profile
 * number and each right as attributes and the user where text as an element. The companion query
 * fetches the rows for one view name and keeps only profiles whose xcnf_profile entry has type 1.
 * It casts every right column to INTEGER and aliases the columns to the field names, in snake case
 * where a name has several words. Rows come back sorted by profile number.
 */
package xcnf.tools.view.changelog.serializer;

@SuppressWarnings("squid:S1192")
final class XcnfViewCapabilityPojo implements XcnfPojo {

    /**
     * Takes a single bind parameter, the view name. The aliases insert, update, delete, select,
     * export and imp are double-quoted since several of them are SQL reserved words. Note that
     * c_select_right is aliased to ignore_access_control, while select comes from select_right.
     */
    static final String QUERY_XCNF_VIEW_CAPABILITY_BY_NAME
            = "select profile_nr,"
            + "CAST(viewable as INTEGER)viewable,"
            + "CAST(editable as INTEGER)editable,"
            + "CAST(admin_right as INTEGER)admin,"
            + "CAST(privileged_right as INTEGER)privileged,"
            + "CAST(insert_right as INTEGER)\"insert\","
            + "CAST(update_right as INTEGER)\"update\","
            + "CAST(delete_right as INTEGER)\"delete\","
            + "CAST(import_right as INTEGER)\"imp\","
            + "CAST(export_right as INTEGER)\"export\","
            + "CAST(select_right as INTEGER)\"select\","
            + "CAST(c_table_right as INTEGER)config_table,"
            + "CAST(c_filter_right as INTEGER)config_filter,"
            + "CAST(c_select_right as INTEGER)ignore_access_control,"
            + "CAST(layout_right as INTEGER)layout,"
            + "usr_where"
            + " from xcnf_view_cap where view_name=? and exists (select 1 from xcnf_profile P where P.type=1 and P.profile_nr=xcnf_view_cap.profile_nr)" // Do not export anyprofile capabilities!
            + "order by profile_nr";

    /**
     * Marked required, unlike every other attribute; the query's profile_nr column supplies it for
     * each row.
     */
    @XmlAttribute(required = true)
    private Integer profileNr;

    /**
     * Rights are Boolean wrappers, so each may also hold null where no value was set.
     */
    @XmlAttribute
    private Boolean viewable;

    @XmlAttribute
    private Boolean editable;

    @XmlAttribute
    private Boolean admin;

    @XmlAttribute
    private Boolean insert;

    @XmlAttribute
    private Boolean privileged;

    @XmlAttribute
    private Boolean update;

    @XmlAttribute
    private Boolean delete;

    /**
     * The Java keyword import cannot be a field name, so the field is imp while the XML attribute
     * keeps the name import; the query alias imp follows the field.
     */
    @XmlAttribute(name = "import")
    private Boolean imp;

    @XmlAttribute
    private Boolean export;

    @XmlAttribute
    private Boolean select;

    @XmlAttribute
    private Boolean configTable;

    @XmlAttribute
    private Boolean configFilter;

    /**
     * Filled, per the query alias, from c_select_right rather than from any column named like the
     * field.
     */
    @XmlAttribute
    private Boolean ignoreAccessControl;

    @XmlAttribute
    private Boolean layout;

    /**
     * The only value the query takes without a cast, and the only one written as an element.
     */
    @XmlElement
    private String usrWhere;

    @Override
    public String getElementName() {
        return "capability";
    }

    public Integer getProfileNr() {
        return profileNr;
    }

    public void setProfileNr(Integer profileNr) {
        this.profileNr = profileNr;
    }

    public Boolean getViewable() {
        return viewable;
    }

    public void setViewable(Boolean viewable) {
        this.viewable = viewable;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Boolean getPrivileged() {
        return privileged;
    }

    public void setPrivileged(Boolean privileged) {
        this.privileged = privileged;
    }

    public Boolean getInsert() {
        return insert;
    }

    public void setInsert(Boolean insert) {
        this.insert = insert;
    }

    public Boolean getUpdate() {
        return update;
    }

    public void setUpdate(Boolean update) {
        this.update = update;
    }

    public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    /**
     * The property name follows the field imp, not the XML name import.
     */
    public Boolean getImp() {
        return imp;
    }

    public void setImp(Boolean imp) {
        this.imp = imp;
    }

    public Boolean getExport() {
        return export;
    }

    public void setExport(Boolean export) {
        this.export = export;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public Boolean getConfigTable() {
        return configTable;
    }

    public void setConfigTable(Boolean configTable) {
        this.configTable = configTable;
    }

    public Boolean getConfigFilter() {
        return configFilter;
    }

    public void setConfigFilter(Boolean configFilter) {
        this.configFilter = configFilter;
    }

    public Boolean getIgnoreAccessControl() {
        return ignoreAccessControl;
    }

    public void setIgnoreAccessControl(Boolean ignoreAccessControl) {
        this.ignoreAccessControl = ignoreAccessControl;
    }

    public Boolean getLayout() {
        return layout;
    }

    public void setLayout(Boolean layout) {
        this.layout = layout;
    }

    public String getUsrWhere() {
        return usrWhere;
    }

    public void setUsrWhere(String usrWhere) {
        this.usrWhere = usrWhere;
    }

}
