package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** A border-layout region: North, South, East, West or Center. */
public abstract class BorderType {
    @XmlAttribute
    private String region;

    public String getRegion() {
        return region;
    }
}
