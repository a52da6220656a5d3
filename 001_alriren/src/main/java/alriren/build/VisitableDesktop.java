/*
 * Markup element for a desktop pane, with string attributes and optional nested constraints;
 * accept dispatches to the desktop overload.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <desktop>}: a desktop pane for internal frames. */
public class VisitableDesktop implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String background;

    public String getBackground() {
        return background;
    }

    /**
     * Null unless a nested constraints element is present.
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
