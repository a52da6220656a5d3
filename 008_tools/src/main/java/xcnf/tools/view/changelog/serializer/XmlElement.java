package xcnf.tools.view.changelog.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Writes a field of an {@link XcnfPojo} as child element named as the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface XmlElement {

    /** The text as CDATA section. */
    boolean cdata() default false;
}
