package xcnf.core.view;

/**
 * The bits of XCNF_VIEW.PROPERTIES: options below {@link #OPTIONS_MASK}, above them the sum of the
 * view's XCNF_PROPERTY types.
 */
public final class ViewProperties {
    public static final int OPTIONS_MASK = 0xFF;
    /** Option: the panel selects the first row after loading. */
    static final int SELECT_FIRST = 1;
    /** Option: the panel shows the standard buttons. */
    static final int STD_BUTTONS = 2;

    /** Properties (XCNF_PROPERTY.TYPE). */
    public enum ViewPropertyKey {
        /** As a detail, the view shows the rows of every selected master row, not only of the first. */
        ONE_ROW_FOR_EACH_SELECTED_MASTER(0x100);

        private final int bit;

        ViewPropertyKey(final int bit) {
            this.bit = bit;
        }
    }

    private ViewProperties() {
    }

    public static void addProperty(final ViewDesc viewDesc, final ViewPropertyKey key) {
        viewDesc.properties |= key.bit;
    }

    public static boolean hasProperty(final ViewDesc viewDesc, final ViewPropertyKey key) {
        return (viewDesc.properties & key.bit) != 0;
    }
}
