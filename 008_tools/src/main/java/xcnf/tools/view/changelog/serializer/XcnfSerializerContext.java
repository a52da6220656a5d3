package xcnf.tools.view.changelog.serializer;

import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.swing.progress.ProgressTracker;

/**
 * Where and how views are read for serialization.
 */
public interface XcnfSerializerContext {

    JdbcTemplate getJdbcTemplate();

    ProgressTracker getProgressTracker();

    Set<SerializeOption> getOptions();
}
