/*
 * Flattens an object graph into one export row by walking a tree of FilterItems. It appends values
 * to the output list and key values to the key list of a shared ExporterData. Leaf items
 * contribute formatted values, while non-leaf items turn their data into a list and recurse with
 * the item's own key and selected elements. Every slot that has no data is padded with nulls, so
 * each row has the same column layout. The same walk also serves a dry run,
 * adjustUnrestrictedCards, which only raises the cardinality of unrestricted items to the largest
 * count met. It must run before the real export so that padding uses the final cardinalities.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.GOUtility;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.gui.tree.FilterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Exporter {
  private final static Logger logger =  LoggerFactory.getLogger(Exporter.class);
  
  private boolean mUseLongNumberTag;
  private boolean mNoDataForNonLeafs;
  /**
   * Predicate used by prepare to keep only business objects that are currently valid.
   */
  private final Predicate<Geschaeftsobjekt> filterAktuell =
      GOUtility.filterAktuellGueltig();

  public void useLongNumberTag(boolean b) {
    mUseLongNumberTag = b;
  }

  public void noDataForNonLeafs(boolean b) {
    mNoDataForNonLeafs = b;
  }

  private static FilterItem getKeyItem(List<? extends FilterItem> l) {
    for(FilterItem item : l) {
      if(item.isKey()) {
        return item;
      }
    }
    return null;
  }

  public void adjustUnrestrictedCards(Object objekt, FilterItem item) {
    // ExporterData built from only the selected elements has null out and keys lists, so this pass
    // writes nothing and only adjusts cardinalities.
    handleIntern(objekt, new ExporterData(item.getSelectedElements()), true);
  }

  public void handle(Object objekt, ExporterData data) {
    handleIntern(objekt, data, false);
  }


  protected void handleIntern(Object objekt, ExporterData data,
      boolean adjustCardsOnly) {
    FilterItem keyItem = getKeyItem(data.selectedFilterItems);
    // A level without a key item still takes one key slot, so the key columns stay aligned with
    // levels that do have a key.
    if(keyItem == null) {
      data.padKeys(1);
    }
    for(final FilterItem item : data.selectedFilterItems) {
      if(adjustCardsOnly) {
        // In the cardinality pass, items whose subtree holds no unrestricted cardinality have
        // nothing to adjust and are skipped.
        if(!item.containsCardUnrestricted()) {
          continue;
        }
      }
      // With the flag set, repeatable non-leaf items yield no data; they are then padded like a
      // null value below.
      boolean suppressData = mNoDataForNonLeafs && !item.isLeaf()
          && item.allowsMultiplicity();
      Object o = null;
      try {
        // Any exception while reading the value is logged and treated as missing data, so one
        // failing item does not abort the row.
        o = suppressData ? null : 
          item.getData(objekt);
      } catch (Exception ex) {
        o = null;
        logger.error("", ex);
      }
      if(item.isKey()) {
        // The key value is recorded even when null. A key item that is not present in the output
        // contributes only to the key list.
        data.addKey(o);
        if(!item.isPresent()) {
          continue;
        }
      }
      if(o == null) {
        // Missing data fills the item's whole width: item.size() output columns and one key slot
        // per non-leaf below it.
        data.padOut(item.size());
        if(logger.isTraceEnabled())
          logger.trace("o==null pad: " + item.countTotalNonLeafs());
        data.padKeys(item.countTotalNonLeafs());
        continue;
      }
      if(item.isLeaf()) {
        int i = 0;
        if(o.getClass().isArray()) {
          int avail = java.lang.reflect.Array.getLength(o);
          if(adjustCardsOnly) {
            adjustCard(item, avail);
          }
          // Array values on a leaf are cut to the cardinality. For example, card 3 with a
          // 5-element array writes elements 0 to 2, and a 1-element array writes element 0
          // followed by (3 - 1) * elemsize nulls.
          int card = item.getCard();
          while(i < avail) {
            if(i >= card) {
              break;
            }
            Object x = java.lang.reflect.Array.get(o,i);
            x = format(x, item);
            data.addOut(x);
            ++i;
          }
          if(i < card) {
            data.padOut((card - i) * item.elemsize());
          }
        } else {
          o = format(o, item);
          data.addOut(o);
        }
      } else {
        // The nested ExporterData shares this row's out and keys lists but walks the item's key
        // and selected child elements.
        final ExporterData innerdata = new ExporterData(data, 
            item.getKeyAndSelectedElements());
        List<?> v = null;
        // Every supported data shape is normalised to a List: export list, List as is, other
        // Collections and arrays copied, and any single object wrapped as a one-element list.
        if(o instanceof GeschaeftsobjektSet) {
          v = ((GeschaeftsobjektSet) o).getExportList();
        } else if(o instanceof List) {
          v = (List<?>) o;
        } else if(o instanceof Collection) {
          v = new ArrayList<>((Collection<?>) o);
        } else if (o.getClass().isArray()) {
          int len = java.lang.reflect.Array.getLength(o);
          ArrayList<Object> list = new ArrayList<Object>(len);
          for(int i = 0; i < len; i++) {
            list.add(java.lang.reflect.Array.get(o, i));
          }
          v = list;
        } else {
          v = Collections.singletonList(o);
        }
        // Filtering for current validity happens before counting, so the cardinality adjustment
        // sees only the elements that will actually be exported.
        v = prepare(v, item);
        int i = 0;
        int avail = v.size();
        if(adjustCardsOnly) {
          adjustCard(item, avail);
        }
        int card = item.getCard();
        for(Object element : v) {
          if(i >= card) {
            break;
          }
          // A null element still occupies one full element slot: countNonLeafs key slots and
          // elemsize output columns.
          if(element == null) {
            if(logger.isTraceEnabled())
              logger.trace("element==null pad: " + item.countNonLeafs());
            data.padKeys(item.countNonLeafs());
            data.padOut(item.elemsize());
          } else {
            handleIntern(element, innerdata, adjustCardsOnly);
          }
          ++i;
        }
        // Unused element slots are padded. With card 3 and two elements, nb = 1, adding
        // countNonLeafs key nulls and elemsize output nulls.
        if(i < card) {
          int nb = (card - i);
          if(logger.isTraceEnabled())
          logger.trace("rest " + nb +" pad: " + item.countNonLeafs());
          data.padKeys(nb * item.countNonLeafs());
          data.padOut(nb * item.elemsize());
        }
      }
    }
  }

  private Object format(Object inp, FilterItem item) {
    // Tagging applies only when long number tags are enabled and the item has a long number ID. A
    // Schluessel is wrapped so that only its external ID is tagged; other values are tagged
    // directly.
    if(inp != null && mUseLongNumberTag && item.hasLongNumberID()) {
      if(inp instanceof Schluessel) {
        return new FormattedSchluessel((Schluessel) inp);
      } else {
        return ExportImportUtils.tag(inp);
      }
    }
    return inp;
  }
  
  private <T> List<T> prepare(List<T> inp, FilterItem item) {
    List<T> outp = inp;
    if(item.allowsCurrentOnly() && item.getCurrentOnly()) {
      outp = new ArrayList<>(inp.size());
      for(T obj : inp) {
        if(obj instanceof Geschaeftsobjekt) {
          if(isAktuell((Geschaeftsobjekt) obj)) {
            outp.add(obj);
          }
        } else {
          outp.add(obj);
        }
      }
    }
    return outp;
  }
  
  private void adjustCard(FilterItem item, int value) {
    // Only unrestricted items grow, and never shrink. Example: card 2, value 5, max 4 sets 5 and
    // then caps it at 4; a negative max means no cap.
    if(item.isCardUnrestricted() && value > item.getCard()) {
      item.setCard(value);
      int max = item.getCardMax();
      if(max >= 0 && value > max) {
        item.setCard(max);
      }
    }
  }
  
  private boolean isAktuell(Geschaeftsobjekt obj) {
    return filterAktuell.test(obj);
  }

  /**
   * Delegates every property to the wrapped key except the external ID, which is returned through
   * ExportImportUtils.tag.
   */
  private static class FormattedSchluessel 
    implements Schluessel {
    private final Schluessel mSchluessel;

    public FormattedSchluessel(Schluessel schluessel) {
      mSchluessel = schluessel;
    }

    @Override
    public Object getID() {
      return mSchluessel.getID();
    }

    @Override
    public Object getExternalID() {
      return ExportImportUtils.tag(mSchluessel.getExternalID());
    }

    @Override
    public String getKurzname() {
      return mSchluessel.getKurzname();
    }

    @Override
    public String getLangname() {
      return mSchluessel.getLangname();
    }
  }
}
