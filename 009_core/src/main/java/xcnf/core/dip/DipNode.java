package xcnf.core.dip;

/**
 * A parsed DIP expression; it may be evaluated for any row of its parameters.
 */
@FunctionalInterface
public interface DipNode {

    /** @throws IllegalArgumentException if an operation does not fit its operands */
    DipValue evaluate(XcnfParams params);
}
