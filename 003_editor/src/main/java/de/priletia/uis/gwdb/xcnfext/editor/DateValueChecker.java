package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDate;
import de.priletia.uis.xfw.gui.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.table.DataModel;

/**
 * Checker für Aktualisierung
 * 
 */
public class DateValueChecker implements LegacyValueChecker {
	
	private Calendar von;
	
	public DateValueChecker() {
		super();
	}
	
	/**
	 * Rejects by showing a warning and returning null; otherwise returns the value, possibly
	 * rewritten.
	 */
	@Override
	public Object checkValue(final ViewContext ctx, Object value, final DataModel model, final int row, final int column) throws ParseException {
		if (value == null) {
			/* keine Änderung, erlauben.. */
			return null;
		}
		/* Parsing über den ValueParser der Spalte */
		final Date date = (Date)model.getEditDesc(column).parseValue(value);
		final Date today = new Date();
		// Compared with the current moment, so a later time today is also rejected.
		if (date.after(today)) {
			/* Datum liegt in der Zukunft...nicht erlaubt */
			final String message = "Das Datum liegt in der Zukunft.";
			Functions.showMessageDialogC(Functions.getMainComponent(), message, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		if (this.von == null) {
			/* Kein von überprüfen.. */
			return value;
		}
		/* überprüfen, ob das Datum > "von" ist */
		if (date.before(this.von.getTime())) {
			final FWDate formattedDate = FWDate.wrap(this.von.getTime());
			final String message = "Das Datum darf nicht vor " + formattedDate + " liegen.";
			Functions.showMessageDialogC(Functions.getMainComponent(), message, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		/* Wenn die Uhrzeit auf 0:0 gesetzt ist, Zeit von "von" verwenden! */
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		// A time of exactly 00:00 takes von's hours and minutes, e.g. 00:00 becomes 14:30 when von
		// is 14:30, unless that lies in the future; seconds stay as parsed.
		if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
			c.set(Calendar.HOUR_OF_DAY, this.von.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, this.von.get(Calendar.MINUTE));
			if (!c.getTime().after(today)) {
				final CellRenderer rend = model.getEditDesc(column).getCellRenderer();
				value = rend.getText(model, c.getTime(), row, column);
			}
		}
		return value;
	}
	
	@Override
	public void setParams(final String params) {
		// Reset first, so null params drop the lower bound and a failed parse leaves none.
		this.von = null;
		if (params != null) {
			try {
				// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
				// of failing.
				final Date date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(params);
				this.von = Calendar.getInstance();
				this.von.setTime(date);
			}
			catch (final ParseException exc) {
				throw new RuntimeException("DateValueChecker: von-Parameter kann nicht als datum geparst werden: "+params, exc);
			}
		}
	}
}
