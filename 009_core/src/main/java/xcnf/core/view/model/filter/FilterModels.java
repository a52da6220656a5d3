package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.view.model.ViewModels;

/**
 * Selectors of filter models.
 */
public final class FilterModels {
    /** Selector kind: compares the cell value with the selector value. */
    public static final int VALUE_SELECTOR = 1;

    private FilterModels() {
    }

    /** Adds a value selector (kind {@link #VALUE_SELECTOR}, {@link AbstractSelector#EQUAL} only) on the column. */
    public static AbstractSelector addSelector(final FilterModel model, final String columnName, final int kind) {
        if (kind != VALUE_SELECTOR) {
            throw new IllegalArgumentException("unknown selector kind " + kind);
        }
        final AbstractSelector selector = new AbstractSelector(ViewModels.findColumn(model, columnName)) {
            @Override
            protected boolean evaluate(final Object cellValue, final Object selectorValue, final int selectorOperation) {
                if (selectorOperation != EQUAL) {
                    throw new IllegalArgumentException("unknown operation " + selectorOperation);
                }
                return Objects.equals(Objects.toString(cellValue, null), Objects.toString(selectorValue, null));
            }
        };
        model.addSelector(selector);
        return selector;
    }
}
