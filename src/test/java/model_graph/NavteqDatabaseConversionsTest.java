/*
 * Checks the static conversions that turn database codes into model values. Speeds in miles per
 * hour become metres per second, and speed and lane categories map to numbers. Day names convert
 * to and from 1 to 7, with Sunday as 1. A ring of lon-lat pairs is parsed into a MultiPolygon with
 * one polygon. The check helper runs a call that must throw NetconfigException and fails the test
 * if the call returns.
 */
package model_graph;

import static org.junit.Assert.*;

import org.junit.Test;
import org.postgis.MultiPolygon;

import netconfig.NetconfigException;
import util.NavteqDatabaseConversions;

/** util.NavteqDatabaseConversions with the default database environment (mph). */
public class NavteqDatabaseConversionsTest {

    @Test
    public void speedsAreMilesPerHourOutsideKthEnvironments() {
        assertFalse(NavteqDatabaseConversions.MetricSpeedCategory);
        // 50 mph times 0.44704 m/s per mph gives 22.352 m/s, and the tolerance absorbs float
        // rounding.
        assertEquals(22.352f, NavteqDatabaseConversions.dbSpeed2MetersPerSecond(50f), 1e-4);
        assertEquals(55 * 0.44704f, NavteqDatabaseConversions.getSpeedFromCategory((short) 3), 1e-4);
        assertEquals(25 * 0.44704f, NavteqDatabaseConversions.getSpeedFromCategory((short) 9), 1e-4);
    }

    @Test
    public void lanesComeFromTheLaneCategory() {
        assertEquals(2, NavteqDatabaseConversions.getLanesFromCategory((short) 2));
        assertEquals(4, NavteqDatabaseConversions.getLanesFromCategory((short) 3));
        assertEquals(1, NavteqDatabaseConversions.getLanesFromCategory((short) 1));
    }

    @Test
    public void daysOfTheWeekConvertBothWays() throws Exception {
        // Round trip for every day from 1 to 7; each name is upper-cased before parsing, so the
        // parser has to accept capitals.
        for (int d = 1; d <= 7; d++)
            assertEquals(d, NavteqDatabaseConversions.getIntegerDayOfWeekFromString(
                    NavteqDatabaseConversions.getDayOfWeekStringFromInteger(d).toUpperCase()));
        assertEquals("sunday", NavteqDatabaseConversions.getDayOfWeekStringFromInteger(1));
        check(() -> NavteqDatabaseConversions.getDayOfWeekStringFromInteger(8));
        check(() -> NavteqDatabaseConversions.getIntegerDayOfWeekFromString("someday"));
    }

    private interface Call {
        Object run() throws NetconfigException;
    }

    private static void check(Call call) {
        try {
            call.run();
            // Reached only when the call returned normally, so a missing exception fails the test.
            fail();
        } catch (NetconfigException expected) {
        }
    }

    @Test
    public void polygonsAreReadFromTheirRing() throws Exception {
        MultiPolygon p = NavteqDatabaseConversions.getMultiPolygonFromString("-122.3 37.8,-122.2 37.8,-122.2 37.9,-122.3 37.8");
        assertEquals(1, p.numPolygons());
        // The ring repeats its first point at the end to close itself, which makes four points
        // from three corners.
        assertEquals(4, p.numPoints());
        assertEquals(-122.3, p.getFirstPoint().x, 1e-9);
        check(() -> NavteqDatabaseConversions.getMultiPolygonFromString("not a ring"));
    }
}
