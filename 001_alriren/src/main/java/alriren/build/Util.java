package alriren.build;

import java.net.URL;

import jakarta.xml.bind.JAXBContext;

/** Reads markup into its visitable model. */
public final class Util {
    private Util() {
    }

    /** Unmarshal the markup at the given URL; returns its root element. */
    public static Visitable loadUI(URL url) throws Exception {
        return (Visitable) JAXBContext.newInstance(VisitableUi.class).createUnmarshaller().unmarshal(url);
    }
}
