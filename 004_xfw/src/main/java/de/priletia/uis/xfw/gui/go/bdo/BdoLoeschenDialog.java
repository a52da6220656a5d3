/*
 * Deletes a list of user objects (Benutzerobjekt) together with the objects that depend on them.
 * It builds a dependency tree from the list. If any dependencies exist, it shows a dialog with a
 * tree browser and the buttons "Alle löschen", "Selektierte löschen" and cancel; otherwise it
 * deletes straight away. A deletion run walks the tree depth first, so children are handled before
 * their parents, and it checks permission and asks for confirmation per object. One DeleteMode
 * object carries the abort flag and the confirmation level through the whole recursion. Deleted
 * nodes leave the tree model, failed ones get their subtree rebuilt, and at the end the dialog
 * either opens again or is disposed.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWList;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.window.MyInternalFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class BdoLoeschenDialog extends DefaultDialog
{
	private static final long serialVersionUID = -8327997178559745917L;

	/**
	 * Created lazily by showBrowser; while it is null the dialog has never been shown, which
	 * completeDeletion uses to decide whether to show it again.
	 */
	private BdoDependencyBrowser mBrowser;

	/**
	 * Built once in the constructor from the object list; its root node carries no object, which
	 * delete uses to recognise the root.
	 */
	private final BdoDependencyTreeModel mTreeModel;

	private JButton mAlleLoeschenButton;

	private JButton mSelektierteLoeschenButton;

	/**
	 * Set by doDeleteOrdner and reset by completeDeletion, so the folder change event fires once
	 * per run however many folders were deleted.
	 */
	private boolean mBdoOrdnerDeleted;

	private final boolean mAutomaticallyDeleteSubOrdner = true;
	// wenn true, werden beim automatischen Loeschen von Ordnern auch
	// gleich Unterordner geloescht, wenn sie keinen anderen Ordnern
	// zugeordnet sind

	/**
	 * Zeigt den Dialog an. Wenn keine Abhaengigen
	 * vorhanden sind, wird statt den
	 * Dialog direkt geloescht.
	 */
	public static void handle (Component comp, List <? extends Benutzerobjekt> bdoList)
	{
		// Built with showIt false so nothing opens before the dependency check; the direct path
		// then deletes without the browser.
		BdoLoeschenDialog dialog = new BdoLoeschenDialog(Functions.getFrame(comp), bdoList, false);
		if (dialog.hasDependencies())
		{
			dialog.showBrowser(comp);
		}
		else
		{
			dialog.handleDeleteAll(comp);
		}
	}


    /**
     * Anzeigen des "Loeschen-Dialogs".
     *
     * @param owner main frame
     */
    public BdoLoeschenDialog (final Window owner, List <? extends Benutzerobjekt> bdoList)
    {
    	// This constructor always opens the browser, even when there are no dependencies.
    	this(owner, bdoList, true);
    }


    private BdoLoeschenDialog(final Window owner, List <? extends Benutzerobjekt> bdoList, boolean showIt)
    {
    	super(owner, "BDOs löschen", true, (byte) 2, false);
    	setResizable(true);

    	mTreeModel = new BdoDependencyTreeModel(bdoList);

    	if (showIt)
    	{
    		showBrowser(owner);
    	}
    }
    
    
    private void showBrowser (Component comp)
    {
    	// The content and buttons are built only on the first call; later calls, such as after a
    	// failed run, just show the dialog again with the already updated tree model.
    	if (mBrowser == null)
    	{
            // The finally block restores the default cursor even if building the browser throws.
            Functions.mouseWait(comp);
            try
            {
				mBrowser = new BdoDependencyBrowser (mTreeModel);

				final JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
				mainPanel.add(mBrowser.getDisplayComponent());

				setContent(mainPanel);

				addButton(getAlleLoeschenButton());
				addButton(getSelektierteLoeschenButton());
				addButton(getCancelButton());

				pack();
				setLocationRelativeTo (getOwner());
            }
            finally
            {
                Functions.mouseDefault(comp);
            }
    	}

        setVisible (true);
    }



    private BdoDependencyNode getRoot()
    {
    	return (BdoDependencyNode)mTreeModel.getRoot();
    }


    private boolean hasDependencies()
    {
    	return mTreeModel.hasDependencies();
    }


    /**
     * Button zum Loeschend der gesamten BDO-Menge. Wird gedrueckt,
     * wenn alle BDOs geloescht werden sollen
     *
     * @return Button alle löschen
     */
    private JButton getAlleLoeschenButton ()
    {
        // Cached because showBrowser adds the button only once and the same instance must be
        // reused.
        if (mAlleLoeschenButton != null)
        {
            return mAlleLoeschenButton;
        }

        StandardAction alleLoeschenAction = new StandardAction ("Alle löschen") {
        	private static final long serialVersionUID = -3818282415340829797L;

			@Override
            protected void body(ActionEvent event) throws FWException
            {
                final Component comp = Functions.getComponent(event);
                AppInstance.getInstance().prepareAccess();
                handleDeleteAll (comp);
            }
        };
        mAlleLoeschenButton = new JButton(alleLoeschenAction);

        return(mAlleLoeschenButton);
    }



    /**
     * Button zum Loeschen der selektierten BDOs.
     *
     * @return Button selektierte löschen
     */
    private JButton getSelektierteLoeschenButton()
    {
        if (mSelektierteLoeschenButton != null)
        {
            return mSelektierteLoeschenButton;
        }

        StandardAction selektierteLoeschenAction = new StandardAction ("Selektierte löschen") {
        	private static final long serialVersionUID = -2651593272989977432L;

			@Override
            protected void body(ActionEvent event) throws FWException
            {
                final Component comp = Functions.getComponent(event);
                AppInstance.getInstance().prepareAccess();
                handleDeleteSelected (comp);
            }
        };
        mSelektierteLoeschenButton = new JButton(selektierteLoeschenAction);

        return(mSelektierteLoeschenButton);
    }


    @Override
    public void cancelClicked ()
    {
        // Closes without deleting anything.
        setVisible(false);
        dispose();
    }



    private void handleDeleteAll (Component comp)
    {
    	// Wenn es keine Abhaenigkeiten gibt und die Wurzel hoechstens ein
    	// Objekt enthaelt, handelt es sich um das Loeschen eines einzelnen
    	// Objekts
    	boolean single = (!hasDependencies() && getRoot().getChildCount() <= 1);

		// A fresh mode per run, so an abort or an "Alle löschen" answer from an earlier run does
		// not carry over; CONFIRM_ALL means every object is asked about until the user picks "Alle
		// löschen".
		DeleteMode mode = new DeleteMode();
    	mode.mConfirm = DeleteMode.CONFIRM_ALL;
		mode.mOnlySelected = false;

		final boolean success = delete(comp,getRoot(), mode, single);

		completeDeletion(comp, success);
    }


    private void handleDeleteSelected (Component comp)
    {
    	// Wenn es keine Abhaenigkeiten gibt und die Wurzel hoechstens ein
    	// Objekt enthaelt, handelt es sich um das Loeschen eines einzelnen
    	// Objekts
    	boolean single = (!hasDependencies() && getRoot().getChildCount() <= 1);

		DeleteMode mode = new DeleteMode();
		mode.mConfirm = DeleteMode.CONFIRM_ALL;
		// Only nodes whose tree path is selected in the browser are deleted; this handler is
		// reached only through the browser button, so mBrowser is set when delete reads the
		// selection.
		mode.mOnlySelected = true;

		final boolean success = delete(comp,getRoot(), mode, single);

		completeDeletion(comp, success);
    }


    private void completeDeletion(Component comp, boolean success)
    {
		// One change event for BdoOrdner covers all folders deleted in this run.
		if (mBdoOrdnerDeleted)
		{
			BenutzerobjektVerwalter.getInstance().fireBenutzerobjektVerwalterChange(BdoOrdner.class);
			mBdoOrdnerDeleted = false;
		}
		
		// A failed run reopens the browser only if it exists or there are dependencies; a direct
		// single delete that fails just disposes the dialog. A successful run always closes it.
		if (!success && (mBrowser != null || hasDependencies()))
		{
			showBrowser(comp);
		}
		else
		{
			setVisible(false);
			dispose();
		}
    }
    

    /**
     * Returns true only when this node's object and every descendant are gone; the root returns
     * whether all its children succeeded.
     */
    private boolean delete (Component comp, BdoDependencyNode node, DeleteMode mode, boolean single)
    {
    	// An abort set anywhere in the recursion stops all further deletions and prompts.
    	if (mode.mAbort)
    	{
    		return(false);
    	}

    	// rekursiv fuer alle Kinder aufrufen
    	boolean allChildrenDeleted = true;

    	// The children are copied first because successful recursive calls remove their nodes from
    	// this parent, which would shift the indices used by getChildAt during the loop.
    	BdoDependencyNode [] children = new BdoDependencyNode[node.getChildCount()];
    	for (int i = 0; i < children.length; i++)
    	{
    		children[i] = (BdoDependencyNode)node.getChildAt(i);
    	}

    	for (BdoDependencyNode child : children)
    	{
    		final boolean childResult = delete(comp,child, mode, single);
    		if (!childResult)
    		{
    			allChildrenDeleted = false;
    		}
    		if (mode.mAbort)
    		{
    			break;
    		}
    	}

    	if (mode.mAbort)
    	{
    		return(false);
    	}

        // BDO dieses Knotens selbst loeschen
    	Benutzerobjekt bdo = node.getBdo();
        // The root has no object of its own.
        if (bdo == null)
        {
        	// die Wurzel wird nie geloescht
        	return(allChildrenDeleted);
        }

        // The object may already have been deleted earlier in this run, for example as a sub
        // folder removed by doDeleteOrdner; it then counts as deleted.
        if (!BenutzerobjektVerwalter.getInstance().contains(bdo))
        {
        	// BDO dieses Knotens wurde bereits geloescht
        	mTreeModel.removeNodeFromParent(node);
        	return(true);
        }

        // Wenn nur selektierte geloescht werden sollen ...
    	if (mode.mOnlySelected)
    	{
    		TreePath path = new TreePath(mTreeModel.getPathToRoot(node));
    		// An unselected node fails silently, which then blocks its selected parent through
    		// allChildrenDeleted.
    		if (!mBrowser.isSelected(path))
    		{
    			return(false);
    		}
    	}

        // die BDOs eines Baumes werden geloescht, aber nur, wenn alle
        // Unterobjekte geloescht werden konnten
        if (!allChildrenDeleted)
        {
        	// This check comes before permission and confirmation, so the user is never asked to
        	// confirm an object that cannot be deleted anyway.
        	showObjectNotDeleted (comp, bdo, mode);
        	return(false);
        }

        // Loeschberechtigung pruefen
        if (!checkPermission(comp, bdo, mode, single))
        {
        	return(false);
        }

        // Sicherheitsabfrage
        if (!askDeleteConfirmation(comp, bdo, mode, single))
        {
        	return(false);
        }

		final boolean success;
        // Folders go through doDeleteOrdner, which may also delete sub folders.
        if (bdo instanceof BdoOrdner)
        {
        	success = doDeleteOrdner(comp,((BdoOrdner)bdo));
        }
        else
        {
            success = doDelete(comp,bdo);
        }

        // Objekt gelöscht, jetzt Knoten entfernen oder Baum aktualisieren
        if (success)
        {
        	mTreeModel.removeNodeFromParent(node);
        	return(true);
        }
        else
        {
        	// After a failure the node's subtree is rebuilt and the model notified, so the browser
        	// shows the current dependencies.
        	node.createSubTree();
        	mTreeModel.nodeStructureChanged(node);
        	return(false);
        }
    }



    /**
     * Loesch-Aktion fuer normales BDO.
     */
    private boolean doDelete (Component comp, Benutzerobjekt bdo)
    {
        boolean result;

        // The order is: close any open editor frame for the object, delete and commit, then drop
        // it from the registry; the registry is updated only after the delete succeeded.
        Functions.mouseWait(comp);
        try
        {
			MyInternalFrame f = BdoActionExecuter.getInstance().getOpenBDOFrame(bdo);
			if (f != null)
			{
				f.close();
			}
			bdo.deleteAndCommit();
			BenutzerobjektVerwalter.getInstance().removeBenutzerobjekt(bdo);
			result = true;
        }
        catch (final Throwable t)
        {
            // Any Throwable is reported with the object's name and yields false, so the tree walk
            // goes on with the next node.
            final String name = specify(bdo);
            ErrorHandler.handle(
            		"Beim Löschen des folgenden Objekts ist ein Fehler aufgetreten:\n" +
            		name + "\n", t, Functions.getFrame(comp));
            result = false;
        }
        finally
        {
            Functions.mouseDefault(comp);
        }

        return(result);
    }


    /**
     * Loesch-Aktion fuer Ordner-BDO.
     */
    private boolean doDeleteOrdner (Component comp, BdoOrdner ordner)
    {
		// The folder contents are read before the folder itself is deleted.
		List <Benutzerobjekt> v = ordner.getBDOs();

		if (!doDelete(comp, ordner))
		{
			return(false);
		}

		// Set as soon as the folder itself is gone, even if a sub folder below fails later.
		this.mBdoOrdnerDeleted = true;

		for (Benutzerobjekt bdo : v)
		{
			// nur Ordner betrachten
			if (!(bdo instanceof BdoOrdner))
			{
				continue;
			}
			
			BdoOrdner subOrdner = (BdoOrdner)bdo;
			
			// Sub folders that are no longer registered, or that may not be deleted, are skipped
			// without a message.
			if (!BenutzerobjektVerwalter.getInstance().contains(subOrdner))
			{
				// dieser Ordner existiert gar nicht
				continue;
			}

			try
			{
				BenutzerobjektVerwalter.getInstance().checkDeletePermission(subOrdner);
			}
			catch (FWException ex)
			{
				// Ordner kann nicht geloescht werden
				continue;
			}

			try
			{
				// Unterordner nur loeschen, wenn er keinem anderen Ordner
				// mehr zugeordnet ist

				List <Benutzerobjekt> parents = BenutzerobjektVerwalter.getInstance().getParentBdoOrdner(subOrdner);

				// Only sub folders with no remaining parent folder are deleted, recursively; a
				// failure there ends the loop with false.
				if (parents.isEmpty())
				{
					if (!mAutomaticallyDeleteSubOrdner || !doDeleteOrdner(comp, subOrdner))
					{
						// Fehler beim Loeschen
						return(false);
					}
				}
			}
			catch (FWException e)
			{
				// Zugriff auf Parents nicht moeglich
				ErrorHandler.handle(e, Functions.getWindow(comp));
				return(false);
			}
		}

		return(true);
    }


    private boolean askDeleteConfirmation (Component comp, Benutzerobjekt bdo, DeleteMode mode, boolean single)
    {
    	// CONFIRM_NONE is set once the user has answered "Alle löschen".
    	if (mode.mConfirm == DeleteMode.CONFIRM_NONE)
    	{
    		return(true);
    	}

    	final String name = specify(bdo);

    	// Nachricht erzeugen
    	String deleteQuestion = "Soll " + name +
    		" wirklich gelöscht werden?";

    	JLabel deleteQuestionLabel = new JLabel(deleteQuestion);
    	Font font = deleteQuestionLabel.getFont();
    	deleteQuestionLabel.setFont(font.deriveFont(Font.BOLD));

    	StringBuilder sb = new StringBuilder();

    	// For a non-empty folder the message notes, once, that sub folders may be deleted and that
    	// the contained objects are kept.
    	if (bdo instanceof BdoOrdner)
    	{
			List <Benutzerobjekt> v = ((BdoOrdner)bdo).getBDOs();
			if (v.size() > 0)
			{
				// gibt es Unterordner
				for (Benutzerobjekt sub : v)
				{
					if (sub instanceof BdoOrdner)
					{
    					sb.append("Untergeordnete " + "Themen" + " werden gelöscht, wenn sie nur hier zugeordnet sind.\n");
						break;
					}
				}

				sb.append("Im " + "Thema" + " enthaltene Objekte werden nicht gelöscht.\n");
			}
    	}

		try
		{
			// Warnings arrive as an exception; the text is only added to the message and does not
			// stop the deletion.
			BenutzerobjektVerwalter.getInstance().checkDeleteWarnings(bdo);
		}
		catch (FWException ex)
		{
			if (sb.length() > 0)
			{
				sb.append("\n");
			}
			sb.append(ex.getMessage()).append("\n");
		}

    	Object message;
		try
		{
			// If the object belongs to folders, they are listed in a small scrolling list below
			// the text.
			List <Benutzerobjekt> v = BenutzerobjektVerwalter.getInstance().getParentBdoOrdner(bdo);
			if (!v.isEmpty())
			{
				FWList <?> list = new FWList<>(v.toArray());
				list.setDisplayOnlyMode (true);
				JScrollPane scrollPane = new JScrollPane(list);
				scrollPane.setPreferredSize(new Dimension(100, 100));

				if (sb.length() > 0)
				{
					sb.append("\n");
				}

				sb.append("Durch das Löschen wird das Objekt aus diesen " + "Themen" + " entfernt:");

				// JOptionPane shows each array element on its own row; the " " element is an empty
				// spacer line.
				message = new Object [] { deleteQuestionLabel, " ", sb.toString(), scrollPane };
			}
			else
			{
				if (sb.length() > 0)
				{
					message = new Object [] { deleteQuestionLabel, " ", sb.toString() };
				}
				else
				{
					message = deleteQuestion;
				}
			}
		}
		catch (FWException e)
		{
			// Zugriff auf Parents nicht moeglich
			ErrorHandler.handle(e, Functions.getFrame(comp));
			// If the parent folders cannot be read, the error is shown and this object is skipped,
			// but the run is not aborted.
			return(false);
		}

		// A single object gets a plain yes/no question; otherwise the four-option dialog allows
		// "Alle löschen" and cancelling the rest.
		if (single)
		{
			return(askDeleteQuestionSingle(comp, message));
		}
		else
		{
			return(askDeleteQuestion(comp, message, mode));
		}
    }


    private static boolean askDeleteQuestion (Component comp, Object question, DeleteMode mode)
    {
		Object[] optionen = { "Ja", "Alle löschen", "Nein", "Abbrechen" };
		int selected = JOptionPane.showOptionDialog(Functions.getWindow(comp), question,
				Functions.getTitle(),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
				null, optionen, optionen[0]);
		// Index 0 is "Ja", 1 is "Alle löschen", 2 is "Nein"; 3, as well as -1 when the dialog is
		// closed, both lead to the else branch and abort the run.
		if (selected == 0)
		{
			// Ja
			return(true);
		}
		else if (selected == 1)
		{
			// Alle löschen
			mode.mConfirm = DeleteMode.CONFIRM_NONE;
			return(true);
		}
		else if (selected == 2)
		{
			// Nein
			return(false);
		}
		else
		{
			// Abbrechen
			mode.mAbort = true;
			return(false);
		}
    }


    private static boolean askDeleteQuestionSingle (Component comp, Object question)
    {
		// Closing the dialog counts as no.
		int option = (JOptionPane.showConfirmDialog(Functions.getWindow(comp), question,
				Functions.getTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
		if (option == JOptionPane.YES_OPTION)
		{
			return(true);
		}
		else
		{
			return(false);
		}
    }


    private boolean checkPermission (Component comp, Benutzerobjekt bdo, DeleteMode mode, boolean single)
    {
    	String msg = null;

		try
		{
			BenutzerobjektVerwalter.getInstance().checkDeletePermission(bdo);
			return(true);
		}
		catch (FWException ex)
		{
			msg = ex.getMessage();

			// For a single object the message is only shown; with several objects OK skips this
			// one and goes on, while cancel or closing aborts the run.
			if (single)
			{
					Functions.showMessageDialogC (Functions.getWindow(comp), msg,
							JOptionPane.WARNING_MESSAGE);
					return(false);
			}
			else
			{
				// Nachfrage, ob mit den uebrigen fortgefahren werden soll
				int selected = (JOptionPane.showConfirmDialog(Functions.getWindow(comp), msg,
						Functions.getTitle(),
            		JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE));

				if (selected != JOptionPane.OK_OPTION)
				{
					mode.mAbort = true;
				}

				return(false);
			}
		}
    }


    private void showObjectNotDeleted (Component comp, Benutzerobjekt bdo, DeleteMode mode)
    {
    	final String name = specify(bdo);

        final String msg = name + " kann nicht gelöscht werden.\n" +
        	"Es sind noch davon abhängige Objekte vorhanden.";

        // OK skips only this object; cancel or closing the dialog aborts the whole run.
        int selected = (JOptionPane.showConfirmDialog(Functions.getWindow(comp), msg,
				Functions.getTitle(),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE));

    	// Nachfrage, ob die uebrigen geloescht werden sollen
    	if (selected != JOptionPane.OK_OPTION)
    	{
    		mode.mAbort = true;
    	}
	}


	private static String specify (Benutzerobjekt bdo)
	{
		return bdo.getArtAndName();
	}


	/**
	 * One instance per deletion run, shared by all recursive delete calls; only the two confirm
	 * levels declared here are used.
	 */
	private static class DeleteMode
	{
		public static final int CONFIRM_ALL = 0;
		public static final int CONFIRM_NONE = 2;

		public boolean mAbort;
		public int mConfirm;
		public boolean mOnlySelected;
	}
}
