package xcnf.core.view.link;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;

/**
 * Binds a detail model to rows of its master model through a link.
 */
public class ViewSatellite {
    private final ViewModel master;
    private final LinkDesc linkDesc;
    private int[] baseRowIndizes = new int[0];

    /** @param master the master's (panel) model */
    public ViewSatellite(final ViewModel master, final LinkDesc linkDesc) {
        this.master = master;
        this.linkDesc = linkDesc;
    }

    public ViewModel getMasterModel() {
        return master;
    }

    public ViewModel getMasterBaseModel() {
        return ViewModels.getInnermostViewModel(master);
    }

    public LinkDesc getLinkDesc() {
        return linkDesc;
    }

    /** The master rows (of the master base model). */
    public int[] getBaseRowIndizes() {
        return baseRowIndizes.clone();
    }

    public void setBaseRowIndizes(final int[] rows) {
        baseRowIndizes = rows.clone();
    }

    /**
     * The detail rows' condition: each detail column equals its master column's value in the first
     * base row, or in any base row; null without base rows.
     */
    public Condition getCondition(final ViewDesc detail, final boolean allRows) {
        if (baseRowIndizes.length == 0) {
            return null;
        }
        final ViewModel base = getMasterBaseModel();
        final StringJoiner terms = new StringJoiner(" or ");
        final List<Object> values = new ArrayList<>();
        for (int i = 0; i < (allRows ? baseRowIndizes.length : 1); i++) {
            final StringJoiner term = new StringJoiner(" and ", "(", ")");
            for (final String[] column : linkDesc.getColumns()) {
                term.add(detail.getColumnDescs().stream().filter(cd -> cd.getColumnName().equals(column[0])).findFirst()
                        .orElseThrow(() -> new IllegalStateException("link " + linkDesc.linkName + ": no column " + column[0]))
                        .getSqlExpression() + "=?");
                values.add(base.getValue(baseRowIndizes[i], ViewModels.findColumn(base, column[1])));
            }
            terms.add(term.toString());
        }
        return Condition.of(terms.toString(), values.toArray());
    }
}
