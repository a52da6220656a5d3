/*
 * Runs the import wizard dialog end to end against an H2 table MESS. TestWizard supplies the
 * target columns, the SQL output, a dictionary and a one-profile store kept in a static field.
 * setUp creates the table and starts a thread that answers every shown option pane with NO. Tests
 * configure the wizard through Properties, step through the pages with next, finish with finish
 * and read the rows back. The first test also saves a profile that a second wizard then loads; the
 * second test reads by regular expression.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.frame.ViewFrameTest.button;

import ixrevel.functors.DoubleTransformer;
import ixrevel.functors.SQLDateTransformer;
import ixrevel.io.OutputDataFormatFactory;
import ixrevel.io.SQLOutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportWizardTest {

	/** A host: keeps one saved profile and offers one dictionary. */
	static class TestWizard extends ImportWizardDialog {
		/**
		 * Static, so the second wizard of a test loads what the first saved; it is not reset
		 * between tests.
		 */
		static Profile saved;

		TestWizard(final Properties props, final Connection conn) {
			super(null, Dialog.ModalityType.MODELESS, props);
			final SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
			target.addAttributeMetaData("NAME", "Messstelle", String.class, true);
			// WERT and DATUM convert their values through DoubleTransformer and
			// SQLDateTransformer.
			target.addAttributeMetaData("WERT", "Wert", Double.class, false, null, x -> DoubleTransformer.instance().apply(x));
			target.addAttributeMetaData("DATUM", "Datum", java.sql.Date.class, false, null, x -> SQLDateTransformer.instance().apply(x));
			target.addAttributeMetaData("ART", "Art");
			setTargetMetaData(target);
			setOutputDataFormatFactory(sqlOutput(conn));
		}

		@Override
		protected boolean doSaveProfile(final Profile profile) {
			saved = profile;
			return true;
		}

		@Override
		protected Profile showSelectProfileDialog(final Component parent) {
			return saved;
		}

		@Override
		public Dictionary<?, ?> doLoadDictionary(final String title) {
			// A dictionary transform (type D, named Arten) looks values up here, which is how
			// Grundwasser gets into the ART column.
			return new Dictionary<>(title, Map.of("A", "Grundwasser", "B", "Quellwasser"));
		}
	}

	static OutputDataFormatFactory sqlOutput(final Connection conn) {
		// CommitInterval 1; NAME and ART are quoted in the template, while ${WERT} and ${DATUM}
		// are not.
		final Map<String, Object> ctx = Map.of("CommitInterval", 1,
				"SQLStatement1", "INSERT INTO MESS (NAME, WERT, DATUM, ART) VALUES ('${NAME}', ${WERT}, ${DATUM}, '${ART}')");
		return () -> new SQLOutputDataFormat(ctx::get) {
			@Override
			public Connection getConnection() {
				return conn;
			}

			@Override
			public void commit() {
			}

			@Override
			public void close() {
			}
		};
	}

	Connection conn;
	Thread answerer;

	@BeforeEach
	void setUp() throws Exception {
		// Closing the last connection to an H2 in-memory database drops it, so each test creates
		// MESS afresh.
		conn = DriverManager.getConnection("jdbc:h2:mem:ixwizard;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH");
		conn.createStatement().execute("CREATE TABLE MESS (NAME VARCHAR(20) NOT NULL, WERT DOUBLE, DATUM DATE, ART VARCHAR(20))");
		// answers every message or question with "no"
		answerer = new Thread(() -> {
			while (!Thread.interrupted()) {
				SwingUtilities.invokeLater(() -> {
					for (final Window w : Window.getWindows()) {
						if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JOptionPane o) {
							o.setValue(JOptionPane.NO_OPTION);
						}
					}
				});
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					return;
				}
			}
		});
		answerer.start();
	}

	@AfterEach
	void tearDown() throws Exception {
		answerer.interrupt();
		// Every window is disposed on the event dispatch thread, so none carries over into the
		// next test.
		SwingUtilities.invokeAndWait(() -> List.of(Window.getWindows()).forEach(Window::dispose));
		conn.close();
	}

	/**
	 * Reads alternating keys and values; an odd count makes keyValues[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static Properties props(final String... keyValues) {
		final Properties props = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			props.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return props;
	}

	static String file(final String name) throws Exception {
		// Turns a classpath resource into a file system path, which needs the resource to lie in a
		// directory rather than in a jar.
		return Path.of(ImportWizardTest.class.getResource("/ixrevel/" + name).toURI()).toString();
	}

	static void onEdt(final Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/**
	 * Each step calls next on the then current panel in its own event dispatch task.
	 */
	static void next(final ImportWizardDialog wizard, final int pages) throws Exception {
		for (int i = 0; i < pages; i++) {
			onEdt(() -> wizard.getWizardComponents().getCurrentPanel().next());
		}
	}

	/** "Einlesen", then waits for the wizard to finish. */
	static void finish(final ImportWizardDialog wizard) throws Exception {
		onEdt(() -> wizard.getWizardComponents().getFinishButton().doClick());
		// Polls the status every 100 ms for up to 20 seconds while it is still 0, then requires
		// FINISHED_OPTION.
		for (int i = 0; i < 200 && wizard.getStatus() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(ImportWizardDialog.FINISHED_OPTION, wizard.getStatus());
	}

	List<String> rows() throws SQLException {
		final List<String> rows = new ArrayList<>();
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT NAME, WERT, DATUM, ART FROM MESS ORDER BY NAME")) {
			while (rs.next()) {
				// Rows are sorted by NAME; a NULL WERT reads as 0.0 from getDouble, and a NULL
				// date prints as "null".
				rows.add(rs.getString(1) + "|" + rs.getDouble(2) + "|" + rs.getDate(3) + "|" + rs.getString(4));
			}
		}
		return rows;
	}

	@Test
	void fixedWidthImportFlagsBadRowsAndItsSavedProfileServesTheNextImport() throws Exception {
		// Four fixed-width columns after a header line; column 1 is a decimal-comma number doubled
		// by the formula, column 2 a date, column 3 a dictionary lookup.
		final TestWizard wizard = new TestWizard(props("file", file("mess.txt"), "format", "F", "width", "10,6,10,3", "header", "true",
				"type1", "N", "type1.N.decimal", ",", "type2", "D", "type2.D", "dd.MM.yyyy",
				"transform1", "E", "transform1.E", "x * 2", "transform3", "D", "transform3.D", "Arten"), conn);
		// Five steps reach the read page, whose preview table is cast below.
		next(wizard, 5);
		final List<Object> flags = new ArrayList<>();
		onEdt(() -> {
			final TableModel preview = ((ReadWizardPanel) wizard.getWizardComponents().getCurrentPanel()).previewTable.getModel();
			for (int row = 0; row < preview.getRowCount(); row++) {
				// The other cells of each row are read before column 0; of three rows only the
				// second gets the "!" flag, and only two rows reach the table.
				for (int column = 1; column < preview.getColumnCount(); column++) {
					preview.getValueAt(row, column);
				}
				flags.add(preview.getValueAt(row, 0));
			}
			// Saving the profile ends in doSaveProfile, which keeps it in TestWizard.saved.
			wizard.getWizardComponents().getProfileButton().doClick();
		});
		assertEquals(Arrays.asList(null, "!", null), flags);
		// a formula calling a method on the untyped value is refused
		assertEquals("(Formelfehler)", ImportWizardTransformers.makeColumnValueTransformer(props("transform1", "E", "transform1.E", "x.getClass()"),
				1, null).toString());
		finish(wizard);
		assertEquals(List.of("Brunnen 1|25.0|2023-05-17|Grundwasser", "Quelle 3|14.0|2023-05-19|Grundwasser"), rows());

		// the next import starts from the saved profile and switches straight to the last page
		final TestWizard next = new TestWizard(new Properties(), conn);
		onEdt(() -> {
			// "Profil laden..." calls showSelectProfileDialog, which returns the profile saved
			// above.
			button(next.getWizardComponents().getCurrentPanel(), "Profil laden...").doClick();
			next.getWizardComponents().getCurrentPanel().next();
			next.getWizardComponents().getFinishButton().doClick();
		});
		assertEquals(ReadWizardPanel.class, next.getWizardComponents().getCurrentPanel().getClass());
		// The same data is imported again, so 2 + 2 = 4 rows.
		finish(next);
		assertEquals(4, rows().size());
	}

	@Test
	void regexImportSplitsByGroups() throws Exception {
		// The multiline regex has three groups, and the assign entries map group indexes to target
		// columns; ART has no group and stays NULL.
		final TestWizard wizard = new TestWizard(props("file", file("mess.csv"), "format", "R", "regex", "(?m)^([^;]*);([^;]*);(.*)$",
				"type1", "N", "type1.N.grouping", ".", "type1.N.decimal", ",", "type2", "D", "type2.D", "dd.MM.yyyy",
				"assign1.NAME", "0", "assign1.WERT", "1", "assign1.DATUM", "2"), conn);
		next(wizard, 5);
		finish(wizard);
		assertEquals(List.of("Brunnen 4|1234.5|2023-05-20|null", "Quelle 5|-3.0|2023-05-21|null"), rows());
	}
}
