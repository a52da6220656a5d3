package de.priletia.uis.xfw.gui.tree;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.swing.tree.TreeNode;

/**
 * Abstracte Basisimplementierung eines {@link TreeNode}.
 *
 */
public abstract class AbstractFilterItem
   implements FilterItem, Externalizable
{

    /**
     * Externalizable writes only what writeExternal emits, so the stream layout is defined there
     * and not by the field list.
     */
    static final long serialVersionUID = 1412661407851309672L;

    private String     name;


    private String      displayName;

    /**
     * Name für den Zugriff.
     */
    private String      accessName;

    /**
     * Selektionszustand dieses Knotens.
     */
    private boolean    present;

    /**
     * Der Knoten ist ein Schlüssel.
     */
    private boolean    key;

    /**
     * Der Knoten ist schreibgeschützt.
     */
    private boolean    readonly;

    /**
     * Mehrfachauswahl erlaubt.
     */
    private boolean    allowsMultiplicity = false;

    /**
     * {@code true} aktiviert die Unterstützung sehr vieler IDs.
     */
    private boolean    mLongNumberID = false;

    /**
     * Multiplizität des Knotens.
     */
    private int        card;

    /**
     * Multiplizität unbeschränkt.
     */
    private boolean    mCardUnrestricted;

    /**
     * Maximale Multiplizität.
     */
    private int        mCardMax = -1;

    /**
     * Nur aktuell gültige Auswahl.
     */
    private boolean    allowsCurrentOnly = false;

    /**
     * Selektionszustand dieses Knotens In der aktuellen Version.
     */
    private boolean    currentOnly = false;

    /**
     * Identifikation der Objektklasse
     */
    private String     mIdentityString = "";

    /**
     * Der Elternknoten in einer Baumdarstellung.
     */
    private TreeNode   parent;

    /**
     * Auswahl Optionen
     */
    private Properties mProperties;

    /**
     * Klasse der Objektidentifikation.
     */
    private transient Class<?>              mIdentityClass;

    /**
     * The last container and its access object are cached for getAccess. Being transient, neither
     * is written or restored.
     */
    private transient Object                mContainer;

    private transient FilterItemDataAccess  mAccess;


    /**
     * Standardkonstruktor.
     */
    public AbstractFilterItem()
    {
        super();
        // Card starts at 1 so that size and countTotalNonLeafs count this node exactly once.
        setCard(1);
    }


    /**
     * Konstruktor, bei dem ein Name vergeben wird.
     *
     * @param name
     *        Der Name des Knotens.
     */
    public AbstractFilterItem(final String name)
    {
        this();
        setName(name);
    }


    /**
     * Konstruktor, bei dem ein Name und ein Anzeigename vergeben werden.
     *
     * @param name
     *        Der Name des Knotens.
     * @param displayName
     *        Der Anzeigename des Knotens.
     */
    public AbstractFilterItem(final String name,
                              final String displayName)
    {
        this(name);
        setDisplayName(displayName);
    }

    /**
     * Setzt den Namen für den Zugriff.
     *
     * @param accessName
     * Name für den Zugriff
     *
     * @return Selbstaufruf
     */
    public AbstractFilterItem accessName(String accessName)
    {
        this.accessName = accessName;
        return this;
    }

    /**
     * Markiert diesen Knoten als Schlüssel.
     *
     * @return Selbstaufruf
     */
    public AbstractFilterItem key()
    {
        setKey(true);
        return this;
    }

    /**
     * Markiert diesen Knoten als mehrfach.
     *
     * @return Selbstaufruf
     *
     * @see #multiplicity(int, boolean)
     */
    public AbstractFilterItem multiplicity(int card)
    {
        // Setting the flag matters: fillWith copies card, unrestricted and max values from a peer
        // only when multiplicity is allowed.
        setCard(card);
        allowsMultiplicity = true;
        return this;
    }

    /**
     * Markiert diesen Knoten als mehrfach.
     *
     * @return Selbstaufruf
     *
     * @see #multiplicity(int)
     */
    public final AbstractFilterItem multiplicity(int  card,
                                                 boolean  unrestricted)
    {
        // Runs through the overridable single-argument form, so subclass behaviour applies before
        // the unrestricted flag is set.
        multiplicity(card).setCardUnrestricted(unrestricted);
        return this;
    }

    /**
     * Markiert diesen Knoten als aktuell gültig.
     *
     * @return Selbstaufruf
     */
    public AbstractFilterItem currentOnly(boolean val)
    {
        setCurrentOnly(val);
        // fillWith copies the current-only state from a peer only when this flag is set.
        allowsCurrentOnly = true;
        return this;
    }

    /**
     * Liefert die Information, ob der Knoten eine Mehrfachauswahl besitzt.
     *
     * @return {@code true} <=> Mehrfachauswahl ist vorhanden.
     *
     * @see FilterItem#allowsMultiplicity()
     */
    @Override
    public boolean allowsMultiplicity()
    {
        return allowsMultiplicity;
    }

    /**
     * Liefert die Information, ob der Knoten eine "Nur aktuell gültig"
     * auswahl besitzt.
     *
     * @return {@code true}: Wahlmöglichkeit "Nur aktuell gültig" ist vorhanden.
     *
     * @see FilterItem#allowsCurrentOnly()
     */
    @Override
    public boolean allowsCurrentOnly()
    {
        return allowsCurrentOnly;
    }

    /**
     * Bindet einen Knoten mit einer Klasse, die eine Objektidentifikation darstellt.
     *
     * @param identityClass
     *        Die Klasse
     *
     * @return Selbstaufruf
     */
    public final AbstractFilterItem identity(final Class<?> identityClass)
    {
        assignIdentityClass(identityClass);
        return this;
    }

    /**
     * Setzt das Feld als readonly.
     *
     * @return Selbstaufruf
     */
    public AbstractFilterItem readonly()
    {
        setReadonly(true);
        return this;
    }

    /**
     * Aktiviert die Unterstützung sehr vieler IDs.
     *
     * @return Selbstaufruf
     */
    public AbstractFilterItem longNumberID()
    {
        setLongNumberID(true);
        return this;
    }

/**************************************************************************************************
 *
 *
 *              Individual ACCESS METHODS.
 */

    /**
     * Liefert den Namen für den Verbindungszugriff, sofern er angegeben wurde;
     * ansonsten wird der generelle Name geliefert ({@link #getName()}.
     *
     * @return Der Zugriffsname
     * @see #getName()
     */
    @Override
    public String getAccessName()
    {
        // Without an explicit access name, the node name is used; accessName(null) restores this
        // fallback.
        if (accessName == null)
        {
            return getName();
        } else
        {
            return accessName;
        }
    }


/**************************************************************************************************
 *
 *
 *              Individual NAME METHODS.
 */

    /**
     * Methode um den Namen des Knotens auf einen Wert zu setzen.
     *
     * @param name
     *        Der Name des Knotens.
     */
    public void setName(String name)
    {
        this.name = name;
    }

/**
 * Liefert den Namen des Knotens.
 *
 * @return Der Name des Knotens.
 */
    @Override
    public String getName()
    {
        return name;
    }

/***************************************************************************************************
 *
 *
 *              Concept METHODS zur individuellen Anzeige von Spaltennamen
 */

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

/**
 * Liefert den prim&auml;ren Anzeigetext des Elements.
 */
    @Override
    public String getDisplayName()
    {
        // Falls back to the name, and toString relies on this for the tree display text.
        if (displayName == null)
        {
            return getName();
        } else
        {
            return displayName;
        }
    }


    /**
     * Liefert einen Anzeigetext f&uuml;r einen Multiplikationsnknoten.
     *
     * @param idx Fortlaufender Index.
     *
     * @return Anzeigetext eines Multiplikationsknotens.
     *
     * @see #getDisplayName()
     */
    protected String getSubDisplayName(final int idx)
    {
        // Returning the unchanged display name makes copyLeafDisplayNamesInto number the columns
        // itself. A subclass returning distinct names gets them used verbatim.
        return getDisplayName();
    }

/***************************************************************************************************
 *
 *
 *              std METHODS
 */

    @Override
    public void setPresent(boolean present)
    {
        this.present = present;
    }

    @Override
    public boolean isPresent()
    {
        return present;
    }

    public void setKey(boolean key)
    {
        this.key = key;
    }

    @Override
    public boolean isKey()
    {
        return key;
    }

    /**
     *
     * @param value
     */
    public void setReadonly(boolean value)
    {
        readonly = value;
    }

    /**
     *
     * @return
     */
    @Override
    public boolean isReadonly()
    {
        return readonly;
    }

    /**
     * Setzt/entfernt die Unterstützung sehr vieler IDs.
     *
     * @param value
     *        {@code true}: Die Unterstützung wird aktiviert
     */
    public void setLongNumberID(final boolean value)
    {
        mLongNumberID = value;
    }

    /**
     * Liefert die Information, ob die Unterstützung sehr vieler IDs aktiv ist.
     *
     * @return {@code true}: Dieser Baum unterstützt sehr viele IDs
     */
    @Override
    public boolean hasLongNumberID()
    {
        return mLongNumberID;
    }


    /**
     *
     * @param card
     */
    @Override
    public final void setCard(final int card)
    {
        this.card = card;
    }

    /**
     *
     * @return
     */
    @Override
    public final int getCard()
    {
        return card;
    }

    /**
     *
     * @param unrestricted
     */
    @Override
    public final void setCardUnrestricted(final boolean unrestricted)
    {
        mCardUnrestricted = unrestricted;
    }

    /**
     *
     * @return
     */
    @Override
    public final boolean isCardUnrestricted()
    {
        return mCardUnrestricted;
    }

    /**
     *
     * @param cardMax
     */
    @Override
    public final void setCardMax(final int cardMax)
    {
        mCardMax = cardMax;
    }

    /**
     *
     * @return
     */
    @Override
    public final int getCardMax()
    {
        return mCardMax;
    }

    /**
     * @return
     */
    @Override
    public boolean getCurrentOnly()
    {
        return currentOnly;
    }

    /**
     *
     * @param val
     */
    @Override
    public void setCurrentOnly(boolean val)
    {
        currentOnly = val;
    }

/***************************************************************************************************
 *
 *
 *              Zusatzeigenschaften.
 */

    @Override
    public final void setProperties(final Properties props)
    {
        // Stored as a copy, so later changes to the caller's object do not affect this node.
        mProperties = (props == null)
                    ? null
                    : (Properties) props.clone();
    }

    @Override
    public final Properties getProperties()
    {
        // Returns a copy; changing it does not change this node.
        return (mProperties == null)
                      ? null
                      : (Properties) mProperties.clone();
    }

    @Override
    public final String getProperty(final String name)
    {
        return getProperty(name, null);
    }

    @Override
    public final String getProperty(final String  name,
                              final String  defaultVal)
    {
        return (mProperties == null)
                    ? defaultVal
                    : mProperties.getProperty(name, defaultVal);
    }

    @Override
    public final void setProperty(final String  name,
                                  final String  val)
    {
        // A null value means removal, since Properties cannot hold null values.
        if(val == null)
        {
            removeProperty(name);
        }
        else
        {
            if(mProperties == null)
            {
                mProperties = new Properties();
            }
            mProperties.setProperty(name, val);
        }
    }

    private void removeProperty(final String  name)
    {
        if (mProperties != null)
        {
            mProperties.remove(name);
            // Dropping an empty table lets getProperties return null again and makes writeExternal
            // write a count of 0.
            if(mProperties.isEmpty())
            {
                mProperties = null;
            }
        }
    }

    @Override
    public FilterItemPropertiesView createPropertiesView()
    {
        return null;
    }

/***************************************************************************************************
 *
 *
 *              DATEN METHODS
 */

    /**
     *
     * @param container
     *
     * @return
     *
     * @throws NoSuchMethodException
     * @throws Exception
     */
    @Override
    public Object getData(final Object container)
        throws NoSuchMethodException,
               Exception
    {
        return getAccess(container).getData();
    }

    /**
     *
     * @param container
     *
     * @throws NoSuchMethodException
     */
    @Override
    public Class<?> getDataType(final Object container)
        throws NoSuchMethodException
    {
        return getAccess(container).getDataType();
    }

    /**
     *
     * @param container
     * @param data
     *
     * @throws NoSuchMethodException
     * @throws Exception
     */
    @Override
    public void setData(final Object container,
                        final Object data)
        throws NoSuchMethodException,
               Exception
    {
        getAccess(container).setData(data);
    }

    /**
     *
     * @param container
     * @param data
     * @param index
     *
     * @throws NoSuchMethodException
     * @throws Exception
     */
    @Override
    public void setData(final Object container,
                        final Object data,
                        final int    index)
        throws NoSuchMethodException,
               Exception
    {
        getAccess(container).setData(data, index);
    }

    /**
     * The cache is keyed by identity (==), not equals. A different container replaces the cached
     * access, so alternating containers rebuild it on every call.
     */
    private synchronized FilterItemDataAccess getAccess(final Object container)
    {
        if (container == mContainer)
        {
            return mAccess;
        }
        else
        {
            mContainer = container;
            mAccess = new FilterItemDataAccess(this, mContainer);
            return mAccess;
        }
    }

/***************************************************************************************************
 *
 *
 *              TreeNode METHODS
 */

    /**
     * Legt den Elternknoten des Knotens fest.
     *
     * @param parent
     *        Der neue Elternknoten.
     */
    public void setParent(TreeNode parent)
    {
        this.parent = parent;
    }

/**
 * Liefert den Elternknoten des Knotens.
 *
 * @return {@link TreeNode} erbendes Objekt.
 */
    @Override
    public TreeNode getParent()
    {
        return parent;
    }


    /**
     * Textuelle Ergänzung.
     *
     * @return Die Repräsentation dieses Elements im GUI-Element.
     */
    @Override
    public String toString()
    {
        return getDisplayName();
    }


/**************************************************************************************************
 *
 *
 *              Abstract TreeNode METHODS
 */

    /**
     * Liefert die Information, ob es sich um ein Blatt handelt.
     *
     * @return {@code true} <=> Ist Blatt
     *
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    @Override
    public abstract boolean isLeaf();


/**************************************************************************************************
 *
 *
 *              Identity METHODS
 */

    @Override
    public final String getIdentityString()
    {
        return mIdentityString;
    }

    @Override
    public final void assignIdentityClass(final Class<?> identityClass)
    {
        // Null clears both the class and the string; the string is never null and is empty when
        // there is no identity.
        if (identityClass == null)
        {
            mIdentityClass = null;
            mIdentityString = "";
        }
        else
        {
            mIdentityClass = identityClass;
            mIdentityString = identityClass.getName();
        }
    }

    @Override
    public final Class<?> getIdentityClass()
    {
        return mIdentityClass;
    }


 /*************************************************************************************************
 *
 *
 *               LEGACY METHODS
 */

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized AbstractFilterItem clone()
    {
        try
        {
            // Shallow copy: parent and the cached container and access are shared with the clone.
            // Only the properties are copied so the two nodes do not share them.
            AbstractFilterItem result = (AbstractFilterItem) super.clone();
            if (mProperties != null)
            {
                result.mProperties = (Properties) mProperties.clone();
            }
            return result;
        }
        catch (CloneNotSupportedException e)
        {
            // sollte nie eintreten
            throw new InternalError();
        }
    }



/***************************************************************************************************
 *
 *
 *              Externalizable METHODS
 */

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        // The order here must match readExternal exactly. Everything up to parent is mandatory,
        // and the rest is read as optional.
        out.writeObject(name);
        out.writeObject(displayName);
        out.writeBoolean(present);
        out.writeBoolean(key);
        out.writeBoolean(readonly);
        out.writeBoolean(allowsMultiplicity);
        out.writeInt(card);
        // Keeps the slot that readExternal skips, so both sides stay aligned.
        out.writeInt(0); // Platzhalter, wird beim Lesen überlesen
        out.writeObject(mIdentityString);
        // Writing the parent serializes the ancestors reachable from it as well.
        out.writeObject(parent);
        out.writeBoolean(allowsCurrentOnly);
        out.writeBoolean(currentOnly);
        out.writeBoolean(mLongNumberID);
        // The entry count comes first; readExternal reads exactly that many key/value pairs.
        int propCount = (mProperties == null) ? 0 : mProperties.size();
        out.writeInt(propCount);
        if (mProperties != null)
        {
            for (Map.Entry<Object, Object> entry : mProperties.entrySet())
            {
                out.writeObject(entry.getKey());
                out.writeObject(entry.getValue());
            }
        }
        boolean fullData = true;
        // Always true; readExternal treats false as missing data and keeps defaults for accessName
        // and mCardUnrestricted.
        out.writeBoolean(fullData);
        if (fullData)
        {
            out.writeObject(accessName);
            out.writeBoolean(mCardUnrestricted);
        }
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(final ObjectInput in)
                      throws IOException,
                             ClassNotFoundException
    {
        name = (String) in.readObject();
        displayName = (String) in.readObject();
        present = in.readBoolean();
        key = in.readBoolean();
        readonly = in.readBoolean();
        allowsMultiplicity = in.readBoolean();
        card = in.readInt();
        // Platzhalter überlesen
        in.readInt();
        String identityString = (String) in.readObject();
        // Null is normalized to the empty string. mIdentityClass is transient and not restored, so
        // getIdentityClass is null after reading even when this string names a class.
        mIdentityString = (identityString == null) ? "" : identityString;
        parent = (TreeNode) in.readObject();
        boolean readAllowsCurrentOnly  = false;
        boolean readCurrentOnly        = false;
        boolean readLongNumberID       = false;
        Properties properties         = null;
        String readAccessName          = null;
        boolean cardUnrestricted = false;
        // Any IOException here, including end of stream from shorter data, keeps the defaults for
        // fields not yet read. The finally block assigns whatever was read before the failure.
        try // die folgenden Daten sind optional
        {
            readAllowsCurrentOnly = in.readBoolean();
            readCurrentOnly       = in.readBoolean();
            readLongNumberID      = in.readBoolean();
            int n = in.readInt();
            if (n > 0)
            {
                properties = new Properties();
                for (int i = 0; i < n; i++)
                {
                    String key   = (String) in.readObject();
                    String value = (String) in.readObject();
                    // Entries with a null value are skipped, matching setProperty, which never
                    // stores null.
                    if (value != null)
                    {
                        properties.setProperty(key, value);
                    }
                }
            }
            // A false flag is handled like truncated data, so accessName and mCardUnrestricted
            // keep their defaults.
            if (!in.readBoolean()) throw new IOException("unexpected");
            readAccessName = (String) in.readObject();
            cardUnrestricted = in.readBoolean();
        }
        catch (IOException e)
        {
            // unvollständige Daten: bis dahin Gelesenes wird übernommen
        }
        finally
        {
            allowsCurrentOnly   = readAllowsCurrentOnly;
            currentOnly         = readCurrentOnly;
            mLongNumberID       = readLongNumberID;
            mProperties         = properties;
            accessName          = readAccessName;
            mCardUnrestricted   = cardUnrestricted;
        }
    }


/***************************************************************************************************
 *
 *
 *              METHODS
 */

    /**
     * Liefert die einfache Gr&ouml;ße des Filters, d.h. Der per Selektionsbit genutzte
     * Speicherbereich pro Filter.
     * @return ein ganzzahliger Wert &gt;= 0.
     */
    @Override
    public int elemsize()
    {
        // A node that is not present counts 0, however many children it has.
        int                res  = 0;
        if(isPresent())
        {
            if (isLeaf())
            {
                /*
                 * blatt: 1
                 */
                res = 1;
            }
            else
            {
                /*
                 * dieser knoten wird nicht selbst mitgez&auml;hlt
                 */
                for (FilterItem items : this)
                {
                    // Each child's size already includes its own card. Example: two present leaves
                    // with card 1 and 3 give 4, and size() with card 2 gives 8.
                    res += items.size();
                }
            }
        }
        return res;
    }



    /**
     * Liefert die gesamte Gr&ouml;ße des Filters, d.h. Der per Selektionsbit genutzte
     * Speicherbereich pro Filter mit Multiplizit&auml;t.
     * @return ein ganzzahliger Wert &gt;= 0.
     */
    @Override
    public int size()
    {
        // A card of 0 makes the size 0, so every count derived from it drops this node.
        return elemsize() * card; // Filter-daten
    }

    /**
     * Liefert die einfache Anzahl der nicht-Blatt-Knoten, d.h. also die Anzahl baumweit,
     * OHNE Ber&uuml;cksichtigung der max. Multiplizit&auml;t am Knoten.
     * @return ein ganzzahliger Wert &gt;= 0.
     */
    @Override
    public int countNonLeafs()
    {
        int res = 0;
        if(isPresent() && !isLeaf())
        {
            // Counts this node, and each child contributes its count times its card. Example: this
            // node with one non-leaf child of card 3 gives 1 + 3 = 4.
            ++ res;
            for (FilterItem items : this)
            {
                res += items.countTotalNonLeafs();
            }
        }
        return res;
    }


    /**
     * Liefert die Anzahl der nicht-Blatt-Knoten mit Ber&uuml;cksichtigung der
     * max. Multiplizit&auml;t am Knoten.
     * @return ein ganzzahliger Wert &gt;= 0.
     */
    @Override
    public int countTotalNonLeafs()
    {
        return countNonLeafs() * card;
    }




    /**
     * Liefert den Filter, der für das spezifizierte Business-Objekt,
     * d.h.: der Klasse verantwortlich ist.
     *
     * @param identityClass
     *      Die Klasse, der das zu suchende Items angehängt ist.
     *
     * @return Das Find-Ergebnis. {@code null} <=> kein Element entspricht der Suche.
     */
    @Override
    public FilterItem findSubfilterFor(final Class<?> identityClass)
    {
        Class<?> thisClass = getIdentityClass();
        // Classes are compared by identity. A null argument matches the first node in pre-order
        // that has no identity class.
        if (thisClass == identityClass)
        {
            return this;
        }
        else
        {
            if (!isLeaf())
            {
                // Depth-first in child order, with presence ignored; the first hit wins.
                for (FilterItem items : this)
                {
                    FilterItem child = items.findSubfilterFor(identityClass);
                    if (null != child)
                    {
                        // erstes Ergebnis nutzen
                        return child;
                    }
                }
            }
            return null;
        }
    }


    /**
     * Liefert ein Item, das an diesem Knoten den angegebenen Namen besitzt.
     *
     * @param name
     *        Name des angefragten Childs.
     *
     * @return Das Ergebnis. {@code null} <=> Nicht vorhanden.
     */
    @Override
    public FilterItem getChildFor(String name)
    {
        FilterItem result = null;
        if(!isLeaf() )
        {
            for (FilterItem items : this)
            {
                // The first child with an equal name wins. Each child's name must be non-null
                // because equals is called on it.
                if (items.getName().equals(name))
                {
                    result = items;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final Iterator<FilterItem> iterator()
    {
        final Enumeration<? extends TreeNode> en = children();
        // A null enumeration yields an empty iterator. The returned iterator does not support
        // remove, and every child must be a FilterItem.
        if (en == null)
        {
            return Collections.emptyIterator();
        }
        return new Iterator<FilterItem>()
        {

            @Override
            public boolean hasNext()
            {
                return en.hasMoreElements();
            }

            @Override
            public FilterItem next()
            {
                return (FilterItem) en.nextElement();
            }
        };
    }


    /**
     * Markiert das Element und alle Kinder in der lokalen Filter-Interpretation.
     *
     */
    @Override
    public void selectAll()
    {
        // Marks the whole subtree, including read-only nodes.
        setPresent(true);
        if(!isLeaf())
        {
            for (FilterItem items : this)
            {
                items.selectAll();
            }
        }
    }



    /**
     * Reorganisiert eine Liste von Namen (für spaltenorientierte Exports).
     * Statt des Textes um Blätter zu ermitteln, wird hier der Namenhierarchie gefolgt.
     * Die Reihenfolge der Liste kann von der Anzeige im GUI abweichen, je
     * nachdem wie die Tree-Strukturierung das vorsieht.
     *
     * @param fields
     *        Die Liste mit Spaltennamen.
     * @param prefix
     *        Ein anfänglicher Prefix, i.d.R. ""
     * @param wantMult
     *        {@code true}: Zur Identifikation der Mehrfachfeatures werden
     *              Feldnamen bei mehrfachanzeige nummeriert.
     */
    protected void copyLeafDisplayNamesInto(final List<String> fields,
                                            final String  prefix,
                                            final boolean wantMult)
    {
        if (isPresent())
        {
            String   displayName;
            if (isLeaf())
            {
                displayName = getDisplayName();
                // Leaf numbering ignores wantMult. The prefix acts as a suffix: a leaf "Name" with
                // card 3 below a parent instance "2" gives Name21, Name22 and Name23.
                if (card != 1)
                {
                    for (int i = 0; i < card; i++)
                    {
                        String subName = getSubDisplayName(i);
                        if (subName.equals(displayName))
                        {
                            // Die Anzeigeroutine konnte selbst keine genaueren Bezeichnungen liefern
                            fields.add(displayName + prefix + (i + 1)); // Zählung beginnt bei 1
                        }
                        else
                        {
                            fields.add(subName + prefix);
                        }
                    }
                }
                else
                {
                    fields.add(displayName + prefix);
                }
            }
            else
            {
                // wantMult matters only at this level; children are always called with true. Every
                // child must be an AbstractFilterItem.
                if (card == 1 || !wantMult)
                {
                    for (FilterItem node : this)
                    {
                        AbstractFilterItem item = (AbstractFilterItem) node;
                        item.copyLeafDisplayNamesInto(fields, prefix, true);
                    }
                }
                else
                {
                    // Repeats all children once per instance, outer loop first. With card 2 and
                    // leaves A and B, the order is A1, B1, A2, B2.
                    for (int i = 0; i < card; i++)
                    {
                        for (FilterItem node : this)
                        {
                            AbstractFilterItem item = (AbstractFilterItem) node;
                            item.copyLeafDisplayNamesInto(fields, prefix + (i + 1), true);
                        }
                    }
                }
            }
        }
    }



    /**
     * Reorganisiert eine Liste von Namen (für spaltenorientierte Exports).
     * Statt des Textes um Blätter zu ermitteln, wird hier der Namenhierarchie gefolgt.
     * Die Reihenfolge der Liste kann von der Anzeige im GUI abweichen, je
     * nachdem wie die Tree-Strukturierung das vorsieht.
     *
     * @param wantMult
     *        {@code true}: Zur Identifikation der Mehrfachfeatures werden
     *              Feldnamen bei mehrfachanzeige nummeriert.
     *
     * @return
     *        Die Liste mit den Spaltennamen.
     */
    @Override
    public final List<String> getLeafDisplayNamesAsList(final boolean wantMult)
    {
        List<String> v = new ArrayList<String>();
        copyLeafDisplayNamesInto(v, "", wantMult);
        return v;
    }


    /**
     * Reorganisiert eine Liste von Namen (für spaltenorientierte Exports).
     * Statt des Textes um Blätter zu ermitteln, wird hier der Namenhierarchie gefolgt.
     * Die Reihenfolge der Liste kann von der Anzeige im GUI abweichen, je
     * nachdem wie die Tree-Strukturierung das vorsieht.
     *
     * @param v
     *        Die zu ergänzende Liste oder {@code null} für eine neue Liste.
     * @param wantMult
     *        {@code true}: Zur Identifikation der Mehrfachfeatures werden
     *              Feldnamen bei mehrfachanzeige nummeriert.
     *
     * @return Die Liste der Spaltennamen.
     */
    @Override
    public final List<String>getLeafDisplayNamesAsList(List<String> v,
                                                       final boolean wantMult)
    {
        // A given list is appended to, not cleared.
        if (v == null)
        {
            v = new ArrayList<String>();
        }
        copyLeafDisplayNamesInto(v, "", wantMult);
        return v;
    }


    /**
     * Reorganisiert eine Liste von Namen (für spaltenorientierte Exports).
     * Statt des Textes um Blätter zu ermitteln, wird hier der Namenhierarchie gefolgt.
     * Die Reihenfolge der Liste kann von der Anzeige im GUI abweichen, je
     * nachdem wie die Tree-Strukturierung das vorsieht.
     *
     * @param wantMult
     *        {@code true}: zur Identifikation der Mehrfachfeatures werden
     *              Feldnamen bei mehrfachanzeige nummeriert.
     */
    @Override
    public final String[] getLeafDisplayNames(final boolean wantMult)
    {
        List<String> v = getLeafDisplayNamesAsList(wantMult);
        String[] fields = new String[v.size()];
        int i = 0;
        for (String element : v)
        {
            fields[i++] = element;
        }
        return fields;
    }


    /**
     * Liefert eine Liste, die alle ausgewaehlten Elemente enthaelt.
     *
     * Es werden nur die selektierten (present) Elemente berücksichtigt.
     */
    @Override
    public List<FilterItem> getSelectedElements()
    {
        // Only direct children are examined, not deeper descendants; a present leaf returns
        // itself.
        final List<FilterItem> res = new ArrayList<FilterItem>();
        if(isPresent())
        {
            if (isLeaf())
            {
                /*
                * blatt: das Element selbst
                */
                res.add(this);
            }
            else
            {
                for (FilterItem node : this)
                {
                    if (node.isPresent())
                    {
                        res.add(node);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public List<FilterItem> getKeyAndSelectedElements()
    {
        final List<FilterItem> res = new ArrayList<FilterItem>();
        // Key nodes are included even when not present, both here and for direct children.
        if (isPresent() || isKey())
        {
            if (isLeaf())
            {
                /*
                * blatt: das Element selbst
                */
                res.add(this);
            }
            else
            {
                for (FilterItem node : this)
                {
                    if (node.isPresent() || node.isKey())
                    {
                        res.add(node);
                    }
                }
            }
        }
        return res;
    }


    /**
     * Pr&uuml;ft, ob eine Filteranfrage &uuml;ber definierte, funktional relevante
     * Merkmale eine gleiche Struktur besitzt.
     *
     * @param peer
     *        Das Vergleichsobjekt
     *
     * @return {@code true}: Die Struktur ist funktional äquivalent
     */
    @Override
    public boolean hasEqualStructure(final FilterItem peer)
    {
        // Selection state, card values, current-only state and properties are deliberately not
        // compared. Only names, flags, identity and shape count.
        if (peer == null || !getClass().equals(peer.getClass()))
        {
            return false;
        }
        if (!getName().equals(peer.getName()))
        {
            return false;
        }
        if (!getDisplayName().equals(peer.getDisplayName()))
        {
            return false;
        }
        if (!getAccessName().equals(peer.getAccessName()))
        {
            return false;
        }
        if (isKey() != peer.isKey())
        {
            return false;
        }
        if (isReadonly() != peer.isReadonly())
        {
            return false;
        }
        if (allowsMultiplicity() != peer.allowsMultiplicity())
        {
            return false;
        }
        if (allowsCurrentOnly() != peer.allowsCurrentOnly())
        {
            return false;
        }
        if (hasLongNumberID() != peer.hasLongNumberID())
        {
            return false;
        }
        Class<?> peerIdentity = peer.getIdentityClass();
        Class<?> thisIdentity = getIdentityClass();
        // The identity classes must be equal or both null.
        if (thisIdentity != peerIdentity && (thisIdentity == null || !thisIdentity.equals(peerIdentity)))
        {
            return false;
        }
        if (isLeaf() != peer.isLeaf())
        {
            return false;
        }
        if (isLeaf())
        {
            return true;
        }
        final Iterator<FilterItem> ePeer = peer.iterator();
        final Iterator<FilterItem> eThis = iterator();

        // Children are compared pairwise in order; a different child count fails at the final
        // check.
        while (eThis.hasNext() && ePeer.hasNext())
        {
            final FilterItem thisChild = eThis.next();
            final FilterItem thatChild = ePeer.next();
            if (!thisChild.hasEqualStructure(thatChild))
            {
                return false;
            }
        }
        return (!eThis.hasNext()) && (!ePeer.hasNext());
    }

    /**
     * Übernimmt die Einstellungen des übergebenen Peers in diesen Knoten und
     * rekursiv in die über Name oder Anzeigename passenden Kinder.
     */
    @Override
    public FilterItem fillWith(final FilterItem                           peer,
                               final BiConsumer<FilterItem, FilterItem>   handler   )
    {
        if (peer == null)
        {
            return this;
        }
        // Presence and properties are always taken over, and a null peer property table clears
        // this node's. Card and current-only values are taken only when this node allows them.
        setPresent(peer.isPresent());
        if (allowsMultiplicity())
        {
            setCard(peer.getCard());
            setCardUnrestricted(peer.isCardUnrestricted());
            setCardMax(peer.getCardMax());
        }
        if (allowsCurrentOnly())
        {
            setCurrentOnly(peer.getCurrentOnly());
        }
        setProperties(peer.getProperties());


        if (peer.getAllowsChildren())
        {
            if (getAllowsChildren())
            {
                // A node with no children returns here, so the handler is not called for it.
                int childCount = getChildCount();
                if (childCount == 0)
                {
                    return this;
                }
                int             pos = 0;
                FilterItem   thisChild;
                for (FilterItem peerChild : peer)
                {
                    String childName = peerChild.getName();
                    String childDispName = peerChild.getDisplayName();
                    thisChild = (FilterItem) getChildAt(pos);
                    // Children are paired by position first. On a mismatch of both name and
                    // display name, all children are scanned from the start. Example: this A,B,C
                    // and peer A,C: A pairs at 0, C does not match B, and the scan finds it at 2.
                    if (!childName.equals(thisChild.getName()) && !childDispName.equals(thisChild.getDisplayName()))
                    {
                        pos = 0;
                        for (FilterItem item : this)
                        {
                            thisChild = item;
                            if (childName.equals(thisChild.getName()) || childDispName.equals(thisChild.getDisplayName()))
                            {
                                break;
                            }
                            ++ pos;
                        }
                    }
                    // If the scan found nothing, pos equals childCount, so the peer child is
                    // skipped and the search restarts at 0.
                    if (pos < childCount)
                    {
                        thisChild.fillWith(peerChild, handler);
                        // Moves to the next position, wrapping to 0 after the last child.
                        if (++ pos >= childCount)
                        {
                            pos = 0;
                        }
                    }
                    else
                    {
                        pos = 0;
                    }
                }
            }
        }
        // Runs after all children are filled, so the handler sees the finished subtree.
        if (handler != null)
        {
            // Optionaler Callback
            handler.accept(this, peer);
        }
        return this;
    }

}
