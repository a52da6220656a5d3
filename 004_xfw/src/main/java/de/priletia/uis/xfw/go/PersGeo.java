/*
 * Static helpers that read, write and delete geometries in an Oracle Spatial table described by
 * PersGeoMeta (table, key column and SRID), and that transform a single point between coordinate
 * systems. Geometries travel as WKT text in a CLOB. Reading converts SHAPE with
 * SDO_UTIL.TO_WKTGEOMETRY and parses it with the JTS WKTReader. Writing builds SHAPE with
 * SDO_GEOMETRY from the text and the SRID. A write tries an UPDATE first and falls back to an
 * INSERT when no row matched. SQL, parse and I/O errors surface as FWDBException.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public final class PersGeo {

	private PersGeo() {

	}

	public static Geometry readGeometry(Connection conn, PersGeoMeta geometryMetaData, Object objectId)
			throws FWDBException {

		Geometry out = null;
		String sql = "select SDO_UTIL.TO_WKTGEOMETRY(SHAPE) from " + geometryMetaData.getTableName() + " where "
				+ geometryMetaData.getColumnName() + "=?";

		try {
			Clob clob = (Clob) PersQuery.forSingle(sql, objectId).exec(conn);
			// A null result gives a null geometry, and no factory or reader is built.
			if (clob == null) {
				return null;
			}

			// The factory carries the table's SRID, so the parsed geometry comes back tagged with
			// it.
			GeometryFactory gf = new GeometryFactory(new PrecisionModel(), geometryMetaData.getSRID());

			WKTReader reader = new WKTReader(gf);

			try (Reader in = clob.getCharacterStream()) {
				out = reader.read(in);
			} finally {
				// The CLOB is freed after reading, even when parsing fails.
				clob.free();
			}
		} catch (SQLException | ParseException | IOException exc) {
			throw new FWDBException(exc);
		}

		return out;
	}

	private static Geometry readGeometryUsingOraReader(Connection conn, PersGeoMeta geometryMetaData, Object objectId)
			throws SQLException {

		Geometry out = null;
		String sql = "select SHAPE from " + geometryMetaData.getTableName() + " where "
				+ geometryMetaData.getColumnName() + "=?";

		try {
			Object o = PersQuery.forSingle(sql, objectId).exec(conn);
			if (o == null) {
				return null;
			}

		} catch (FWDBException exc) {
			throw new SQLException(sql + ": " + geometryMetaData.getColumnName() + "=" + objectId, exc);
		}

		return out;
	}

	public static void writeGeometry(Connection conn, PersGeoMeta geometryMetaData, Object objectId, Geometry geom)
			throws FWDBException {

		// The SRID is set on the caller's geometry object itself before length, area and text are
		// taken from it.
		geom.setSRID(geometryMetaData.getSRID());
		Double len = geom.getLength();
		Double area = geom.getArea();
		String wktString = geom.toText();
		String sql = "update " + geometryMetaData.getTableName()
				+ " set SHAPE=SDO_GEOMETRY(?,?),LENGTH=?,AREA=?,MOD_BY=USER,LAST_MOD=SYSDATE where "
				+ geometryMetaData.getColumnName() + "=?";

		try {
			// A single CLOB holding the WKT text serves both the UPDATE and a possible INSERT, and
			// is freed once at the end.
			Clob clob = conn.createClob();
			try {
				clob.setString(1, wktString);

				PersQuery<?> q = new PersQuery<Object>(sql, clob, geom.getSRID(), len, area, objectId);
				int out = q.execUpdate(conn);

				// Zero updated rows means no row exists for the key, so one is inserted; note the
				// key is now the first parameter, matching the column order of the INSERT.
				if (out == 0) {
					sql = "insert into " + geometryMetaData.getTableName() + "(" + geometryMetaData.getColumnName()
							+ ",SHAPE,LENGTH,AREA,MOD_BY,LAST_MOD)" + "values(?, SDO_GEOMETRY(?,?),?,?,USER,SYSDATE)";
					q = new PersQuery<Object>(sql, objectId, clob, geom.getSRID(), len, area);
					out = q.execUpdate(conn);
				}
			} finally {
				clob.free();
			}

		} catch (SQLException exc) {
			throw new FWDBException(exc);
		}
	}

	@Deprecated
	private static void writeGeometryUsingOraWriter(Connection conn, PersGeoMeta geometryMetaData, Object objectId,
			Geometry geom) throws SQLException {

		geom.setSRID(geometryMetaData.getSRID());

		Object struct = null;


		if (struct != null) {
			Double len = geom.getLength();
			Double area = geom.getArea();

			String sql = "update " + geometryMetaData.getTableName()
					+ " set SHAPE=?,LENGTH=?,AREA=?,MOD_BY=USER,LAST_MOD=SYSDATE where "
					+ geometryMetaData.getColumnName() + "=?";

			try {
				int out = new PersQuery<Object>(sql, struct, len, area, objectId).execUpdate(conn);

				if (out == 0) {
					sql = "insert into " + geometryMetaData.getTableName() + "(" + geometryMetaData.getColumnName()
							+ ",SHAPE,LENGTH,AREA,MOD_BY,LAST_MOD)" + "values(?,?,?,?,USER,SYSDATE)";
					out = new PersQuery<Object>(sql, objectId, struct, len, area).execUpdate(conn);
				}

			} catch (FWDBException exc) {
				throw new SQLException(sql + ": " + geometryMetaData.getColumnName() + "=" + objectId + ", SRID="
						+ geom.getSRID(), exc);
			}
		}
	}

	public static int deleteGeometry(Connection conn, PersGeoMeta geometryMetaData, Object objectId)
			throws FWDBException {

		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		sb.append(geometryMetaData.getTableName());
		sb.append(" where ");
		sb.append(geometryMetaData.getColumnName());
		sb.append("=?");

		// Returns the number of deleted rows, 0 when the key had no row.
		int out = new PersQuery<Object>(sb.toString(), objectId).execUpdate(conn);

		return out;
	}

	public static double[] transformPoint(Connection conn, double x, double y, int fromSRID, int toSRID)
			throws FWDBException {


		// Builds a point in fromSRID from x and y, transforms it to toSRID and reads its vertex
		// back; the bind order is fromSRID, x, y, toSRID.
		String sql = "select x,y from sdo_util.getvertices("
				+ "SDO_CS.TRANSFORM(SDO_GEOMETRY(2001,?,SDO_POINT_TYPE(?,?, NULL),NULL,NULL), ?))";

		PersQuery<double[]> q = new PersQuery<double[]>(sql, fromSRID, x, y, toSRID) {
			@Override
			public double[] output(ResultSet rs) throws SQLException, FWDBException {

				// Only the first row is read; an empty result returns null instead of an array.
				if (rs.next()) {
					double rx = rs.getDouble(1);
					double ry = rs.getDouble(2);

					return new double[] { rx, ry };
				}

				return null;
			}
		};

		return q.exec(conn);
	}
}
