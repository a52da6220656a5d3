package alriren.build;

/** {@code <model>}: ignored by the builders. */
public class VisitableModel implements Visitable {
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
