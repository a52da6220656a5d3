package de.priletia.uis.fw.gui;

import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * {@link ResourceCreator} fuer eine Beschreibung relativ zu einer Klasse (z.B. "resources/App" zu
 * {@code x.y.Base} ist {@code x/y/resources/App.properties}; mit "/" beginnend absolut). Weitere Schluessel zu {@code k}:
 * {@code kImage} (Bild relativ zur Klasse), {@code kMnemonic}, {@code kAccel} (KeyStroke-Text),
 * {@code kState} (Liste "action/t|f|y|n" fuer {@link BarCreator2#setState(String)}); {@code titleImage}
 * ist das Fenstersymbol.
 */
public class ResourceCreator2 extends ResourceCreator {
    private final Class<?> mBaseClass;

    public ResourceCreator2(String resourceName, Class<?> resourceBaseClass) {
        super(ResourceBundle.getBundle(bundleName(resourceName, resourceBaseClass), java.util.Locale.getDefault(),
                resourceBaseClass.getClassLoader()), resourceBaseClass.getClassLoader());
        mBaseClass = resourceBaseClass;
    }

    private static String bundleName(String resourceName, Class<?> base) {
        String pkg = base.getPackageName();
        if (resourceName.startsWith("/") || pkg.isEmpty()) {
            return resourceName.substring(resourceName.startsWith("/") ? 1 : 0).replace('/', '.');
        }
        return pkg + "." + resourceName.replace('/', '.');
    }

    /** Die Ressource relativ zur Basisklasse oder null. */
    public URL getResourceByName(String name) {
        return mBaseClass.getResource(name);
    }

    public InputStream getResourceStreamByName(String name) {
        return mBaseClass.getResourceAsStream(name);
    }

    /** Das Bild zu {@code keyImage} oder null. */
    public ImageIcon getImageIcon(String key) {
        String name = getResourceString(key + "Image");
        URL url = name == null ? null : getResourceByName(name);
        return url == null ? null : new ImageIcon(url);
    }

    public ImageIcon getTitleImage() {
        return getImageIcon("title");
    }

    public String getMnemonic(String key) {
        return getResourceString(key + "Mnemonic");
    }

    public String getAccelerator(String key) {
        return getResourceString(key + "Accel");
    }

    public String getStateName(String key) {
        return getResourceString(key + "State");
    }

    public Action getAction(Class<? extends Action> actionClass) {
        return getAction(actionClass.getName());
    }
}
