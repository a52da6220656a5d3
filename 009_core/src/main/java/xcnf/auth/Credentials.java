package xcnf.auth;

/**
 * User name and password of a database login.
 */
public record Credentials(String user, String password) {

    public static Credentials of(final String user, final String password) {
        return new Credentials(user, password);
    }

    @Override
    public String toString() {
        return "Credentials[" + user + "]";
    }
}
