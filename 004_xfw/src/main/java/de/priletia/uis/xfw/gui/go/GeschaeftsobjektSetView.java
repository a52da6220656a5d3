/*
 * Describes a view over a set of business objects: it receives set change events, loads and saves,
 * shows the set in a component, and reports or sets the selection. The generic controller
 * registers it as a listener on its set adapter and hands it selection, editing and display calls.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.gui.ViewController;

import java.util.List;

import javax.swing.JComponent;

public interface GeschaeftsobjektSetView<G extends Geschaeftsobjekt> extends ViewController,
        GeschaeftsobjektSetChangeListener
{
    public String getTitle();

    public void load();

    public void save();

    /**
     * When the controller's model is replaced, it passes the new adapter here and then
     * re-registers the view as a listener.
     */
    public void setModel(GeschaeftsobjektSet<G> goSet);

    public GeschaeftsobjektSet<G> getGeschaeftsobjektSet();

    public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel();

    public G getSelectedGeschaeftsobjekt();

    /**
     * The controller's delete and terminate actions warn and stop when this list is empty.
     */
    public List<G> getSelectedGeschaeftsobjekte();

    public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt go);

    public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> l);

    public JComponent getDisplayComponent();

    public void detach();

    public boolean isEditable();

    /**
     * Views that cannot switch editing may throw instead.
     */
    public void setEditable(boolean editable) throws UnsupportedOperationException;

    public void startEditing(Geschaeftsobjekt go);
}
