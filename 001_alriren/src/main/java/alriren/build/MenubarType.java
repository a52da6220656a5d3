package alriren.build;

import jakarta.xml.bind.annotation.XmlAttribute;

/** The menubar of a view: its menus in document order. */
public abstract class MenubarType extends ParentElement {
    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }
}
