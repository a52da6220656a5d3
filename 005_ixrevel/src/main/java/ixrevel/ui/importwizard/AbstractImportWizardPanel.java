/*
 * Base of every import wizard page. It stacks a white banner over a padded content pane that
 * subclasses fill through getWizardPane. The run's shared state is reached by casting the
 * components given to the constructor to ImportWizardComponents, and sibling pages are found
 * through them. By default cancelling and finishing let the state change pass.
 */
package ixrevel.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jwizardcomponent.JWizardPanel;

/**
 * A wizard page: a banner with title and text above the page's own pane. A page may veto
 * finishing or cancelling by throwing ImportWizardStateChangeExcpetion.
 */
public abstract class AbstractImportWizardPanel extends JWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel bannerTitle = new JLabel();
	private final JLabel bannerText = new JLabel();
	private final JPanel wizardPane = new JPanel();

	protected AbstractImportWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setLayout(new BorderLayout());
		// Three pixels of vertical gap between title and text.
		final JPanel banner = new JPanel(new BorderLayout(0, 3));
		banner.setBackground(Color.WHITE);
		// A one-pixel gray line on the bottom edge only, inside it 7 pixels of padding top and
		// bottom and 10 left and right.
		banner.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
				BorderFactory.createEmptyBorder(7, 10, 7, 10)));
		// Derived from the label's current font, so family and size stay and only the weight
		// changes.
		bannerTitle.setFont(bannerTitle.getFont().deriveFont(Font.BOLD));
		banner.add(bannerTitle, BorderLayout.NORTH);
		banner.add(bannerText, BorderLayout.CENTER);
		// Same padding as the banner, so page content lines up with the banner text.
		wizardPane.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
		add(banner, BorderLayout.NORTH);
		add(wizardPane, BorderLayout.CENTER);
	}

	public ImportWizardComponents getImportWizardComponents() {
		return (ImportWizardComponents) getWizardComponents();
	}

	protected AbstractImportWizardPanel getWizardPanel(final Class<? extends AbstractImportWizardPanel> panelClass) {
		// Goes through the components, so each page class exists once per run and is created on
		// first request.
		return getImportWizardComponents().getWizardPanel(panelClass);
	}

	protected void setBannerTitle(final String title) {
		bannerTitle.setText(title);
	}

	protected void setBannerText(final String text) {
		bannerText.setText(text);
	}

	protected JPanel getWizardPane() {
		return wizardPane;
	}

	protected JComponent createDefaultSeparator() {
		final JSeparator separator = new JSeparator();
		// Five pixels of empty space above and below the line.
		separator.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		return separator;
	}

	/**
	 * Empty default: cancelling proceeds.
	 */
	public void cancelling() throws ImportWizardStateChangeExcpetion {
	}

	public void finishing() throws ImportWizardStateChangeExcpetion {
	}
}
