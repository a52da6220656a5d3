package seldator;

import de.priletia.uis.xfw.ErrorHandler;

import xcnf.core.Global;

/**
 * Zeigt Fehler des GWDB-Editors über dem Hauptfenster (über den Fehlerbehandler des XFW).
 */
public final class SELDATORErrorHandler {

    private SELDATORErrorHandler() {
    }

    public static void handle(Throwable ex) {
        handle(null, ex);
    }

    public static void handle(String msg, Throwable ex) {
        ErrorHandler.handle(msg, ex, Global.getMainFrame());
    }
}
