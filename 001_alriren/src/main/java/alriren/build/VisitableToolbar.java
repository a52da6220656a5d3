/*
 * Toolbar element: its inherited child list holds the widgets in document order, beside a name and
 * optional nested constraints. Accept dispatches to the toolbar overload, which by default visits
 * each child.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <toolbar>}: a toolbar with buttons, separators, labels and blips. */
public class VisitableToolbar extends ParentElement implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    private VisitableConstraints constraints;

    public VisitableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
