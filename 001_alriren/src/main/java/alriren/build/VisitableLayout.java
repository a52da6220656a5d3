/*
 * Attribute-less layout element; accept dispatches it to the visitor's layout overload.
 */
package alriren.build;

/** {@code <layout>}: a border layout. */
public class VisitableLayout extends LayoutType implements Visitable {
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
