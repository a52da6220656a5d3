/*
 * Describes a data object's attributes by zero-based-or-other index as the implementation defines:
 * name, label, class and mandatory flag, plus an overall type. The default methods report no
 * default value (an empty Optional) and no transformer (null), so an implementation overrides them
 * only when an attribute has one.
 */
package ixrevel.io;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Function;

public interface DataObjectMetaData
extends Serializable
{

    public Object getType();

    public int getAttributeCount();

    public String getAttributeName(int attributeIndex);

    public String getAttributeLabel(int attributeIndex);

    public Class<?> getAttributeClass(int attributeIndex);

    public boolean isMandatory(int attributeIndex);

    public default Optional<Object> getDefaultValue(int attributeIndex)
    {
        return Optional.empty();
    }

    public default Function<Object, Object> getTransformer(int attributeIndex)
    {
        return null;
    }

}
