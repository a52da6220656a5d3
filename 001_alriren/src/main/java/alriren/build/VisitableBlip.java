/*
 * Markup element for a busy indicator, with string attributes and optional placement constraints.
 * JAXB fills the fields, and accept routes the element to the visitor's blip overload.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <blip>}: a busy spinner. */
public class VisitableBlip implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String tooltip;

    public String getTooltip() {
        return tooltip;
    }

    @XmlAttribute
    private String foreground;

    public String getForeground() {
        return foreground;
    }

    /**
     * With field access JAXB binds this from a nested element; it stays null when that element is
     * absent.
     */
    private VisitableConstraints constraints;

    public VisitableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
