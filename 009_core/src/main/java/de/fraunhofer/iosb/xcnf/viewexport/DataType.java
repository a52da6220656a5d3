/*
 * Holds one exported row as a list of named column values, which JAXB reads and writes field by
 * field.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * One row: {@code <data><column name="COL">value</column>...</data>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataType {
    /**
     * The getter hands out this live list, so callers add columns to it directly.
     */
    private List<DataColumnType> column = new ArrayList<>();

    public List<DataColumnType> getColumn() {
        return column;
    }
}
