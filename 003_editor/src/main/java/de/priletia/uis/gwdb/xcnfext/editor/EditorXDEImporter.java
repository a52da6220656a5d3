package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.query.Condition;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.core.xml.XMLElementHandler;

/**
 * Enhances class {@link ViewModelFiller} with optimization for imports into
 * empty model.
 *
 */
public class EditorXDEImporter extends ViewModelFiller {
	/** do ignore any missing column without further notice - ignore caller's given column-spec. */
	private boolean mIgnoreMissingColumns;
	/** model is fresh and empty - optimization for inserting into. */
	private boolean mOptimizeForEmptyData;
	/** collects views handled when set. */
	private Set<String> handledViews;
	/**
	 * Maps import-side view names to model-side names. If this is null, or a name has no entry,
	 * the name is used as found in the import.
	 */
	private Map<String, String> viewnameMapping;

	/**
	 * Constructs a new model filler with links deferred.
	 *
	 * @param viewContext the view-context to use
	 */
	public EditorXDEImporter(ViewContext viewContext) {
		super(viewContext);
		// Links are deferred here, and handleLinks below discards any link block it is handed.
		setLinksDeferred(true);
	}

	/**
	 * Sets whatever the model will be fresh and empty so optimizations can be
	 * used.
	 *
	 * @param ofe enables/disables option
	 *
	 * @return this object for chaining usage
	 */
	public EditorXDEImporter optimizeForEmptyData(boolean ofe) {
		mOptimizeForEmptyData = ofe;
		return this;
	}

	/**
	 * Sets whatever any missing column specified in imported data will be
	 * ignored - ignore given column-spec.
	 *
	 * @param icm true - any missing column will not get a value assigned.
	 *
	 * @return this object for chaining usage
	 */
	public EditorXDEImporter setIgnoreMissingColumns(boolean icm) {
		mIgnoreMissingColumns = icm;
		return this;
	}

	/**
	 * Sets a mapping of view names: keys are names found in import,
	 * assigned values are to-be-used in model.
	 *
	 * @param viewnameMapping given mapping
	 */
	public final void setViewnameMapping(Map<String, String> viewnameMapping) {
		this.viewnameMapping = viewnameMapping;
	}

	/**
	 * The set receives view names as they appear in the import, not the mapped names. Null
	 * disables collecting.
	 */
	public void setHandledViewsCollector(Set<String> hViews) {
		handledViews = hViews;
	}

	@Override
	public void startNewView(String viewname, JAXBElement<ViewMetadataType> vmd, Resource resource) throws IOException {
		String iViewname = viewnameMapping == null ? viewname : viewnameMapping.get(viewname);
		if (iViewname == null) {
			iViewname = viewname;
		}
		if (handledViews != null) {
			handledViews.add(viewname);
		}
		super.startNewView(iViewname, vmd, resource);
	}

	protected void handleLinks(LinksType t, Resource resource) {
		return; // Links werden hier nicht behandelt.
	}

	protected void fillDataIntoModel(Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException, IOException {
		// The fast path skips the where-term lookup, so every record goes into a freshly inserted
		// row.
		if (mOptimizeForEmptyData) {
			modelToFill.clear();
			final int rowIdx = modelToFill.insertRow();
			fillDataIntoRow(dataMap, rowIdx);
			return;
		}
		// Loads only the rows that match the key built from this record, then picks the row to
		// update.
		modelToFill.refreshByTerm(Condition.of(buildWhereTerm(dataMap)));
		final int rowIdx = retrieveRowIndex();
		// Only the columns present in the record are written; all other columns keep their current
		// values.
		if (mIgnoreMissingColumns) {
			fillDataIntoRow(dataMap, rowIdx);
			return;
		}
		// Every model column is written, so a column missing from the record is set to null.
		for (String cn : getColumnNames()) {
			final int ci = getColumnIndex(cn);
			if (ci >= 0) {
				final Object value = dataMap.get(cn);
				modelToFill.setValueAt(value, rowIdx, ci);
			}
		}
	}

	protected void fillDataIntoRow(Map<String, Object> dataMap, final int rowIdx)
		throws XMLElementHandler.XMLHandlingException, IOException {
		for (Map.Entry<String, Object> dm : dataMap.entrySet()) {
			final int ci = getColumnIndex(dm.getKey());
			if (ci >= 0) {
				modelToFill.setValueAt(dm.getValue(), rowIdx, ci);
			}
		}
	}

	protected Map<String, Object> buildDataMap(JAXBElement<DataType> t) throws XMLElementHandler.XMLHandlingException {
		final Map<String, Object> row = new HashMap<>();
		for (DataColumnType dct : t.getValue().getColumn()) {
			final int ci = getColumnIndex(dct.getName());
			// Columns the model does not know are dropped before value conversion.
			if (ci == -1) {
				continue;
			}
			row.put(dct.getName(), modelToFill.getColumnDesc(ci).loadInitialValue(dct.getValue()));
		}
		// View-specific rewrites run after conversion, so they see typed values such as an
		// Integer.
		handleImportDataMap(row, modelToFill.getViewDesc().getViewName());
		return row;
	}

	private void handleImportDataMap(Map<String, Object> row, final String viewName) {
		switch (viewName) {
			case "EXP_GW_PROBENAHME":
				handleLegacyAuftraggeber(row, "AUFTRAGGEBER_NR");
				break;
			case "EXP_GW_AUFTRAG":
				handleLegacyAuftraggeber(row, "AUFTRAGGEBER_NR");
				break;
			default:
				// noop
		}
	}

	/**
	 * Ersetzt die Auftraggeber-Nummer '2' durch '7'.
	 *
	 * @param row teilweise behandelte Datenzeile
	 * @param to festzulegende Spalte
	 */
	private static void handleLegacyAuftraggeber(Map<String, Object> row, final String to) {
		final Object obj = row.get(to);
		// Only an Integer 2 is rewritten. A Long, a String "2" or null stays unchanged.
		if ((obj instanceof Integer) && (2 == (Integer) obj)) {
			row.put(to, 7);
		}
	}
}
