/*
 * Root element of the markup and the type the unmarshaller is created for. It carries two
 * look-and-feel attributes as raw strings, and its children are the top-level elements.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/** {@code <ui>}: the root of the markup. */
@XmlRootElement(name = "ui")
public class VisitableUi extends ParentElement implements Visitable {
    @XmlAttribute
    private String lookandfeel;

    public String getLookandfeel() {
        return lookandfeel;
    }

    @XmlAttribute
    private String bootstraplookandfeel;

    public String getBootstraplookandfeel() {
        return bootstraplookandfeel;
    }
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
