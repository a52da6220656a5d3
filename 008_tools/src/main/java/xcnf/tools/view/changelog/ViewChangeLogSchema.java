/*
 * Exposes a single shared instance holding the viewchangelog.xsd resource URL, resolved relative
 * to this class's package; the URL is null if the resource is missing.
 */
package xcnf.tools.view.changelog;

import java.net.URL;

public final class ViewChangeLogSchema {

    private static final ViewChangeLogSchema INTERNAL =
            new ViewChangeLogSchema(ViewChangeLogSchema.class.getResource("viewchangelog.xsd"));


    private final URL url;


    private ViewChangeLogSchema(final URL url) {
        this.url = url;
    }


    public static ViewChangeLogSchema internal() {
        return INTERNAL;
    }


    public final URL schema() {
        return url;
    }

}
