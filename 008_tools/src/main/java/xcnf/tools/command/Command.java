package xcnf.tools.command;

/**
 * An executable command.
 */
public interface Command {

  Object execute(Object... args) throws CommandExecutionException;
}
