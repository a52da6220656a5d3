/*
 * Adapts Spring's ResultSetExtractor so that subclasses build SqlMetaData from the result's
 * metadata alone, without reading rows. The data source and query are kept for subclasses to use.
 * The row-level extractData is final, so every subclass goes through the metadata path.
 */
package xcnf.tools.view.panel.cmd;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Reads the {@link SqlMetaData} of a query from the metadata of its result.
 */
abstract class AbstractToSqlMetaDataExtractor implements ResultSetExtractor<SqlMetaData> {
  protected final DataSource dataSource;
  protected final Query query;

  AbstractToSqlMetaDataExtractor(final DataSource dataSource, final Query query) {
    this.dataSource = dataSource;
    this.query = query;
  }

  @Override
  public final SqlMetaData extractData(final ResultSet resultSet) throws SQLException {
    return extractData(resultSet.getMetaData());
  }

  protected abstract SqlMetaData extractData(ResultSetMetaData resultSetMetaData) throws SQLException;
}
