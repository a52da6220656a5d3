package de.fraunhofer.iosb.ilt.configurable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

/**
 * Stand-in for the Configurable library (not available): creates a class named in a configuration
 * through its {@link ConfigurableConstructor} (else its no-argument constructor) and sets its
 * {@link ConfigurableField} fields from a JSON object.
 */
public class ConfigurableFactory {
    private static final Gson GSON = new Gson();

    private final Function<Class<?>, Object> runtimeContext;

    /** @param runtimeContext gives the object at hand for a parameter type, null if there is none */
    public ConfigurableFactory(final Function<Class<?>, Object> runtimeContext) {
        this.runtimeContext = runtimeContext;
    }

    /**
     * @param config JSON object whose members feed the constructor's jsonField parameters, may be null
     */
    public <T> T instantiate(final String className, final Class<T> type, final JsonElement config) throws ConfigurationException {
        try {
            final Class<? extends T> implementation = Class.forName(className.trim()).asSubclass(type);
            for (final Constructor<?> constructor : implementation.getConstructors()) {
                if (constructor.isAnnotationPresent(ConfigurableConstructor.class)) {
                    return type.cast(constructor.newInstance(arguments(constructor, config)));
                }
            }
            return implementation.getConstructor().newInstance();
        } catch (final ReflectiveOperationException | ClassCastException | JsonParseException exc) {
            throw new ConfigurationException(exc);
        }
    }

    private Object[] arguments(final Constructor<?> constructor, final JsonElement config) {
        final Parameter[] parameters = constructor.getParameters();
        final Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            final ConfigurableParameter annotation = parameters[i].getAnnotation(ConfigurableParameter.class);
            final String field = annotation == null ? "" : annotation.jsonField();
            final JsonElement value = !field.isEmpty() && config != null && config.isJsonObject()
                    ? config.getAsJsonObject().get(field) : null;
            arguments[i] = value != null ? GSON.fromJson(value, parameters[i].getParameterizedType())
                    : runtimeContext.apply(parameters[i].getType());
        }
        return arguments;
    }

    /** Sets the target's {@link ConfigurableField} fields that the JSON object names. */
    public void configureFields(final Object target, final JsonElement config) throws ConfigurationException {
        if (config == null || !config.isJsonObject()) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                final JsonElement value = config.getAsJsonObject().get(field.getName());
                if (value != null && field.isAnnotationPresent(ConfigurableField.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, GSON.fromJson(value, field.getGenericType()));
                    } catch (final IllegalAccessException | JsonParseException exc) {
                        throw new ConfigurationException(exc);
                    }
                }
            }
        }
    }
}
