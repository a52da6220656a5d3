/*
 * Offers one static helper that builds a StAX XMLStreamWriter for a given output stream and
 * encoding, taking a new XMLOutputFactory on every call.
 */
package xcnf.core.xml;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML stream factories.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    public static XMLStreamWriter newXmlStreamWriter(final OutputStream out, final String encoding) throws XMLStreamException {
        return XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
    }
}
