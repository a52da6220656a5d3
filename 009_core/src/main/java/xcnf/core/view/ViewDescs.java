/*
 * load turns a view name into a ViewDesc. It gets the view's XCNF_VIEW row and its column,
 * column-cap, key, table, view-cap, link and link-column rows from read, memoized per view name in
 * Cache when the view cache is enabled. It picks the rows of the login's access profile through
 * ofProfile and builds the column, access and link descriptions from them. The metadata is
 * profile-independent, so the profile is applied on every load. accessDesc reads desc.columnDescs,
 * so the column descriptions must be built before the access descriptions.
 */
package xcnf.core.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Profile;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFUserPropertyBuilder;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.StdFunc;

/**
 * Reads view descriptions from the XCNF_* tables (cached per context when XCNFSettings enable the
 * view cache).
 */
public final class ViewDescs {

    /** The metadata rows of one view. */
    private record Meta(Map<String, Object> view, List<Map<String, Object>> columns, List<Map<String, Object>> columnCaps,
            List<Map<String, Object>> keys, List<Map<String, Object>> tables, List<Map<String, Object>> viewCaps,
            List<Map<String, Object>> links, List<Map<String, Object>> linkColumns) {
    }

    /** The cached metadata of a context. */
    static final class Cache {
        /**
         * computeIfAbsent of ConcurrentHashMap runs read at most once per absent name. If read
         * throws, nothing is stored, and a missing view is queried again on the next load.
         */
        private final Map<String, Meta> metas = new ConcurrentHashMap<>();
    }

    private ViewDescs() {
    }

    /** Enables standard actions beyond the rights. */
    public static void enableActionsForView(final ViewDesc viewDesc, final StdFunc.ActionType... actionTypes) {
        // Adds to the description's own EnumSet in place; repeated action types collapse.
        Collections.addAll(viewDesc.getEnabledActions(), actionTypes);
    }

    /**
     * The view as its metadata describes it for the context's access profile (its XCNF_VIEW_CAP and
     * XCNF_COLUMN_CAP rows, else those of the default profile; no view right = read only).
     *
     * @throws ViewGeneratorException no such view
     */
    public static ViewDesc load(final ViewContext context, final String viewName) {
        // With the cache on, rows read once are reused by later loads, so later changes to the
        // XCNF tables are not seen through that cache.
        final Meta meta = XCNFSettings.get().isViewCacheEnabled()
                ? context.getInstance(Cache.class).metas.computeIfAbsent(viewName, name -> read(context, name))
                : read(context, viewName);
        final Object profileProperty = context.getUserProperties().get(XCNFUserPropertyBuilder.ACCESS_PROFILE);
        // A missing ACCESS_PROFILE means the default profile. A present value is trimmed and
        // parsed, so " 3 " gives 3, and a non-numeric value throws NumberFormatException.
        final int profile = profileProperty == null ? Profile.defaultAccessProfile().id() : Integer.parseInt(profileProperty.toString().trim());
        final Map<String, Object> view = meta.view();
        final ViewDesc desc = new ViewDesc(viewName);
        desc.viewTitle = (String) view.get("VIEW_TITLE");
        // The parts are joined without separators in the order VQ2, VQ3, VQ4, VQ5, VQ1, skipping
        // nulls. For example, VQ2 "select A " and VQ1 "from T" give "select A from T".
        desc.query = Stream.of("VQ2", "VQ3", "VQ4", "VQ5", "VQ1").map(view::get).filter(Objects::nonNull).map(Object::toString)
                .collect(Collectors.joining());
        // A null PROPERTIES counts as 0, so neither select-first nor standard buttons is set.
        desc.properties = view.get("PROPERTIES") == null ? 0 : ((Number) view.get("PROPERTIES")).intValue();
        desc.setSelectFirst((desc.properties & ViewProperties.SELECT_FIRST) != 0);
        desc.setStdButtons((desc.properties & ViewProperties.STD_BUTTONS) != 0);
        desc.sortList = (String) view.get("SORT_LIST");
        desc.importAction = (String) view.get("IMPORT_ACTION");
        desc.modelType = (String) view.get("MODEL_TYPE");
        desc.modelParams = (String) view.get("MODEL_PARAMS");
        desc.validatorType = (String) view.get("VALIDATOR_TYPE");
        desc.validatorParams = (String) view.get("VALIDATOR_PARAMS");
        desc.updaterType = (String) view.get("UPDATER_TYPE");
        desc.updaterParams = (String) view.get("UPDATER_PARAMS");
        desc.setPanelType((String) view.get("PANEL_TYPE"));
        desc.setPanelParams((String) view.get("PANEL_PARAMS"));
        desc.setCmdPanelType((String) view.get("CMD_PANEL_TYPE"));
        desc.setCmdPanelParams((String) view.get("CMD_PANEL_PARAMS"));
        // Without a row for the profile or the default profile, the defaults stay: viewable, but
        // every right false.
        final Map<String, Object> cap = ofProfile(meta.viewCaps(), profile, null);
        if (cap != null) {
            desc.viewable = ColumnDescs.flag(cap.get("VIEWABLE"));
            desc.editable = ColumnDescs.flag(cap.get("EDITABLE"));
            desc.insertRight = ColumnDescs.flag(cap.get("INSERT_RIGHT"));
            desc.updateRight = ColumnDescs.flag(cap.get("UPDATE_RIGHT"));
            desc.deleteRight = ColumnDescs.flag(cap.get("DELETE_RIGHT"));
            desc.importRight = ColumnDescs.flag(cap.get("IMPORT_RIGHT"));
            desc.exportRight = ColumnDescs.flag(cap.get("EXPORT_RIGHT"));
            desc.setCTableRight(ColumnDescs.flag(cap.get("C_TABLE_RIGHT")));
            // the row has no column of its own for the mask: the table right grants it, as it does filter and selection
            desc.setCMaskRight(desc.hasCTableRight());
            desc.setLayoutRight(ColumnDescs.flag(cap.get("LAYOUT_RIGHT")));
            desc.usrWhere = (String) cap.get("USR_WHERE");
        }
        // Only tables with at least one write key count as writable. read already limited the keys
        // to WRITE_KEY='1' and excluded the alias '*'.
        final List<String> writable = meta.keys().stream().map(key -> (String) key.get("TABLE_SYN")).distinct().toList();
        // Columns keep the RS_INDEX, COLUMN_NAME order of read. Each gets its own cap row for the
        // profile, or null, and whether its alias is writable.
        desc.columnDescs = meta.columns().stream()
                .map(column -> ColumnDescs.create(context, column, ofProfile(meta.columnCaps(), profile, column.get("COLUMN_NAME")),
                        writable.contains(column.get("TABLE_SYN"))))
                .toList();
        // A writable table whose key column is missing from the view yields null and is dropped,
        // so accessDescs can be shorter than the writable list.
        desc.accessDescs = meta.tables().stream().filter(table -> writable.contains(table.get("TABLE_SYN")))
                .map(table -> accessDesc(desc, table, meta.keys())).filter(Objects::nonNull).toArray(AccessDesc[]::new);
        desc.linkDescs = meta.links().stream().map(link -> linkDesc(link, meta.linkColumns())).toList();
        return desc;
    }

    private static Meta read(final ViewContext context, final String viewName) {
        final JdbcTemplate jdbc = context.getJdbcTemplate();
        final List<Map<String, Object>> views = jdbc.queryForList("select * from XCNF_VIEW where VIEW_NAME=?", viewName);
        if (views.isEmpty()) {
            // Only a missing XCNF_VIEW row fails; when several rows match, the first is used.
            throw new ViewGeneratorException("no view " + viewName, null);
        }
        // The ORDER BY clauses fix the column, key, table and link order used later. Cap and
        // link-column rows come unordered, which decides which duplicate ofProfile keeps.
        return new Meta(views.get(0),
                jdbc.queryForList("select * from XCNF_COLUMN where VIEW_NAME=? order by RS_INDEX, COLUMN_NAME", viewName),
                jdbc.queryForList("select * from XCNF_COLUMN_CAP where VIEW_NAME=?", viewName),
                jdbc.queryForList("select * from XCNF_KEY where VIEW_NAME=? and WRITE_KEY='1' and TABLE_SYN<>'*' order by RS_INDEX", viewName),
                jdbc.queryForList("select * from XCNF_TABLE where VIEW_NAME=? order by TABLE_SYN", viewName),
                jdbc.queryForList("select * from XCNF_VIEW_CAP where VIEW_NAME=?", viewName),
                jdbc.queryForList("select * from XCNF_LINK where MASTER_VIEW=? order by PANE_POS, LINK_NAME", viewName),
                jdbc.queryForList("select * from XCNF_LINK_COLUMN where MASTER_VIEW=?", viewName));
    }

    /** The row of the profile (and column, if given), else of the default profile, else null. */
    private static Map<String, Object> ofProfile(final List<Map<String, Object>> rows, final int profile, final Object column) {
        // An exact profile row always wins, and the last one wins if there are several. A default
        // row is taken only while nothing is found. Example for profile 3: rows [default, 3] and
        // [3, default] both yield the 3 row, while two default rows yield the first.
        Map<String, Object> found = null;
        for (final Map<String, Object> row : rows) {
            // A null PROFILE_NR would throw NullPointerException here.
            final int rowProfile = ((Number) row.get("PROFILE_NR")).intValue();
            if ((column == null || column.equals(row.get("COLUMN_NAME")))
                    && (rowProfile == profile || rowProfile == Profile.defaultAccessProfile().id() && found == null)) {
                found = row;
            }
        }
        return found;
    }

    /** Null when a write key is no column of the view. */
    private static AccessDesc accessDesc(final ViewDesc desc, final Map<String, Object> table, final List<Map<String, Object>> keys) {
        final Object alias = table.get("TABLE_SYN");
        // The key rows keep RS_INDEX order, which pairs pkIndex with pkColumns position by
        // position.
        final List<Map<String, Object>> tableKeys = keys.stream().filter(key -> alias.equals(key.get("TABLE_SYN"))).toList();
        final List<String> names = desc.columnDescs.stream().map(AbstractColumnDesc::getColumnName).toList();
        // indexOf gives the first column of that name, or -1 when the view lacks it.
        final int[] pkIndex = tableKeys.stream().mapToInt(key -> names.indexOf(key.get("COLUMN_SYN"))).toArray();
        if (Arrays.stream(pkIndex).anyMatch(index -> index < 0)) {
            return null;
        }
        final List<Integer> columns = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            final AbstractColumnDesc columnDesc = desc.columnDescs.get(i);
            final int index = i;
            // Example: columns [ID, NAME, OTHER] with key ID on alias T, NAME writeable in T and
            // OTHER on another alias give pkIndex [0] and columnIndex [1].
            if (columnDesc.isWriteable() && alias.equals(columnDesc.getTableSyn()) && Arrays.stream(pkIndex).noneMatch(pk -> pk == index)) {
                columns.add(i);
            }
        }
        final String schema = (String) table.get("DB_SCHEMA");
        // Schema S and table T give "S.T"; a null schema gives just "T".
        return new AccessDesc((schema == null ? "" : schema + ".") + table.get("DB_TABLE"), pkIndex,
                tableKeys.stream().map(key -> (String) key.get("DB_COLUMN")).toArray(String[]::new),
                columns.stream().mapToInt(Integer::intValue).toArray());
    }

    private static LinkDesc linkDesc(final Map<String, Object> link, final List<Map<String, Object>> linkColumns) {
        final Object name = link.get("LINK_NAME");
        // Each link column becomes [detail, master], with the master defaulting to the detail
        // column's name. A null PANE_POS becomes 0.
        final LinkDesc linkDesc = new LinkDesc((String) name, (String) link.get("DETAIL_VIEW"), (String) link.get("BUTTON_LABEL"),
                (String) link.get("DETAIL_TITLE"), (String) link.get("SORT_LIST"),
                link.get("PANE_POS") == null ? 0 : ((Number) link.get("PANE_POS")).intValue(),
                linkColumns.stream().filter(column -> name.equals(column.get("LINK_NAME")))
                        .map(column -> new String[] {(String) column.get("DETAIL_COLUMN"),
                            (String) Objects.requireNonNullElse(column.get("MASTER_COLUMN"), column.get("DETAIL_COLUMN"))})
                        .toList());
        linkDesc.defaultLink = ColumnDescs.flag(link.get("DEFAULT_LINK"));
        linkDesc.contextMenu = ColumnDescs.flag(link.get("CONTEXT_MENU"));
        return linkDesc;
    }
}
