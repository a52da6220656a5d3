package de.priletia.uis.xfw.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Kennzeichnet eine Klasse als veröffentlichte API des Frameworks. */
@Documented
@Target(ElementType.TYPE)
public @interface Published {
}
