package xcnf.core.jdbc.query;

/**
 * Replaces the SQL a column contributes to a statement part.
 */
@FunctionalInterface
public interface ColumnMapper {

    /** The statement parts a mapper may replace. */
    enum Scope {
        /** The "column=?" of an update. */
        UPDATE,
        /** The "d.column=s.column" of a merge's update. */
        MERGE_UPDATE
    }

    String map(Column column);
}
