package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <separator>}: a separator in a menu, toolbar or panel. */
public class VisitableSeparator implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
