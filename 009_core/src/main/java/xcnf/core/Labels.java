package xcnf.core;

/**
 * Texts of the standard buttons and questions.
 */
public final class Labels {

    private Labels() {
    }

    public static String okLabel() {
        return "OK";
    }

    public static String cancelLabel() {
        return "Abbrechen";
    }

    public static String deleteLabel() {
        return "Löschen";
    }

    /** Ends the question "Ausgewählte XCNF-View(s)...". */
    public static String deleteViewLabel() {
        return " löschen?";
    }

    public static String openLabel() {
        return "Öffnen";
    }
}
