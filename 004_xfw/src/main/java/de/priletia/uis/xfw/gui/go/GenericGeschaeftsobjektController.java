package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DateInputField;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektFactory;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.GueltigkeitsRetriever;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.ViewController;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GenericGeschaeftsobjektController<G extends Geschaeftsobjekt> implements
        ViewController
{
    private static final String   NEU_COMMAND       = "Neu";
    private static final String   LOESCHEN_COMMAND  = "Löschen";
    private static final String   BEENDEN_COMMAND   = "Gültigkeit beenden";

    /** Wird mit der Beenden-Aktion aktiviert: nur alte oder transiente Objekte sind löschbar. */
    private               boolean oldNewMode        = false;

    /** Flag für: Änderungen erlaubt */
    private boolean                                   wantEdit;
    /** Flag fürs beenden */
    private boolean                                   wantTerminate;

    protected GeschaeftsobjektSetView<G>              view;
    protected GeschaeftsobjektSetViewFactory<G>       myGOSetViewFactory;
    protected GeschaeftsobjektSet<G>                  myGOSet;
    protected GueltigkeitsRetriever<G>                gRetriever;
    protected GeschaeftsobjektFactory<? extends G>    myGOFactory;
    protected GOSetAdapter<G>                         setWrapper;

    protected int                                     min                    = 0;
    protected int                                     max                    = -1;

    private Action                                    newAction;
    private Action                                    deleteAction;
    private Action                                    terminateAction;

    private JButton                                   newButton;
    private JButton                                   deleteButton;

    private MyGeschaeftsobjektSetChangeListener        mGOSetChangeListener   = new MyGeschaeftsobjektSetChangeListener();

    /**
     * erstellt einen neuen GenericGeschaeftsobjektController.
     * 
     * @param goSet
     *            das {@link GeschaeftsobjektSet}.
     * @param goSetViewFactory
     *            die {@link GeschaeftsobjektSetViewFactory}.
     * @param minAnzahlElemente
     *            Min. Anzahl der Geschäftsobjekte im Set.
     * @param maxAnzahlElemente
     *            Max. Anzahl der Geschäftsobjekte im Set (negativ: unbegrenzt).
     * @param allowEditing
     *            Gibt an, ob Änderungen erlaubt sind.
     */
    public GenericGeschaeftsobjektController(GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory, int minAnzahlElemente,
            int maxAnzahlElemente, boolean allowEditing)
    {
        init(goSet, new MyGeschaeftsobjektFactory(), goSetViewFactory, minAnzahlElemente,
                maxAnzahlElemente, allowEditing, false);
    }

    /**
     * erstellt einen neuen GenericGeschaeftsobjektController, optional mit der Beenden-Aktion.
     * 
     * @param goSet
     *            das {@link GeschaeftsobjektSet}.
     * @param goSetViewFactory
     *            die {@link GeschaeftsobjektSetViewFactory}.
     * @param minAnzahlElemente
     *            Min. Anzahl der Geschäftsobjekte im Set.
     * @param maxAnzahlElemente
     *            Max. Anzahl der Geschäftsobjekte im Set (negativ: unbegrenzt).
     * @param allowEditing
     *            Gibt an, ob Änderungen erlaubt sind.
     * @param wantTerminateAction true, wenn die Beenden-Aktion genutzt werden soll.
     */
    public GenericGeschaeftsobjektController(GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory, int minAnzahlElemente,
            int maxAnzahlElemente, boolean allowEditing, boolean wantTerminateAction)
    {
        init(goSet, new MyGeschaeftsobjektFactory(), goSetViewFactory, minAnzahlElemente,
                maxAnzahlElemente, allowEditing, wantTerminateAction);
    }
    
    /**
     * erstellt einen neuen GenericGeschaeftsobjektController.
     * 
     * @param goSet
     *            das {@link GeschaeftsobjektSet}.
     * @param goFactory
     *            die {@link GeschaeftsobjektFactory}.
     * @param goSetViewFactory
     *            die {@link GeschaeftsobjektSetViewFactory}.
     * @param minAnzahlElemente
     *            Min. Anzahl der Geschäftsobjekte im Set.
     * @param maxAnzahlElemente
     *            Max. Anzahl der Geschäftsobjekte im Set (negativ: unbegrenzt).
     * @param allowEditing
     *            Gibt an, ob Änderungen erlaubt sind.
     */
    public GenericGeschaeftsobjektController(GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory, int minAnzahlElemente,
            int maxAnzahlElemente, boolean allowEditing)
    {
        init(goSet, goFactory, goSetViewFactory, minAnzahlElemente, maxAnzahlElemente, allowEditing, false);
    }
    
    /**
     * erstellt einen neuen GenericGeschaeftsobjektController, optional mit der Beenden-Aktion.
     * 
     * @param goSet
     *            das {@link GeschaeftsobjektSet}.
     * @param goFactory
     *            die {@link GeschaeftsobjektFactory}.
     * @param goSetViewFactory
     *            die {@link GeschaeftsobjektSetViewFactory}.
     * @param minAnzahlElemente
     *            Min. Anzahl der Geschäftsobjekte im Set.
     * @param maxAnzahlElemente
     *            Max. Anzahl der Geschäftsobjekte im Set (negativ: unbegrenzt).
     * @param allowEditing
     *            Gibt an, ob Änderungen erlaubt sind.
     * @param wantTerminateAction true, wenn die Beenden-Aktion genutzt werden soll.
     */
    public GenericGeschaeftsobjektController(GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory, int minAnzahlElemente,
            int maxAnzahlElemente, boolean allowEditing, boolean wantTerminateAction)
    {
        init(goSet, goFactory, goSetViewFactory, minAnzahlElemente, maxAnzahlElemente, allowEditing,
                wantTerminateAction);
    }

    /**
     * Standardinitiierungsroutine.
     */
    private void init(GeschaeftsobjektSet<G> goSet, GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory, int minAnzahlElemente,
            int maxAnzahlElemente, boolean allowEditing, boolean wantTerminateAction)
    {
        wantEdit        = allowEditing;
        wantTerminate   = wantTerminateAction;
        // oldNewMode is on exactly when the terminate action is wanted. In that mode, deletion is
        // limited to non-current or transient objects.
        oldNewMode      = wantTerminateAction;
        
        myGOSet            = goSet;
        myGOFactory        = goFactory;
        myGOSetViewFactory = goSetViewFactory;
        min                = minAnzahlElemente;
        max                = maxAnzahlElemente;
        
        newAction = new StandardAction(NEU_COMMAND) {
            private static final long serialVersionUID = 1865472379196208923L;
            
            @Override
            public void body(ActionEvent e)
            {
                // The new object is added to the set and selected before editing starts on it.
                G go = newObject();
                startEditing(go);
            }
        };
        newButton = new JButton(newAction);

        deleteAction = new StandardAction(LOESCHEN_COMMAND) {
            @Override
            public void body(ActionEvent e)
            {
                Window window = Functions.getWindow(getDisplayComponent());
                // The raw selection is checked first so an empty selection gets its own message.
                // The filtered list is then checked separately on the next lines.
                if (getSelectedGeschaeftsobjekte().isEmpty()) {
                    Functions.showMessageDialogC(window, "Es sind keine Einträge ausgewählt.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                List<G> goList = getSelectedObjectsForDeletion();
                int numberToDelete = goList.size();
                if (numberToDelete == 0) {
                    Functions.showMessageDialogC(window, "Es sind keine löschbaren Einträge ausgewählt.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // The count left after filtering decides whether the min bound still holds.
                if (!removeAllowed(numberToDelete)) {
                    Functions.showMessageDialogC(window, "Es sind zu viele Einträge ausgewählt.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                String message = (numberToDelete == 1) ? "Soll der ausgewählte Eintrag wirklich gelöscht werden?"
                        : "Es sind " + numberToDelete
                                + " löschbare Einträge ausgewählt.\nSollen diese Einträge wirklich gelöscht werden?";
                int option = JOptionPane.showConfirmDialog(window, message, Functions.getTitle(),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only the confirming button proceeds. Cancel or closing the dialog aborts without
                // deleting.
                if (option != JOptionPane.YES_OPTION)
                    return;
                deleteObjects(goList);
            }

            private static final long serialVersionUID = -1374526386841207297L;
        };
        deleteButton = new JButton(deleteAction);

        terminateAction = new StandardAction(BEENDEN_COMMAND) {
            private static final long serialVersionUID = 2849188905437624206L;

            @Override
            public void body(ActionEvent e) throws FWException
            {
                Window window = Functions.getWindow(getDisplayComponent());
                if (getSelectedGeschaeftsobjekte().isEmpty()) {
                    Functions.showMessageDialogC(window, "Es sind keine Einträge ausgewählt.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // This can throw FWException from terminateAllowed(G). One selected object without
                // a started validity period then aborts the whole action instead of being skipped.
                List<G> goList = getSelectedObjectsForTermination();
                if (goList.size() == 0) {
                    Functions.showMessageDialogC(window, "Es sind keine Einträge ausgewählt, die beendet werden können.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // The dialog's constructor already makes it visible. The OK flag and the date are
                // read only after that call returns.
                TerminateDialog d = new TerminateDialog(window, goList);
                if (!d.wasOkClicked())
                    return;
                terminateObjects(goList, d.getDate());
            }
        };

        // The order of these steps matters. The retriever and the view both work on the adapter,
        // not on the raw set, and updateActionStates needs the actions and gRetriever to exist
        // first.
        setWrapper = GOSetAdapter.adapt(myGOSet);
        gRetriever = new GueltigkeitsRetriever<G>(setWrapper);
        
        view = myGOSetViewFactory.createGeschaeftsobjektSetView(setWrapper, this, wantEdit);
        setWrapper.addGeschaeftsobjektSetChangeListener(view);
        setWrapper.addGeschaeftsobjektSetChangeListener(mGOSetChangeListener);
        
        updateActionStates();
    }

    /**
     * Blendet den Neu-Button ein oder aus.
     * 
     * @param wantNew
     *            wenn <code>true</code> wird der Add-Button visible gestellt.
     */
    public void setWantNew(boolean wantNew)
    {
        newButton.setVisible(wantNew);
    }

    /**
     * Blendet den Löschen-Button ein oder aus.
     * 
     * @param wantDelete
     *            wenn <code>true</code> wird der Delete-Button visible gestellt.
     */
    public void setWantDelete(boolean wantDelete)
    {
        deleteButton.setVisible(wantDelete);
    }

    /**
     * liefert die Delete Action
     * 
     * @return Action
     */
    public Action getDeleteAction()
    {
        return deleteAction;
    }

    /**
     * setzt eine neue Delete Action. Die Delete Action wird im Standardfall in
     * {@link #getButtonPane()} eingehängt.
     * 
     * @param act
     *            Action
     */
    public void setDeleteAction(Action act)
    {
        deleteAction = act;
        // The existing button is rebound so that panes already built show the new action.
        if (deleteButton != null)
            deleteButton.setAction(deleteAction);
    }

    /**
     * liefert die New Action.
     * 
     * @return Action
     */
    public Action getNewAction()
    {
        return newAction;
    }

    /**
     * setzt eine neue New Action. Die New Action wird im Standardfall in
     * {@link #getButtonPane()} eingehängt.
     * 
     * @param act
     *            Action
     */
    public void setNewAction(Action act)
    {
        newAction = act;
        if (newButton != null)
            newButton.setAction(newAction);
    }

    /**
     * liefert die Terminate Action.
     * 
     * @return Action
     */
    public Action getTerminateAction()
    {
        return terminateAction;
    }

    /**
     * erstellt ein neues Geschäftsobjekt.
     * 
     * @return das neue erstellte Objekt vom Type <code>G</code>.
     */
    public G newObject()
    {
        G go = myGOFactory.createGeschaeftsobjekt();
        // Adding fires a set change, and the own listener refreshes the action states from it.
        setWrapper.addObj(go);
        setSelectedGeschaeftsobjekt(go);
        return go;
    }

    /**
     * hinzufügen erlaubt?
     * 
     * @return <code>true</code> falls max negativ ist oder das Set weniger Elemente hat als max.
     */
    protected boolean addAllowed()
    {
        // A negative max means no limit. With max 5, adding stops once the set holds 5 elements.
        return (max < 0) || (myGOSet.size() < max);
    }

    /**
     * Löschen grundsätzlich erlaubt?
     * 
     * @return <code>true</code> wenn Elemente gelöscht werden dürfen.
     */
    protected boolean removeAllowed()
    {
        if (oldNewMode) {
            return containsDeletableOldNew();
        }
        // Without the terminate action, deletion is enabled while the set holds more than min
        // elements. For example, with min 1 and size 1 the action is disabled.
        return terminateAllowed() ? gRetriever.hasAlte() : myGOSet.size() > min;
    }

    /**
     * 
     * @param selected
     *            Anzahl selektierten Elemente
     * @return <code>true</code> wenn alle Elemente gelöscht werden dürfen.
     */
    protected boolean removeAllowed(int selected)
    {
        if (oldNewMode) {
            return containsDeletableOldNew();
        }
        // Without the terminate action, at least min elements must remain after deleting. For
        // example, with min 1 and size 3, deleting 2 is allowed (1 >= 1) but deleting 3 is not.
        return terminateAllowed() ? gRetriever.hasAlte() : (myGOSet.size() - selected) >= min;
    }

    /**
     * Löschen erlaubt? Interner Hook, mit dem eine abgeleitete Klasse das Löschen von Elementen
     * verhindern kann. Überschreibende Methoden können also den Istzustand auswerten und die Defaults
     * gezielt abändern.
     * 
     * @param go
     *            Element, für das das Löschen erlaubt werden soll
     * @return Boolean die <code>true</code> zurückgibt, wenn das Löschen erlaubt ist.
     */
    protected boolean removeAllowed(G go)
    {
        if (oldNewMode) {
            // In oldNewMode an object is deletable when it is no longer current or is still
            // transient.
            return !gRetriever.isAktuell(go) || gRetriever.isTransient(go);
        }
        return true;
    }

    private boolean containsDeletableOldNew()
    {
        // Views that are not an ExtendedGeschaeftsobjektSetView count as showing old objects.
        boolean isVisibleOld = !(view  instanceof ExtendedGeschaeftsobjektSetView) || 
            ((ExtendedGeschaeftsobjektSetView<?>) view).isVisibleOld();
        return (isVisibleOld && gRetriever.hasAlte()) || gRetriever.hasTransiente();
    }

    protected boolean terminateAllowed()
    {
        return wantTerminate && gRetriever.hasAktuelle();
    }

    /**
     * Interner Hook, mit dem eine abgeleitete Klasse das Beenden der Gültigkeit von Elementen
     * verhindern kann. Überschreibende Methoden können also den Istzustand auswerten und die
     * Defaults gezielt abändern.
     * 
     * @param go
     *            Element, für das das Beenden erlaubt werden soll.
     * @return true wenn das beenden für das go erlaubt ist.
     * @throws FWException falls keine Gültigkeit gesetzt ist oder der Gültigkeitszeitraum noch
     *             nicht begonnen hat.
     */
    protected boolean terminateAllowed(G go) throws FWException
    {
        Zeitraum gueltigkeit = go.getGueltigkeit();
        if (gueltigkeit == null || go.requiresGueltigVon() && gueltigkeit.getVon() == null)
            throw new FWException("Ein nicht begonnener Gültigkeitszeitraum kann nicht beendet werden.");
        return gRetriever.isAktuell(go);
    }

    protected void updateActionStates()
    {
        // Every action additionally requires editing to be enabled.
        newAction.setEnabled(addAllowed() && wantEdit);
        deleteAction.setEnabled(removeAllowed() && wantEdit);
        terminateAction.setEnabled(terminateAllowed() && wantEdit);
    }

    public void addObject(G go)
    {
        if (go != null) {
            setWrapper.addObj(go);
        }
    }

    public void addObjects(List<? extends G> goList)
    {
        setWrapper.addObj(goList);
    }

    /**
     * Löscht das Objekt.
     */
    public void deleteObject(Geschaeftsobjekt go)
    {
        if(go != null){
            setWrapper.deleteObj(go);
        }
    }

    public void deleteObjects(List<? extends Geschaeftsobjekt> goList)
    {
        setWrapper.deleteObj(goList);
    }

    public void terminateObjects(List<G> goList, Date terminationDate)
    {
        for (G g: goList) {
            terminateObject(g, terminationDate);
        }
    }

    public void terminateObject(G go, Date terminationDate)
    {
        if (go == null) {
            return;
        }
        try {
            terminateInternal(go, terminationDate, false);
            // This fires a contained change, which the own listener skips. That is why the action
            // states are refreshed explicitly on the next line.
            setWrapper.fireContainedChanged(go);
            updateActionStates();
        } catch (FWException ex) {
            Functions.showMessageDialogC(Functions.getWindow(getDisplayComponent()),
                                         ex.getMessage(),
                                         JOptionPane.ERROR_MESSAGE);
        }
    }

    private void checkTerminationDate(G g, Date date) throws FWException
    {
        // This runs the same checks as the real termination but leaves the validity period
        // unchanged, so the dialog can reject a date before anything is modified.
        terminateInternal(g, date, true);
    }

    private void terminateInternal(G g, Date date, boolean dryRun) throws FWException
    {
        if (!terminateAllowed(g))
            throw new FWException("Beenden nicht möglich.");
        try {
            Zeitraum gueltigkeit = g.getGueltigkeit();
            Date von = gueltigkeit.getVon();
            // Date.before is strict, so a termination date equal to the start date passes. For
            // example, a start of 1.3. with an end of 1.3. is accepted, while 28.2. is rejected.
            if (von != null && date.before(von))
                throw new ZeitraumException();
            if (!dryRun) {
                // The result of shiftEnd is what gets stored, so it must be written back with
                // setGueltigkeit.
                gueltigkeit = gueltigkeit.shiftEnd(date);
                g.setGueltigkeit(gueltigkeit);
            }
        } catch (ZeitraumException ze) {
            throw new FWException("Bis-Datum darf nicht vor dem Von-Datum liegen.");
        }
    }

    public final void save()
    {
        view.save();
    }

    public final void load()
    {
        view.load();
    }

    public final void detach()
    {
        view.detach();
    }

    public final void setModel(GeschaeftsobjektSet<G> set)
    {
        // Listeners are removed from the old adapter before it is replaced. Otherwise the old set
        // would keep notifying the view and this controller.
        setWrapper.removeGeschaeftsobjektSetChangeListener(view);
        setWrapper.removeGeschaeftsobjektSetChangeListener(mGOSetChangeListener);
        
        myGOSet      = set;
        setWrapper   = GOSetAdapter.adapt(myGOSet);
        // The retriever is bound to an adapter, so it must be rebuilt for every new set.
        gRetriever   = new GueltigkeitsRetriever<G>(setWrapper);

        view.setModel(setWrapper);
        setWrapper.addGeschaeftsobjektSetChangeListener(view);
        setWrapper.addGeschaeftsobjektSetChangeListener(mGOSetChangeListener);
        
        updateActionStates();
    }

    public void setGeschaeftsobjektFactory(GeschaeftsobjektFactory<? extends G> factory)
    {
        myGOFactory = factory;
    }

    public GeschaeftsobjektFactory<? extends G> getGeschaeftsobjektFactory()
    {
        return myGOFactory;
    }

    public final void setEditable(boolean t)
    {
        // An unchanged flag returns early, so the view is not told again.
        if (t == wantEdit) {
            return;
        }

        wantEdit = t;
        view.setEditable(t);

        updateActionStates();
    }

    public final boolean isEditable()
    {
        return wantEdit;
    }

    public GOSetAdapter<G> getGOSet()
    {
        return setWrapper;
    }

    public final GeschaeftsobjektSetView<G> getView()
    {
        return view;
    }
    
    public final void notifyGOSetChange()
    {
        notifyGOSetChange(false);
    }

    public void notifyGOSetChange(boolean elementChangesOnly)
    {
        if (elementChangesOnly) {
            // A null object signals element changes without naming a specific object.
            setWrapper.fireContainedChanged(null);
        }
        else {
            setWrapper.fireCompleteSetChanged();
        }
    }

    public void notifyGOSetChange(Geschaeftsobjekt obj)
    {
        setWrapper.fireContainedChanged(obj);
    }

    public ButtonPane getButtonPane()
    {
        ButtonPane buttonPane = new ButtonPane(0);
        buttonPane.addButton(newButton);
        buttonPane.addButton(deleteButton);
        // newButton and deleteButton are the same instances on every call. Swing gives a component
        // only one parent, so the pane built last shows them. The terminate button is created anew
        // each time.
        if(wantTerminate)
        {
            buttonPane.addButton(new JButton(terminateAction));
        }
        updateActionStates();
        return buttonPane;
    }

    public final JComponent getDisplayComponent()
    {
        return view.getDisplayComponent();
    }

    public final String getTitle()
    {
        return  view.getTitle();
    }
    
    public final G getSelectedGeschaeftsobjekt()
    {
        return view.getSelectedGeschaeftsobjekt();
    }

    public final List<G> getSelectedGeschaeftsobjekte()
    {
        return view.getSelectedGeschaeftsobjekte();
    }
    
    /**
     * Each selected object is filtered through the removeAllowed(G) hook, and the selection order
     * is kept.
     */
    public List<G> getSelectedObjectsForDeletion()
    {
        List<G> selected = getSelectedGeschaeftsobjekte();
        List<G> result = new ArrayList<G>(selected.size());
        for (G go: selected) {
            if (removeAllowed(go))
                result.add(go);
        }
        return result;
    }
    
    public List<G> getSelectedObjectsForTermination() throws FWException
    {
        List<G> selected = getSelectedGeschaeftsobjekte();
        List<G> result = new ArrayList<G>(selected.size());
        for (G go: selected) {
            if (terminateAllowed(go))
                result.add(go);
        }
        return result;
    }

    public final GeschaeftsobjektSetView<G> getGeschaeftsobjektSetView()
    {
        return view;
    }

    public final void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj)
    {
        view.setSelectedGeschaeftsobjekt(obj);
    }

    public final void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects)
    {
        view.setSelectedGeschaeftsobjekte(objects);
    }

    public final void startEditing(Geschaeftsobjekt obj)
    {
        view.startEditing(obj);
    }

    public final boolean isInputTerminated(StringBuilder candidate)
    {
        return view.isInputTerminated(candidate);
    }

    public final boolean stopEditing()
    {
        return view.stopEditing();
    }

    private class MyGeschaeftsobjektFactory implements GeschaeftsobjektFactory<G>
    {
        /**
         * This reads myGOSet at call time, so after setModel new objects come from the new set.
         */
        public G createGeschaeftsobjekt()
        {
            return myGOSet.createObj();
        }
    }

    private class MyGeschaeftsobjektSetChangeListener implements GeschaeftsobjektSetChangeListener
    {
        public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e)
        {
            // In a batch of events, only the last one triggers the recalculation.
            if (e.moreFollows())
                return;
            // Changes inside elements are ignored here, so callers that change an element's
            // validity must call updateActionStates themselves, as terminateObject does.
            if (e.isContainedChanged())
                return;
            updateActionStates();
        }
    }

    private class TerminateDialog extends DefaultDialog
    {
        private static final long serialVersionUID = -8985110777482469559L;
        private final DateInputField mDateField = new DateInputField();
        private final JLabel mDateLabel = new JLabel("Bis-Datum");
        private final List<? extends G> mObjects;
        
        private boolean okFlag = false;

        public TerminateDialog(final Window owner, final List<? extends G> objects)
        {
            super(owner, GenericGeschaeftsobjektController.BEENDEN_COMMAND, true, (byte) 3, true);
            this.mObjects = objects;
            init();
        }
        
        private void init()
        {
            getRootPane().setDefaultButton(getOkButton());
            
            setResizable(false);
            
            buildGui();

            pack();
            setLocationRelativeTo(getOwner());
            setVisible(true);
        }
        
        private void buildGui()
        {
            // The field defaults to the current date and is selected, so typing replaces it.
            mDateField.setValue(new Date());
            mDateField.selectAll();

            JPanel panel = new JPanel(new LabeledPairLayout());
            panel.add(mDateLabel, "label");
            panel.add(mDateField, "field");
            setContent(panel);
        }

        /**
         * The checks run in this order: field format, then presence, then a dry run for every
         * object. The dialog closes only if all objects pass. Otherwise the message of the first
         * failing object is shown.
         */
        public void okClicked()
        {
            // 1. Prüfen, ob Datumsfeld gültig
            if (!mDateField.checkValue()) {
                mDateField.selectAll();
                Functions.showMessageDialogC(this, this.mDateLabel.getText() + ": ungültige Eingabe.",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // 2. Prüfen, ob Eingabe vorhanden.
            Date date = getDate();
            if (date == null) {
                Functions.showMessageDialogC(this, this.mDateLabel.getText() + ": Eingabe erforderlich.",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // 3. Prüfen, ob alle Objekte zu diesem Datum beendet werden können.
            try {
                // die Fachliche Fehlermeldung steckt in der Exception!!!
                for (G g: mObjects) {
                    checkTerminationDate(g, date);
                }
                
                // alles ist gut
                closeDialog();
                this.okFlag = true;
            }
            catch (FWException e) {
                Functions.showMessageDialogC(this, e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        
        public boolean wasOkClicked()
        {
            return this.okFlag;
        }
        
        public Date getDate()
        {
            return mDateField.getValue();
        }
    }
}
