package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Configurable library (not available): a field set from the JSON configuration
 * member of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableField {
    /** The editor type of the (not provided) configuration GUI. */
    Class<?> editor();

    String label() default "";

    String description() default "";
}
