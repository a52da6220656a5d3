package xcnf.core.view.panel.filter;

import java.util.Map;

/**
 * The filter of a view panel: values per column that the shown rows must match.
 */
public interface FilterPanel {

    /** The filter values of a panel by column name. */
    record Status(FilterPanel panel, Map<String, String> values) {
    }

    Status saveStatus();

    /** Sets the values (columns missing in the status get none) and filters by them. */
    void restoreStatus(Status status);
}
