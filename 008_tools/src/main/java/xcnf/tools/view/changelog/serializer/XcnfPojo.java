package xcnf.tools.view.changelog.serializer;

/**
 * A metadata row written as one element: its fields marked {@link XmlAttribute} become attributes,
 * those marked {@link XmlElement} child elements.
 */
interface XcnfPojo {

    String getElementName();
}
