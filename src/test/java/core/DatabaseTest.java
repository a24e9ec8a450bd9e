/*
 * Runs core's database access and geometry code against a live PostgreSQL database with PostGIS.
 * One test sends nulls, timestamps and a geometry through prepared statements named by string keys
 * and reads them back. One checks that a rolled-back insert leaves no row and that a failing query
 * throws. One compares line lengths, shifts and partial geometries computed in Java with the
 * database's own measures.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimeZone;

import org.junit.Test;
import org.postgis.LineString;
import org.postgis.MultiPolygon;

/**
 * The database access and geometry of core against PostgreSQL with PostGIS.
 */
public class DatabaseTest {

    @Test
    public void readsNullsTimesAndGeometriesBack() throws Exception {
        TimeZone machine = TimeZone.getDefault();
        // The default zone is forced to UTC so the server text and the hour of the timestamp come
        // out as 14:30:05 whatever the machine's zone is; the finally block restores the machine
        // zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DatabaseWriter db = new DatabaseWriter();
            db.psCreate("q", "SELECT NULL::smallint AS s, NULL::real AS r, ?::timestamp AS t, ?::timestamp::text AS t_text, ? AS g");
            // Month 4 reads back as 04 in t_text, so this factory counts months from one.
            Time t = Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 14, 30, 5, 0);
            MultiPolygon square = new MultiPolygon("MULTIPOLYGON(((-122.3 37.8,-122.2 37.8,-122.2 37.9,-122.3 37.8)))");
            square.setSrid(4326);
            db.psSetTimestamp("q", 1, t);
            db.psSetTimestamp("q", 2, t);
            db.psSetPostGISGeometry("q", 3, square);
            db.psQuery("q");
            assertTrue(db.psRSNext("q"));
            assertNull(db.psRSGetSmallInt("q", "s"));
            assertNull(db.psRSGetReal("q", "r"));
            assertEquals("2010-04-29 14:30:05", db.psRSGetVarChar("q", "t_text"));
            assertEquals(t.getTimeInMillis(), db.psRSGetTimestamp("q", "t").getTimeInMillis());
            assertEquals(14, db.psRSGetTimestamp("q", "t").getHour());
            assertEquals(square, db.psRSGetPostGISGeometry("q", "g"));
            db.close();
        } finally {
            TimeZone.setDefault(machine);
        }
    }

    @Test
    public void rollsBackAndReportsFailures() throws Exception {
        DatabaseWriter db = new DatabaseWriter();
        db.transactionBegin();
        db.psCreate("insert", "INSERT INTO model_graph.network (name) VALUES (?) RETURNING nid");
        db.psSetVarChar("insert", 1, "rolled back");
        // The nid comes from RETURNING inside the open transaction, so after the rollback the
        // count for it must be zero; it is read as a Long because count(*) is bigint.
        int nid = db.psUpdateReturningInteger("insert");
        db.transactionRollback();
        db.psCreate("count", "SELECT count(*) AS n FROM model_graph.network WHERE nid = ?");
        db.psSetInteger("count", 1, nid);
        db.psQuery("count");
        db.psRSNext("count");
        assertEquals(Long.valueOf(0), db.psRSGetBigInt("count", "n"));
        try {
            db.psCreate("bad", "SELECT * FROM no_such_table");
            db.psQuery("bad");
            fail("a failing query must throw");
        } catch (DatabaseException ex) {
            // The message is expected to carry the statement key, here bad.
            assertTrue(ex.getMessage().contains("bad"));
        }
        db.close();
    }

    @Test
    public void measuresLinesAsTheDatabaseDoes() throws Exception {
        LineString line = new LineString("LINESTRING(-122.29 37.869,-122.291 37.875,-122.3 37.89)");
        line.setSrid(4326);
        GeoMultiLine geom = new GeoMultiLine(line);
        DatabaseReader db = new DatabaseReader();
        // Java's length of the line, and of a copy shifted two meters the other way, must match
        // the database's within 0.0001.
        assertEquals(geom.getLengthFromDB(db), geom.getLength(), 0.0001);
        GeoMultiLine shifted = geom.shifted(-2);
        assertEquals(shifted.getLengthFromDB(db), shifted.getLength(), 0.0001);
        db.close();

        GeoMultiLine part = geom.getPartialGeometry(100, 1000);
        assertEquals(900, part.getLength(), 0.001);
        // A delta of 1 lets the part have three to five points.
        assertEquals(4, part.getCoordinates().length, 1);
        // the end of the first segment lies inside the part, as its second point
        assertEquals(37.875, part.getCoordinates()[1].lat, 1e-12);
        // two meters to the left of a line running north lie to the west
        Coordinate start = geom.shifted(2).getFirstCoordinate();
        assertTrue(start.lon < -122.29);
        // The shifted start lies two meters from the original start, measured as a two-point line.
        assertEquals(2, new GeoMultiLine(new Coordinate[] {geom.getFirstCoordinate(), start}).getLength(), 0.001);
    }
}
