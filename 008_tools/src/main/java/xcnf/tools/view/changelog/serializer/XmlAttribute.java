package xcnf.tools.view.changelog.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Writes a field of an {@link XcnfPojo} as attribute, named as the field unless a name is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface XmlAttribute {

    /** A null value fails the serialization. */
    boolean required() default false;

    String name() default "";
}
