/*
 * Carries out the commands on user objects from one shared instance. Each public method takes the
 * component that triggered it and resolves the objects it concerns: the object of the enclosing or
 * selected BdoFrame, or the browser selection; a component inside the browser always means the
 * browser selection. It then opens, saves, copies, renames, files into or removes from a theme
 * (BdoOrdner), deletes, or shows dependencies. Each BdoFrame wraps one object and its view
 * controller, loads it on opening, and on closing asks whether to save, vetoing the close on
 * cancel or a failed save. A save through the frame, rename or description edit commits the object
 * and notifies the BenutzerobjektVerwalter listeners for its class.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.go.bdo.BdoDependencyBrowser;
import de.priletia.uis.xfw.gui.go.bdo.BdoLoeschenDialog;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.MyInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Fuehrt die Aktionen auf Benutzerobjekten aus: die "aktuellen" Objekte sind das eines
 * BDO-Fensters oder die im Objekt-Browser gewaehlten. Jedes BDO (ausser Themen, die der Browser
 * oeffnet) wird in einem internen Fenster bearbeitet; dessen Ansicht liefert
 * {@link #createViewController(Benutzerobjekt)} (austauschbar ueber {@link Environment}).
 */
public class BdoActionExecuter {

    /**
     * The instance is created once, when the class is initialised, and Environment decides its
     * actual class.
     */
    private static final BdoActionExecuter sInstance = Environment.getInstance().instantiate(BdoActionExecuter.class);

    /**
     * The open dependency dialogs. Each one removes itself on dispose, and hideAllDependencies
     * closes the ones that remain.
     */
    private final List<DefaultDialog> mDependencyDialogs = new ArrayList<>();

    public static BdoActionExecuter getInstance() {
        return sInstance;
    }

    /** Die Ansicht, in der ein BDO bearbeitet wird; hier Name und Beschreibung. */
    protected GeschaeftsobjektViewController<?> createViewController(Benutzerobjekt bdo) {
        // Subclasses chosen through Environment can return a richer view here; the default edits
        // only name and description.
        return new BdoEditor(bdo);
    }

    private static BenutzerobjektVerwalter verwalter() {
        return BenutzerobjektVerwalter.getInstance();
    }

    private static BdoBrowser browser() {
        return InternalFrameManager.getInstance().getBdoBrowser();
    }

    /**
     * Collects the BdoFrames currently on the desktop; the list is empty while there is no
     * desktop.
     */
    private static List<BdoFrame> getBdoFrames() {
        List<BdoFrame> result = new ArrayList<>();
        JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
        if (desktop != null) {
            for (JInternalFrame f : desktop.getAllFrames()) {
                if (f instanceof BdoFrame b) {
                    result.add(b);
                }
            }
        }
        return result;
    }

    /**
     * Zu einer Komponente im Browser dessen Auswahl, sonst das Objekt des BDO-Fensters der
     * Komponente oder des gewaehlten BDO-Fensters, sonst die Auswahl im Browser.
     */
    public List<Benutzerobjekt> getCurrentBDOs(Component comp) {
        // Inside the browser the frame lookup is skipped, so a browser click never targets a
        // window, even a selected one. With a null component, currentFrame falls back to the
        // selected desktop frame.
        BdoFrame frame = GuiUtility.getAncestor(comp, BdoBrowser.class) != null ? null : currentFrame(comp);
        // A frame always yields exactly one object; otherwise the browser decides the selection.
        return frame != null ? List.of(frame.mBdo) : browser().getSelectedBenutzerobjekte(comp);
    }

    public List<Benutzerobjekt> getCurrentBDOs() {
        return getCurrentBDOs(null);
    }

    public Benutzerobjekt getCurrentBDO() {
        List<Benutzerobjekt> bdos = getCurrentBDOs();
        // Null for no object and also for several objects.
        return bdos.size() == 1 ? bdos.get(0) : null;
    }

    public GeschaeftsobjektViewController<?> getCurrentBDOViewController() {
        return InternalFrameManager.getInstance().getSelectedFrame() instanceof BdoFrame f ? f.mController : null;
    }

    public MyInternalFrame getOpenBDOFrame(Benutzerobjekt bdo) {
        // Matches by equals, so the first window showing an equal object is reused.
        return getBdoFrames().stream().filter(f -> f.mBdo.equals(bdo)).findFirst().orElse(null);
    }

    /** Die aktuellen Objekte; meldet, wenn keines gewaehlt ist. */
    private List<Benutzerobjekt> selection(Component comp) {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        // The warning is shown, but the empty list is still returned, so callers simply loop over
        // nothing.
        if (bdos.isEmpty()) {
            Functions.showMessageDialogC(Functions.getWindow(comp), "Es ist kein Objekt ausgewählt.", JOptionPane.WARNING_MESSAGE);
        }
        return bdos;
    }

    /** Oeffnet ein Thema im Browser, jedes andere BDO in seinem Fenster. */
    public void bearbeiten(Benutzerobjekt bdo, Component comp) throws FWException {
        // A theme gets no window of its own: the browser is brought forward and opens it.
        if (bdo instanceof BdoOrdner ordner) {
            InternalFrameManager.getInstance().showBdoBrowser();
            browser().openBdoOrdner(ordner);
            return;
        }
        MyInternalFrame frame = getOpenBDOFrame(bdo);
        // An open window is reused, so opening an object twice brings the first window forward
        // instead of creating a second one.
        if (frame == null) {
            frame = new BdoFrame(bdo, createViewController(bdo));
        }
        InternalFrameManager.getInstance().show(frame);
    }

    public void sichern(Component comp) throws FWException {
        BdoFrame frame = currentFrame(comp);
        if (frame != null) {
            frame.save();
        }
    }

    public void alleSichern(Component comp) throws FWException {
        for (BdoFrame frame : getBdoFrames()) {
            // Only frames whose controller reports changes through saveAndCheckChanges are saved.
            // An FWException from one frame propagates and ends the loop.
            if (frame.mController.saveAndCheckChanges()) {
                frame.save();
            }
        }
    }

    /** Speichert den Stand des Fensters als neues Objekt und zeigt dieses statt des alten. */
    public void sichernAls(Component comp) throws FWException {
        BdoFrame frame = currentFrame(comp);
        // Invalid input stops the method before anything is copied.
        if (frame == null || !frame.checkInput()) {
            return;
        }
        // The form is first written into the original object, so the copy carries the edited
        // state.
        frame.mController.save();
        Benutzerobjekt kopie = verwalter().kopieren(frame.mBdo);
        String name = askName(comp, kopie, kopie.getName());
        // If the name dialog is cancelled, the copy stays uncommitted and the window stays open.
        if (name == null) {
            return;
        }
        kopie.setName(name);
        kopie.saveAndCommit();
        // A persistent original is reloaded, which discards the edits just written into it; the
        // window then switches to the copy.
        if (frame.mBdo.isPersistent()) {
            frame.mBdo.reload();
        }
        frame.close();
        bearbeiten(kopie, comp);
    }

    public void schliessen(Component comp) {
        BdoFrame frame = currentFrame(comp);
        if (frame != null) {
            // doDefaultCloseAction goes through the vetoable listener, so unsaved changes are
            // asked about.
            frame.doDefaultCloseAction();
        }
    }

    /** Schliesst alle BDO-Fenster; ein Einspruch (Abbrechen beim Speichern) bricht ab. */
    public void alleSchliessen(Component comp) throws PropertyVetoException {
        for (BdoFrame frame : getBdoFrames()) {
            // Each setClosed fires the veto check. A PropertyVetoException from one frame stops
            // the loop, and the later frames stay open.
            frame.setClosed(true);
        }
    }

    private BdoFrame currentFrame(Component comp) {
        // The component's own frame wins; otherwise the selected desktop frame is used if it is a
        // BdoFrame, else null.
        BdoFrame frame = GuiUtility.getAncestor(comp, BdoFrame.class);
        return frame != null ? frame : InternalFrameManager.getInstance().getSelectedFrame() instanceof BdoFrame f ? f : null;
    }

    /** Legt gespeicherte Kopien an, im geoeffneten Thema, wenn das Original darin liegt. */
    public void kopieren(Component comp) throws FWException {
        // The theme open in the browser when the command starts. A copy joins it only if its
        // original is in it.
        BdoOrdner ordner = browser().getOpenBdoOrdner();
        List<Benutzerobjekt> kopien = new ArrayList<>();
        for (Benutzerobjekt bdo : selection(comp)) {
            Benutzerobjekt kopie = verwalter().kopieren(bdo);
            // Each copy is committed on its own. The theme is saved once at the end, and only if
            // something was added.
            kopie.saveAndCommit();
            kopien.add(kopie);
            if (ordner != null && ordner.getBDOs().contains(bdo)) {
                ordner.add(kopie);
            }
        }
        if (ordner != null && ordner.hasChanged()) {
            ordner.saveAndCommit();
        }
        if (!kopien.isEmpty()) {
            browser().setSelectedBenutzerobjekte(browser().getCurrentPath(), kopien, false);
        }
    }

    public void loeschen(Component comp) {
        List<Benutzerobjekt> bdos = selection(comp);
        if (!bdos.isEmpty()) {
            // Confirmation and the deletion itself are left to BdoLoeschenDialog.
            BdoLoeschenDialog.handle(comp, bdos);
        }
    }

    public void setName(Component comp) throws FWException {
        for (Benutzerobjekt bdo : selection(comp)) {
            // A missing permission throws before the dialog and aborts the remaining objects.
            verwalter().checkSavePermission(bdo);
            // The dialog is prefilled with the current name; cancelling skips only this object.
            String name = askName(comp, bdo, bdo.getName());
            if (name != null) {
                bdo.setName(name);
                saved(bdo);
            }
        }
    }

    public void editDescription(Component comp) throws FWException {
        for (Benutzerobjekt bdo : selection(comp)) {
            verwalter().checkSavePermission(bdo);
            TextInputArea area = new TextInputArea(40, 8).useWordWrapping();
            area.setText(bdo.getBeschreibung());
            int n = JOptionPane.showConfirmDialog(Functions.getWindow(comp), new Object[] {bdo.getArtAndName(), new JScrollPane(area)},
                    "Beschreibung ändern", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (n == JOptionPane.OK_OPTION) {
                bdo.setBeschreibung(area.getText());
                saved(bdo);
            }
        }
    }

    /**
     * After the commit, an open window is reloaded from the object so it does not show stale
     * values. Listeners are then notified for the class of the object.
     */
    private void saved(Benutzerobjekt bdo) throws FWException {
        bdo.saveAndCommit();
        if (getOpenBDOFrame(bdo) instanceof BdoFrame frame) {
            frame.mController.load();
            frame.setTitle(bdo.getArtAndName());
        }
        verwalter().fireBenutzerobjektVerwalterChange(bdo.getClass());
    }

    public void addToOrdner(Component comp) throws FWException {
        List<Benutzerobjekt> bdos = selection(comp);
        List<Benutzerobjekt> ordnerList = new ArrayList<>(verwalter().getBenutzerobjekte(BdoOrdner.class));
        // The candidates are all themes except the selected objects themselves, so a theme cannot
        // be filed into itself.
        ordnerList.removeAll(bdos);
        if (bdos.isEmpty()) {
            return;
        }
        if (ordnerList.isEmpty()) {
            Functions.showMessageDialogC(Functions.getWindow(comp), "Es gibt kein Thema.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Wrappers display only the name. indexOf compares the wrapper objects themselves, so the
        // chosen entry maps back to its position in ordnerList even when two themes share a name.
        Object[] options = ordnerList.stream().map(b -> new Object() {
            @Override
            public String toString() {
                return b.getName();
            }
        }).toArray();
        Object o = JOptionPane.showInputDialog(Functions.getWindow(comp), "Thema:", Functions.getTitle(),
                JOptionPane.QUESTION_MESSAGE, null, options, null);
        if (o == null) {
            return;
        }
        BdoOrdner ordner = (BdoOrdner) ordnerList.get(Arrays.asList(options).indexOf(o));
        // A missing permission is reported and leaves the theme unchanged.
        if (checkSavePermission(ordner, comp)) {
            bdos.forEach(ordner::add);
            ordner.saveAndCommit();
        }
    }

    public void removeFromOrdner(Component comp) throws FWException {
        BdoOrdner ordner = browser().getOpenBdoOrdner();
        List<Benutzerobjekt> bdos = selection(comp);
        // A theme must be open in the browser; without one nothing happens and no message is
        // shown.
        if (ordner != null && !bdos.isEmpty() && checkSavePermission(ordner, comp)) {
            bdos.forEach(ordner::remove);
            ordner.saveAndCommit();
        }
    }

    /** Zeigt die von den aktuellen Objekten abhaengigen Objekte in einem eigenen Fenster. */
    public void showDependencies(Component comp) {
        List<Benutzerobjekt> bdos = selection(comp);
        if (bdos.isEmpty()) {
            return;
        }
        // dispose is overridden so that mDependencyDialogs holds only dialogs that have not been
        // disposed.
        DefaultDialog dialog = new DefaultDialog(Functions.getWindow(comp), "Abhängige Objekte", false, DefaultDialog.CLOSE_BUTTON, true) {
            private static final long serialVersionUID = 1L;

            @Override
            public void dispose() {
                mDependencyDialogs.remove(this);
                super.dispose();
            }
        };
        dialog.setContent(new BdoDependencyBrowser(bdos).getDisplayComponent());
        dialog.setResizable(true);
        dialog.pack();
        dialog.setLocationRelativeTo(Functions.getWindow(comp));
        // The dialog is registered before it is shown, so hideAllDependencies can reach it once it
        // is visible.
        mDependencyDialogs.add(dialog);
        dialog.setVisible(true);
    }

    public void hideAllDependencies(Component comp) {
        // Closing can dispose a dialog, and dispose removes it from the list. Iterating a copy
        // avoids changing the list while it is being walked.
        new ArrayList<>(mDependencyDialogs).forEach(DefaultDialog::closeDialog);
    }

    /** Prueft das Recht, das Thema zu aendern; meldet sonst den Grund. */
    public boolean checkSavePermission(BdoOrdner ordner, Component comp) {
        try {
            // The exception is turned into a warning and a false result.
            verwalter().checkSavePermission(ordner);
            return true;
        } catch (FWException ex) {
            Functions.showMessageDialogC(Functions.getWindow(comp), ex.getMessage(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /** Fragt nach einem Namen, wenn das Objekt noch keinen hat; false bei Abbruch. */
    public boolean askForNameIfRequired(Benutzerobjekt bdo, Component comp) {
        // A name made only of whitespace counts as missing.
        if (bdo.getName() != null && !bdo.getName().isBlank()) {
            return true;
        }
        // The dialog starts empty; on cancel the object keeps its previous name.
        String name = askName(comp, bdo, "");
        if (name != null) {
            bdo.setName(name);
        }
        return name != null;
    }

    /** Fragt nach einem (nicht leeren) Namen; null bei Abbruch. */
    private static String askName(Component comp, Benutzerobjekt bdo, String initial) {
        String name = initial;
        // The dialog repeats while the user confirms a blank entry. For example, "  " reopens it,
        // and " Plan " returns "Plan".
        do {
            name = (String) JOptionPane.showInputDialog(Functions.getWindow(comp), "Name (" + bdo.getObjektArt() + "):",
                    Functions.getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, name);
        } while (name != null && name.isBlank());
        return name == null ? null : name.trim();
    }

    /** Internes Fenster eines BDO; beim Schliessen werden Aenderungen gesichert oder verworfen. */
    private final class BdoFrame extends MyInternalFrame {

        private static final long serialVersionUID = 1L;

        private final Benutzerobjekt mBdo;

        private final GeschaeftsobjektViewController<?> mController;

        BdoFrame(Benutzerobjekt bdo, GeschaeftsobjektViewController<?> controller) {
            super(bdo.getArtAndName());
            mBdo = bdo;
            mController = controller;
            // The form is filled before the layout is built and packed.
            mController.load();
            JPanel pane = new JPanel(new BorderLayout());
            pane.add(mController.getDisplayComponent(), BorderLayout.CENTER);
            ButtonPane buttons = new ButtonPane(0);
            buttons.addButton(new JButton(StandardAction.of(e -> save(), "Speichern")));
            buttons.addButton(new JButton(StandardAction.of(e -> doDefaultCloseAction(), "Schließen")));
            pane.add(buttons, BorderLayout.SOUTH);
            setContentPane(pane);
            pack();
            // New windows cascade in 20 px steps and wrap after ten. With three BDO frames on the
            // desktop the new one goes to (60,60); with twelve, to (40,40).
            int offset = 20 * (getBdoFrames().size() % 10);
            setLocation(offset, offset);
            // Intercepts every attempt to close. A PropertyVetoException thrown by confirmClose
            // cancels the close.
            addVetoableChangeListener(e -> {
                if (IS_CLOSED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
                    confirmClose();
                }
            });
            addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    // The controller is released only once the close has actually happened.
                    mController.detach();
                }
            });
        }

        private void confirmClose() throws PropertyVetoException {
            // Without changes the close goes ahead without asking.
            if (!mController.saveAndCheckChanges()) {
                return;
            }
            // The window is brought forward so the user sees which object the question is about.
            InternalFrameManager.getInstance().show(this);
            int n = JOptionPane.showConfirmDialog(this, "Sollen die Änderungen an " + mBdo.getArtAndName() + " gespeichert werden?",
                    Functions.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            try {
                // Yes closes the window only if the save succeeds; invalid input or a cancelled
                // name falls through to the veto. No discards the edits by reloading a persistent
                // object; an object that was never saved just closes. Cancel, closing the dialog,
                // or a reported FWException all veto the close.
                if (n == JOptionPane.YES_OPTION && save()) {
                    return;
                }
                if (n == JOptionPane.NO_OPTION) {
                    if (mBdo.isPersistent()) {
                        mBdo.reload();
                    }
                    return;
                }
            } catch (FWException ex) {
                ErrorHandler.handle(ex, this);
            }
            throw new PropertyVetoException("abgebrochen", null);
        }

        private boolean checkInput() {
            // An empty message means the input is complete; otherwise it is shown as a warning and
            // false is returned.
            String msg = mController.checkInputTerminated();
            if (!msg.isEmpty()) {
                Functions.showMessageDialogC(this, msg, JOptionPane.WARNING_MESSAGE);
            }
            return msg.isEmpty();
        }

        /**
         * The steps run in order: validate, write the form into the object, make sure it has a
         * name, commit, update the title, notify. It returns false without committing if the input
         * is invalid or naming is cancelled, although by then the form has already been written
         * into the object.
         */
        boolean save() throws FWException {
            if (!checkInput()) {
                return false;
            }
            mController.save();
            if (!askForNameIfRequired(mBdo, this)) {
                return false;
            }
            mBdo.saveAndCommit();
            setTitle(mBdo.getArtAndName());
            verwalter().fireBenutzerobjektVerwalterChange(mBdo.getClass());
            return true;
        }
    }

    /** Ansicht mit Name und Beschreibung eines BDO. */
    private static final class BdoEditor implements GeschaeftsobjektViewController<Benutzerobjekt> {

        private Benutzerobjekt mBdo;

        private final JTextField mName = new JTextField(30);

        private final TextInputArea mBeschreibung = new TextInputArea(30, 5).useWordWrapping();

        private final JPanel mPanel = new JPanel(new LabeledPairLayout());

        BdoEditor(Benutzerobjekt bdo) {
            mBdo = bdo;
            mPanel.add(new JLabel("Name:"), "label");
            mPanel.add(mName, "field");
            mPanel.add(new JLabel("Beschreibung:"), "label");
            mPanel.add(new JScrollPane(mBeschreibung), "field");
        }

        @Override
        public String getTitle() {
            return mBdo.getArtAndName();
        }

        @Override
        public void load() {
            mName.setText(mBdo.getName());
            mBeschreibung.setText(mBdo.getBeschreibung());
        }

        @Override
        public void save() {
            // The name is trimmed; the description is kept exactly as typed.
            mBdo.setName(mName.getText().trim());
            mBdo.setBeschreibung(mBeschreibung.getText());
        }

        @Override
        public JComponent getDisplayComponent() {
            return mPanel;
        }

        @Override
        public Benutzerobjekt getGeschaeftsobjekt() {
            return mBdo;
        }

        @Override
        public void setModel(Benutzerobjekt model) {
            // Switches to the new object and refreshes both fields from it.
            mBdo = model;
            load();
        }

        @Override
        public void detach() {
        }

        @Override
        public boolean isEditable() {
            // Editability is read from the name field alone; setEditable keeps both fields in
            // step.
            return mName.isEditable();
        }

        @Override
        public void setEditable(boolean editable) {
            mName.setEditable(editable);
            mBeschreibung.setEditable(editable);
        }

        @Override
        public boolean isInputTerminated(StringBuilder candidate) {
            // This view does no validation, so its input always counts as complete.
            return true;
        }

        @Override
        public boolean stopEditing() {
            return true;
        }
    }
}
