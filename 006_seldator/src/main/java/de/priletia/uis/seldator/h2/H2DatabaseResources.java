package de.priletia.uis.seldator.h2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

/**
 * The GWDB-Editor's database as the program ships it: SQL scripts (XCNF schema, GWDB and key tables,
 * the XCNF metadata of the editor's views) run into the H2 database file "seldator" of the run
 * folder (JDBC URL {@code jdbc:h2:@DBDIR@/seldator;...}), marked with the build date.
 */
public final class H2DatabaseResources {
    private static final String DB_NAME = "seldator";
    private static final String MARKER = "seldator.builddate";
    private static final String[] SCRIPTS = {"xcnf/core/xcnf_schema.sql", "de/priletia/uis/seldator/h2/gwdb.sql",
        "de/priletia/uis/seldator/h2/views.sql"};

    private H2DatabaseResources() {
    }

    /** The build date of the scripts; empty when the build did not fill it in. */
    public static Optional<Date> getBuilddate() throws IOException {
        try {
            return Optional.of(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(builddateText()));
        } catch (final ParseException notFilled) {
            return Optional.empty();
        }
    }

    /** True when the run folder holds the database of this build. */
    public static boolean checkBuilddates(final Path runDir) throws IOException {
        final Path marker = runDir.resolve(MARKER);
        return getBuilddate().isPresent() && Files.exists(runDir.resolve(DB_NAME + ".mv.db")) && Files.exists(marker)
                && Files.readString(marker).equals(builddateText());
    }

    /** Creates the database in the (empty) run folder, then marks it with the build date. */
    public static void unpackToDir(final Path runDir) throws IOException {
        // the creating administrator is not needed afterwards: the editor logs in as SELDATOR
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + runDir.toAbsolutePath().resolve(DB_NAME)
                + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", "SA", UUID.randomUUID().toString());
                Statement statement = connection.createStatement()) {
            for (final String script : SCRIPTS) {
                statement.execute("runscript from 'classpath:" + script + "' charset 'UTF-8'");
            }
        } catch (final SQLException exc) {
            throw new IOException("Datenbank in " + runDir + " nicht erstellbar: " + exc.getMessage(), exc);
        }
        Files.writeString(runDir.resolve(MARKER), builddateText());
    }

    private static String builddateText() throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = H2DatabaseResources.class.getResourceAsStream("builddate.properties")) {
            if (in != null) {
                properties.load(in);
            }
        }
        return properties.getProperty("builddate", "");
    }
}
