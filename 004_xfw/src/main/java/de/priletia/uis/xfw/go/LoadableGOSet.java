package de.priletia.uis.xfw.go;

/** Ein Set, das seinen Inhalt neu laden kann. */
public interface LoadableGOSet
{
    void reload();
}
