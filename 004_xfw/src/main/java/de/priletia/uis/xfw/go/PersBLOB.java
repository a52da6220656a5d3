/*
 * Moves the contents of one BLOB column of a table, addressed by an ID column, between the
 * database and Java streams or byte arrays. The constructor fixes one SELECT and one UPDATE
 * statement. Reads run the SELECT through PersQuery.forSingle and treat the result as a
 * java.sql.Blob; writes build a Blob with Connection.createBlob and run the UPDATE. Each operation
 * has one overload on the current context's connection and one on a given Connection, the latter
 * synchronized on the instance. Failures other than IOException go to handleException, and each
 * Blob is freed when it is no longer needed.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dbconnect.Signal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hilfsklasse fuer den Zugriff auf BLOBs mittels der {@link java.sql.Blob}-Schnittstelle.
 * Arbeitet mit einem JDBC-Objekt, das das Klassen-Interface java.sql.Blob unterstuetzt.
 *
 */
public class PersBLOB
{
    private final String mSelectBlob;
    private final String mUpdateBlob;


    /**
     * Table and column names are inserted verbatim into both statements. For example, ("T", "ID",
     * "DATA") gives "SELECT DATA FROM T WHERE ID = ?" and "UPDATE T SET DATA = ? WHERE ID = ?".
     */
    public PersBLOB(String tableName, String idAttr, String blobAttr)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT ");
        sb.append(blobAttr);
        sb.append(" FROM ");
        sb.append(tableName);
        sb.append(" WHERE ");
        sb.append(idAttr);
        sb.append(" = ?");
        mSelectBlob = sb.toString();

        sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append(tableName);
        sb.append(" SET ");
        sb.append(blobAttr);
        sb.append(" = ? WHERE ");
        sb.append(idAttr);
        sb.append(" = ?");
        mUpdateBlob = sb.toString();
    } //c'tor


    public void readContentsFrom(Object keyValue, InputStream inp) throws IOException
    {
        readContentsFrom(Pers.connection(), keyValue, inp);
    } //readContentsFrom()


    @SuppressWarnings("deprecation")
    public synchronized void readContentsFrom(Connection con, Object keyValue, InputStream inp) throws IOException
    {
        String sqlString = mUpdateBlob;
        Blob blob = null;

        try {
            blob = con.createBlob();
            // The whole stream is copied into the new Blob before the UPDATE runs. blob and
            // keyValue are passed in the order of the UPDATE's placeholders: value first, key
            // second.
            writeToBlob(blob, inp);
            PersQuery<?> query = new PersQuery<>(sqlString, blob, keyValue);
            query.execUpdate(con);
        }
        catch (IOException ex) {
            // IOExceptions from the stream reach the caller unchanged; everything else, SQL errors
            // included, goes to handleException.
            throw ex;
        }
        catch (Exception ex) {
            handleException(ex, sqlString);
        }
        finally {
            free(blob);
        }
    } //readContentsFrom()


    public void writeContentsTo(Object keyValue, OutputStream outp) throws IOException
    {
        writeContentsTo(Pers.connection(), keyValue, outp);
    } //writeContentsTo()


    @SuppressWarnings("deprecation")
    public synchronized void writeContentsTo(Connection con, Object keyValue, OutputStream outp) throws IOException
    {
        String sqlString = mSelectBlob;
        Blob blob = null;

        try {
            blob = (Blob)(PersQuery.forSingle(sqlString, keyValue).exec(con));
            // A null query result writes nothing to outp, and the finally block ignores the null
            // Blob.
            if (blob == null) {
                return;
            }
            readFromBlob(blob, outp);
        }
        catch (IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            handleException(ex, sqlString);
        }
        finally {
            free(blob);
        }
    } //writeContentsTo()


    public InputStream getInputStream(Object keyValue)
    {
        return getInputStream(Pers.connection(), keyValue);
    } //getInputStream()


    @SuppressWarnings("deprecation")
    public synchronized InputStream getInputStream(Connection con, Object keyValue)
    {
        String sqlString = mSelectBlob;
        InputStream retVal;

        try {
            Blob blob = (Blob)(PersQuery.forSingle(sqlString, keyValue).exec(con));
            if (blob == null) {
                return null;
            }
            // The Blob stays open while the caller reads and is freed only when the returned
            // stream is closed, so the caller must close it.
            retVal = new FilterInputStream(blob.getBinaryStream())
            {
                @Override
                public void close() throws IOException
                {
                   super.close();
                   free(blob);
                } //close()
            };
        }
        catch (Exception ex) {
            handleException(ex, sqlString);
            // Reached only if handleException returns without throwing.
            return null;
        }

        return retVal;
    } //getInputStream()


    public byte[] getContents(Object keyValue)
    {
        return getContents(Pers.connection(), keyValue);
    } //getContents()


    public synchronized byte[] getContents(Connection con, Object keyValue)
    {
        byte[] result;
        String sqlString = mSelectBlob;
        Blob blob = null;

        try {
            blob = (Blob)(PersQuery.forSingle(sqlString, keyValue).exec(con));
            if (blob == null) {
                return null;
            }
            result = contentsBlob(blob);
        }
        catch (Exception ex) {
            handleException(ex, sqlString);
            return null;
        }
        finally {
            free(blob);
        }

        return result;
    } //getContents()


    public long getContentsLength(Object keyValue)
    {
        return getContentsLength(Pers.connection(), keyValue);
    } //getContentsLength()


    @SuppressWarnings("deprecation")
    public synchronized long getContentsLength(Connection con, Object keyValue)
    {
        String sqlString = mSelectBlob;
        Blob blob = null;
        // -1 stands for a null query result or a handled error.
        long result = -1;

        try {
            blob = (Blob)(PersQuery.forSingle(sqlString, keyValue).exec(con));
            if (blob != null) {
                result= blob.length();
            }
        }
        catch (Exception ex) {
            handleException(ex, sqlString);
        }
        finally {
            free(blob);
        }

        return result;
    } //getContentsLength()


    protected void handleException(Exception ex, String sqlString)
    {
        // Being protected, this can be overridden. Callers carry on after it returns:
        // getInputStream and getContents then yield null, and getContentsLength yields -1.
        new Signal()
        .message("Fehler bei SQL-Anweisung: " + sqlString)
        .cause  (ex)
        .raiseError();
    } //handleException()


    // Helper
    private static byte[] contentsBlob(Blob blob) throws SQLException
    {
        int length = (int)(blob.length());
        // JDBC Blob positions start at 1, so this reads the whole content from the first byte.
        return blob.getBytes(1, length);
    }

    @SuppressWarnings("deprecation")
    private static void writeToBlob(Blob b, InputStream inp) throws SQLException, IOException
    {
        // Writing starts at position 1. try-with-resources closes the Blob stream but leaves inp
        // open for its owner.
        try (OutputStream outp = b.setBinaryStream(1))
        {
	        final int bufsize = 2000; // 2 KByte
	        byte[] buffer = new byte[bufsize];
	        int len = 0;
	
	        while( (len = inp.read(buffer)) != -1 ) outp.write(buffer, 0, len);
        }
    } //writeToBlob()

    @SuppressWarnings("deprecation")
    private static void readFromBlob(Blob b, OutputStream outp) throws SQLException, IOException
    {
        // Copies in 2000-byte chunks until read returns -1. Only the Blob's stream is closed; outp
        // stays open.
        try (InputStream inp = b.getBinaryStream())
        {
	        final int bufsize = 2000; // 2 KByte
	        byte[] buffer = new byte[bufsize];
	        int len = 0;
	
	        while( (len = inp.read(buffer)) != -1 ) outp.write(buffer, 0, len);
        }
    } //readFromBlob()


    private static void free(Blob blob)
    {
       // Accepts null so finally blocks can call it unconditionally. An SQLException from free is
       // dropped, so it cannot replace the outcome of the operation.
       if (blob == null) {
          return;
       }
       try {
          blob.free();
       }
       catch (SQLException ex) {
       }
    } //free()

} //class PersBLOB
