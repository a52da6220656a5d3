/*
 * A wizard page where the user enters a regular expression whose groups split character input into
 * fields. The applied expression lives in the "regex" property, with "(?m)^(.*)$" as the default.
 * The editable combo box holds the text being edited, and a second combo box inserts predefined
 * fragments at the caret. The refresh button or doRefresh stores the text in the property and
 * updates the preview. next asks first whether an edited expression that is not yet applied should
 * be applied.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.JAutoResizeComboBox;
import ixrevel.ui.swing.JMemoryComboBox;
import ixrevel.ui.swing.SeparatorFeaturedComboBoxModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

final class RegexFormatWizardPanel extends AbstractCharacterFormatWizardPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Holds the edited, not yet applied expression; the property holds the applied one.
   */
  JComboBox<String> regexComboBox;

  public RegexFormatWizardPanel(final ImportWizardComponents wizardComponents) {
    super(wizardComponents);

    setBannerTitle("Muster");
    setBannerText("Geben Sie einen regul\u00E4ren Ausdruck an, durch den die Felder gruppiert sind.");

    final Properties props = wizardComponents.getProperties();

    regexComboBox = new JMemoryComboBox<>();
    // Editable so that any expression can be typed.
    regexComboBox.setEditable(true);

    // Starts with the applied expression, or the default when none is stored.
    final String regex = props.getProperty("regex", "(?m)^(.*)$");
    regexComboBox.setSelectedItem(regex);

    // Sized to its arrow button plus insets, so only the button shows; for example a 18x20 button
    // with 2 px insets gives 22x24. Minimum and maximum equal the preferred size, so the layout
    // cannot stretch it.
    final JAutoResizeComboBox regexElementsComboBox = //
        new JAutoResizeComboBox<Object>(new RegexElementsComboBoxModel()) {
          private static final long serialVersionUID = 1L;

          @Override
          public Dimension getPreferredSize() {
            final int count = getComponentCount();
            for (int i = 0; i < count; i++) {
              final Component button = getComponent(i);
              if (button instanceof JButton) {
                final Dimension btsz = button.getPreferredSize();
                final Insets insets = getInsets();
                return new Dimension(insets.left + btsz.width + insets.right, insets.top
                    + btsz.height + insets.bottom);
              }
            }
            return super.getPreferredSize();
          }

          @Override
          public Dimension getMinimumSize() {
            return getPreferredSize();
          }

          @Override
          public Dimension getMaximumSize() {
            return getPreferredSize();
          }
        };
    regexElementsComboBox.setRenderer(SeparatorFeaturedComboBoxModel
        .createSeparatorFeaturedListCellRenderer());
    regexElementsComboBox.setToolTipText("Auswahl vordefinierter Elemente");
    regexElementsComboBox.setPrototypeDisplayValue("");
    regexElementsComboBox.addActionListener(event -> {
      final JComboBox<?> comboBox = (JComboBox<?>) event.getSource();
      final Object item = comboBox.getSelectedItem();
      // Only items wrapped as ComboBoxItem insert text.
      if (item instanceof SeparatorFeaturedComboBoxModel.ComboBoxItem) {
        final RegexElementsComboBoxModel.Entry entry = //
        (RegexElementsComboBoxModel.Entry) ((SeparatorFeaturedComboBoxModel.ComboBoxItem) item).getDelegate();
        final JTextField textField = //
        (JTextField) regexComboBox.getEditor().getEditorComponent();
        final StringBuilder buf = new StringBuilder(textField.getText());
        final int oldCaretPosition = textField.getCaretPosition();
        // pos -1 inserts at the caret; otherwise at a fixed index, such as 0 for "(?m)" at the
        // start.
        final int offset = entry.pos != -1 ? entry.pos : oldCaretPosition;
        buf.insert(offset, entry.value);
        // Selecting the new string replaces the editor text.
        regexComboBox.setSelectedItem(buf.toString());
        // The caret is set later so that it applies after the combo box has updated its editor.
        // New caret = old caret + offset, or + the value length when offset is -1; for example
        // caret 5 with "()" (offset 1) gives 6, inside the parentheses.
        SwingUtilities.invokeLater(() -> {
          textField.requestFocus();
          final int newCaretPosition = oldCaretPosition
              + (entry.offset != -1 ? entry.offset : entry.value.length());
          textField.setCaretPosition(newCaretPosition);
        });
      }
    });

    final JButton refreshPreviewButton = new JButton(new AbstractAction("",
        new ImageIcon(getClass().getResource("refresh.gif"))) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent event) {
        doRefresh();
      }
    });
    refreshPreviewButton.setToolTipText("Vorschau aktualisieren");
    final Insets insets = refreshPreviewButton.getMargin();
    // Only the vertical margin is removed, so the button fits the row height.
    refreshPreviewButton.setMargin(new Insets(0, insets.left, 0, insets.right));

    final double[] columnSizes = { 22, 65, 22, 65, 22, 65, 22, 124, 5, TableLayout.PREFERRED, 11,
        50, TableLayout.FILL };
    final double[][] sizes = { columnSizes, //
        { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL } };
    getWizardPane().setLayout(new TableLayout(sizes));

    final JLabel regexLabel = new JLabel("Regul\u00E4rer Ausdruck:");

    // Constraints "c1,r1,c2,r2" span cells; the label spans columns 0 to 2 and the combo box spans
    // 3 to 7.
    getWizardPane().add(regexLabel, "0,0,2,0");
    getWizardPane().add(regexComboBox, "3,0,7,0");
    getWizardPane().add(regexElementsComboBox, "9,0,c,c");
    getWizardPane().add(refreshPreviewButton, "11,0");

    getWizardPane().add(createDefaultSeparator(), "0,1,12,1");
    getWizardPane().add(fieldCheckBox, "0,2");
    getWizardPane().add(fieldLabel, "1,2,3,2");

    getWizardPane().add(previewScrollPane, "0,3,12,3");
  }

  @Override
  public void update() {
    // After the base update, the box is set to the applied expression if it differs; an empty
    // selection counts as the default.
    super.update();
    final ImportWizardComponents wizardComponents = getImportWizardComponents();
    final Properties props = wizardComponents.getProperties();
    final String regex = props.getProperty("regex", "(?m)^(.*)$");
    Object item = regexComboBox.getSelectedItem();
    if (item == null) {
      item = "(?m)^(.*)$";
    }
    if (!item.equals(regex)) {
      regexComboBox.getModel().setSelectedItem(regex);
    }
  }

  @Override
  public void next() {
    final ImportWizardComponents wizardComponents = getImportWizardComponents();
    final Properties props = wizardComponents.getProperties();
    final String regex = props.getProperty("regex", "(?m)^(.*)$");
    Object item = regexComboBox.getSelectedItem();
    if (item == null) {
      item = "(?m)^(.*)$";
    }
    // The edited text differs from the applied expression: Yes applies it and goes on, No goes on
    // without applying it, and Cancel or closing the dialog stays on this page.
    if (!item.equals(regex)) {
      final int option = JOptionPane.showConfirmDialog(this,
          "Soll der Regul\u00E4re Ausdruck angewendet werden?", "Vorschau nicht aktuell",
          JOptionPane.YES_NO_CANCEL_OPTION);
      switch (option) {
      case JOptionPane.YES_OPTION:
        doRefresh();
        break;
      case JOptionPane.NO_OPTION:
        break;
      default:
        return; // abort
      }
    }
    super.next();
  }

  void doRefresh() {
    final Object item = regexComboBox.getSelectedItem();
    // The text is trimmed; an empty entry falls back to the default and is not added to the list.
    String regex = item == null ? "" : item.toString().trim();
    if (!regex.isEmpty()) {
      regexComboBox.addItem(regex);
    } else {
      regex = "(?m)^(.*)$";
    }
    final Properties props = getImportWizardComponents().getProperties();
    props.setProperty("regex", regex);
    // update then rebuilds the preview and syncs the box with the stored expression.
    update();
  }

  /**
   * Fragments grouped by category; each null entry divides two groups.
   */
  final static class RegexElementsComboBoxModel extends SeparatorFeaturedComboBoxModel {
    private static final long serialVersionUID = 1L;
    private static final Object[] PREDEFINED_REGEX_ELEMENTS = { //
    new Entry("Gruppe (erfasst)", "()", -1, 1), //
    new Entry("Gruppe (nicht erfasst)", "(?:)", -1, 3), //

    null,

    new Entry("Datum", "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}"), //
    new Entry("Datum und Uhrzeit",
        "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}[ \\t\\f]+\\d\\d(?::\\d\\d){1,2}"), //
    new Entry("Dezimalzahl", "[-]?[0-9]*[\\.,]?[0-9]+"), //
    new Entry("Uhrzeit", "\\d\\d(?::\\d\\d){1,2}"), //

    null,

    new Entry("Leerzeichen", "[ \\t\\f]"), //
    new Entry("Beliebiges Zeichen", "."), //
    new Entry("Ziffer", "\\d"), //
    new Entry("Keine Ziffer", "\\D"), //
    new Entry("Alphanumerisches Zeichen", "\\w"), //
    new Entry("Nicht-alphanumerisches Zeichen", "\\W"), //
    new Entry("Zeichen im Bereich", "[]", -1, 1), //
    new Entry("Zeichen nicht im Bereich", "[^]", -1, 2), //
    new Entry("Keine Zeilenbegrenzung", "(?m)", 0, 0), //
    new Entry("Zeilenanfang", "^"), //
    new Entry("Zeilenende", "$"), //
    new Entry("Oder", "|"), //
    new Entry("0 oder Mehrere", "*"), //
    new Entry("1 oder Mehrere", "+"), //
    new Entry("0 oder 1", "?"), //
    new Entry("Quantifizierer", "{}", -1, 1), //
    };

    RegexElementsComboBoxModel() {
      super(PREDEFINED_REGEX_ELEMENTS);
    }

    /**
     * pos is the insert index (-1 for the caret); offset is how far the caret moves after
     * insertion (-1 for the value's length).
     */
    final static class Entry {
      String name;
      String value;
      int pos;
      int offset;

      Entry(final String name, final String value) {
        // The two-argument form inserts at the caret and puts the caret after the inserted value.
        this(name, value, -1, -1);
      }

      Entry(final String name, final String value, final int pos, final int offset) {
        this.name = name;
        this.value = value;
        this.pos = pos;
        this.offset = offset;
      }

      @Override
      public String toString() {
        // The name is what the list shows.
        return name;
      }
    }
  }
}
