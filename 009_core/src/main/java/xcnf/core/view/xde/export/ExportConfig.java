package xcnf.core.view.xde.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A view to export, the columns left out and, along the view's links, the detail views to export
 * with it (each child's name is the DETAIL_VIEW of one of the view's XCNF_LINK rows).
 */
public class ExportConfig {
    private final String name;
    private final Set<String> ignoreColumns = new HashSet<>();
    private final List<ExportConfig> links = new ArrayList<>();

    public ExportConfig(final String viewName) {
        this(viewName, new String[0]);
    }

    public ExportConfig(final String viewName, final String[] ignoreColumns) {
        name = viewName;
        addIgnoreColumns(ignoreColumns);
    }

    public void addIgnoreColumns(final String... columnNames) {
        Collections.addAll(ignoreColumns, columnNames);
    }

    public void addLinks(final ExportConfig... configs) {
        Collections.addAll(links, configs);
    }

    public String getName() {
        return name;
    }

    boolean isIgnored(final String columnName) {
        return ignoreColumns.contains(columnName);
    }

    List<ExportConfig> getLinks() {
        return links;
    }
}
