package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.IntStream;

import org.springframework.core.io.Resource;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import jakarta.xml.bind.JAXBElement;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.xml.XMLElementHandler.XMLHandlingException;

/**
 * Stores the rows read in the model of their view, row by row: the row of the same write keys is
 * updated, else a new one inserted, and saved (without the columns' checkers). The linked views are
 * read next unless links are deferred (left to a caller reading every file).
 */
public class ViewModelFiller implements RowImporter {
    private final ViewContext viewContext;
    private final List<String> linkedViews = new ArrayList<>();
    private boolean linksDeferred;
    /** The model of the view being read. */
    protected ViewModel modelToFill;

    public ViewModelFiller(final ViewContext viewContext) {
        this(viewContext, false);
    }

    public ViewModelFiller(final ViewContext viewContext, final boolean deferLinks) {
        this.viewContext = viewContext;
        linksDeferred = deferLinks;
    }

    public void setLinksDeferred(final boolean deferred) {
        linksDeferred = deferred;
    }

    @Override
    public void startNewView(final String viewName, final JAXBElement<ViewMetadataType> vmd, final Resource resource) throws IOException {
        try {
            modelToFill = ViewModels.getInnermostViewModel(ViewModelGenerator.generator(viewContext).viewName(viewName).noData()
                    .generateViewModel());
        } catch (final ViewGeneratorException exc) {
            throw new ViewDataImport.ImportException(resource.getDescription() + ": " + exc.getMessage(), exc);
        }
        modelToFill.enableChecks(false);
    }

    @Override
    public void importRow(final JAXBElement<DataType> row) throws XMLHandlingException, IOException {
        fillDataIntoModel(buildDataMap(row));
        modelToFill.save(false);
    }

    @Override
    public final List<String> importLinks(final LinksType links, final Resource resource) {
        linkedViews.clear();
        handleLinks(links, resource);
        return List.copyOf(linkedViews);
    }

    /** The linked views are read next unless links are deferred. */
    protected void handleLinks(final LinksType links, final Resource resource) {
        if (!linksDeferred) {
            linkedViews.addAll(links.getView());
        }
    }

    /** Sets the values into the row of the same keys, else into a new row. */
    protected void fillDataIntoModel(final Map<String, Object> dataMap) throws XMLHandlingException, IOException {
        modelToFill.refreshByTerm(Condition.of(buildWhereTerm(dataMap)));
        final int row = retrieveRowIndex();
        for (final Map.Entry<String, Object> entry : dataMap.entrySet()) {
            modelToFill.setValueAt(entry.getValue(), row, getColumnIndex(entry.getKey()));
        }
    }

    /** The values of the model's columns, as the columns read the text; other columns dropped. */
    protected Map<String, Object> buildDataMap(final JAXBElement<DataType> t) throws XMLHandlingException {
        final Map<String, Object> row = new HashMap<>();
        for (final DataColumnType column : t.getValue().getColumn()) {
            final int index = getColumnIndex(column.getName());
            if (index >= 0) {
                try {
                    row.put(column.getName(), modelToFill.getColumnDesc(index).loadInitialValue(column.getValue()));
                } catch (final IllegalArgumentException exc) {
                    throw new XMLHandlingException(exc.getMessage(), exc);
                }
            }
        }
        return row;
    }

    /** -1 if the model has no such column. */
    protected int getColumnIndex(final String columnName) {
        return modelToFill.findColumn(columnName);
    }

    protected Iterable<String> getColumnNames() {
        return IntStream.range(0, modelToFill.getColumnCount()).mapToObj(modelToFill::getColumnName).toList();
    }

    /** The write keys equal to the values (as SQL literals); without write keys no row. */
    protected String buildWhereTerm(final Map<String, Object> dataMap) {
        final StringJoiner term = new StringJoiner(" and ");
        Arrays.stream(modelToFill.getAccessDescs()).flatMapToInt(access -> Arrays.stream(access.getPkIndex())).distinct().forEach(column -> {
            final AbstractColumnDesc desc = modelToFill.getColumnDesc(column);
            final Object value = dataMap.get(desc.getColumnName());
            term.add(desc.getSqlExpression() + (value == null ? " is null" : "=" + literal(desc, value)));
        });
        return term.length() == 0 ? "1=0" : term.toString();
    }

    private static String literal(final AbstractColumnDesc desc, final Object value) {
        final String text = desc.getStoreValueFor(value);
        if (value instanceof Number) {
            return new BigDecimal(text).toPlainString();
        }
        return (value instanceof Date ? "timestamp '" : "'") + text.replace("'", "''") + "'";
    }

    /** The row loaded for the keys, else a new row. */
    protected int retrieveRowIndex() {
        return modelToFill.getRowCount() > 0 ? 0 : modelToFill.insertRow();
    }
}
