package xcnf.tools.view.panel;

/**
 * Deleting or renaming views in the view list failed.
 */
public class ViewPanelViewException extends Exception {
	private static final long serialVersionUID = 1L;

	public ViewPanelViewException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
