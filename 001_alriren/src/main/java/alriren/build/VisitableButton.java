/*
 * Markup element for a toolbar button. Its attributes are kept as raw strings for the visitor to
 * interpret, and accept dispatches to the button overload.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <button>}: a toolbar button. */
public class VisitableButton implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String action;

    public String getAction() {
        return action;
    }

    @XmlAttribute
    private String icon;

    public String getIcon() {
        return icon;
    }

    @XmlAttribute
    private String rolloverIcon;

    public String getRolloverIcon() {
        return rolloverIcon;
    }

    @XmlAttribute
    private String text;

    public String getText() {
        return text;
    }

    @XmlAttribute
    private String tooltip;

    public String getTooltip() {
        return tooltip;
    }

    /**
     * Not an attribute: with field access JAXB binds it from a nested constraints element, and it
     * stays null when the button has none.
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
