package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Configurable library (not available): where a parameter of a
 * {@link ConfigurableConstructor} gets its value from. With a {@link #jsonField()} the named field of
 * the JSON configuration (if present), else the runtime context object of the parameter's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ConfigurableParameter {

    /** The kinds of sources. */
    enum ConfigurableParameterType {
        /** An object the caller has at hand (view context, panel, model), matched by type. */
        RUNTIME_CONTEXT
    }

    ConfigurableParameterType type() default ConfigurableParameterType.RUNTIME_CONTEXT;

    String jsonField() default "";
}
