package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.util.List;

import org.springframework.core.io.Resource;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import jakarta.xml.bind.JAXBElement;
import xcnf.core.xml.XMLElementHandler.XMLHandlingException;

/**
 * Takes what {@link ViewDataImport} reads from a view data file: the view, each row, the links.
 */
public interface RowImporter {

    /** A view file starts. */
    void startNewView(String viewName, JAXBElement<ViewMetadataType> metadata, Resource resource) throws IOException;

    void importRow(JAXBElement<DataType> row) throws XMLHandlingException, IOException;

    /** The links after the rows; @return the linked views to read next (from the same directory) */
    default List<String> importLinks(final LinksType links, final Resource resource) {
        return List.of();
    }
}
