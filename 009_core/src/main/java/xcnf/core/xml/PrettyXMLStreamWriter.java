/*
 * Wraps another XMLStreamWriter and adds a newline and indentation before each start tag, empty
 * element and comment. It does the same before the end tag of an element that had children. Every
 * other call passes through unchanged. depth counts the open elements and sets the indent;
 * hasChildren tells writeEndElement whether the closing tag goes on its own line. For
 * <a><b>x</b></a> the output is "\n<a>", "\n  <b>x</b>", "\n</a>".
 */
package xcnf.core.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Indents the elements written to another XML stream writer: each element on its own line, two
 * spaces per level; elements with text stay on one line.
 */
public class PrettyXMLStreamWriter implements XMLStreamWriter {
    private final XMLStreamWriter out;
    /**
     * Number of elements opened and not yet closed. It starts at 0 for the root.
     */
    private int depth;
    /** Whether the element at the current depth has child elements. */
    private boolean hasChildren;

    public PrettyXMLStreamWriter(final XMLStreamWriter out) {
        this.out = out;
    }

    private void newLine() throws XMLStreamException {
        // At depth 2 this writes "\n" and four spaces.
        out.writeCharacters("\n" + "  ".repeat(depth));
    }

    private void beforeStart() throws XMLStreamException {
        // The element being opened is a child of the current level, so the parent's end tag will
        // go on a new line.
        hasChildren = true;
        newLine();
    }

    private void afterStart() {
        // The new element's level starts with no children. Its end tag stays on the same line
        // unless a child follows.
        depth++;
        hasChildren = false;
    }

    @Override
    public void writeStartElement(final String localName) throws XMLStreamException {
        beforeStart();
        out.writeStartElement(localName);
        afterStart();
    }

    @Override
    public void writeStartElement(final String namespaceURI, final String localName) throws XMLStreamException {
        beforeStart();
        out.writeStartElement(namespaceURI, localName);
        afterStart();
    }

    @Override
    public void writeStartElement(final String prefix, final String localName, final String namespaceURI) throws XMLStreamException {
        beforeStart();
        out.writeStartElement(prefix, localName, namespaceURI);
        afterStart();
    }

    @Override
    public void writeEmptyElement(final String namespaceURI, final String localName) throws XMLStreamException {
        beforeStart();
        // Empty elements have no end tag, so depth and the new level's flag are left as they are.
        out.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(final String prefix, final String localName, final String namespaceURI) throws XMLStreamException {
        beforeStart();
        out.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(final String localName) throws XMLStreamException {
        beforeStart();
        out.writeEmptyElement(localName);
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        // Depth is lowered first so the end tag gets its element's own indent, not its children's.
        depth--;
        // For example, <b>x</b> had no child elements, so </b> follows the text directly.
        if (hasChildren) {
            newLine();
        }
        out.writeEndElement();
        // The closed element counts as a child of its parent, so the parent's end tag goes on its
        // own line.
        hasChildren = true;
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        out.writeEndDocument();
    }

    @Override
    public void close() throws XMLStreamException {
        out.close();
    }

    @Override
    public void flush() throws XMLStreamException {
        out.flush();
    }

    @Override
    public void writeAttribute(final String localName, final String value) throws XMLStreamException {
        out.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(final String prefix, final String namespaceURI, final String localName, final String value)
            throws XMLStreamException {
        out.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(final String namespaceURI, final String localName, final String value) throws XMLStreamException {
        out.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(final String prefix, final String namespaceURI) throws XMLStreamException {
        out.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(final String namespaceURI) throws XMLStreamException {
        out.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeComment(final String data) throws XMLStreamException {
        // A comment gets its own line like an element and counts as a child.
        beforeStart();
        out.writeComment(data);
    }

    @Override
    public void writeProcessingInstruction(final String target) throws XMLStreamException {
        // Processing instructions, CDATA, DTDs and entity references are written with no added
        // whitespace.
        out.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(final String target, final String data) throws XMLStreamException {
        out.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(final String data) throws XMLStreamException {
        out.writeCData(data);
    }

    @Override
    public void writeDTD(final String dtd) throws XMLStreamException {
        out.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(final String name) throws XMLStreamException {
        out.writeEntityRef(name);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        // The document start adds no newline, so the first newline comes just before the root
        // element.
        out.writeStartDocument();
    }

    @Override
    public void writeStartDocument(final String version) throws XMLStreamException {
        out.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(final String encoding, final String version) throws XMLStreamException {
        out.writeStartDocument(encoding, version);
    }

    @Override
    public void writeCharacters(final String text) throws XMLStreamException {
        // Text does not set hasChildren, so an element holding only text closes on its own line.
        out.writeCharacters(text);
    }

    @Override
    public void writeCharacters(final char[] text, final int start, final int len) throws XMLStreamException {
        out.writeCharacters(text, start, len);
    }

    @Override
    public String getPrefix(final String uri) throws XMLStreamException {
        return out.getPrefix(uri);
    }

    @Override
    public void setPrefix(final String prefix, final String uri) throws XMLStreamException {
        out.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(final String uri) throws XMLStreamException {
        out.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(final NamespaceContext context) throws XMLStreamException {
        out.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return out.getNamespaceContext();
    }

    @Override
    public Object getProperty(final String name) {
        return out.getProperty(name);
    }
}
