package de.priletia.uis.fw.dbconnect;

/**
 * Baut einen {@link DbcError} auf und wirft ihn: {@code new Signal().message(m).cause(c).raiseError()}.
 */
public class Signal {
    private String mMessage;
    private Throwable mCause;

    public Signal message(String message) {
        mMessage = message;
        return this;
    }

    public Signal cause(Throwable cause) {
        mCause = cause;
        return this;
    }

    public void raiseError() {
        throw new DbcError(mCause == null ? mMessage : mMessage + ": " + mCause.getMessage(), mCause);
    }
}
