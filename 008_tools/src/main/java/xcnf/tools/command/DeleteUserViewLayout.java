package xcnf.tools.command;

import com.google.common.base.Preconditions;

import java.sql.SQLException;
import java.util.Objects;
import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * deletes all user view layouts matching the given view name pattern.
 */
public final class DeleteUserViewLayout implements Command {
  /*
   * XXX avoid polluting this class with SQL macros.
   */

  /** sql for plain view name (without mask areas) */
  private static final String SQL_EQUALS = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and VIEW_NAME=?"; //$NON-NLS-1$
  /** sql for view name with mask areas */
  private static final String SQL_LIKE = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and VIEW_NAME like ?"; //$NON-NLS-1$
  /** sql template pattern for generic name */
  private static final String SQL_REGEX_LIKE = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and REGEXP_LIKE(VIEW_NAME,?)"; //$NON-NLS-1$

  /** equals pattern */
  private static final Pattern SQL_EQUALS_PATTERN = Pattern.compile("\\w+", Pattern.UNICODE_CHARACTER_CLASS); //$NON-NLS-1$
  /** like pattern */
  private static final Pattern SQL_LIKE_PATTERN = Pattern.compile("[\\w%]+", Pattern.UNICODE_CHARACTER_CLASS); //$NON-NLS-1$

  /** view context */
  private final ViewContext viewContext;

  /** constructor */
  public DeleteUserViewLayout(final ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("boxing")
  public Object execute(final Object... args) throws CommandExecutionException {
    Preconditions.checkPositionIndex(0, Objects.requireNonNull(args).length);

    try {
      // A non-String first argument fails with ClassCastException, which the SQLException handler
      // below does not catch.
      final String namePattern = (String) args[0];
      // All three statements take their placeholders in the same order, so these trailing values
      // fit whichever statement sqlForNamePattern picks.
      return SqlExecutor.executeCmd(viewContext, sqlForNamePattern(namePattern), 0, "*", namePattern); //$NON-NLS-1$
    }
    catch (final SQLException commandExecutionFailure) {
      throw new CommandExecutionException(commandExecutionFailure);
    }
  }

  /**
   * Detects the most performant SQL for a view name pattern.
   *
   * @param pattern view name pattern
   *
   * @return best fitting SQL
   */
  private static String sqlForNamePattern(final String pattern) {
    // Checked first because every plain name also matches the LIKE pattern. Example: "Orders_2"
    // selects SQL_EQUALS.
    if (SQL_EQUALS_PATTERN.matcher(pattern).matches()) {
      return SQL_EQUALS;
    }
    // Example: "Order%" selects SQL_LIKE. In LIKE an underscore also matches any single character,
    // unlike in the equals case.
    if (SQL_LIKE_PATTERN.matcher(pattern).matches()) {
      return SQL_LIKE;
    }
    // Anything else, including the empty string, goes to REGEXP_LIKE.
    return SQL_REGEX_LIKE;
  }
}
