/*
 * Builds column descriptions from XCNF_COLUMN rows and holds the value conversions they share.
 * create derives a missing DATA_TYPE from SQL_TYPE and DATA_SCALE, maps it to a class,
 * instantiates it via ConfigTypes, then calls init before parseParams. Every to* converter returns
 * null for null, and the numeric ones accept plain or German-formatted text.
 */
package xcnf.core.view.column;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;

/**
 * Column descriptions by XCNF_COLUMN.DATA_TYPE ("String", "Integer", ... for the ColumnDesc classes
 * of this package, else a class name) and the value conversions they share.
 */
public final class ColumnDescs {
    /**
     * Class-name prefix: DATA_TYPE "Double" means ColumnDescDouble, and dataTypeFrom strips the
     * prefix off again.
     */
    private static final String PREFIX = "ColumnDesc";
    /**
     * Tried in order by toDate; the first pattern matches what getStoreValueFor writes, so
     * exported dates load back.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm",
        "dd.MM.yyyy"};

    private ColumnDescs() {
    }

    /** The DATA_TYPE naming the class. */
    public static String dataTypeFrom(final Class<?> type) {
        // Only prefixed classes of this package get the short form; others give their full name,
        // which create loads as is when it contains a dot.
        return type.getPackage() == ColumnDescs.class.getPackage() && type.getSimpleName().startsWith(PREFIX)
                ? type.getSimpleName().substring(PREFIX.length()) : type.getName();
    }

    /**
     * The column of an XCNF_COLUMN row; without DATA_TYPE one fitting SQL_TYPE/DATA_SCALE.
     *
     * @param cap the XCNF_COLUMN_CAP row of the access profile, null for none
     */
    public static AbstractColumnDesc create(final ViewContext context, final Map<String, Object> row, final Map<String, Object> cap,
            final boolean writableTable) {
        String type = (String) row.get("DATA_TYPE");
        if (type == null || type.isBlank()) {
            // A missing or blank DATA_TYPE is derived: NUMERIC with DATA_SCALE 2 gives "Double",
            // with no scale "Long"; unlisted types, including SQL_TYPE 0 when absent, give
            // "String".
            type = dataTypeOf(intOf(row.get("SQL_TYPE")), row.get("DATA_SCALE") == null ? 0 : intOf(row.get("DATA_SCALE")));
        }
        // A dotted type is a full class name; otherwise " Integer" is trimmed and becomes
        // xcnf.core.view.column.ColumnDescInteger.
        final String className = type.contains(".") ? type : ColumnDescs.class.getPackageName() + "." + PREFIX + type.trim();
        try {
            final AbstractColumnDesc columnDesc = ConfigTypes.newInstance(className, null, AbstractColumnDesc.class,
                    ConfigTypes.contextOf(context));
            // init must run first: parseParams reads TYPE_PARAMS from the row init stores, and may
            // override the scale init set.
            columnDesc.init(context, row, cap, writableTable);
            columnDesc.parseParams();
            return columnDesc;
        } catch (final ConfigurationException exc) {
            throw new IllegalStateException("column " + row.get("COLUMN_NAME") + ": unknown data type " + type, exc);
        }
    }

    private static String dataTypeOf(final int sqlType, final int scale) {
        return switch (sqlType) {
            case Types.INTEGER, Types.SMALLINT, Types.TINYINT -> "Integer";
            case Types.BIGINT -> "Long";
            case Types.NUMERIC, Types.DECIMAL -> scale > 0 ? "Double" : "Long";
            case Types.DOUBLE, Types.FLOAT, Types.REAL -> "Double";
            case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> "Date";
            case Types.BOOLEAN, Types.BIT -> "Boolean";
            default -> "String";
        };
    }

    /** A CHAR(1) or number flag: '1', a non-zero number or TRUE. */
    public static boolean flag(final Object value) {
        // Non-numbers compare their trimmed text with "1", so the text "true" or "Y" is false, and
        // null reads as "null", which is false.
        return value instanceof final Number number ? number.intValue() != 0
                : Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value).trim());
    }

    static int intOf(final Object value) {
        // Numbers are truncated; null gives 0; any other text must be a plain integer, else a
        // NumberFormatException escapes.
        return value instanceof final Number number ? number.intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    private static boolean isEmpty(final Object value) {
        // Blank strings count as empty, so the numeric, boolean and date converters give null for
        // "  ".
        return value == null || value instanceof final String text && text.isBlank();
    }

    static Number toNumber(final Object value) throws ParseException {
        if (isEmpty(value)) {
            return null;
        }
        if (value instanceof final Number number) {
            return number;
        }
        if (value instanceof final Boolean flag) {
            return flag ? 1 : 0;
        }
        final String text = value.toString().trim();
        // BigDecimal is tried first, so plain "12.5" stays exact; the German format is tried only
        // when that fails.
        try {
            return new BigDecimal(text);
        } catch (final NumberFormatException notPlain) {
            final ParsePosition position = new ParsePosition(0);
            final Number number = NumberFormat.getInstance(Locale.GERMANY).parse(text, position);
            // Partial parses are rejected: the German format reads "12abc" as 12 but stops at
            // index 2, so a ParseException follows.
            if (number == null || position.getIndex() != text.length()) {
                throw new ParseException("keine Zahl: " + text, position.getErrorIndex());
            }
            return number;
        }
    }

    static Integer toInteger(final Object value) throws ParseException {
        final Number number = toNumber(value);
        return number == null ? null : number.intValue();
    }

    static Long toLong(final Object value) throws ParseException {
        final Number number = toNumber(value);
        return number == null ? null : number.longValue();
    }

    static Double toDouble(final Object value) throws ParseException {
        final Number number = toNumber(value);
        return number == null ? null : number.doubleValue();
    }

    static Boolean toBoolean(final Object value) {
        // Numbers follow flag, so 2 is true; text is true only for the listed yes-words in any
        // case, and anything else is false, never an error.
        return isEmpty(value) ? null : value instanceof final Boolean flag ? flag
                : value instanceof Number ? flag(value) : Set.of("1", "true", "ja", "j", "yes", "y").contains(value.toString().trim().toLowerCase());
    }

    static Date toDate(final Object value) throws ParseException {
        if (isEmpty(value)) {
            return null;
        }
        if (value instanceof final Date date) {
            return new Date(date.getTime());
        }
        // Longer patterns come first because parse accepts a prefix and ignores the rest, so the
        // date-only pattern would drop a time.
        for (final String pattern : DATE_PATTERNS) {
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing makes month 13 fail instead of rolling over into the next year, so
            // the next pattern is tried.
            format.setLenient(false);
            try {
                return format.parse(value.toString().trim());
            } catch (final ParseException next) {
                // try the next pattern
            }
        }
        throw new ParseException("kein Datum: " + value, 0);
    }

    static String toText(final Object value) throws ParseException {
        if (value instanceof final Clob clob) {
            try {
                return clob.getSubString(1, (int) clob.length());
            } catch (final SQLException exc) {
                throw new ParseException(exc.getMessage(), 0);
            }
        }
        return value == null || value.toString().isEmpty() ? null : value.toString();
    }
}
