package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A column value of a row as the column stores it; no text for null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataColumnType {
    @XmlAttribute
    private String name;
    @XmlValue
    private String value;

    public DataColumnType() {
    }

    public DataColumnType(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
