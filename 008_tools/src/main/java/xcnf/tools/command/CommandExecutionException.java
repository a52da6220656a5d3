/*
 * Checked wrapper for whatever made a Command fail; its message is the cause's toString.
 */
package xcnf.tools.command;

/**
 * A {@link Command} failed.
 */
public class CommandExecutionException extends Exception {
  private static final long serialVersionUID = 1L;

  public CommandExecutionException(final Throwable cause) {
    super(cause);
  }
}
