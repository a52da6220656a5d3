/*
 * Each element's accept calls back the overload for its own type, so a subclass gets one method
 * per element type. The container overloads walk only the getChildren list and pass the same data
 * object to every child. A subclass that overrides one of them must call visitChildren itself to
 * keep descending.
 */
package alriren.build;

/**
 * Visitor of the markup model. The container elements walk their children in document order;
 * single-valued sub-elements (constraints, layout, menubar) are left to the subclass.
 */
public abstract class AbstractVisitor {

    /**
     * Visits children in list order and drops their return values, so the result is always null.
     * An exception from any child stops the walk, and later siblings are not visited.
     */
    protected Object visitChildren(ParentElement parent, Object data) throws Exception {
        for (Visitable child : parent.getChildren()) {
            child.accept(this, data);
        }
        return null;
    }

    public Object visit(VisitableUi visitable, Object data) throws Exception {
        return visitChildren(visitable, data);
    }

    public Object visit(VisitableView visitable, Object data) throws Exception {
        return visitChildren(visitable, data);
    }

    public Object visit(VisitableMenubar visitable, Object data) throws Exception {
        return visitChildren(visitable, data);
    }

    public Object visit(VisitableMenu visitable, Object data) throws Exception {
        return visitChildren(visitable, data);
    }

    public Object visit(VisitableToolbar visitable, Object data) throws Exception {
        return visitChildren(visitable, data);
    }

    /**
     * Leaf and single-valued element types have no default here, so every concrete visitor has to
     * supply these methods, even if only to ignore an element.
     */
    public abstract Object visit(VisitableProperty visitable, Object data) throws Exception;

    public abstract Object visit(VisitableModel visitable, Object data) throws Exception;

    public abstract Object visit(VisitableAction visitable, Object data) throws Exception;

    public abstract Object visit(VisitableLayout visitable, Object data) throws Exception;

    public abstract Object visit(VisitableItem visitable, Object data) throws Exception;

    public abstract Object visit(VisitableDesktop visitable, Object data) throws Exception;

    public abstract Object visit(VisitableBlip visitable, Object data) throws Exception;

    public abstract Object visit(VisitableButton visitable, Object data) throws Exception;

    public abstract Object visit(VisitableLabel visitable, Object data) throws Exception;

    public abstract Object visit(VisitableSeparator visitable, Object data) throws Exception;

    public abstract Object visit(VisitableConstraints visitable, Object data) throws Exception;

    public abstract Object visit(VisitableBorder visitable, Object data) throws Exception;
}
