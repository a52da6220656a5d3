/*
 * Enables or disables Swing actions to match how many entries a selection model has selected. The
 * constructor registers the adapter on the model. Every selection change or added action reruns
 * one update that reads the current count and sets each action's enabled state.
 */
package de.priletia.uis.fw.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Schaltet Actions nach der Auswahl einer Liste oder Tabelle: Einzel-Actions bei genau einem,
 * Mehrfach-Actions bei mindestens einem gewaehlten Eintrag.
 */
public class ActionListSelectionAdapter implements ListSelectionListener {
    private final ListSelectionModel mModel;
    private final List<Action> mSingle = new ArrayList<>();
    private final List<Action> mMultiple = new ArrayList<>();

    public ActionListSelectionAdapter(ListSelectionModel model) {
        mModel = model;
        model.addListSelectionListener(this);
    }

    public void addSingleSelectionAction(Action action) {
        mSingle.add(action);
        update();
    }

    public void addMultipleSelectionAction(Action action) {
        mMultiple.add(action);
        update();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        update();
    }

    private void update() {
        // Example: with 3 entries selected, single-selection actions are disabled and
        // multiple-selection actions enabled; with 0 selected, both groups are disabled.
        int count = mModel.getSelectedItemsCount();
        mSingle.forEach(a -> a.setEnabled(count == 1));
        // An action held in both lists ends up following the multiple rule, because that rule is
        // applied second.
        mMultiple.forEach(a -> a.setEnabled(count > 0));
    }
}
