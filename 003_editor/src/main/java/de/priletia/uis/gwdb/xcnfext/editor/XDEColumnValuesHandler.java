/*
 * A RowImporter that stores nothing. For each imported row, it hands every non-blank value of one
 * named column to a consumer. createLongIDCollector builds one that parses those values into Longs
 * and appends them to a caller's list.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.core.io.Resource;

import xcnf.core.view.xde.imports.RowImporter;

/**
 * Collects the values of one column from the rows read, storing nothing.
 */
public class XDEColumnValuesHandler implements RowImporter {
    private final String columnName;
    private final Consumer<String> sink;

    private XDEColumnValuesHandler(String columnName, Consumer<String> sink) {
        this.columnName = columnName;
        this.sink = sink;
    }

    /** Collects the column's values (empty ones left out) as Long. */
    public static XDEColumnValuesHandler createLongIDCollector(String columnName, List<Long> sink) {
        // Parsing through BigDecimal after trimming accepts " 12 ", "12.0" or "1E3". longValue
        // drops any fraction, so "12.7" becomes 12, and non-numeric text throws
        // NumberFormatException out of importRow.
        return new XDEColumnValuesHandler(columnName, text -> sink.add(new BigDecimal(text.trim()).longValue()));
    }

    @Override
    public void startNewView(String viewName, JAXBElement<ViewMetadataType> metadata, Resource resource) {
    }

    @Override
    public void importRow(JAXBElement<DataType> row) {
        for (DataColumnType column : row.getValue().getColumn()) {
            // The column name must match exactly, including case.
            if (columnName.equals(column.getName()) && column.getValue() != null && !column.getValue().isBlank()) {
                sink.accept(column.getValue());
            }
        }
    }
}
