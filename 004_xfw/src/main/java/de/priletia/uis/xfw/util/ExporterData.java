/*
 * Holds the target lists of one export row, the output values and the key values, together with
 * the FilterItems to process at the current tree level. Nested levels share the same lists, and a
 * missing list turns every add or pad into a no-op.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.xfw.gui.tree.FilterItem;

import java.util.List;

public class ExporterData {
  private final List<Object> out, keys;
  public final List<FilterItem> selectedFilterItems;

  public ExporterData(List<Object> out, List<Object> keys, 
      List<FilterItem> selectedFilterItems) {
    this.out = out;
    this.keys = keys;
    this.selectedFilterItems = selectedFilterItems;
  }

  public ExporterData(ExporterData data, List<FilterItem> selectedFilterItems) {
    // The lists are shared by reference, not copied, so values added at a nested level append to
    // the same row as the parent.
    this.out = data.out;
    this.keys = data.keys;
    this.selectedFilterItems = selectedFilterItems;
  }

  public ExporterData(List<FilterItem> selectedFilterItems) {
    // Both lists stay null, which makes every add and pad call do nothing. This is used for the
    // pass that only adjusts cardinalities.
    this.out = this.keys = null;
    this.selectedFilterItems = selectedFilterItems;
  }

  public void padKeys(int nb) {
    if(keys != null) {
      for(int i = 0; i < nb; i++) {
        keys.add(null);
      }
    }
  }

  public void padOut(int nb) {
    if(out != null) {
      for(int i = 0; i < nb; i++) {
        out.add(null);
      }
    }
  }

  public void addKey(Object obj) {
    if(keys != null) {
      keys.add(obj);
    }
  }

  public void addOut(Object obj) {
    if(out != null) {
      out.add(obj);
    }
  }
  
}
