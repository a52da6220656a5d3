/*
 * Bundles several pane handles and forwards each call to every child in list order. load, save,
 * setEditable and detach reach all children. isInputTerminated and stopEditing return false at the
 * first child that refuses and do not ask the later ones. With no children, both return true and
 * the other calls do nothing.
 */
package de.priletia.uis.xfw.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinedPaneHandle extends DefaultPaneHandle
{
   /**
    * The list order is the call order. Duplicates are allowed, so a handle added twice is called
    * twice.
    */
   private final List<DefaultPaneHandle> mHandles = new ArrayList<>();

   public CombinedPaneHandle ()
   {
   }
	
   public CombinedPaneHandle(DefaultPaneHandle... handles)
   {
      setHandles (handles);
   }
	
   /**
    * Replaces every earlier child with the given ones.
    */
   public final void setHandles (DefaultPaneHandle... handles)
   {
      mHandles.clear();
      mHandles.addAll (Arrays.asList(handles));
   }
   
   public void remove (DefaultPaneHandle handle)
   {
      // Removes only the first occurrence of the handle.
      mHandles.remove (handle);
   }

   public void add (DefaultPaneHandle handle)
   {
      mHandles.add (handle);
   }

   public final List<DefaultPaneHandle> getHandles ()
   {
      // Returns a copy, so changing it does not change the children.
      return new ArrayList<DefaultPaneHandle> (mHandles);
   }

   @Override
   public void load (boolean modelChanged)
   {
      for (DefaultPaneHandle handle: mHandles) handle.load (modelChanged);
   }

   @Override
   public void save ()
   {
      for (DefaultPaneHandle handle: mHandles) handle.save ();
   }

   @Override
   public void setEditable (boolean t)
   {
      for (DefaultPaneHandle handle: mHandles) handle.setEditable (t);
   }

   @Override
   public boolean isInputTerminated (StringBuilder result)
   {
      // The same result builder is passed to each child in turn, so messages from children that
      // passed stay in it.
      for (DefaultPaneHandle handle: mHandles)
         if (!handle.isInputTerminated (result))
            return false;

      return true;
   }

   @Override
   public boolean stopEditing ()
   {
      for (DefaultPaneHandle handle: mHandles)
         if (!handle.stopEditing ())
            return false;

      return true;
   }

   @Override
   public void detach ()
   {
      for (DefaultPaneHandle handle: mHandles) handle.detach ();
   }
}
