package de.priletia.uis.xfw.go.bdo;

import java.util.EventListener;

/** Hört auf Änderungen von Benutzerobjekten. */
public interface BenutzerobjektListener extends EventListener
{
    void benutzerobjektChanged(BenutzerobjektEvent e);
}
