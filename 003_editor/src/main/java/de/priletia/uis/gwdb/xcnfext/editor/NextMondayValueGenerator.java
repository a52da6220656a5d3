/*
 * Fills a new cell with the Monday after the date found in the row above. This happens only when
 * the master row's MESSWERTTYP_NR is 2 or 4; in every other case the result is null. The factory
 * hands back this same instance, and all calls mutate one static Calendar.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public class NextMondayValueGenerator implements ValueGeneratorFactory, ValueGenerator {
  
  static Calendar cal = Calendar.getInstance();

  @Override
  public ValueGenerator newGenerator(ViewContext ctx, String params) {
    return this;
  }
    
  @Override
  public Object makeValue(ViewModel model, int row, int column, Object value) {
    Object val = null;
    ViewModel masterModel = model.getMasterBaseModel();
    if (masterModel != null) {
      int masterRow = model.getMasterBaseRow();
      Number messwert_typ_nr = (Number)masterModel.getValueAt(masterRow, masterModel.findColumn("MESSWERTTYP_NR"));
      // only for measurement types 2 and 4: derive from the date in the previous row
      if (
          messwert_typ_nr != null && 
          (messwert_typ_nr.intValue() == 2 || messwert_typ_nr.intValue() == 4) &&
          row > 0
         ) {
        val = model.getValueAt(row - 1, column);
        if (val instanceof Date) {
          cal.setTime((Date)val);
          // The move to Monday stays within the week defined by the default locale's first
          // weekday, and adding a week then gives the following Monday; for example, a Wednesday
          // becomes the Monday five days later.
          cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
          cal.add(Calendar.WEEK_OF_YEAR, 1);
          return cal.getTime();
        }
      }
    }
    return null;
  }
}
