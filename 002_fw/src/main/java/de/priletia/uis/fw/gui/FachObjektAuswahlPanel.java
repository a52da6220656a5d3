/*
 * Lets the user pick an object type, one of its attributes and a value in three dependent combo
 * boxes backed by an FWFachObjektSelector. Selecting a type reloads the attribute list and picks a
 * default attribute. Selecting an attribute reloads the sorted value list. createIDList asks the
 * selector for the IDs matching the current choices and keeps the result for getIDList. The panel
 * can be wrapped in a modal dialog whose OK builds that list and whose Cancel clears it.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjektSelector;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselComparator;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.util.DefaultComparator;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FachObjektAuswahlPanel extends JPanel
{
	private static final long serialVersionUID = -9164412772075583300L;

	private SchluessellisteComboBox mObjektartCB;
	private SchluessellisteComboBox mAttributeCB;
	private SchluessellisteComboBox mValueCB;
	
	/**
	 * Last query result; null before any query, after Cancel, or when type or attribute was
	 * missing.
	 */
	private List<FWUISID> mIDList;
	
	private final FWFachObjektSelector mSelector;
	
	public FachObjektAuswahlPanel()
	{
		super(new LabeledPairLayout());
		mSelector = new FWFachObjektSelector();
		
		internalInit();
	}
	
	public FachObjektAuswahlPanel(final FWFachObjektSelector selector)
	{
		super(new LabeledPairLayout());
		mSelector = selector;
		
		internalInit();
	}
	
	public JDialog createDialog(final Frame owner)
	{
		return createDialog(owner,"Objekt-Auswahl");
	}
	
	public JDialog createDialog(final Frame owner, final String title)
	{
		return new MyDialog(owner,title,true);
	}
	
	public void reload()
	{
		// Rebuilds the value list for the current type and attribute, then tries to restore the
		// value that was selected before.
		final Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
		final ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
		final Object value = mValueCB.getSelectedItem();

		attributeChanged(art,attr);
		
		mValueCB.setSelectedItem(value);
	}
	
	public void setSelectedObjektart(final Objektart art, final boolean selectionEnabled)
	{
		// The combo holds long-name display objects, so the type is wrapped by the same factory
		// before it is selected.
		mObjektartCB.setSelectedItem(SchluesselDarstellungFactory.getLangnameFactory().create(art));
		mObjektartCB.setEnabled(selectionEnabled);
		
	}
	
	public Objektart getSelectedObjektart()
	{
		return (Objektart)mObjektartCB.getSelectedSchluessel();
	}
	
	protected void internalInit()
	{
		final Schluessel[] arts = getRelevanteObjektarten();
		// Types are listed sorted by long name.
		Arrays.sort(arts,SchluesselComparator.byLangname());
		
		mObjektartCB = new SchluessellisteComboBox(arts,false,SchluesselDarstellungFactory.getLangnameFactory());
		mObjektartCB.addActionListener(new ActionListener() {
			// Remembers the last handled type so the attribute list is rebuilt only when the type
			// really changes, not on every action event.
			private Objektart mCurrent;
			
			@Override
			public void actionPerformed(final ActionEvent event) {
				final Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
				if(mCurrent == null || !mCurrent.equals(art))
				{
					mCurrent = art;
					objektartChanged(art);
				}
			}
		});
		mAttributeCB = new SchluessellisteComboBox();
		mAttributeCB.addActionListener(new ActionListener() {
			private Objektart mCurrentArt;
			private ObjektartAttribut mCurrentAttr;
			
			@Override
			public void actionPerformed(final ActionEvent event) {
				final Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
				final ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
				// Type and attribute are both compared, so the same attribute under a new type
				// still reloads the values; a null attribute always reloads.
				if(mCurrentArt == null || !mCurrentArt.equals(art) || mCurrentAttr == null || !mCurrentAttr.equals(attr))
				{
					mCurrentArt = art;
					mCurrentAttr = attr;
					attributeChanged(art,attr);
				}
			}
		});
		mValueCB = new SchluessellisteComboBox();
		
		// Labels and fields alternate with LabeledPairLayout's "label" and "field" constraints.
		add(new JLabel("Objektart"),"label");
		add(mObjektartCB,"field");
		add(new JLabel("Attribut"),"label");
		add(mAttributeCB,"field");
		add(new JLabel("Wert"),"label");
		add(mValueCB,"field");
	}

	/**
	 * Liefert die UISID Liste, die beim letzten createIDList bzw. nach dem OK im
	 * Popup erzeugt wurde.
	 */
	public List<FWUISID> getIDList()
	{
		return mIDList;
	}
	
	public List<FWUISID> createIDList()
	{
		final Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
		final ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
		final Object value = mValueCB.getSelectedItem();
		
		if(art != null && attr != null)
		{
			// The value may be null; it is passed to the selector as it is.
			mIDList = mSelector.getUISIDs(art,attr,value);
		}
		else
		{
			mIDList = null;
		}
		
		return mIDList;
	}
	
	private void objektartChanged(final Objektart art)
	{
		// Default attribute: the first one whose column name matches the type's name column,
		// ignoring case, else the first one, else none. For a name column "NAME" and attribute
		// columns ID and name, index 1 is chosen.
		int sel = -1;
		final ObjektartAttribut attr[];
		if(art != null)
		{
			attr = mSelector.getAttributes(art);
			final String nameColumn = mSelector.getNameColumnName(art);
			for(int i = 0; i < attr.length; i++)
			{
				if(nameColumn.equalsIgnoreCase(attr[i].getSpaltenname()))
				{
					sel = i;
					break;
				}
			}
			if(sel < 0 && attr.length > 0)
			{
				sel = 0;
			}
		}
		else
		{
			attr = new ObjektartAttribut[0];
		}
		
		// A fresh model replaces the old attributes; the selection below then sets the attribute
		// shown for the new type.
		mAttributeCB.setModel(new SchluessellisteComboBoxModel(attr));
		if(sel >= 0)
		{
			mAttributeCB.setSelectedIndex(sel);
		}
		else
		{
			mAttributeCB.setSelectedItem(null);
		}
	}
	
	private void attributeChanged(final Objektart art, final ObjektartAttribut attribute)
	{
		final Object[] values;
		if(art != null && attribute != null)
		{
			values = mSelector.getAttributeValues(art,attribute);
		}
		else
		{
			// Without a type and an attribute the value list is emptied.
			values = new Object[0];
		}
		
		// Values are sorted with DefaultComparator before display.
		Arrays.sort(values,DefaultComparator.getInstance());
		final SchluessellisteComboBoxModel model = new SchluessellisteComboBoxModel(values);
		model.setNoMatch(true);
		mValueCB.setModel(model);
	}

	protected Schluessel[] getRelevanteObjektarten()
	{
		return mSelector.getRelevanteObjektarten();
	}
	
	private final class MyDialog extends AbstractInputDialog
	{
		private static final long serialVersionUID = -7210831864109997717L;

		public MyDialog(final Frame frame, final String title, final boolean modal)
		{
			super(frame,title,modal,(byte) 3,true);
			
			internalInit();
		}

		private void internalInit()
		{
			final JComponent contents = FachObjektAuswahlPanel.this;
			setContent(contents);
			final Dimension d = contents.getPreferredSize();
			// The width is fixed at 350 while the preferred height is kept; the same size is set
			// as maximum and preferred.
			d.setSize(350,d.height);
			contents.setMaximumSize(d);
			contents.setPreferredSize(d);

			setResizable(true);
			pack();
			setLocationRelativeTo(getParent());
		}

		@Override
		public void okClicked()
		{
			// Cleared first, so a query that throws leaves getIDList returning null.
			mIDList = null;
			final Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
			final ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
			if(art != null && attr != null)
			{
				// A wait cursor is shown during the query; the finally block restores it and
				// closes the dialog even if the query fails.
				Functions.mouseWait(this);
				try
				{
					createIDList();
				}
				finally
				{
					Functions.mouseDefault(this);
					setVisible(false);
					dispose();
				}
			}
			else
			{
				// Without a type and an attribute the dialog stays open and shows a warning.
				JOptionPane.showMessageDialog(this,
						"Geben Sie bitte eine Objektart und ein Attribut an.",
						getTitle(),JOptionPane.WARNING_MESSAGE);
			}
		}

		@Override
		public void cancelClicked()
		{
			// Cancel clears the result, so getIDList returns null afterwards.
			mIDList = null;
			setVisible(false);
			dispose();
		}
	}
}
