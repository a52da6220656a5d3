/*
 * Markup element for a menu. String attributes describe the menu itself, while the inherited child
 * list holds its entries in document order, and since that list accepts menu elements, menus can
 * nest. Accept dispatches to the menu overload, which by default walks those entries.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <menu>}: a menu with items, submenus, separators and labels. */
public class VisitableMenu extends ParentElement implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String text;

    public String getText() {
        return text;
    }

    @XmlAttribute
    private String mnemonic;

    public String getMnemonic() {
        return mnemonic;
    }

    @XmlAttribute
    private String accelerator;

    public String getAccelerator() {
        return accelerator;
    }

    @XmlAttribute
    private String icon;

    public String getIcon() {
        return icon;
    }
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
