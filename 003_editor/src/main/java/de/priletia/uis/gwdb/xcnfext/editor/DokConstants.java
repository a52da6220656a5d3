package de.priletia.uis.gwdb.xcnfext.editor;

/**
 * Marks the document views' classes (GW_ZUORD_DOK_*, GW_DOKUMENT); their columns URL and LANGNAME
 * are named where used.
 */
public interface DokConstants {
}
