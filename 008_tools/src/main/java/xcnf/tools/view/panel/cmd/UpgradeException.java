package xcnf.tools.view.panel.cmd;

/**
 * Upgrading a view's metadata from its query failed.
 */
public class UpgradeException extends Exception {
  private static final long serialVersionUID = 1L;

  public UpgradeException(final Throwable cause) {
    super(cause);
  }
}
