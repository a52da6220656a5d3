package xcnf.core.view.column;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;

/**
 * A column of a view (an XCNF_COLUMN row): its value type, rights, text and the generator,
 * checker and editor its metadata names. DATA_TYPE names the subclass (see {@link ColumnDescs}).
 */
public abstract class AbstractColumnDesc {
    /** Rights of the access profile: 0 = no, else yes (the metadata writes 2). */
    public int editable;
    public int writeable;

    private ViewContext viewContext;
    private Map<String, Object> meta;
    private int dataScale = -1;
    private boolean notNull;
    private boolean viewable = true;
    private ValueGenerator valueGenerator;
    private LegacyValueChecker checker;

    /** The Java type of the column's values. */
    public abstract Class<?> getColumnClass();

    /** The value of a database, text or other value; null for null and empty text. */
    protected abstract Object toValue(Object value) throws ParseException;

    /** @param cap the XCNF_COLUMN_CAP row of the access profile, null for none; @param writableTable TABLE_SYN is written */
    void init(final ViewContext context, final Map<String, Object> row, final Map<String, Object> cap, final boolean writableTable) {
        viewContext = context;
        meta = row;
        final Object scale = row.get("DATA_SCALE");
        dataScale = scale instanceof final Number number ? number.intValue() : -1;
        notNull = ColumnDescs.flag(row.get("NOT_NULL"));
        final boolean stored = writableTable && row.get("DB_COLUMN") != null;
        writeable = !stored ? 0 : cap != null ? ColumnDescs.intOf(cap.get("WRITEABLE")) : 2;
        editable = cap != null ? ColumnDescs.intOf(cap.get("EDITABLE")) : stored || row.get("DB_COLUMN") == null ? 2 : 0;
        viewable = cap == null || cap.get("VIEWABLE") == null || ColumnDescs.flag(cap.get("VIEWABLE"));
    }

    /** Reads TYPE_PARAMS; called once after the metadata is set. */
    public void parseParams() {
    }

    protected ViewContext getViewContext() {
        return viewContext;
    }

    private String text(final String key) {
        return (String) meta.get(key);
    }

    public String getColumnName() {
        return text("COLUMN_NAME");
    }

    /** The label, else the column name. */
    public String getColumnLabel() {
        return text("COLUMN_LABEL") != null ? text("COLUMN_LABEL") : getColumnName();
    }

    public String getMaskLabel() {
        return text("MASK_LABEL") != null ? text("MASK_LABEL") : getColumnLabel();
    }

    public String getToolTip() {
        return text("TOOL_TIP");
    }

    public String getTypeParams() {
        return text("TYPE_PARAMS");
    }

    /** The table alias in the view query (XCNF_TABLE.TABLE_SYN), null for a computed column. */
    public String getTableSyn() {
        return text("TABLE_SYN");
    }

    public String getDbColumn() {
        return text("DB_COLUMN");
    }

    /** The column in terms of the query's tables, for conditions. */
    public String getSqlExpression() {
        if (text("COLUMN_EXPRESSION") != null) {
            return text("COLUMN_EXPRESSION");
        }
        return getDbColumn() == null ? getColumnName() : getTableSyn() == null ? getDbColumn() : getTableSyn() + "." + getDbColumn();
    }

    public boolean isWriteable() {
        return writeable != 0;
    }

    public boolean isViewable() {
        return viewable;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public int getDataScale() {
        return dataScale;
    }

    public void setDataScale(final int dataScale) {
        this.dataScale = dataScale;
    }

    public boolean hasInitalizerKonfiguration() {
        return text("INIT_TYPE") != null;
    }

    public boolean hasUpdaterKonfiguration() {
        return text("UPDATE_TYPE") != null;
    }

    /** The value of a database value. */
    public Object loadValue(final Object rawValue) {
        try {
            return toValue(rawValue);
        } catch (final ParseException exc) {
            throw new IllegalArgumentException(getColumnName() + ": " + exc.getMessage(), exc);
        }
    }

    /** The value of exported text (as {@link #getStoreValueFor(Object)} writes it). */
    public Object loadInitialValue(final String text) {
        return text == null ? null : loadValue(text);
    }

    /** The value of an entered value (text or object). */
    public Object parseValue(final Object value) throws ParseException {
        return toValue(value);
    }

    /**
     * The value of an entry in a table cell or mask field, as {@link #parseValue(Object)} makes it.
     *
     * @throws IllegalArgumentException the column can't take the entry (the message names the column)
     */
    public Object parseEntry(final Object value) {
        try {
            return parseValue(value);
        } catch (final ParseException exc) {
            throw new IllegalArgumentException(getColumnLabel() + ": " + exc.getMessage(), exc);
        }
    }

    /** The value as stored in the database and in exports: dates "yyyy-MM-dd HH:mm:ss", flags 1/0. */
    public String getStoreValueFor(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof final Date date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
        if (value instanceof final Boolean flag) {
            return flag ? "1" : "0";
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return new BigDecimal(value.toString()).toPlainString();
        }
        return value.toString();
    }

    /** The text a value shows as. */
    public String getText(final Object value) {
        return value == null ? "" : value.toString();
    }

    public CellRenderer getRenderer() {
        return (model, value, row, column) -> getText(value);
    }

    public CellRenderer getCellRenderer() {
        return getRenderer();
    }

    /** The generator of INIT_TYPE/INIT_PARAMS, null if none. */
    public synchronized ValueGenerator getValueGenerator() {
        if (valueGenerator == null && hasInitalizerKonfiguration()) {
            valueGenerator = create(text("INIT_TYPE"), null, ValueGeneratorFactory.class).newGenerator(viewContext, text("INIT_PARAMS"));
        }
        return valueGenerator;
    }

    /** The checker of UPDATE_TYPE/UPDATE_PARAMS, null if none. */
    public synchronized LegacyValueChecker getChecker() {
        if (checker == null && hasUpdaterKonfiguration()) {
            checker = create(text("UPDATE_TYPE"), null, LegacyValueChecker.class);
            checker.setParams(text("UPDATE_PARAMS"));
        }
        return checker;
    }

    /** EDITOR_TYPE names an editor. */
    public boolean hasEditorType() {
        return text("EDITOR_TYPE") != null;
    }

    /** A new editor of EDITOR_TYPE/EDITOR_PARAMS, else the default one of the column's type (see Editors). */
    public Editor<?> getEditor() {
        return hasEditorType() ? create(text("EDITOR_TYPE"), text("EDITOR_PARAMS"), Editor.class) : Editors.editorOf(this);
    }

    /** The editor for filter values. */
    public Editor<?> getSelectEditor() {
        return getEditor();
    }

    private <T> T create(final String type, final String params, final Class<T> base) {
        try {
            return ConfigTypes.newInstance(type, params, base, ConfigTypes.contextOf(viewContext, this));
        } catch (final ConfigurationException exc) {
            throw new IllegalStateException("column " + getColumnName() + ": can't create " + type, exc);
        }
    }
}
