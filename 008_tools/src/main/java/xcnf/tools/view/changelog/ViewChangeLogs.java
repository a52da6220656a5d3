package xcnf.tools.view.changelog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.tools.view.changelog.deserializer.LayoutDeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;
import xcnf.tools.view.changelog.serializer.XcnfSerializers;

/**
 * Operations on views through their change logs.
 */
public final class ViewChangeLogs {

    private ViewChangeLogs() {
        // utility class
    }

    /**
     * Copies a view's metadata with all layouts to a new view, in the caller's transaction. Its
     * keylists stay with the original, as keylist names are unique.
     */
    public static void duplicateViewInTransaction(final ViewContext viewContext, final String viewName, final String newViewName)
        throws Exception {
        final ByteArrayOutputStream changeLog = new ByteArrayOutputStream();
        XcnfSerializer.serializeView(XcnfSerializers.serializerContextForDuplication(viewContext), viewName, changeLog);
        final ViewDescription view = XcnfDeserializer.read(new ByteArrayInputStream(changeLog.toByteArray()));
        view.setViewName(newViewName);
        if (view.getViewLayouts() != null) {
            view.getViewLayouts().setViewName(newViewName);
        }
        view.getRows().removeIf(rows -> "XCNF_KEYLIST".equals(rows.getTable()));
        new XcnfDeserializer(viewContext, ProgressTracker.idle())
            .deserialize(List.of(view), StandardDeserializeOption.LAYOUT, LayoutDeserializeOption.ANY);
    }
}
