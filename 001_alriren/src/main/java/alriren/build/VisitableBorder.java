package alriren.build;

/** {@code <border region>}: a border-layout region. */
public class VisitableBorder extends BorderType implements Visitable {
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
