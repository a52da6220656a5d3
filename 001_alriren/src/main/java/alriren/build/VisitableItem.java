/*
 * Markup element for a menu item. All its settings are plain string attributes, left unparsed
 * here, and unlike the toolbar widgets it has no constraints or children. Accept dispatches to the
 * visitor's item overload.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** {@code <item>}: a menu item. */
public class VisitableItem implements Visitable {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @XmlAttribute
    private String action;

    public String getAction() {
        return action;
    }

    @XmlAttribute
    private String icon;

    public String getIcon() {
        return icon;
    }

    @XmlAttribute
    private String text;

    public String getText() {
        return text;
    }

    /**
     * Kept as the raw attribute text; null when omitted.
     */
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
    @Override
    public Object accept(AbstractVisitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }
}
