/*
 * Name-value pair given as two attributes, both kept as strings; accept dispatches it to the
 * property overload, which every visitor must implement.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <property name value>}: a user property. */
public class VisitableProperty implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String value;

    public String getValue() {
        return value;
    }
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
