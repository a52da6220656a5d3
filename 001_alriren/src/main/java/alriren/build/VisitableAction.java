package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <action name method args | class>}: an action bound to a model method or an Action class. */
public class VisitableAction implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String method;

    public String getMethod() {
        return method;
    }

    @XmlAttribute
    private String args;

    public String getArgs() {
        return args;
    }

    @XmlAttribute(name = "class")
    private String clazz;

    public String getClazz() {
        return clazz;
    }

    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
