package xcnf.core;

/**
 * An access profile (XCNF_PROFILE.PROFILE_NR); capabilities and layouts are kept per profile.
 */
public record Profile(int id) {
    private static final Profile DEFAULT_ACCESS_PROFILE = new Profile(0);

    /** Profile 0, whose capabilities and layouts apply when a profile has none of its own. */
    public static Profile defaultAccessProfile() {
        return DEFAULT_ACCESS_PROFILE;
    }
}
