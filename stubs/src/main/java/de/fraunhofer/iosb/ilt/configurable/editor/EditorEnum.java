package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

/**
 * Stand-in for the Configurable library (not available): names the editor of an enum field.
 */
public final class EditorEnum<T extends Enum<T>> implements ConfigEditor<T> {

    /** The enum type and the name of its default constant. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsEnum {
        Class<? extends Enum<?>> sourceType();

        String dflt() default "";
    }
}
