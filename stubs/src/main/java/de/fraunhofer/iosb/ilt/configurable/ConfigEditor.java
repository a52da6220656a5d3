package de.fraunhofer.iosb.ilt.configurable;

/**
 * Stand-in for the Configurable library (not available): an editor of a configuration value. The
 * configuration GUI is not part of the stand-in, so editors are only named.
 */
public interface ConfigEditor<T> {
}
