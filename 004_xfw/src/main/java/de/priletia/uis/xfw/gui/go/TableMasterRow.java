package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.gui.ToolTipCtrl;

/**
 * Diese Schnittstelle beschreibt die MasterRow einer TableRowContainer-Instanz.
 */
public interface TableMasterRow {

	/**
	 * Liefert die Anzahl der Spalten der Row.
	 * 
	 * @return Die Anzahl der Spalten der Row.
	 */
	public int getColumnCount();

	/**
	 * Liefert den Namen der speziellen Spalte.
	 * 
	 * @param column Die Spaltennummer.
	 * @return Der Name der speziellen Spalte.
	 */
	public String getColumnName(int column);

	/**
	 * Liefert die bevorzugte Breite der Spalte.
	 * 
	 * @param column Die Spaltennummer.
	 * @return Die bevorzugte Breite der Spalte.
	 * @deprecated Aufgrund von Proportionalschriften ist
	 *             diese Methode nicht mehr zeitgemäß.
	 */
	@Deprecated
	public int getPreferredColumnWidth(int column);

	/**
	 * Liefert die bevorzugte Anzahl der Zeichen einer
	 * Spalte, die herangezogen werden sollte,
	 * um ihre Breite festzulegen.
	 * 
	 * @param column Die Spaltennummer.
	 * @return Anzahl der Zeichen der Spalte.
	 */
	public float getPreferredColumnChars(int column);

	/**
	 * Liefert die Sichtbarkeit einer gegebenen Spalte.
	 *
	 * @param column Die Spaltennummer.
	 * @return Die Sichtbarkeit der Spalte.
	 */
	public boolean isColumnVisible(int column);

	/**
	 * Liefert die Class für eine bestimmte Spalte.
	 * 
	 * @param column Die Spaltennummer.
	 * @return die Klasse <code>Class</code> für eine bestimmte Spalte.
	 */
	public Class<?> getColumnClass(int column);

	/**
	 * Liefert die maximal zulaessige Anzahl von
	 * Zeilen der Tabelle.
	 * 
	 * @return Die maximal zulaessige Anzahl von
	 *         Zeilen der Tabelle.
	 */
	public int getMaximumAllowedNumOfRows();

	/**
	 * Liefert den {@link ToolTipCtrl}
	 * einer bestimmten Spalte.
	 * Mit dessen Hilfe kann der TooltipText fuer eine Spalte
	 * dargestellt werden, beispielsweise wenn mit der Maus auf den
	 * Header einer Spalte gezeigt wird.
	 * @param column Die Spaltennummer.
	 * @return Der {@link ToolTipCtrl} einer bestimmten Spalte.
	 */
	public ToolTipCtrl getToolTipCtrl(int column);

	/**
	 * Liefert den TableRowContainer, in dem diese MasterRow
	 * eingesetzt ist/werden soll.
	 * @return Der TableRowContainer, in dem diese MasterRow
	 * eingesetzt ist/werden soll.
	 */
	public TableRowContainer getContainer();

}
