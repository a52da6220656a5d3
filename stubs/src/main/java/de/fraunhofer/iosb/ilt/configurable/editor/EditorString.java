package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

/**
 * Stand-in for the Configurable library (not available): names the editor of a text field.
 */
public final class EditorString implements ConfigEditor<String> {

    /** Options of the text editor (none needed). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsString {
    }
}
