package de.priletia.uis.xfw.gui;

/**
 * Basis einer Bedienflaeche, die ihre Komponenten mit {@link #makePane()} aufbaut.
 */
public abstract class AbstractPaneHandle {

    public abstract void makePane();
}
