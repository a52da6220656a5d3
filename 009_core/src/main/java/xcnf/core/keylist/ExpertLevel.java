package xcnf.core.keylist;

/**
 * Expert levels of view layouts (XCNF_VIEW_LAYOUT.EXPERT_LEVEL, a bit mask).
 */
public final class ExpertLevel {

    /** The levels and their bits. */
    public enum Level {
        DEFAULT(4);

        private final int bitMask;

        Level(final int bitMask) {
            this.bitMask = bitMask;
        }

        public int getBitMask() {
            return bitMask;
        }
    }

    private ExpertLevel() {
    }
}
