/*
 * Builds the export description for each Category as a tree of linked ExportConfig views, with an
 * entry link named EXPORT and the category's directory name, and imports ZIP archives by finding a
 * category directory and passing each file in it to a RowImporter. Instances from fromEditor
 * include document and measurement views in exports, and instances from fromApplication leave them
 * out. The fromEditor flag also decides whether an MW_AUFTRAG tree is rooted at the location or at
 * the order. A full import refills importedViewNames, which getImportedViewNames hands out.
 * cleanData and cleanAuftragsData delete database rows before a re-import.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.imports.RowImporter;
import xcnf.core.view.xde.imports.ViewDataImport;

public class EditorTransfer {

    /**
     * View names returned by Category.getDisplayViewName, one per category that has a display
     * view.
     */
    public static final String VIEW_NAME_MST = "GW_MST_GESAMT", VIEW_NAME_EWS = "GW_MO_EWS";
    public static final String VIEW_NAME_MW = "GW_MO";
    public static final String VIEW_NAME_PARAM = "GW_PARAMLISTE_EDITOR";

    private static final String VIEW_NAME_EXPORT_MESSORT = "EXP_GW_MESSORT";
    public static final String VIEW_NAME_EXPORT_AUFTRAG = "EXP_GW_AUFTRAG";
    public static final String VIEW_NAME_EXPORT_DOKUMENTE = "EXP_GW_DOKUMENT";
    public static final String VIEW_NAME_EXPORT_GWLEITER = "EXP_GW_ZUORD_MO_GWLEITER";
    public static final String VIEW_NAME_EXPORT_PROBENAHME = "EXP_GW_PROBENAHME";
    private static final String VIEW_NAME_EXPORT_PARAMLISTE_EDITOR = "EXP_GW_PARAMLISTE_EDITOR";
    private static final String VIEW_NAME_EXPORT_PARAMLISTE = "EXP_GW_PARAMETERLISTE";
    private static final String VIEW_NAME_EXPORT_PARAM_OLD = "GW_PARAMETERLISTE";

    /**
     * Handed to the importer through setViewnameMapping when a PARAM archive is imported. It pairs
     * the plain paramlist and paramlist-assignment view names with the editor-specific export
     * views.
     */
    private static Map<String, String> VIEW_NAME_MAPPING_PARAM = new HashMap<>();
    static {
        VIEW_NAME_MAPPING_PARAM.put(VIEW_NAME_EXPORT_PARAM_OLD, VIEW_NAME_EXPORT_PARAMLISTE_EDITOR);
        VIEW_NAME_MAPPING_PARAM.put("GW_ZUORD_PL_PARAMETER", "EXP_GW_ZUORD_PL_PARAM_EDITOR");
    }

    /**
     * Handed to the importer for MW_AUFTRAG imports. It pairs the same two source names as the
     * PARAM mapping, but with the non-editor paramlist export views.
     */
    private static Map<String, String> VIEW_NAME_MAPPING_MW_AUFTRAG;
    static {
        VIEW_NAME_MAPPING_MW_AUFTRAG = new HashMap<>();
        VIEW_NAME_MAPPING_MW_AUFTRAG.put(VIEW_NAME_EXPORT_PARAM_OLD, VIEW_NAME_EXPORT_PARAMLISTE);
        VIEW_NAME_MAPPING_MW_AUFTRAG.put("GW_ZUORD_PL_PARAMETER", "EXP_GW_ZUORD_PL_PARAMETER");
    }

    /**
     * Each constant names the top-level directory that marks its data inside a ZIP archive.
     * Declaration order matters: importFile and readFile take the first directory found in
     * values() order. KEYS has no display view, no view mapping and no table list, and
     * createExportConfig rejects it.
     */
    public enum Category {
        MST("mstEditorExport"),
        EWS("ewsEditorExport"),
        MW("mwEditorExport"),
        MW_AUFTRAG("auftragEditorExport"),
        PARAM("paramEditorExport"),
        KEYS("keylistsEditorExport");

        private final String dataDirName;

        private Category(final String dirName) {
            this.dataDirName = dirName;
        }
        
        public Optional<String> getDisplayViewName() {
            switch (this) {
                case MST: return Optional.of(EditorTransfer.VIEW_NAME_MST);
                case EWS: return Optional.of(EditorTransfer.VIEW_NAME_EWS);
                case MW: return Optional.of(EditorTransfer.VIEW_NAME_MW);
                // MW_AUFTRAG shares the display view of MW.
                case MW_AUFTRAG: return Optional.of(EditorTransfer.VIEW_NAME_MW);
                case PARAM: return Optional.of(EditorTransfer.VIEW_NAME_PARAM);
            }
            // Reached only for KEYS.
            return Optional.empty();
        }

        /**
         * Returns null for MST, EWS, MW and KEYS, and importFile passes that null straight to the
         * importer.
         */
        private Map<String, String> getViewnameMapping() {
            switch (this) {
                case MW_AUFTRAG: return VIEW_NAME_MAPPING_MW_AUFTRAG;
                case PARAM: return VIEW_NAME_MAPPING_PARAM;
            }
            return null;
        }
        
        public Optional<String> getAdditionalViewName() {
            return Optional.empty();
        }

        /**
         * Used by cleanData. KEYS gets an empty array, so cleaning it deletes nothing. MW_AUFTRAG
         * clears the same full location table group as MST.
         */
        private String[] getTableNames() {
            switch (this) {
                case MST:
                case EWS:
                case MW:
                    return GROUP_MST_TABLE_NAMES;
                case MW_AUFTRAG:
                    return GROUP_MST_TABLE_NAMES;
                case PARAM:
                    return GROUP_PARAM_TABLE_NAMES;
                default:
                    return new String[] {};
            }
        }

        /**
         * Location categories overlap each other and also KEYS, while PARAM overlaps only itself.
         * KEYS falls through to false, so for example MST.overlaps(KEYS) is true but
         * KEYS.overlaps(MST) is false.
         */
        public boolean overlaps(Category otherCat) {
            switch (this) {
                case MST:
                case EWS:
                case MW:
                case MW_AUFTRAG:
                    return otherCat != PARAM;
                case PARAM:
                    return otherCat == PARAM;
            }
            return false;
        }

    }

    /**
     * Filled only by addMessortExportIgnoreColumns and never cleared, so repeated calls accumulate
     * entries, duplicates included. Read each time initExportConfigMO builds a location root.
     */
    private final List<String> exportMessortIgnoreColumns = new ArrayList<>();
    /**
     * Chooses the shape of the MW_AUFTRAG export tree.
     */
    private final boolean fromEditor;
    /**
     * Optional importer that importFile uses instead of creating one. It stays null unless
     * setXDEImporter is called.
     */
    private EditorXDEImporter xdeImporter;
    /**
     * Cleared at the start of every non-check importFile call and filled through the importer's
     * collector, so it holds only the views of the latest import.
     */
    private final Set<String> importedViewNames = new HashSet<>();
    /**
     * Set only by the two factory methods. It adds document link views under the location,
     * borehole, measuring point and sampling place configs.
     */
    private boolean exportDokumente;
    /**
     * Set only by the factory methods. It adds sampling and measurement value views under the
     * location config in the MST, MW and MW_AUFTRAG trees.
     */
    private boolean exportMesswerte;

    /**
     * Table list cleared for PARAM, in this order: the assignment table is deleted before the list
     * table.
     */
    private static final String[] GROUP_PARAM_TABLE_NAMES = new String[] { "GW_ZUORD_PL_PARAM_EDITOR",
            "GW_PARAMLISTE_EDITOR" };

    // Reihenfolge der Tabellen beim Löschen: abhängige Tabellen zuerst
    private static final String[] GROUP_MST_TABLE_NAMES = new String[] {
            "GW_MESSWERT_GUETE", "GW_MESSWERT_MENGE", "GW_PROBENAHME", "GW_MESSREIHENKOPF",
            "GW_ZUORD_DOK_MO", "GW_ZUORD_DOK_AU", "GW_ZUORD_DOK_MP",
            "GW_ZUORD_DOK_PN", "GW_DOKUMENT",
            "GW_ZUORD_MO_FILTERSTRECKE", "GW_ZUORD_MO_AQUIFER", "GW_ZUORD_MO_GWLEITER", "GW_ZUORD_MP_HOEHE",
            "GW_ZUORD_AU_HYDRO", "GW_ZUORD_AU_HYDRO_LGRB", "GW_ZUORD_AU_NUTZUNG", "GW_ZUORD_AU_VERFUELLUNG",
            "GW_ZUORD_MESSORT_AUFSCHLUSS",
            "GW_PROBENAHMESTELLE", "GW_MESSPUNKT", "GW_AUFSCHLUSS", "GW_MESSORT",
            "GW_AUFTRAG",
            "GW_ZUORD_PL_PARAMETER", "GW_PARAMETERLISTE"
    };

    /**
     * Erzeugt ein {@link EditorTransfer} für Export/Import aus/im Editor.
     */
    public static EditorTransfer fromEditor() {
        EditorTransfer result = new EditorTransfer(true);
        result.exportDokumente = true;
        result.exportMesswerte = true;
        return result;
    }

    /**
     * Erzeugt ein {@link EditorTransfer} für Export/Import aus/in der Anwendung.
     */
    public static EditorTransfer fromApplication() {
        EditorTransfer result = new EditorTransfer(false);
        result.exportDokumente = false;
        result.exportMesswerte = false;
        return result;
    }

    /**
     * Leaves exportDokumente and exportMesswerte false until a factory method sets them.
     */
    protected EditorTransfer(boolean fromEditor) {
        this.fromEditor = fromEditor;
    }

    /**
     * Affects only configs built after the call, because initExportConfigMO reads the list at
     * build time.
     */
    public void addMessortExportIgnoreColumns(List<String> ignoreColumns) {
        this.exportMessortIgnoreColumns.addAll(ignoreColumns);
    }

    /**
     * Creates a new location root on each call, so every tree gets its own config. Ignore columns
     * are added only when some were registered.
     */
    private ExportConfig initExportConfigMO() {
        ExportConfig config = new ExportConfig(VIEW_NAME_EXPORT_MESSORT);
        if (!exportMessortIgnoreColumns.isEmpty()) {
            config.addIgnoreColumns(
                    exportMessortIgnoreColumns.toArray(new String[exportMessortIgnoreColumns.size()]));
        }
        return config;
    }

    /**
     * Returns the location–borehole assignment view as the subtree root, with the borehole view
     * and its link views below it. Callers therefore link the assignment, not the borehole, to the
     * location.
     */
    private ExportConfig createExportConfigAU() {
        ExportConfig au = new ExportConfig("EXP_GW_AUFSCHLUSS");
        au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_HYDRO"));
        au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_HYDRO_LGRB"));
        au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_NUTZUNG"));
        au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_VERFUELLUNG"));

        if (exportDokumente) {
            au.addLinks(createConfig("EXP_GW_ZUORD_DOK_AU", VIEW_NAME_EXPORT_DOKUMENTE));
        }

        ExportConfig auZuord = new ExportConfig("EXP_GW_ZUORD_MESSORT_AUFSCHLUSS");
        auZuord.addLinks(au);
        return auZuord;
    }

    /**
     * Links sampling, measurement series header and both measurement value views directly under
     * the given config, usually the location root.
     */
    private void addExportConfigMW(ExportConfig config) {
        config.addLinks(new ExportConfig(VIEW_NAME_EXPORT_PROBENAHME));
        config.addLinks(new ExportConfig("EXP_GW_MESSREIHENKOPF"));
        config.addLinks(new ExportConfig("EXP_GW_MESSWERT_GUETE"));
        config.addLinks(new ExportConfig("EXP_GW_MESSWERT_MENGE"));
    }

    /**
     * MST tree: location root with filter section, aquifer and aquifer-conductor links, plus the
     * borehole subtree, measuring point and sampling place. Document links go on location,
     * measuring point and sampling place, and measurement views on the location, each only when
     * its flag is set.
     */
    private XDEExportConfig createExportConfigForMst() {
        // AU
        ExportConfig au = createExportConfigAU();

        // MP
        ExportConfig mp = new ExportConfig("EXP_GW_MESSPUNKT");
        mp.addLinks(new ExportConfig("EXP_GW_ZUORD_MP_HOEHE"));

        // PN GRUNDWASSER
        ExportConfig pn = new ExportConfig("EXP_GW_PROBENAHMESTELLE_1");

        // MO
        ExportConfig mo = initExportConfigMO();
        mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_FILTERSTRECKE"));
        mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_AQUIFER"));
        mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_GWLEITER"));
        mo.addLinks(au, mp, pn);

        if (exportDokumente) {
            mo.addLinks(createConfig("EXP_GW_ZUORD_DOK_MO", VIEW_NAME_EXPORT_DOKUMENTE));
            mp.addLinks(createConfig("EXP_GW_ZUORD_DOK_MP", VIEW_NAME_EXPORT_DOKUMENTE));
            pn.addLinks(createConfig("EXP_GW_ZUORD_DOK_PN", VIEW_NAME_EXPORT_DOKUMENTE));
        }

        if (exportMesswerte) {
            addExportConfigMW(mo);
        }

        XDEExportConfig result = new XDEExportConfig(mo);
        result.setDirName(Category.MST.dataDirName);
        result.setEntryLink(EXPORT_LINK_NAME);
        return result;
    }

    /**
     * EWS tree: location root with the borehole subtree and optional location documents only. It
     * has no measuring point, sampling place or measurement views, whatever exportMesswerte says.
     */
    private XDEExportConfig createExportConfigForEWS() {
        // AU
        ExportConfig au = createExportConfigAU();

        ExportConfig mo = initExportConfigMO();
        mo.addLinks(au);

        if (exportDokumente) {
            mo.addLinks(createConfig("EXP_GW_ZUORD_DOK_MO", VIEW_NAME_EXPORT_DOKUMENTE));
        }

        XDEExportConfig result = new XDEExportConfig(mo);
        result.setDirName(Category.EWS.dataDirName);
        result.setEntryLink(EXPORT_LINK_NAME);
        return result;
    }

    /**
     * Shared by MW and MW_AUFTRAG. The measuring point gets no links, and documents are linked
     * only on the sampling place.
     */
    private ExportConfig createExportConfigMW() {
        ExportConfig mo = initExportConfigMO();
        ExportConfig mp = new ExportConfig("EXP_GW_MESSPUNKT");
        ExportConfig pn = new ExportConfig("EXP_GW_PROBENAHMESTELLE_1");
        mo.addLinks(mp, pn);

        if (exportDokumente) {
            pn.addLinks(createConfig("EXP_GW_ZUORD_DOK_PN", VIEW_NAME_EXPORT_DOKUMENTE));
        }

        if (exportMesswerte) {
            addExportConfigMW(mo);
        }
        return mo;
    }

    private XDEExportConfig createExportConfigForMW() {
        ExportConfig mo = createExportConfigMW();
        XDEExportConfig result = new XDEExportConfig(mo);
        result.setDirName(Category.MW.dataDirName);
        result.setEntryLink(EXPORT_LINK_NAME);
        return result;
    }

    /**
     * In the editor the order view hangs below the location tree and carries the paramlist.
     * Otherwise the order view is the root, with the location tree and the paramlist as siblings
     * below it.
     */
    private XDEExportConfig createExportConfigForMWAuftrag() {
        ExportConfig mo = createExportConfigMW();
        // The paramlist view links the non-editor parameter assignment view.
        ExportConfig param = createConfig(VIEW_NAME_EXPORT_PARAMLISTE, "EXP_GW_ZUORD_PL_PARAMETER");

        if (fromEditor) {
            ExportConfig auf = new ExportConfig(VIEW_NAME_EXPORT_AUFTRAG);
            auf.addLinks(param);
            mo.addLinks(auf);

            XDEExportConfig result = new XDEExportConfig(mo);
            result.setDirName(Category.MW_AUFTRAG.dataDirName);
            result.setEntryLink(EXPORT_LINK_NAME);
            return result;
        } else { // Auftragsbezogene Daten von pn bis param
            ExportConfig auf = new ExportConfig(VIEW_NAME_EXPORT_AUFTRAG);
            auf.addLinks(mo, param);
            XDEExportConfig result = new XDEExportConfig(auf);
            result.setDirName(Category.MW_AUFTRAG.dataDirName);
            result.setEntryLink(EXPORT_LINK_NAME);
            return result;
        }
    }

    /**
     * PARAM export holds only the editor paramlist and its assignment view, with no location data.
     */
    private XDEExportConfig createExportConfigForParam() {
        ExportConfig config = createConfig(VIEW_NAME_EXPORT_PARAMLISTE_EDITOR, "EXP_GW_ZUORD_PL_PARAM_EDITOR");
        XDEExportConfig result = new XDEExportConfig(config);
        result.setDirName(Category.PARAM.dataDirName);
        result.setEntryLink(EXPORT_LINK_NAME);
        return result;
    }

    /**
     * Builds one level only: a root with a bare config per link name. With no link names it
     * returns a root without links.
     */
    private static ExportConfig createConfig(String name, String... linkNames) {
        ExportConfig result = new ExportConfig(name);
        for (String linkName : linkNames) {
            result.addLinks(new ExportConfig(linkName));
        }
        return result;
    }

    /**
     * KEYS and null match no branch and throw. A null category produces the message "nicht
     * erlaubt: null". Keylists are exported through exportKeylists instead.
     */
    public XDEExportConfig createExportConfig(Category cat) {
        if (cat == Category.MST) {
            return createExportConfigForMst();
        }
        if (cat == Category.EWS) {
            return createExportConfigForEWS();
        }
        if (cat == Category.MW) {
            return createExportConfigForMW();
        }
        if (cat == Category.MW_AUFTRAG) {
            return createExportConfigForMWAuftrag();
        }
        if (cat == Category.PARAM) {
            return createExportConfigForParam();
        }
        throw new IllegalArgumentException("nicht erlaubt: " + cat);
    }

    /**
     * Prüft, ob die ZIP-Datei eine für den Import zulässige Kategorie enthält.
     * 
     * @param file ZIP-Datei
     * @return die gefundene Kategorie
     * @throws FWException
     * @throws IOException
     */
    public Category checkFile(File file) throws FWException, IOException {
        // The check path returns before any importer is created, so the null context is never
        // used.
        return importFile(null, file, true);
    }

    public void exportFile(File file, int[] rows, ViewModel viewModel, XDEExportConfig config)
            throws IOException {
        XDEUtil.doXDEExport(file.getAbsolutePath(), rows, viewModel, config, ProgressTracker.idle());
    }

    public void exportFile(File file, ViewModel viewModel, XDEExportConfig config)
            throws IOException {
        XDEUtil.doXDEExport(file.getAbsolutePath(), viewModel, config, ProgressTracker.idle());
    }

    /**
     * The rows of SELDATOR_KEYLISTS name the views that exportKeylists expects.
     */
    private static final String SELECT_EDITOR_KEYLISTS = "select VIEW_NAME from SELDATOR_KEYLISTS";

    public List<String> getEditorKeylistViewNames(ViewContext ctx) throws SQLException {
        return SqlExecutor.selectList(ctx, SELECT_EDITOR_KEYLISTS, String.class);
    }

    // Eigener Export für die Vokabulare
    public void exportKeylists(File file, ViewContext ctx, List<String> viewNames, Properties properties)
            throws IOException {
        // Writes the given views and properties under the KEYS directory name instead of building
        // an XDEExportConfig tree.
        XDEUtil.doXDEExport(file.getAbsolutePath(),
                Category.KEYS.dataDirName, ctx, viewNames, properties);
    }

    /**
     * Used by later importFile calls only. importKeylists always creates its own importer.
     */
    public void setXDEImporter(EditorXDEImporter importer) {
        this.xdeImporter = importer;
    }

    /**
     * Entry link name set on each XDEExportConfig this class builds.
     */
    private static final String EXPORT_LINK_NAME = "EXPORT";

    /**
     * Importiert die Daten aus der angegebenen Datei. Dabei wird ein
     * {@link EditorXDEImporter} verwendet.
     * <p>
     * Alternativ kann mit {@link #setXDEImporter(EditorXDEImporter)} ein anderer
     * {@link EditorXDEImporter} gesetzt werden.
     * 
     * @param ctx  view context für den Import
     * @param file Datei mit den zu importierenden Daten
     * @return die importierte Kategorie
     * @throws FWException
     * @throws IOException
     */
    public Category importFile(ViewContext ctx, File file) throws FWException, IOException {
        return importFile(ctx, file, false);
    }

    /**
     * Probes category directories in declaration order, so an archive containing both
     * mstEditorExport and paramEditorExport is treated as MST only. A keylist archive is found as
     * KEYS, with a null view mapping. If no directory exists it throws, and the ZIP file system is
     * closed on every path by try-with-resources.
     */
    private Category importFile(ViewContext ctx, File file, boolean checkOnly) throws FWException, IOException {
        Path importPath = Paths.get(file.getAbsolutePath());
        Category resultingCategory = null;
        Path inDirectory = null;
        try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
            for (Category cat : Category.values()) {
                Path dir = zipFS.getPath("/" + cat.dataDirName);
                if (Files.exists(dir)) {
                    resultingCategory = cat;
                    inDirectory = dir;
                    break;
                }
            }
            if (inDirectory == null) {
                throw XDEUtil.importDirNotFound(zipFS, importPath);
            }
            if (checkOnly) {
                return resultingCategory;
            }
            // importieren
            final Path directoryToUse = inDirectory;
            EditorXDEImporter importer = xdeImporter == null ? createXDEImporter(ctx) : xdeImporter;
            // Cleared before it is handed to the importer, so names from an earlier import do not
            // remain.
            importedViewNames.clear();
            importer.setHandledViewsCollector(importedViewNames);
            importer.setViewnameMapping(resultingCategory.getViewnameMapping());
            processViews(directoryToUse, importer);
            return resultingCategory;
        }
    }

    /**
     * Finds the category the same way as importFile, but lets the caller pick a RowImporter per
     * view name. Views for which the function returns null are skipped. No view mapping is set and
     * importedViewNames is not touched.
     */
    public Category readFile(File file, Function<String, RowImporter> func) throws FWException, IOException {
        Path importPath = Paths.get(file.getAbsolutePath());
        Category resultingCategory = null;
        Path inDirectory = null;
        try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
            for (Category cat : Category.values()) {
                Path dir = zipFS.getPath("/" + cat.dataDirName);
                if (Files.exists(dir)) {
                    resultingCategory = cat;
                    inDirectory = dir;
                    break;
                }
            }
            if (inDirectory == null) {
                throw XDEUtil.importDirNotFound(zipFS, importPath);
            }
            // importieren
            processViews(inDirectory, func);
            return resultingCategory; 
        }
    }

    /**
     * Looks only for the KEYS directory and throws if it is absent. It always uses a new importer,
     * ignoring setXDEImporter, and sets no view collector or mapping.
     */
    public void importKeylists(ViewContext ctx, File file) throws FWException, IOException {
        Path importPath = Paths.get(file.getAbsolutePath());
        String dataDirName = Category.KEYS.dataDirName;
        try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
            Path dir = zipFS.getPath("/" + dataDirName);
            if (!Files.exists(dir)) {
                throw XDEUtil.importDirNotFound(zipFS, importPath);
            }
            // importieren
            final Path directoryToUse = dir;
            EditorXDEImporter importer = createXDEImporter(ctx);
            processViews(directoryToUse, importer);
        }
    }

    /**
     * Uses one importer for every view file in the directory.
     */
    private static void processViews(Path inDirectory, RowImporter importer) throws IOException {
        processViews(inDirectory, viewName -> importer);
    }

    /**
     * walkFileTree also descends into subdirectories, yet each read is given the top directory and
     * the view name. The view name is what FileUtils.stripExtension returns for the file name.
     * Visit order follows the file system and is not guaranteed.
     */
    private static void processViews(Path inDirectory, Function<String, RowImporter> func) throws IOException {
        Files.walkFileTree(inDirectory, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (Files.isRegularFile(file)) {
                    String fileName = file.getFileName().toString();
                    String viewName = FileUtils.stripExtension(fileName);
                    RowImporter importer = func.apply(viewName);
                    if (importer != null) {
                        new ViewDataImport(importer)
                                .read(inDirectory, viewName);
                    }
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private EditorXDEImporter createXDEImporter(ViewContext context) {
        return new EditorXDEImporter(context);
    }

    /**
     * Runs an unconditional delete on each table in the category's list, in list order.
     */
    public void cleanData(ViewContext ctx, Category cat) throws SQLException {
        String[] tableNames = cat.getTableNames();
        deleteData(ctx, tableNames);
    }

    /**
     * Reads the archive without importing it, collecting MO_NR from the location view and
     * PARLISTE_NR from either paramlist view name. It then deletes orders of those locations and
     * parameters of those lists. Each delete runs only when IDs were found, and the archive must
     * contain some category directory or readFile throws.
     */
    public void cleanAuftragsData(ViewContext ctx, File file) throws FWException, IOException, SQLException {
        List<Long> messortIDs = new ArrayList<>();
        List<Long> listeIDs = new ArrayList<>();
        XDEColumnValuesHandler moReader = XDEColumnValuesHandler.createLongIDCollector("MO_NR", messortIDs);
        XDEColumnValuesHandler plReader = XDEColumnValuesHandler.createLongIDCollector("PARLISTE_NR", listeIDs);
        Function<String, RowImporter> func = viewName -> {
            if (VIEW_NAME_EXPORT_MESSORT.equals(viewName)) {
                return moReader;
            }
            if (VIEW_NAME_EXPORT_PARAMLISTE.equals(viewName)
                    || VIEW_NAME_EXPORT_PARAM_OLD.equals(viewName)) {
                return plReader;
            }
            return null;
        };
        readFile(file, func);

        if (!messortIDs.isEmpty()) {
            // vorhandene zuordnungen löschen
            SqlExecutor.executeCmd(ctx, EditorSQL.sqlDeleteAuftraegeForMessorte(messortIDs));
        }
        if (!listeIDs.isEmpty()) {
            // vorhandene zuordnungen löschen
            SqlExecutor.executeCmd(ctx, EditorSQL.sqlDeleteParameterForAuftragParamlisten(listeIDs));
        }
    }

    /**
     * Each delete is a separate command. If one throws, the loop stops and the remaining tables
     * are not attempted.
     */
    private void deleteData(ViewContext ctx, String[] tableNames) throws SQLException {
        for (String tableName : tableNames) {
            SqlExecutor.executeCmd(ctx, "delete from " + tableName);
        }
    }

    /**
     * Returns the internal set itself, so it changes when the next import clears and refills it.
     */
    public Set<String> getImportedViewNames() {
        return importedViewNames;
    }

}
