package alriren.build;

import jakarta.xml.bind.annotation.XmlElement;

/** {@code <constraints>}: where a widget is placed in its parent. */
public class VisitableConstraints implements Visitable {
    @XmlElement(type = VisitableBorder.class)
    private BorderType border;

    public BorderType getBorder() {
        return border;
    }

    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
