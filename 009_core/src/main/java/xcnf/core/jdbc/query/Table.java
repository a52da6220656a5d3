package xcnf.core.jdbc.query;

/**
 * A table that {@link Queries} write SQL for.
 */
public final class Table {
    private final String name;

    private Table(final String name) {
        this.name = name;
    }

    /** A table whose merge rows come from "select ... from dual". */
    public static Table dualBackedSourceOf(final String name) {
        return new Table(name);
    }

    public String getName() {
        return name;
    }
}
