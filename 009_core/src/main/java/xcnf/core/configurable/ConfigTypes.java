package xcnf.core.configurable;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;

/**
 * Creates the classes that view metadata names (an X_TYPE class name with its X_PARAMS text).
 */
public final class ConfigTypes {

    private ConfigTypes() {
    }

    /** A runtime context handing a parameter type the first of the objects that has that type. */
    public static Function<Class<?>, Object> contextOf(final Object... objects) {
        return type -> Arrays.stream(objects).filter(type::isInstance).findFirst().orElse(null);
    }

    /**
     * Params starting with '{' are JSON: they feed the jsonField constructor parameters and the
     * configurable fields (a view model gets {@code configure(JsonElement, ...)}). Other text goes to
     * {@code parseParams(String)} or {@code setParams(String)}, where the type has one.
     */
    public static <T> T newInstance(final String type, final String params, final Class<T> base,
            final Function<Class<?>, Object> context) throws ConfigurationException {
        final ConfigurableFactory factory = new ConfigurableFactory(context);
        try {
            final JsonElement json = params != null && params.trim().startsWith("{") ? JsonParser.parseString(params) : null;
            final T instance = factory.instantiate(type, base, json);
            if (instance instanceof final SimpleViewModel model && json != null) {
                model.configure(json, (ViewContext) context.apply(ViewContext.class), factory, null);
            } else if (json != null) {
                factory.configureFields(instance, json);
            } else if (params != null) {
                final Method method = textMethod(instance.getClass());
                if (method != null) {
                    method.invoke(instance, params);
                }
            }
            return instance;
        } catch (final ReflectiveOperationException | JsonParseException exc) {
            throw new ConfigurationException(exc);
        }
    }

    private static Method textMethod(final Class<?> type) {
        for (final String name : new String[] {"parseParams", "setParams"}) {
            try {
                return type.getMethod(name, String.class);
            } catch (final NoSuchMethodException next) {
                // try the other name
            }
        }
        return null;
    }
}
