package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;

import xcnf.core.view.column.ColumnDescDouble;

/**
 * Spezieller Column-Descriptor für Werte, die in der Datenbank als 'INT'
 * in Hundertsteln gespeichert werden. Beim Laden wird durch 100 geteilt,
 * beim Speichern mit 100 multipliziert und gerundet.
 *
 */
public class GwCM2MColumnDesc extends ColumnDescDouble {
	@Override
	public void parseParams() {
		super.parseParams();
		setDataScale(2);
	}

	@Override
	public Object loadValue(Object rawValue) {
		Object value = super.loadValue(rawValue);
		// For example, a stored 1234 loads as 12.34. Any non-numeric value loads as null.
		value = (value instanceof Number)
				? ((Number) value).doubleValue() / 100
				: null;
		return value;
	}

	@Override
	public String getStoreValueFor(Object value) {
		// For example, 12.34 is stored as 1234. Non-numeric input is passed on as null.
		value = (value instanceof Number)
				? FWDouble.roundToInt(((Number) value).doubleValue() * 100)
				: null;
		final String str = super.getStoreValueFor(value);
		return str;
	}
}
