package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Export und Import von Benutzerobjekten in eine Datei (Java-Serialisierung ohne IDs: importierte
 * Objekte werden beim Speichern neu angelegt). Themen werden nicht exportiert, da sie nur Verweise
 * enthalten.
 */
public class BDOEncDec
{
	/**
	 * Die Klassen eines Exports (mit ihren Oberklassen); andere weist der Import ab, bevor ein
	 * Objekt von ihnen entsteht.
	 */
	private static final List<Class<?>> TYPEN = List.of(BenutzerobjektImpl.class, VerwaltungsinfoModell.class, Zeitraum.class,
		Zeitraum.Konstante.class, String.class, Long.class, Date.class);

	public boolean isSupported(Class<?> bdoClass)
	{
		return BenutzerobjektImpl.class.isAssignableFrom(bdoClass) && !BdoOrdner.class.isAssignableFrom(bdoClass);
	}

	public void write(List<? extends Benutzerobjekt> bdos, File file) throws FWException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath()))))
		{
			out.writeInt(bdos.size());
			for (Benutzerobjekt bdo : bdos)
				out.writeObject(bdo);
		}
		catch (IOException ex)
		{
			throw new FWException("Export nach " + file + " fehlgeschlagen", ex);
		}
	}

	public List<Benutzerobjekt> read(File file) throws FWException
	{
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(file.toPath()))))
		{
			in.setObjectInputFilter(info -> info.serialClass() == null
				|| TYPEN.stream().anyMatch(typ -> typ.isAssignableFrom(info.serialClass()) || info.serialClass().isAssignableFrom(typ))
				? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
			int n = in.readInt();
			List<Benutzerobjekt> result = new ArrayList<>(n);
			for (int i = 0; i < n; i++)
			{
				// ein importiertes Objekt ist ein neues des importierenden Benutzers: frische
				// Verwaltungsinformation wie bei einer Kopie
				BenutzerobjektImpl bdo = (BenutzerobjektImpl) in.readObject();
				bdo.getVerwaltungsinfo().setFrom(bdo.getClass().getDeclaredConstructor().newInstance().getVerwaltungsinfo());
				result.add(bdo);
			}
			return result;
		}
		catch (IOException | ReflectiveOperationException | ClassCastException ex)
		{
			throw new FWException("Import aus " + file + " fehlgeschlagen", ex);
		}
	}
}
