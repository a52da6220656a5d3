/*
 * Markup element for a frame or panel. Its attributes are raw strings, width, height and resizable
 * included, so any parsing happens in the visitor. The inherited list holds the child widgets,
 * while layout, menubar and constraints each bind to a separate field.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/** {@code <view>}: a frame or panel with a border layout, menubar and child widgets. */
public class VisitableView extends ParentElement implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String title;

    public String getTitle() {
        return title;
    }

    @XmlAttribute
    private String width;

    public String getWidth() {
        return width;
    }

    @XmlAttribute
    private String height;

    public String getHeight() {
        return height;
    }

    @XmlAttribute
    private String resizable;

    public String getResizable() {
        return resizable;
    }

    @XmlAttribute
    private String icon;

    public String getIcon() {
        return icon;
    }

    private VisitableConstraints constraints;

    public VisitableConstraints getConstraints() {
        return constraints;
    }

    /**
     * The field type is abstract, so the annotation tells JAXB to instantiate VisitableLayout for
     * the layout element.
     */
    @XmlElement(type = VisitableLayout.class)
    private LayoutType layout;

    public LayoutType getLayout() {
        return layout;
    }

    /**
     * Like layout, this is bound to a concrete class; the default view visit does not descend into
     * it.
     */
    @XmlElement(type = VisitableMenubar.class)
    private MenubarType menubar;

    public MenubarType getMenubar() {
        return menubar;
    }

    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
