/*
 * Base handle whose hooks do nothing; isInputTerminated and stopEditing report true, so subclasses
 * override only what they need.
 */
package de.priletia.uis.xfw.gui;

public class DefaultPaneHandle extends AbstractPaneHandle
{
   @Override
   public void makePane()
   {
   }

   public void load (boolean modelChanged)
   {
   }
	
   public void save ()
   {
   }
	
   public void setEditable (boolean editable)
   {
   }
	
   public boolean isInputTerminated (StringBuilder result)
   {
      return true;
   }

   public boolean stopEditing ()
   {
      return true;
   }
	
   public void detach ()
   {
   }
}
