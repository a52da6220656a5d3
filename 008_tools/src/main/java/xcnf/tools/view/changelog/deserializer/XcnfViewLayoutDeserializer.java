/*
 * Reads, compares and writes the xcnf_view_layout rows of one view through the JDBC template
 * inherited from the base class. exists and existsSame both go through testLayouts, which tests
 * each applicable layout and stops at the first failure. deserialize writes only when the view is
 * registered as deployed with the minimal default layout or the LAYOUT option is set. It hands
 * each layout and an update flag to the subclass, then deregisters the view.
 * ensureMinimalDefaultLayout writes a fixed layout and registers the view, which makes the next
 * deserialize call write the view's layouts with updating on. The SQL texts are built in the
 * static block at the end of the class; the exists and matches texts are built once, on first use.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.sql.JDBCType;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Columns;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.keylist.ExpertLevel;
import xcnf.tools.view.changelog.ViewLayouts;

//--------------------------------------------------------------------------------------------------
/**
 * xcnf_view_layout deserializer base
**/
abstract class XcnfViewLayoutDeserializer extends XcnfViewDeserializer
{
//--------------------------------------------------------------------------------------------------
private static final ViewLayouts.Layout MINIMAL_DEFAULT_LAYOUT = new ViewLayouts.Layout();
static {
   // Profile 0 and context "*", together with the view name, fill the three values that
   // layoutKeyValuesOf reads for this layout.
   MINIMAL_DEFAULT_LAYOUT.setProfileNr(Integer.parseInt("0"));
   MINIMAL_DEFAULT_LAYOUT.setContext("*");
   // The minimal layout uses the default expert level.
   MINIMAL_DEFAULT_LAYOUT.setExpertLevel(ExpertLevel.Level.DEFAULT.getBitMask());
}
/**
 * Bound only by a view name, so it removes every layout of that view whatever its profile or
 * context.
 */
private static final String DELETE_XCNF_VIEW_LAYOUT_SQL; 
/**
 * Filled from layoutKeyValuesOf, so its arguments come in the order view name, profile number,
 * context, the order these key columns have in COLUMNS.
 */
private static final Supplier<String> EXISTS_XCNF_VIEW_LAYOUT_SQL; 
/**
 * Filled from layoutValuesOf, whose values follow COLUMNS position by position, paired with the
 * SQL types of the same array.
 */
private static final Supplier<String> MATCHES_XCNF_VIEW_LAYOUT_SQL;
//--------------------------------------------------------------------------------------------------
protected static final Table TABLE;
/**
 * The same Column object appears in COLUMNS and in the delete query, so clear deletes by the
 * column the layout rows carry the view name in.
 */
protected static final Column VIEW_NAME_KEYCOLUMN;
/**
 * The order is binding: layoutValuesOf returns its values in exactly this order, and existsSame
 * pairs them by position with the SQL types taken from this array.
 */
protected static final Column[] COLUMNS;
//--------------------------------------------------------------------------------------------------
XcnfViewLayoutDeserializer(XcnfDeserializer.ChangeLogDeserializer ChangeLogDeserializer) 
{
   super(ChangeLogDeserializer);
}
//--------------------------------------------------------------------------------------------------
/**
 * Checks whether every applicable layout of the view exists.
**/
public final boolean exists(ViewLayouts viewLayouts) 
{
   // Only exists issues a progress message; existsSame runs the same loop silently.
   getChangeLogDeserializer().getDeserializerContext().getProgressTicker()
   .issue("Compare " + viewLayouts.getViewName() + " layouts...");
   // The reference binds the protected two-argument exists, so a subclass override is what gets
   // called.
   return testLayouts(viewLayouts, this::exists);
}
//--------------------------------------------------------------------------------------------------
/**
 * Checks whether every applicable layout of the view exists with the same values.
**/
public final boolean existsSame(ViewLayouts viewLayouts) 
{
   return testLayouts(viewLayouts, this::existsSame);
}
//--------------------------------------------------------------------------------------------------
// Only profile 0 layouts are tested unless the ANY option is set.
private boolean testLayouts(ViewLayouts viewLayouts, BiPredicate<String, ViewLayouts.Layout> viewLayoutTest)
{
   // A missing description counts as a pass, so a view without layouts never reports a difference.
   if (viewLayouts == null) return true;
   List<ViewLayouts.Layout> layouts = viewLayouts.getLayout();
   if (layouts.isEmpty()) throw new IllegalStateException("Layouts must not be empty!");
   boolean anyLayout = getChangeLogDeserializer().getDeserializerContext().getOptions()
   .contains(LayoutDeserializeOption.ANY);
   String viewName = Objects.requireNonNull(viewLayouts.getViewName());
   for (ViewLayouts.Layout layout : layouts) {
   // Example: with profile numbers 0, 3, 0 and no ANY option, two layouts are tested; with ANY,
   // all three are.
   if (!anyLayout && layout.getProfileNr() != Integer.parseInt("0")) continue;
   if (!viewLayoutTest.test(viewName, layout)) return false;
   }
   return true;
}
//--------------------------------------------------------------------------------------------------
protected boolean exists(String viewName, ViewLayouts.Layout layout) 
{
   // Only a count of exactly 1 counts as existing; 0 or any other count gives false.
   return getJdbcTemplate().queryForObject(
      EXISTS_XCNF_VIEW_LAYOUT_SQL.get(),
      Integer.class,
      layoutKeyValuesOf(viewName, layout)
   ) == 1;
} 
//--------------------------------------------------------------------------------------------------
private boolean existsSame(String viewName, ViewLayouts.Layout layout)
{
   // Seventeen values: fourteen layout values followed by view name, profile number and context.
   Object[] sqlArgs = layoutValuesOf(viewName, layout);
   // The value array and the type array both pass through the doubling helpers, so they stay
   // paired by position.
   return getJdbcTemplate().queryForObject(
      MATCHES_XCNF_VIEW_LAYOUT_SQL.get(),
      doubleElementsOf(sqlArgs),
      doubleIntElementsOf(Columns.sqlTypesOf(COLUMNS)),
      Integer.class
   ) == 1;
}
//--------------------------------------------------------------------------------------------------
public void clear(String viewName) 
{
   // Ignores the ANY option and profile numbers: every row of the view is deleted.
   getJdbcTemplate().update(
      DELETE_XCNF_VIEW_LAYOUT_SQL, new Object[]{
         Objects.requireNonNull(viewName)
      }
   );
}
//--------------------------------------------------------------------------------------------------
public final int deserialize(ViewLayouts viewLayouts)
{
   // A null description writes nothing and is checked before any option, so it never reaches the
   // empty-list check.
   if (viewLayouts == null) {
     return 0;
   }
   List<ViewLayouts.Layout> layouts = viewLayouts.getLayout();
   if (layouts.isEmpty()) {
      throw new IllegalStateException("Layouts must not be empty!");
   }
   String viewName = Objects.requireNonNull(viewLayouts.getViewName());
   XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer = getChangeLogDeserializer();
   // A registration from ensureMinimalDefaultLayout lets the layouts be written even without the
   // LAYOUT option.
   boolean deployedMinimalDefaultViewLayout = changeLogDeserializer
   .getDeserializerContext().isDeployedWithMimimalDefaultLayout(viewName);
   // Example: view not registered and LAYOUT absent gives 0 without writing, although an empty
   // list has already thrown above.
   if (!deployedMinimalDefaultViewLayout && !changeLogDeserializer
   .getDeserializerContext().getOptions().contains(StandardDeserializeOption.LAYOUT)) {
      return 0;
   }
   boolean anyLayout = getChangeLogDeserializer()
   .getDeserializerContext().getOptions().contains(LayoutDeserializeOption.ANY);
   // Passed to the subclass as its update flag; it is true for a registered view even without
   // OVERRIDE.
   boolean updateLayout = deployedMinimalDefaultViewLayout || changeLogDeserializer
   .getDeserializerContext().getOptions().contains(StandardDeserializeOption.OVERRIDE);
   int numberOfRowsAffected = 0;
   for (ViewLayouts.Layout layout: layouts) {
   if (!anyLayout && layout.getProfileNr() != Integer.parseInt("0")) continue;
   numberOfRowsAffected += deserialize(viewName, layout, updateLayout);
   }
   // Deregistration happens only after the loop finishes, so an exception from a subclass write
   // leaves the view registered.
   if (deployedMinimalDefaultViewLayout) {
      changeLogDeserializer.getDeserializerContext()
      .deregisterDeploymentWithMimimalDefaultLayout(viewName);
   }
   return numberOfRowsAffected;
}
//--------------------------------------------------------------------------------------------------
// Deserializes the minimal default layout and registers the view if a row was written.
public int ensureMinimalDefaultLayout(String viewName) 
{
   // Written with updating off, and the ANY filter is not applied because the layout goes straight
   // to the subclass.
   int numberOfRowsAffected = deserialize(viewName, MINIMAL_DEFAULT_LAYOUT, false);
   // Registers only on exactly one affected row; 0 leaves the view unregistered, so a later
   // deserialize still needs the LAYOUT option.
   if (numberOfRowsAffected == 1) {
      getChangeLogDeserializer().getDeserializerContext()
      .registerDeploymentWithMimimalDefaultLayout(viewName);
   }
   return numberOfRowsAffected;
}
//--------------------------------------------------------------------------------------------------
protected abstract int deserialize(
      String viewName, 
      ViewLayouts.Layout layout, 
      boolean updateLayout
   );
//--------------------------------------------------------------------------------------------------
protected Object[] layoutKeyValuesOf(
      String viewName, 
      ViewLayouts.Layout layout
   )
{
   // Key values in the order view name, profile number, context; the view name and context must
   // not be null.
   return new Object[]{
      Objects.requireNonNull(viewName),
      layout.getProfileNr(),
      Objects.requireNonNull(layout.getContext())
   };
}
//--------------------------------------------------------------------------------------------------
protected Object[] layoutValuesOf(
      String viewName, 
      ViewLayouts.Layout layout
   )
{
   // Booleans are converted by SqlTools for the CHAR columns horizontal_split and scrollable; the
   // last three entries repeat the key values.
   return new Object[]{
      layout.getUsrOrder(),
      SqlTools.toUniversalCharTypedBooleanValue(layout.isHorizontalSplit()),
      layout.getXWidth(),
      layout.getYTop(),
      layout.getYBottom(),
      layout.getXPos(),
      layout.getYPos(),
      layout.getColumnLayout(),
      layout.getExportLayout(),
      layout.getSortLayout(),
      layout.getFilterLayout(),
      SqlTools.toUniversalCharTypedBooleanValue(layout.isScrollable()),
      layout.getButtons(),
      layout.getExpertLevel(),
      Objects.requireNonNull(viewName),
      layout.getProfileNr(),
      Objects.requireNonNull(layout.getContext())
   };
}
//--------------------------------------------------------------------------------------------------
static {
   // Static initializers run in textual order, so this block runs after the one that builds
   // MINIMAL_DEFAULT_LAYOUT, which uses none of these fields.
   TABLE = Table.dualBackedSourceOf("xcnf_view_layout");
   VIEW_NAME_KEYCOLUMN = 
   Column.of(TABLE, "view_name", JDBCType.VARCHAR, true);
   // usr_order and the four *_layout columns are created without an explicit JDBC type.
   COLUMNS = new Column[]{
      Column.of(TABLE, "usr_order"),
      Column.of(TABLE, "horizontal_split", JDBCType.CHAR),
      Column.of(TABLE, "x_width", JDBCType.INTEGER),
      Column.of(TABLE, "y_top", JDBCType.INTEGER),
      Column.of(TABLE, "y_bottom", JDBCType.INTEGER),
      Column.of(TABLE, "x_pos", JDBCType.INTEGER),
      Column.of(TABLE, "y_pos", JDBCType.INTEGER),
      Column.of(TABLE, "column_layout"),
      Column.of(TABLE, "export_layout"),
      Column.of(TABLE, "sort_layout"),
      Column.of(TABLE, "filter_layout"),
      Column.of(TABLE, "scrollable", JDBCType.CHAR),
      Column.of(TABLE, "buttons", JDBCType.INTEGER),
      Column.of(TABLE, "expert_level", JDBCType.INTEGER),
      VIEW_NAME_KEYCOLUMN,
      Column.of(TABLE, "profile_nr", JDBCType.INTEGER, true),
      Column.of(TABLE, "context", JDBCType.VARCHAR, true)
   };
   DELETE_XCNF_VIEW_LAYOUT_SQL = 
   Queries.deleteQueryOf(TABLE, new Column[]{VIEW_NAME_KEYCOLUMN});
   // The lambdas read TABLE and COLUMNS only when first called, by which time this block has
   // assigned them.
   EXISTS_XCNF_VIEW_LAYOUT_SQL = 
   Suppliers.memoize(() -> Queries.existsQueryOf(TABLE, COLUMNS));
   MATCHES_XCNF_VIEW_LAYOUT_SQL = 
   Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));
}
//--------------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
