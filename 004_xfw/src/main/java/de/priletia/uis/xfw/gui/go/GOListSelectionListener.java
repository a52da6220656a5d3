/*
 * Base listener for list selections that runs subclass logic only once a selection has settled and
 * checks pending input while the user is still dragging. On the final event of a change it calls
 * applySelection and gives focus to the component. Adjusting events queue at most one check on the
 * Swing event queue, which asks the controller for an input message and, when one is returned,
 * calls resetSelection and shows a warning dialog. A shared enabled flag stops nested events, and
 * those the caller mutes with setEnabled, from doing anything.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.gui.Functions;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Ein {@link ListSelectionListener} für die GO-Standard-Listbox.
 */
public abstract class GOListSelectionListener<G extends Geschaeftsobjekt> implements ListSelectionListener {
    private final JComponent mComp;
    private final GeschaeftsobjektViewController<G> mViewController;
    /**
     * Re-entry guard, and also the switch that setEnabled flips to mute the listener from outside.
     */
    private boolean mEnabled = true;

    /**
     * True while a check has been queued and has not yet run; it keeps repeated adjusting events
     * from queuing more than one check.
     */
    private boolean mAdjusting = false;

    /**
     * Without a controller, checkInputTerminated never shows a message, so adjusting events have
     * no visible effect.
     */
    public GOListSelectionListener(final JComponent comp) {
        this(comp, null);
    }

    public GOListSelectionListener(final JComponent comp, final GeschaeftsobjektViewController<G> viewController) {
        mComp = comp;
        mViewController = viewController;
    }

    public final void setEnabled(final boolean enabled) {
        mEnabled = enabled;
    }

    public GeschaeftsobjektViewController<G> getGOViewController() {
        return mViewController;
    }

    @Override
    public void valueChanged(final ListSelectionEvent event) {
        if (!mEnabled) {
            return;
        }
        mEnabled = false;
        try {
            if (event.getValueIsAdjusting()) {
                handleAdjusting(event);
            } else {
                // Clearing the flag here makes a check that is still queued return early, so a
                // finished selection is not checked a second time after the fact.
                mAdjusting = false;
                applySelection();
                if (mComp != null) {
                    mComp.requestFocus();
                }
            }
        } finally {
            mEnabled = true;
        }
    }

    /**
     * Wird aufgerufen, wenn {@link ListSelectionEvent#getValueIsAdjusting()} am Event
     * <code>true</code> liefert. Die Standard-Implementierung stellt die Eingabeprüfung
     * einmalig in die Warteschlange, solange noch keine aussteht. Dabei wird das Flag
     * {@link #mAdjusting} gesetzt.
     *
     * @param event das {@link ListSelectionEvent}
     */
    protected void handleAdjusting(final ListSelectionEvent event) {
        if (!mAdjusting) {
            mAdjusting = true;
            SwingUtilities.invokeLater(this::invokeOnAdjust);
        }
    }

    private void invokeOnAdjust() {
        if (!mAdjusting) {
            return;
        }
        // When the listener is muted as the queued check runs, the check is skipped and mAdjusting
        // stays true, so no new check is queued until a final event clears the flag.
        if (mEnabled) {
            mEnabled = false;
            try {
                checkInputTerminated();
            } finally {
                mEnabled = true;
                mAdjusting = false;
            }
        }
    }

    public void checkInputTerminated() {
        final GeschaeftsobjektViewController<G> viewController = getGOViewController();
        if ((viewController != null) && viewController.isEditable()) {
            final String checkMessage = viewController.checkInputTerminated();
            // An empty message means the input is complete; any other text makes the selection
            // roll back before the warning is shown on the component's window.
            if (!checkMessage.isEmpty()) {
                resetSelection();
                Functions.showMessageDialogC(Functions.getWindow(mComp), checkMessage, JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Selection resetten
     */
    public abstract void resetSelection();

    /**
     * Applies selection
     */
    public abstract void applySelection();
}
