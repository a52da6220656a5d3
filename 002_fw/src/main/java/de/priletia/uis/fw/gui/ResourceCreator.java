package de.priletia.uis.fw.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liest eine Oberflaechenbeschreibung aus einem ResourceBundle (.properties). Zu einem Schluessel
 * {@code k} gehoeren {@code kLabel}, {@code kTooltip} und {@code kAction} (Klassenname der Action);
 * Listen sind durch Leerraum getrennt. Actions werden einmal je Name erzeugt.
 */
public class ResourceCreator {
    private static final Logger logger = LoggerFactory.getLogger(ResourceCreator.class);

    private final ResourceBundle mResources;
    private final ClassLoader mLoader;
    private final Map<String, Action> mActions = new HashMap<>();

    public ResourceCreator(String resourceName) {
        this(ResourceBundle.getBundle(resourceName), ResourceCreator.class.getClassLoader());
    }

    ResourceCreator(ResourceBundle resources, ClassLoader loader) {
        mResources = resources;
        mLoader = loader;
    }

    /** Der Wert zum Schluessel oder null. */
    public String getResourceString(String key) {
        try {
            return mResources.getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    public String[] tokenize(String input) {
        return input == null || input.isBlank() ? new String[0] : input.trim().split("\\s+");
    }

    public String getLabel(String key) {
        return getResourceString(key + "Label");
    }

    public String getTooltip(String key) {
        return getResourceString(key + "Tooltip");
    }

    /** Der Klassenname der Action zum Schluessel oder null. */
    public String getActionName(String key) {
        return getResourceString(key + "Action");
    }

    /** Die Action zum Klassennamen; null, wenn es keine solche Action-Klasse gibt. */
    public synchronized Action getAction(String name) {
        Action action = mActions.get(name);
        if (action == null) {
            try {
                action = (Action) Class.forName(name, true, mLoader).getDeclaredConstructor().newInstance();
                mActions.put(name, action);
            } catch (ReflectiveOperationException | ClassCastException | LinkageError ex) {
                logger.debug("Keine Action zu {}", name, ex);
            }
        }
        return action;
    }
}
