/*
 * Logs diagnostics for the bound JTable: its font, the width of one character, each column's
 * identifier and pixel width, and finally the total column width.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test-Aktion fuer die Ausgabe von Spaltenbreite und -namen einer JTable.
 * 
 */
public class ColWidthDisplayAction extends StandardAction implements TestAction {
	
	private static final long serialVersionUID = -3634427754098872818L;
	
	private static final Logger logger = LoggerFactory.getLogger(ColWidthDisplayAction.class);
	
	private final JTable table;
	
	public ColWidthDisplayAction(JTable table) {
		super("Spaltenbreiten ausgeben", TestAction.ICON);
		this.table = table;
	}
	
	@Override
	protected void body(ActionEvent e) throws FWException {
		TableColumnModel colModel = table.getColumnModel();
		int count = colModel.getColumnCount();
		
		int charWidth = TableUtil.getCharWidth(table);
		
		logger.info("FONT: " + table.getFont());
		logger.info("Char Width: " + charWidth);
		for (int i = 0; i < count; ++i) {
			TableColumn col = colModel.getColumn(i);
			String info = col.getIdentifier() + ": " + col.getWidth();
			if (charWidth > 0) {
				// The width in characters is added only when charWidth is positive, which avoids a
				// division by zero. The float cast keeps the fraction, so a column of 150 px at 8
				// px per character logs 18.75.
				info += ", chars: " + (float) col.getWidth() / charWidth;
			}
			logger.info(info);
		}
		logger.info("TOTAL: " + colModel.getTotalColumnWidth());
		
	}
	
}
