package de.priletia.uis.xfw;

/**
 * Erzeugt die austauschbaren Singletons des Frameworks (AppUserAuth, AppMainBarCreator, ...):
 * die Einstellung mit dem Klassennamen als Schlüssel (z.B.
 * {@code de.priletia.uis.xfw.AppUserAuth=my.app.MyAuth}) nennt eine Unterklasse, sonst die Klasse selbst.
 * Die Klasse dient zugleich als Basis der Ressourcen "resources/App".
 */
public class Environment
{
	private static final Environment sInstance = new Environment();

	public static Environment getInstance()
	{
		return sInstance;
	}

	public <T> T instantiate(Class<T> cls)
	{
		String name = AppSettings.getInstance().getProperty(cls.getName(), cls.getName());
		try
		{
			return cls.cast(Class.forName(name).getDeclaredConstructor().newInstance());
		}
		catch (ReflectiveOperationException | ClassCastException ex)
		{
			throw new IllegalStateException("Klasse " + name + " für " + cls.getName() + " nicht erzeugbar", ex);
		}
	}
}
