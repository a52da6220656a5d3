/*
 * Base for markup elements that contain other elements. JAXB collects all the listed child tags
 * into this one list, so children of different kinds keep their relative document order.
 */
package alriren.build;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;

/** A markup element holding child elements, in document order. */
@XmlTransient
public abstract class ParentElement {
    /**
     * Each tag name maps to one element class, and a tag not named here is not bound into the
     * list. Layout, menubar and constraints are absent because they bind to separate fields of the
     * subclasses.
     */
    @XmlElements({
        @XmlElement(name = "property", type = VisitableProperty.class),
        @XmlElement(name = "model", type = VisitableModel.class),
        @XmlElement(name = "action", type = VisitableAction.class),
        @XmlElement(name = "view", type = VisitableView.class),
        @XmlElement(name = "menu", type = VisitableMenu.class),
        @XmlElement(name = "item", type = VisitableItem.class),
        @XmlElement(name = "toolbar", type = VisitableToolbar.class),
        @XmlElement(name = "desktop", type = VisitableDesktop.class),
        @XmlElement(name = "blip", type = VisitableBlip.class),
        @XmlElement(name = "button", type = VisitableButton.class),
        @XmlElement(name = "label", type = VisitableLabel.class),
        @XmlElement(name = "separator", type = VisitableSeparator.class) })
    private final List<Visitable> children = new ArrayList<>();

    public List<Visitable> getChildren() {
        return children;
    }
}
