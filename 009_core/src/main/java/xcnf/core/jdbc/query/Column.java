package xcnf.core.jdbc.query;

import java.sql.JDBCType;
import java.util.EnumMap;
import java.util.Map;

/**
 * A column of a {@link Table}: its SQL type (null if unknown), whether it is a key column, and
 * optional SQL of its own for statement parts.
 */
public final class Column {
    private final Table table;
    private final String name;
    private final JDBCType jdbcType;
    private final boolean key;
    private final boolean qualified;
    private final Map<ColumnMapper.Scope, ColumnMapper> mappers;

    private Column(final Builder builder) {
        table = builder.table;
        name = builder.name;
        jdbcType = builder.jdbcType;
        key = builder.key;
        qualified = builder.qualified;
        mappers = Map.copyOf(builder.mappers);
    }

    public static Column of(final Table table, final String name) {
        return builder(table, name).build();
    }

    public static Column of(final Table table, final String name, final JDBCType jdbcType) {
        return builder(table, name).jdbcType(jdbcType).build();
    }

    public static Column of(final Table table, final String name, final JDBCType jdbcType, final boolean key) {
        final Builder builder = builder(table, name).jdbcType(jdbcType);
        builder.key = key;
        return builder.build();
    }

    public static Builder builder(final Table table, final String name) {
        return new Builder(table, name);
    }

    public Table getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public JDBCType getJdbcType() {
        return jdbcType;
    }

    public boolean isKey() {
        return key;
    }

    /** The column's SQL for the scope, or the given default. */
    String sqlFor(final ColumnMapper.Scope scope, final String standard) {
        final ColumnMapper mapper = mappers.get(scope);
        return mapper == null ? standard : mapper.map(this);
    }

    /** The name, qualified with the alias when the column is {@link Builder#qualify() qualified}. */
    String qualifiedName(final String alias) {
        return qualified ? alias + "." + name : name;
    }

    /** Builds a {@link Column}. */
    public static final class Builder {
        private final Table table;
        private final String name;
        private JDBCType jdbcType;
        private boolean key;
        private boolean qualified;
        private final Map<ColumnMapper.Scope, ColumnMapper> mappers = new EnumMap<>(ColumnMapper.Scope.class);

        private Builder(final Table table, final String name) {
            this.table = table;
            this.name = name;
        }

        private Builder jdbcType(final JDBCType type) {
            this.jdbcType = type;
            return this;
        }

        /** Qualify the column with the target alias where a statement names two tables (merge). */
        public Builder qualify() {
            this.qualified = true;
            return this;
        }

        public Builder mapper(final ColumnMapper.Scope scope, final ColumnMapper mapper) {
            mappers.put(scope, mapper);
            return this;
        }

        public Column build() {
            return new Column(this);
        }
    }
}
