package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The view a view data file holds: {@code <viewMetadata name="VIEW"/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ViewMetadataType {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
