package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;

/**
 * Named by XCNF_COLUMN.INIT_TYPE; makes the column's generator from INIT_PARAMS.
 */
public interface ValueGeneratorFactory {

    ValueGenerator newGenerator(ViewContext context, String params);
}
