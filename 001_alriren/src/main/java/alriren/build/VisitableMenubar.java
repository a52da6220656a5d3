package alriren.build;

/** {@code <menubar>}: the menubar of a view. */
public class VisitableMenubar extends MenubarType implements Visitable {
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
