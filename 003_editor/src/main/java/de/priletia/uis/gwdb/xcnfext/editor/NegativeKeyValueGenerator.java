package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.concurrent.atomic.AtomicLong;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;

/**
 * Free negative keys, never given by the GWDB: for the keys of new rows (XCNF_COLUMN.INIT_TYPE) and for
 * imported orders. Counts down from minus the seconds since 2000, so keys stay below those of earlier runs.
 */
public class NegativeKeyValueGenerator implements ValueGeneratorFactory {

    private static final AtomicLong NEXT = new AtomicLong(946684800L - System.currentTimeMillis() / 1000);

    public static Long nextValue() {
        return NEXT.getAndDecrement();
    }

    @Override
    public ValueGenerator newGenerator(final ViewContext context, final String params) {
        return (model, row, column, value) -> value != null ? null : nextValue();
    }
}
