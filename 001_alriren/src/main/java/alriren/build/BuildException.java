package alriren.build;

/** Failure while building a UI from markup. */
public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;

    public BuildException(String message, Throwable cause) {
        super(message, cause);
    }

    public BuildException(Throwable cause) {
        super(cause);
    }
}
