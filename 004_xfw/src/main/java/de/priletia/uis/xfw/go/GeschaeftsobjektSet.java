package de.priletia.uis.xfw.go;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Ein Set von Geschaeftsobjekten.
 *
 * @param <G> Der Typ der enthaltenen Objekte.
 */
public interface GeschaeftsobjektSet<G extends Geschaeftsobjekt>
                extends Iterable<G>
{
    /**
     * Liefert den Inhalt als Liste.
     * Dabei werden gelöschte Elemente (also Objekte mit state STATE_DELETED) <b>nicht</b> geliefert.
     */
    List<G> toList();

    /**
     * Liefert den Inhalt inkl. gelöschter Elemente als Liste.
     */
    List<G> getAllList();

    /**
     * Liefert den Inhalt für den Export als Liste.
     */
    List<G> getExportList();

    /**
     * Liefert die gelöschten Objekte.
     */
    List<G> getDeleted();

    void deleteObj(Geschaeftsobjekt obj);
    void deleteAll() throws UnsupportedOperationException;

    void addObj(G go);
    G createObj();

    /**
     * Erzeugt ein neues Geschaeftsobjekt und fuegt es dem Set hinzu.
     */
    default G createAndAddObj()
    {
       G newObj = createObj();
       addObj( newObj );
       return newObj;
    } //createAndAddObj()

    /*
     * Set-Interface
     */
    Enumeration<G> elements();
    @Override
    Iterator<G> iterator();

    G elementAt(int pos) throws IndexOutOfBoundsException;

    default G get(int index) throws IndexOutOfBoundsException
    {
        return elementAt(index);
    } //get()

    boolean isEmpty();
    boolean contains(Geschaeftsobjekt obj);
    int size();


    /**
     * Der Master des Sets.
     *
     * @return Der Master oder null. Default ist, keinen Master zu liefern.
     */
    default Geschaeftsobjekt getMaster()
    {
        return null;
    } //getMaster()


    /**
       Das aktuellste Objekt (nach Gueltigkeit).
    */
    default G getLatest()
    {
       return GOUtility.getLatest(this);
    } //getLatest()


    /**
       Liefert eine Liste, sortiert nach Gueltigkeit.
       ascending == false: getLatest() an 0. Stelle
    */
    default List<G> getSorted( boolean ascending )
    {
        List<G> result = toList();
        result.sort( GOUtility.gueltigkeitComparator( ascending ) );
        return result;
    } //getSorted()

} //interface GeschaeftsobjektSet
