/*
 * Static helpers that compare business objects by ID and by validity period (Zeitraum), sort and
 * filter them, and pick the one whose validity ranks highest. The comparator, the filter and
 * getLatest all treat a missing validity as Zeitraum.ALWAYS or as open-ended, so objects without a
 * period are ordered consistently with the rest.
 */
package de.priletia.uis.xfw.go;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.function.Predicate;

/**
 * Hilfsmethoden fuer Geschaeftsobjekte.
 *
 */
public class GOUtility
{
    public static boolean equalID( Geschaeftsobjekt go1, Geschaeftsobjekt go2 )
    {
        // Two null objects are equal; a single null object equals nothing.
        if( go1 == null )
            return go2 == null;
        else if( go2 == null )
            return false;
        Object id1 = go1.getID();
        Object id2 = go2.getID();
        // When both IDs are set, equals on the IDs decides. When neither object has an ID, object
        // equality decides. One ID set and the other not never match.
        if( id1 != null && id2 != null )
            return id1.equals( id2 );
        else if( id1 == null && id2 == null )
            return go1.equals( go2 );
        else
            return false;
    } //equalID()

    /**
     * Vergleicht die Gueltigkeit von go1 und go2; eine nicht gesetzte Gueltigkeit gilt als {@code Zeitraum.ALWAYS}.
     */
    public static int gueltigVor( Geschaeftsobjekt go1, Geschaeftsobjekt go2 )
    {
        Zeitraum z1 = go1.getGueltigkeit();
        Zeitraum z2 = go2.getGueltigkeit();
        if( z1 == null ) {
            // If both periods are unset the result is 0. If only z1 is unset, ALWAYS is compared
            // with z2, which gives the same sign as if z1 were ALWAYS.
            return z2 == null ? 0 : Zeitraum.ALWAYS.compareTo( z2 );
        }
        return z1.compareTo( z2 == null ? Zeitraum.ALWAYS : z2 );
    } //gueltigVor()

    /**
     * Liefert einen Komparator f&uuml;r aufsteigende bzw. absteigende Gueltigkeit.
     */
    public static Comparator<Geschaeftsobjekt> gueltigkeitComparator( boolean ascending )
    {
        return new Comparator<Geschaeftsobjekt>() {
            @Override
            public int compare(Geschaeftsobjekt o1, Geschaeftsobjekt o2)
            {
                int result = gueltigVor( o1, o2 );
                return ascending ? result : -result;
            }
        };
    } //gueltigkeitComparator()

    /**
     * Liefert einen Filter, der Geschaeftsobjekte akzeptiert, deren G&uuml;ltigkeit nicht in der Vergangenheit endet.
     * Objekte mit unbegrenzer oder nicht gesetzter G&uuml;ltigkeit werden akzeptiert.
     */
    public static Predicate<Geschaeftsobjekt> filterAktuellGueltig()
    {
        return new AktuellGueltigFilter();
    } //filterAktuellGueltig()

    private static class AktuellGueltigFilter implements Predicate<Geschaeftsobjekt>
    {
        private Date mBeginToday;

        /**
         * Fixes the start of today (00:00:00.000 in the default time zone) once. cal.clear() drops
         * the time fields before the date is set again, so a filter kept past midnight still
         * compares against the day it was created.
         */
        private AktuellGueltigFilter()
        {
            Calendar cal = Calendar.getInstance();

            int year  = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day   = cal.get(Calendar.DAY_OF_MONTH);

            cal.clear();
            cal.set( year, month, day );
            mBeginToday = cal.getTime();
        } //c'tor

        @Override
        public boolean test( Geschaeftsobjekt obj )
        {
            Zeitraum z = obj.getGueltigkeit();
            Date bis = z == null ? null : z.getBis();
            // A bis on or after the start of today passes, so a period ending today is still
            // accepted; one ending yesterday is not.
            return bis == null || !bis.before( mBeginToday );
        }
    } //class AktuellGueltigFilter

    /**
     * Liefert das aktuellste Geschaeftsobjekt in iterable.
     */
    public static<G extends Geschaeftsobjekt> G getLatest(Iterable<G> iterable)
    {
        G result = null;
        Zeitraum resultZ = null;
        for( G obj : iterable )
        {
            Zeitraum z = obj.getGueltigkeit();
            Zeitraum objZ = z == null? Zeitraum.ALWAYS: z;

            // The strict < keeps the first of several equal periods; an empty iterable yields
            // null.
            if( (resultZ == null) || (resultZ.compareTo(objZ) < 0) )
            {
                resultZ = objZ;
                result = obj;
            }
        }
        return result;
    }
}
