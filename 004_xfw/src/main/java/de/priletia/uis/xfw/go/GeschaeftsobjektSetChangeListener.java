package de.priletia.uis.xfw.go;

import java.util.EventListener;

/** Hört auf Änderungen eines Geschäftsobjekt-Sets. */
public interface GeschaeftsobjektSetChangeListener extends EventListener
{
    void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e);
}
