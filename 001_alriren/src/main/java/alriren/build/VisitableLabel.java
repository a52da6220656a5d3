/*
 * Markup element for a label carrying text and icon as raw attribute strings, with optional nested
 * constraints; accept dispatches to the label overload.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <label>}: a text or icon label. */
public class VisitableLabel implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String text;

    public String getText() {
        return text;
    }

    @XmlAttribute
    private String icon;

    public String getIcon() {
        return icon;
    }

    /**
     * Bound from a nested constraints element; null if the label has none.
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
