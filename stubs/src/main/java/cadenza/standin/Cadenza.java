package cadenza.standin;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the Cadenza host program (the Sachdatensystem with its selection and map), which is
 * not part of this build. The selection result is a list of object IDs "Objektart/Nummer" that the
 * user enters in the selection window; the map only lists the selection.
 */
public final class Cadenza
{
	private static boolean sStarted;
	private static List<String> sSelection = List.of();

	private Cadenza()
	{
	}

	public static synchronized void start()
	{
		sStarted = true;
	}

	public static synchronized boolean isStarted()
	{
		return sStarted;
	}

	public static synchronized List<String> getSelection()
	{
		return sSelection;
	}

	public static synchronized void setSelection(List<String> selection)
	{
		sSelection = List.copyOf(selection);
	}

	/** Selection window: one ID "Objektart/Nummer" per line. */
	public static void showSelection(Component parent)
	{
		JTextArea text = new JTextArea(String.join("\n", getSelection()), 10, 30);
		if (JOptionPane.showConfirmDialog(parent, new JScrollPane(text), "Selektion (je Zeile Objektart/Nummer)",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			setSelection(Arrays.stream(text.getText().split("\\s+")).filter(s -> !s.isEmpty()).toList());
	}

	public static void showMap(Component parent)
	{
		JOptionPane.showMessageDialog(parent, "Keine Kartendarstellung verfügbar.\nSelektion: " + getSelection(),
				"Karte", JOptionPane.INFORMATION_MESSAGE);
	}
}
