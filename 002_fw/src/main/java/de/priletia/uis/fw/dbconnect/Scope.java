package de.priletia.uis.fw.dbconnect;

/**
 * Macht einen Context fuer den laufenden Thread zum aktuellen, bis {@link #leave()}.
 */
public class Scope {
    private final Context mContext;

    public Scope(Context context) {
        mContext = context;
        Context.SCOPES.get().push(context);
    }

    public void leave() {
        Context.SCOPES.get().remove(mContext);
    }
}
