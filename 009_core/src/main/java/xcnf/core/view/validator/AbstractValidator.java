package xcnf.core.view.validator;

/**
 * A validator keeping the message of its last failure.
 */
public abstract class AbstractValidator implements Validator {
    private String message;

    protected void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
