/*
 * Keeps rows that share an AU_NR value in step. A write to one cell is copied to the same column
 * of the other rows with that AU_NR, and such a group is editable only where all of its members
 * are. Both rely on a cache from AU_NR to row indices. The cache is dropped on each model load and
 * rebuilt when the row count changes or a cached index is stale. Syncing starts only after
 * handleModelLoaded has run.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xcnf.core.context.ViewContext;

/**
 * View-Model, das Werte in Zeilen mit gleicher AU_NR synchron hält.
 *
 */
public class GwAuModel
		extends GwTopologieControlledModel {
	private static final long serialVersionUID = -3067112476654152668L;

	private HashMap<Object, List<Integer>> map;
	private int mapRowCount;
	private int idColumn;
	private boolean syncActivated;

	/**
     * Creates an instance of a view-model.
     *
     * @param vCtx the view-context ordering this model.
     */
	@ConfigurableConstructor
	public GwAuModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
			ViewContext vCtx) {
		super(vCtx);
	}

	@Override
	protected void handleModelLoaded() {
		// Enables syncing and drops the cache, so the next lookup reads AU_NR again from the
		// loaded rows.
		syncActivated = true;
		map = null;
	}

	private final List<Integer> getRowsWithEqualID(int row) {
		if (map == null) {
			map = new HashMap<>();
			idColumn = findColumn("AU_NR");
			fillMap();
		} else if (getRowCount() != mapRowCount) {
			// Rows were added or removed since the map was built.
			fillMap();
		}

		Object id = getValueAt(row, idColumn);
		List<Integer> rows = (id == null) ? null : map.get(id);

		if (rows != null) {
			// check for deletions, insertions, modifications
			int rowCount = getRowCount();
			for (int idRow : rows) {
				// A stale entry, meaning the row is gone or its AU_NR changed, forces a full
				// rebuild. The fresh list for the id is then returned, which may be null.
				if ((idRow >= rowCount) || !id.equals(getValueAt(idRow, idColumn))) {
					fillMap();
					return map.get(id);
				}
			}
		}

		return rows;
	}

	private void fillMap() {
		map.clear();

		int rows = getRowCount();
		// Example: AU_NR values 5, 7, 5 in rows 0 to 2 give {5=[0, 2], 7=[1]}. Rows with a null
		// AU_NR are left out.
		mapRowCount = rows;
		for (int r = 0; r < rows; r++) {
			Object id = getValueAt(r, idColumn);
			if (id != null) {
				List<Integer> indices = map.get(id);

				if (indices == null) {
					indices = new ArrayList<>();
					map.put(id, indices);
				}

				indices.add(r);
			}
		}
	}

	@Override
	public boolean isEditableAllowedForTopologie(int topologie) {
		return topologie != 1;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// A group of two or more rows is editable in this column only if super allows it in every
		// member row. A single row uses its own check.
		List<Integer> rows = syncActivated ? getRowsWithEqualID(row) : null;

		if ((rows != null) && (rows.size() >= 2)) {
			for (int idRow : rows) {
				if (!super.isCellEditable(idRow, column)) {
					return false;
				}
			}

			return true;
		}

		return super.isCellEditable(row, column);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);

		List<Integer> rows = syncActivated ? getRowsWithEqualID(row) : null;

		if ((rows != null) && (rows.size() >= 2)) {
			for (int idRow : rows) {
				if (idRow != row) {
					super.setValueAt(aValue, idRow, column);
				}
			}
		}
	}
}
