/*
 * Extends Swing's default table cell editor for checkbox, combo box and text field editors. It
 * commits the edit when the editor loses focus, draws a black line border around the editor, and
 * aligns an editing checkbox like the cell's renderer. For editable combo boxes it copies the
 * typed text into the selection before stopping, and mStopping guards against nested stop calls.
 */
package de.priletia.uis.fw.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class FWDefaultCellEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = 4617886989418896118L;

	/**
	 * One border instance, reused for every cell this editor opens.
	 */
	private final Border mTableCellBorder = BorderFactory.createLineBorder(Color.black,1);
	
	/**
	 * Tracks whether mFocusAdapter is installed; change it only through terminateEditOnFocusLost.
	 */
	private boolean mTerminateEditOnFocusLost;
    
	/**
	 * Set while stopCellEditing runs, so calls nested inside it return early.
	 */
	private transient boolean mStopping;
	
	private final FocusAdapter mFocusAdapter = new FocusAdapter()
	{
		@Override
		public void focusLost(final FocusEvent e) {
			// Losing focus commits the edit rather than cancelling it.
			stopCellEditing();
		}
	};

	public FWDefaultCellEditor(final JCheckBox comp)
	{
		super(comp);
		
		terminateEditOnFocusLost(true);
	}

	public FWDefaultCellEditor(final JComboBox<?> comp)
	{
		super(comp);
		
		if(comp instanceof SchluessellisteComboBox)
		{
			/*
			 * Mit aktivierter Bearbeitungshilfe wird die ComboBox nicht
			 * als Tabellenzellen-Editor gekennzeichnet.
			*/
			if (((SchluessellisteComboBox)comp).isEnabledEditHelp())
				comp.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
		}
		
		// A combo box cell starts editing only on a double click.
		setClickCountToStart(2);
		
		terminateEditOnFocusLost(true);
	}

	public FWDefaultCellEditor(final JTextField comp)
	{
		super(comp);
		
		terminateEditOnFocusLost(true);
	}
	
	public void terminateEditOnFocusLost(final boolean enable)
	{
		// The early return stops the listener from being added twice, which would commit twice, or
		// removed when it was never added.
		if(mTerminateEditOnFocusLost == enable)
		{
			return;
		}
		
		mTerminateEditOnFocusLost = enable;
		
		Component comp = getComponent();
		if(comp instanceof JComboBox<?>)
		{
			// For a combo box the listener goes on its editor component, which holds the focus
			// while typing in an editable combo.
			comp =((JComboBox<?>)comp).getEditor().getEditorComponent();
		}
		if(comp != null)
		{
			if(enable)
			{
				comp.addFocusListener(mFocusAdapter);
			}
			else
			{
				comp.removeFocusListener(mFocusAdapter);
			}
		}
	}
	
	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column)
	{
		final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if(comp instanceof JComponent)
		{
			final JComponent editorComp = (JComponent)comp;
			editorComp.setBorder(mTableCellBorder);
		}
		
		if (comp instanceof JCheckBox)
        {
			final JCheckBox editorCB = (JCheckBox)comp;
            // The renderer is asked for this cell's component so the editing checkbox takes the
            // same horizontal alignment and does not shift when editing starts.
            final TableCellRenderer renderer = table.getCellRenderer(row,column);
            final Component rendererComp = renderer.getTableCellRendererComponent(table,
            													value, isSelected, true, row, column);
            if(rendererComp instanceof JCheckBox)
            {
            	final JCheckBox rendererCB = (JCheckBox)rendererComp;
                editorCB.setHorizontalAlignment(rendererCB.getHorizontalAlignment());
            }
        }

		return comp;
	}
	
	/**
	 * Ueberschrieben, um bei editierbarer ComboBox den Editorinhalt
	 * als Auswahl zu uebernehmen, bevor das Bearbeiten beendet wird.
	 * Verschachtelte Aufrufe werden abgefangen.
	 */
	@Override
	public boolean stopCellEditing() {
		// A nested call, such as a focus loss fired while the selection is being set, reports
		// success without committing again.
		if(mStopping)
		{
			return true;
		}
		
		mStopping = true;
		try
		{
			
			final Component comp = getComponent();
			if((comp instanceof JComboBox<?>))
			{
				final JComboBox<?> cb = ((JComboBox<?>) comp);
				if(cb.isEditable())
				{
					/*
					 * Hier wird in jedem Falle der setSelectedItem erzwungen.
					 */
					cb.setSelectedItem(cb.getEditor().getItem());
				}
			}
			return super.stopCellEditing();
		}
		finally
		{
			// The guard is reset even if the superclass throws, so later stops still work.
			mStopping = false;
		}
	}
}
