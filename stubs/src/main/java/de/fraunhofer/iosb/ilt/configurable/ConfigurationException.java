package de.fraunhofer.iosb.ilt.configurable;

/**
 * Stand-in for the Configurable library (not available): a configuration could not be applied.
 */
public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(final Throwable cause) {
        super(cause);
    }
}
