/*
 * Declares a factory that inherits all of its behaviour from SequenceBasedGOEntityFactory and adds
 * no members.
 */
package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.xfw.go.SequenceBasedGOEntityFactory;

public class PersBenutzerobjektFactory extends SequenceBasedGOEntityFactory
{
}
