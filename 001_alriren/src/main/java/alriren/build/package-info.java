/** The markup model: JAXB binds the fields of its elements. */
@XmlAccessorType(XmlAccessType.FIELD)
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
