/*
 * Supplies shared setup for view serialization: a context for duplicating a view, UTF-8 XML stream
 * writers, and two fixed option sets. The duplication context pairs a JdbcTemplate over the view
 * context's data source with ProgressTracker.idle() and an immutable option set built once per
 * context. Writer creation turns XMLStreamException into IOException. The option arrays are handed
 * out only as copies, so the static originals stay unchanged.
 */
package xcnf.tools.view.changelog.serializer;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.xml.PrettyXMLStreamWriter;
import xcnf.core.xml.XMLUtils;

public final class XcnfSerializers {

    /**
     * Only static members are offered, so instances are blocked.
     */
    private XcnfSerializers() {
    }

    /**
     * Creates the context required for duplicating a view. It represents a changed context,
     * in contrast to the context provided by the user.
     *
     * @param viewContext the context containing the view to serialize
     * @return the changed context
     */
    public static XcnfSerializerContext serializerContextForDuplication(ViewContext viewContext) {
        return new XcnfSerializerContext() {

            // Built once when the anonymous context is created, so every getJdbcTemplate call on
            // this context returns the same template.
            final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewContext.getDataSource());

            // Computed once per context by the private method below; getOptions returns this same
            // immutable set on each call.
            final Set<SerializeOption> options = serializerOptionsForDuplication();

            @Override
            public JdbcTemplate getJdbcTemplate() {
                return jdbcTemplate;
            }

            @Override
            public ProgressTracker getProgressTracker() {
                return ProgressTracker.idle();
            }

            @Override
            public Set<SerializeOption> getOptions() {
                return options;
            }

            private ImmutableSet<SerializeOption> serializerOptionsForDuplication(){
                ImmutableSet.Builder<SerializeOption> builder = ImmutableSet.builder();
                // Compared with the default array, this set adds FLAT and both ANY options but
                // leaves out IncludeSerializeOption.LIST.
                builder.add(StandardSerializeOption.FLAT
                        ,StandardSerializeOption.VIEW
                        ,StandardSerializeOption.LAYOUT
                        ,StandardSerializeOption.PARAMETER
                        ,StandardSerializeOption.PIVOT
                        ,LayoutSerializeOption.ANY
                        ,ParameterSerializeOption.ANY
                );
                return builder.build();
            }
        };
    }

    static PrettyXMLStreamWriter newPrettyXmlStreamWriter(OutputStream out) throws IOException {
        return new PrettyXMLStreamWriter(newXmlStreamWriter(out));
    }

    public static XMLStreamWriter newXmlStreamWriter(OutputStream out) throws IOException {
        try {
            return XMLUtils.newXmlStreamWriter(out, "UTF-8");
        } catch (XMLStreamException e) {
            // Wrapping keeps IOException as the method's only checked exception, so callers handle
            // one failure type.
            throw new IOException(e);
        }
    }

    public static SerializeOption[] getDefaultSerializationOptions() {
        return DEFAULT_SERIALIZATION_OPTIONS.clone();
    }

    /**
     * Static initializers run in textual order, so this array must stay above the static block
     * that reads it; placed below, the block would see null.
     */
    private static final SerializeOption[] DEFAULT_SERIALIZATION_OPTIONS = {
            StandardSerializeOption.VIEW,
            StandardSerializeOption.LAYOUT,
            StandardSerializeOption.PARAMETER,
            StandardSerializeOption.PIVOT,
            IncludeSerializeOption.LIST,};

    /** The default options extended by the options for layouts and parameters of any profile. */
    private static final SerializeOption[] ANYPROFILE_SERIALIZATION_OPTIONS;
    static {
        SerializeOption[] additionalOptions = { LayoutSerializeOption.ANY, ParameterSerializeOption.ANY };
        ANYPROFILE_SERIALIZATION_OPTIONS = Arrays.copyOf(DEFAULT_SERIALIZATION_OPTIONS, DEFAULT_SERIALIZATION_OPTIONS.length + additionalOptions.length);
        // Trace: the five defaults are copied into a seven-slot array whose last two slots are
        // null, and arraycopy fills indexes 5 and 6 with LayoutSerializeOption.ANY and
        // ParameterSerializeOption.ANY.
        System.arraycopy(additionalOptions, 0, ANYPROFILE_SERIALIZATION_OPTIONS, DEFAULT_SERIALIZATION_OPTIONS.length, additionalOptions.length);
    }

    public static SerializeOption[] getAnyprofileSerializationOptions() {
        // Returns a fresh clone on each call, so a caller that changes its array cannot alter what
        // later callers receive.
        return ANYPROFILE_SERIALIZATION_OPTIONS.clone();
    }
}
