/*
 * Lets the user choose, for each column of the import preview table, whether its values stay as
 * they are ("S"), are read as numbers with chosen separators ("N"), or as dates with a chosen
 * pattern ("D"). The choices live in the wizard's shared Properties under keys built from "type"
 * plus the model column index. Clicking a header selects a column, and its stored options are
 * restored into the radio buttons and combos. Changing an option writes it for every selected
 * column and then calls update. That call wraps the wizard's preview model in an
 * InfoTransformerTableModelDecorator, applies the stored settings to it and fills unset columns
 * with "S". back hands the unwrapped model to the wizard, and next turns off info column names
 * before moving on.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.ui.swing.DisableableListSelectionModel;
import ixrevel.ui.swing.JAutoMemoryComboBox;
import ixrevel.ui.swing.table.TableModelDecorator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.function.UnaryOperator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTableHeader;

/**
 * The TypeWizardPanel provides field formatting capability.
 *
 */
final class TypeWizardPanel extends AbstractPreviewWizardPanel {

    private static final long serialVersionUID = 1L;


    /**
     * Grouping separator choices. The value is what gets stored under the ".N.grouping" key and
     * what groupingSeparatorComboEntryOf matches on. The first entry's empty value is the
     * fallback.
     */
    private static final ComboEntry[] GROUPING_SEPARATORS = {
        new ComboEntry("(Keins)", ""),
        new ComboEntry(".", "."),
        new ComboEntry(",", ","),
        new ComboEntry("Leerzeichen", " "),
        new ComboEntry("'", "'")
    };

    /**
     * Returned by readGroupingSeparator when the property is absent or empty, so such columns show
     * the first grouping entry.
     */
    private static final String DFEAULT_GROUPING_SEPARATOR = GROUPING_SEPARATORS[0].value;

    /**
     * Decimal separator choices, matched on value by decimalSeparatorComboEntryOf, which falls
     * back to the first entry (",").
     */
    private static final ComboEntry[] DECIMAL_SEPARATORS = {
        new ComboEntry(",", ","),
        new ComboEntry(".", "."),
        new ComboEntry("(Keins)", "")
    };

    static final String DEFAULT_DECIMAL_SEPARATOR = DECIMAL_SEPARATORS[0].value;

    /**
     * Returned by readDatePattern when a column has no stored pattern. It is also the first preset
     * in the date combo.
     */
    private static final String DEFAULT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";

    private static final String[] DATE_PATTERNS = {
        DEFAULT_DATE_PATTERN,
        "dd.MM.yyyy, HH:mm:ss",
        "dd.MM.yyyy",
        "dd.MM.yy",
        "dd.MM.yyyy HH:mm",
        "dd.MM.yyyy HH:mm:ss",
        "dd.MM.yyyy HH:mm:ss.SSS",
        "dd.MM.yyyy HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    };


    /**
     * Pairs the label a combo shows, through toString, with the value written to the properties.
     */
    static class ComboEntry {
        String name;
        String value;

        ComboEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Identity transformer installed as the decorator's nop transformer. Its toString yields the
     * label "Standard".
     */
    static final UnaryOperator<Object> PASS_THROUGH_TRANSFORMER = new UnaryOperator<Object>() {
        @Override public Object apply(Object input) { return input; }

        @Override public String toString() { return "Standard"; }
    };


    /**
     * Wraps the wizard's preview model. Both renderers look up each column's transformer here and
     * cast it to NumberTransformer or DateTransformer.
     */
    private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

    /**
     * Installed as the preview table's column selection model. It is set disabled while the model
     * is rebuilt or options are restored, and re-enabled in finally blocks.
     */
    DisableableListSelectionModel columnSelectionModel;
    JRadioButton optionSRadioButton;
    JRadioButton optionNRadioButton;
    JRadioButton optionDRadioButton;
    /**
     * Hidden extra member of the button group. Selecting it deselects all three visible options,
     * which is how resetOptionIndicator shows that no single column is in focus.
     */
    private final JRadioButton clearRadioButton;
    private final JComboBox<ComboEntry> groupingSeparatorComboBox;
    private final JComboBox<ComboEntry> decimalSeparatorComboBox;
    private final JCheckBox integerTypeCheckBox;
    private final JAutoMemoryComboBox<Object> dateFormatComboBox;

    /**
     * Constructs the TypeWizardPanel.
     */
    public TypeWizardPanel(final ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        previewTable.setSortable(false);
        setBannerTitle("Datenformat der Spalten");
        setBannerText("Markieren Sie eine Spalte um deren Format festzulegen.");

        // Swapping in this model lets the panel toggle it disabled around changes that would
        // otherwise fire selection events.
        columnSelectionModel = new DisableableListSelectionModel();
        previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
        previewTable.setTableHeader(
                new JXTableHeader(previewTable.getColumnModel()) {
            private static final long serialVersionUID = 1L;

            /**
             * Shows the column name of the table model wrapped by a {@link TableModelDecorator}.
             */
            @Override
            public String getToolTipText(final MouseEvent event) {
                if (event == null) {
                    return null;
                }
                // columnAtPoint gives -1 when the pointer is not over a column, and then no
                // tooltip is shown.
                int tableColumnIndex = columnAtPoint(event.getPoint());
                if (tableColumnIndex == -1) {
                    return null;
                }
                JTable ttable = getTable();
                int columnIndex = ttable.convertColumnIndexToModel(tableColumnIndex);
                String toolTipText = null;
                TableModel ttableModel = ttable.getModel();
                // Only a decorated model has a wrapped column name to show. While info column
                // names are on, the header text may differ from it. Otherwise the header's default
                // tooltip is used.
                if (ttableModel instanceof TableModelDecorator<?>) {
                    toolTipText = ((TableModelDecorator<?>) ttableModel).getTableModel().getColumnName(columnIndex);
                }
                return toolTipText == null
                        ? super.getToolTipText(event)
                        : toolTipText;
            }
        });
        previewTable.getTableHeader().setReorderingAllowed(false);
        // Number cells are formatted with the NumberFormat of their column's transformer, so the
        // preview shows the chosen separators. Non-number values pass through unchanged.
        DefaultTableCellRenderer numberRenderer = new
                DefaultTableCellRenderer () {
           private static final long serialVersionUID = 1L;

           /**
            * Render according to table model type column format.
            */
           @Override
           public Component getTableCellRendererComponent(
                   final JTable table, final Object value, final boolean isSelected,
                   final boolean hasFocus, final int row, final int column) {

               return super.getTableCellRendererComponent(table,
                       formatValue(value, column), isSelected,
                       hasFocus, row, column);
            }

            private Object formatValue(final Object valueToFormat, final int column) {
                return valueToFormat instanceof Number
                        ? ((NumberTransformer) transformerTableModel.getTransformer(column)).
                                getNumberFormat().format(valueToFormat)
                        : valueToFormat;
            }
        };
        previewTable.setDefaultRenderer(Number.class, numberRenderer);
        // Date cells are formatted with the DateFormat of their column's transformer, so the
        // preview shows the chosen pattern. Other values pass through unchanged.
        DefaultTableCellRenderer dateRenderer = new
                DefaultTableCellRenderer () {
           private static final long serialVersionUID = 1L;

           /**
            * Render according to table model type column format.
            */
           @Override
           public Component getTableCellRendererComponent(
                   final JTable table, final Object value, final boolean isSelected,
                   final boolean hasFocus, final int row, final int column) {

               return super.getTableCellRendererComponent(table,
                       formatValue(value, column), isSelected,
                       hasFocus, row, column);
            }

            private Object formatValue(final Object valueToFormat, final int column) {
                return valueToFormat instanceof Date
                        ? ((DateTransformer) transformerTableModel.getTransformer(column)).
                                getDateFormat().format(valueToFormat)
                        : valueToFormat;
            }
        };
        previewTable.setDefaultRenderer(Date.class, dateRenderer);

        transformerTableModel = new InfoTransformerTableModelDecorator<>();
        transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

        optionSRadioButton = new JRadioButton("Standard");
        optionNRadioButton = new JRadioButton("Numerisch:");
        optionDRadioButton = new JRadioButton("Datum:");
        clearRadioButton = new JRadioButton();
        clearRadioButton.setVisible(false);
        // The hidden button shares the group so the three visible options can all be cleared at
        // once.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(optionSRadioButton);
        buttonGroup.add(optionNRadioButton);
        buttonGroup.add(optionDRadioButton);
        buttonGroup.add(clearRadioButton);

        // ItemListeners fire on both deselect and select. Checking isSelected makes only the
        // option that is now active store its type.
        ItemListener standardFormatEventProcessor = event -> {
            if (this.optionSRadioButton.isSelected()) {
                storeStandardColumnType();
                update();
            }
        };
        // Also attached to the separator combos and the integer checkbox, so those edits are
        // stored only while the numeric option is selected.
        ItemListener numberFormatEventProcessor = event -> {
            if (this.optionNRadioButton.isSelected()) {
                storeNumericColumnType();
                update();
            }
        };
        // The date combo fires DESELECTED for the old item and then SELECTED for the new one.
        // Reacting to SELECTED alone stores each pattern change once and shows at most one error
        // dialog.
        ItemListener dateFormatEventProcessor = event -> {
            if (this.optionDRadioButton.isSelected() && event.getStateChange() == ItemEvent.SELECTED) {
                storeDateColumnType();
                update();
            }
        };

        optionSRadioButton.addItemListener(standardFormatEventProcessor);
        optionNRadioButton.addItemListener(numberFormatEventProcessor);
        optionDRadioButton.addItemListener(dateFormatEventProcessor);

        groupingSeparatorComboBox = new JComboBox<>(GROUPING_SEPARATORS);
        decimalSeparatorComboBox = new JComboBox<>(DECIMAL_SEPARATORS);
        integerTypeCheckBox = new JCheckBox();
        groupingSeparatorComboBox.addItemListener(numberFormatEventProcessor);
        decimalSeparatorComboBox.addItemListener(numberFormatEventProcessor);
        integerTypeCheckBox.addItemListener(numberFormatEventProcessor);

        JPanel decimalFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        decimalFormatPanel.add(new JLabel("1000er-Trennzeichen:"));
        decimalFormatPanel.add(groupingSeparatorComboBox);
        decimalFormatPanel.add(new JLabel("Dezimal-Trennzeichen:"));
        decimalFormatPanel.add(decimalSeparatorComboBox);
        decimalFormatPanel.add(new JLabel("Ganzzahl:"));
        decimalFormatPanel.add(integerTypeCheckBox);

        // Patterns that SimpleDateFormat rejects are dropped without a dialog instead of being
        // added to the list.
        dateFormatComboBox = new JAutoMemoryComboBox<Object>(DATE_PATTERNS) {
            private static final long serialVersionUID = 1L;

            /**
             * Add items unless format error {@link IllegalArgumentException}.
             */
            @Override
            public void addItem(final Object item) {
                if (testDatePattern(item, true)) {
                    super.addItem(item);
                }
            }
        };
        dateFormatComboBox.setMemsize(Short.MAX_VALUE);
        dateFormatComboBox.addItemListener(dateFormatEventProcessor);

        JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        dateFormatPanel.add(dateFormatComboBox);

        // Allows several columns to be selected, so one option change can be written to all of
        // them.
        previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        previewTable.setColumnSelectionAllowed(true);
        // A plain click on a header makes that column the only selection. A shift-click removes
        // just that column from the selection.
        previewTable.getTableHeader().addMouseListener(new MouseAdapter() {
            /**
             * Select the clicked column, or deselect it when shift key is pressed.
             */
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getSource() instanceof JTableHeader) {
                    JTableHeader header = (JTableHeader) event.getSource();
                    int column = header.columnAtPoint(event.getPoint());
                    if (column == -1) {
                        return;
                    }
                    if (event.isShiftDown()) {
                        previewTable.getColumnModel().getSelectionModel().removeSelectionInterval(column, column);
                    } else {
                        previewTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                    }
                }
            }
        });
        // With exactly one column selected, its stored options are loaded into the controls. With
        // none or several, the hidden button clears the indicator. Setting the controls fires the
        // item listeners, which store and call update, so the selection model stays disabled until
        // the finally block.
        columnSelectionModel.addListSelectionListener(event -> {
            try {
                int[] selected = previewTable.getSelectedColumns();
                columnSelectionModel.setDisabled(true);
                if (selected.length == 1) {
                    restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
                } else {
                    resetOptionIndicator();
                }
            } finally {
                columnSelectionModel.setDisabled(false);
            }
        });

        // Three columns by five rows. The last row fills, so the preview gets the remaining space.
        double[][] sizes = {
            // Columns
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
            // Rows
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
        };
        getWizardPane().setLayout(new TableLayout(sizes));
        getWizardPane().add(optionSRadioButton, "0,0");
        getWizardPane().add(optionNRadioButton, "0,1");
        getWizardPane().add(decimalFormatPanel, "1,1");
        getWizardPane().add(optionDRadioButton, "0,2");
        getWizardPane().add(dateFormatPanel, "1,2,left,center");
        // The constraint "0,3,2,3" spans columns 0 to 2 of row 3.
        getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
        getWizardPane().add(previewScrollPane, "0,4,2,4");
    }


    @Override
    public void update() {
        try {
            columnSelectionModel.setDisabled(true);
            updatePreviewTableModel();
        } finally {
            columnSelectionModel.setDisabled(false);
        }
        storeOptions();
        toggleDirectSwitchToReadWizardPanel();
    }

    /**
     * Always fall back to table model {@link InfoTransformerTableModelDecorator#getTableModel() wrapped by decorator}
     */
    @Override
    public void back() {
        // The previous panel gets the undecorated model back, so going back and forth does not
        // stack decorators.
        TableModel wrappedTableModel = transformerTableModel.getTableModel();
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        wizardComponents.setPreviewTableModel(wrappedTableModel);
        super.back();
    }

    /**
     * Deactivates info column names before switching to the next panel.
     */
    public void next() {
        // Info column names are switched off so the next panel sees the plain column names.
        transformerTableModel.setInfoColumnNames(false);
        switchPanel(getWizardPanel(TransformWizardPanel.class));
    }


    // -- Components

    /**
     * Sets up {@link #transformerTableModel} as part of {@link #previewTable}.
     */
    @Override
    void updatePreviewTableModel() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents.getPreviewTableModel();
        transformerTableModel.setInfoColumnNames(true);
        // This identity check keeps the decorator from wrapping itself when update runs while it
        // is already installed. The first time through, it wraps the upstream model and publishes
        // itself as the wizard's preview model.
        if (previewTableModel != transformerTableModel) {
            transformerTableModel.setTableModel(previewTableModel);
            previewTable.setModel(transformerTableModel);
            wizardComponents.setPreviewTableModel(transformerTableModel);
        }
        // Runs on every update, so the column transformers always reflect the current properties.
        loadOptions();
    }


    // -- Options

    private void loadOptions() {
        // Configures the decorator's column transformers from the properties. Then it passes each
        // key family, with the current column count, to Profiles.clearObsoletePropertySettings.
        Properties properties = getImportWizardComponents().getProperties();
        ImportWizardTableModelDecorators.typeTransformTableModel(transformerTableModel, properties);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
                TypeWizardPanel::typePropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
                TypeWizardPanel::typeDatePropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
                TypeWizardPanel::typeNumericGroupingPropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
                TypeWizardPanel::typeNumericDecimalPropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
                TypeWizardPanel::typeNumericIntegerTypePropertyNameOf);
    }


    /**
     * Key scheme. For model column 3, the keys are "type3" (holding "S", "N" or "D"), "type3.D",
     * "type3.N.grouping", "type3.N.decimal" and "type3.N.integer".
     */
    private static String typePropertyNameOf(final int columnIndex) {
        return "type" + columnIndex;
    }

    private static String typeDatePropertyNameOf(final int columnIndex) {
        return typePropertyNameOf(columnIndex) + ".D";
    }

    private static String typeNumericGroupingPropertyNameOf(final int columnIndex) {
        return typePropertyNameOf(columnIndex) + ".N.grouping";
    }

    private static String typeNumericDecimalPropertyNameOf(final int columnIndex) {
        return typePropertyNameOf(columnIndex) + ".N.decimal";
    }

    private static String typeNumericIntegerTypePropertyNameOf(final int columnIndex) {
        return typePropertyNameOf(columnIndex) + ".N.integer";
    }

    /**
     * Only fills in missing type keys with "S" and never overwrites a stored type. So after this
     * call every column up to the current count has a type.
     */
    private void storeOptions() {
        Properties properties = getImportWizardComponents().getProperties();
        int columnCount = transformerTableModel.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
            String key = typePropertyNameOf(columnIndex);
            if (properties.getProperty(key) == null) {
                properties.setProperty(key, "S");
            }
        }
    }

    void storeStandardColumnType() {
        // getSelectedColumns returns view indices, but the properties are keyed by model index, so
        // each one is converted.
        int[] selected = previewTable.getSelectedColumns();
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeStandardColumnType(columnIndex);
        }
    }

    void storeStandardColumnType(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        props.setProperty(typePropertyNameOf(columnIndex), "S");
    }

    void storeNumericColumnType() {
        int[] selected = previewTable.getSelectedColumns();
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeNumericColumnType(columnIndex);
        }
    }

    void storeNumericColumnType(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        props.setProperty(typePropertyNameOf(columnIndex), "N");
        // Every shown entry has a non-null value and the combo holds only those entries, so both
        // separator keys are written. An empty string means no separator.
        ComboEntry groupingSeparator = (ComboEntry) groupingSeparatorComboBox.getSelectedItem();
        if (groupingSeparator.value != null) {
            String groupingSeparatorKey = typeNumericGroupingPropertyNameOf(columnIndex);
            props.setProperty(groupingSeparatorKey, groupingSeparator.value);
        }
        ComboEntry decimalSeparator = (ComboEntry) decimalSeparatorComboBox.getSelectedItem();
        if (decimalSeparator.value != null) {
            String decimalSeparatorKey = typeNumericDecimalPropertyNameOf(columnIndex);
            props.setProperty(decimalSeparatorKey, decimalSeparator.value);
        }
        String integerTypeKey = typeNumericIntegerTypePropertyNameOf(columnIndex);
        // Stored as "true" or "false", which readIntegerType reads back with parseBoolean.
        props.setProperty(integerTypeKey,
                Boolean.toString(integerTypeCheckBox.isSelected()));
    }

    void storeDateColumnType() {
        int[] selected = previewTable.getSelectedColumns();
        // The pattern is checked once before the loop, so an invalid pattern shows one error
        // dialog instead of one per column. If no column is selected, nothing is checked and
        // nothing is written.
        if (selected.length > 0 && !testDatePattern(dateFormatComboBox.getSelectedItem(), false)) {
            return;
        }
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeDateColumnType(columnIndex);
        }
    }

    void storeDateColumnType(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        Object pattern = dateFormatComboBox.getSelectedItem();
        // If the pattern is invalid, the column keeps its previous type and pattern.
        if (testDatePattern(pattern, false)) {
            props.setProperty(typePropertyNameOf(columnIndex), "D");
            props.setProperty(typeDatePropertyNameOf(columnIndex), pattern.toString());
        }
    }

    /**
     * @param item to test
     * @param silently active
     * @return true if item is null, a date format or a valid date pattern.
     */
    boolean testDatePattern(final Object item, final boolean silently) {
        // Null and DateFormat instances pass without parsing. Anything else is checked by building
        // a SimpleDateFormat from its toString. For example, "dd.MM.yyyy" passes, while "dd.qq"
        // throws because 'q' is not a pattern letter.
        if (item != null && !(item instanceof DateFormat)) {
            try {
                new SimpleDateFormat(item.toString());
            } catch (IllegalArgumentException exc) {
                if (!silently) {
                    JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Formatfehler", JOptionPane.ERROR_MESSAGE);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * A missing or unknown type falls through to the standard option. In the date branch the combo
     * is set before the radio button, so the button's listener stores the restored pattern rather
     * than the previous one.
     */
    void restoreColumnOptions(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        String type = props.getProperty(typePropertyNameOf(columnIndex));
        if ("D".equals(type)) {
            String pattern = readDatePattern(props, columnIndex);
            dateFormatComboBox.setSelectedItem(pattern);
            optionDRadioButton.setSelected(true);
        } else if ("N".equals(type)) {
            String groupingSeparator = readGroupingSeparator(props, columnIndex);
            groupingSeparatorComboBox.setSelectedItem(groupingSeparatorComboEntryOf(groupingSeparator));
            String decimalSeparator = readDecimalSeparator(props, columnIndex);
            decimalSeparatorComboBox.setSelectedItem(decimalSeparatorComboEntryOf(decimalSeparator));
            boolean integerType = readIntegerType(props, columnIndex);
            integerTypeCheckBox.setSelected(integerType);
            optionNRadioButton.setSelected(true);
        } else {
            optionSRadioButton.setSelected(true);
        }
    }

    /**
     * Selecting the hidden member of the group leaves all visible options unchecked.
     */
    void resetOptionIndicator() {
        clearRadioButton.setSelected(true);
    }

    /**
     * An absent or empty pattern yields DEFAULT_DATE_PATTERN.
     */
    static String readDatePattern(final Properties props, final int columnIndex) {
        String pattern = props.getProperty(typeDatePropertyNameOf(columnIndex));
        return pattern == null || pattern.isEmpty()
                ? DEFAULT_DATE_PATTERN
                : pattern;
    }

    static String readGroupingSeparator(final Properties props, final int columnIndex) {
        String groupingSeparator = props.getProperty(typeNumericGroupingPropertyNameOf(columnIndex));
        return groupingSeparator == null || groupingSeparator.isEmpty()
                ? DFEAULT_GROUPING_SEPARATOR
                : groupingSeparator;
    }

    /**
     * No default is applied here. A null result goes to decimalSeparatorComboEntryOf, which
     * matches no entry and returns the first one (",").
     */
    static String readDecimalSeparator(final Properties props, final int columnIndex) {
        return props.getProperty(typeNumericDecimalPropertyNameOf(columnIndex));
    }

    /**
     * An absent key parses as false.
     */
    static boolean readIntegerType(final Properties props, final int columnIndex) {
        return Boolean.parseBoolean(props.getProperty(typeNumericIntegerTypePropertyNameOf(columnIndex)));
    }

    /**
     * Matches on the stored value. For example, "." returns the second entry. A value not in the
     * list, such as ";" or null, returns the first entry "(Keins)".
     */
    static ComboEntry groupingSeparatorComboEntryOf(final String groupingSeparator) {
        for (ComboEntry entry : GROUPING_SEPARATORS) {
            if (entry.value.equals(groupingSeparator)) {
                return entry;
            }
        }
        return GROUPING_SEPARATORS[0];
    }

    /**
     * Matches on the stored value. For example, "" returns "(Keins)". A value not in the list, or
     * null, returns the first entry ",".
     */
    static ComboEntry decimalSeparatorComboEntryOf(final String decimalSeparator) {
        for (ComboEntry entry : DECIMAL_SEPARATORS) {
            if (entry.value.equals(decimalSeparator)) {
                return entry;
            }
        }
        return DECIMAL_SEPARATORS[0];
    }

}
