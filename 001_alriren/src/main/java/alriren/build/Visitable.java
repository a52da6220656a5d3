package alriren.build;

/** A markup element that a visitor visits. */
public interface Visitable {
    Object accept(AbstractVisitor visitor, Object data) throws Exception;
}
