package de.priletia.uis.xfw.service.objektzuordnung;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Fenster im Desktop, das die Objektzuordnungen einer Menge von Objekten (UIS-IDs) auflistet:
 * Objekt, zugeordnetes Objekt, Zuordnungsart, Typ und Gültigkeit.
 */
public class ExtOZBrowserInternalFrame extends JInternalFrame
{
	private static final long serialVersionUID = 1L;
	private static ExtOZBrowserInternalFrame sInstance;

	private final DefaultTableModel mModel = new DefaultTableModel(
			new Object[] { "Objekt", "Zugeordnet", "Zuordnung", "Typ", "Von", "Bis" }, 0)
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};

	public static synchronized ExtOZBrowserInternalFrame getInstance()
	{
		if (sInstance == null)
			sInstance = new ExtOZBrowserInternalFrame();
		return sInstance;
	}

	private ExtOZBrowserInternalFrame()
	{
		super("Objektzuordnungen", true, true, true, true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setContentPane(new JScrollPane(new JTable(mModel)));
		setSize(700, 300);
	}

	/** Ersetzt den Inhalt durch die Zuordnungen der Objekte. */
	public void ladeZuordnungen(List<FWUISID> ids)
	{
		mModel.setRowCount(0);
		for (FWUISID id : ids)
		{
			for (Zuordnung z : OZService.getInstance().findeZuordnungen(new ZuordnungenFilter().setUisid1(id)))
			{
				FWUISID other = z.getAndereUISID(id);
				mModel.addRow(new Object[] { text(id, z.getObjektInfo(id)), text(other, z.getObjektInfo(other)),
						z.getObjektartZuordnung(), z.getTyp() < 0 ? null : z.getTyp(), z.getAttributes().getVon(),
						z.getAttributes().getBis() });
			}
		}
	}

	private static String text(FWUISID id, ObjektInfo info)
	{
		return info == null ? String.valueOf(id) : id + " " + info;
	}

	/** Legt das Fenster in den Desktop der Anwendung. */
	public void showOZBrowser()
	{
		if (getParent() == null)
			InternalFrameManager.getInstance().getDesktop().add(this);
	}

	/** Zeigt und wählt das Fenster im Desktop. */
	public void showInternal()
	{
		InternalFrameManager.getInstance().show(this);
	}

	/** @return false: das Fenster liegt immer im Desktop. */
	public boolean isExternalized()
	{
		return false;
	}
}
