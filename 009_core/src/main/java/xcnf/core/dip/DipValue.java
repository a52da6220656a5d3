package xcnf.core.dip;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A typed value of a DIP expression.
 */
public final class DipValue {
    public static final int NULL = 0;
    public static final int DATE = 1;
    public static final int BOOLEAN = 2;
    public static final int INTEGER = 3;
    public static final int LONG = 4;
    public static final int DOUBLE = 5;
    public static final int STRING = 6;
    public static final int STRUCT = 10;
    public static final int ARRAY = 11;
    /** The value of an empty expression. */
    public static final int NONE = 100;

    static final DipValue NONE_VALUE = new DipValue(NONE, null);

    private final int type;
    private final Object value;

    private DipValue(final int type, final Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The DIP value of a Java value: other integral numbers become Integer or Long, other decimals
     * Double, dates Date; lists are arrays, maps structs, anything else its string.
     */
    static DipValue of(final Object value) {
        return switch (value) {
            case null -> new DipValue(NULL, null);
            case final Boolean b -> new DipValue(BOOLEAN, b);
            case final Integer i -> new DipValue(INTEGER, i);
            case final Short s -> new DipValue(INTEGER, s.intValue());
            case final Byte b -> new DipValue(INTEGER, b.intValue());
            case final Long l -> new DipValue(LONG, l);
            case final Double d -> new DipValue(DOUBLE, d);
            case final Float f -> new DipValue(DOUBLE, f.doubleValue());
            case final BigDecimal d when d.scale() <= 0 && fitsLong(d) -> of(d.longValue());
            case final Number n -> new DipValue(DOUBLE, n.doubleValue());
            case final Date d -> new DipValue(DATE, new Date(d.getTime()));
            case final String s -> new DipValue(STRING, s);
            case final List<?> l -> new DipValue(ARRAY, l);
            case final Map<?, ?> m -> new DipValue(STRUCT, m);
            default -> new DipValue(STRING, value.toString());
        };
    }

    private static boolean fitsLong(final BigDecimal d) {
        try {
            d.longValueExact();
            return true;
        } catch (final ArithmeticException e) {
            return false;
        }
    }

    /** One of the type constants of this class. */
    public int getType() {
        return type;
    }

    /** The Java value: null, Date, Boolean, Integer, Long, Double, String, Map (struct) or List (array). */
    public Object getValue() {
        return value;
    }

    boolean isNumber() {
        return type == INTEGER || type == LONG || type == DOUBLE;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
