package alriren.build;

/** The layout of a view. */
public abstract class LayoutType {
}
