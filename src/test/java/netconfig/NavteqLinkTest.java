/*
 * Checks range checking on a link's offsets, using a northbound line of about 50 m. Partial
 * geometry needs 0 <= start < end <= length. Lane lookup rejects offsets below zero or clearly
 * past the end, but tolerates a tiny overshoot.
 */
package netconfig;

import static org.junit.Assert.*;

import org.junit.Test;

import core.Coordinate;
import core.GeoMultiLine;

/** NavteqLink: partial geometry and lanes at an offset. */
public class NavteqLinkTest {

    /** A link on a northbound line of about 50 m. */
    private static NavteqLink link() {
        GeoMultiLine geom = new GeoMultiLine(new Coordinate[] {new Coordinate(4326, 37.87, -122.29),
                new Coordinate(4326, 37.87045, -122.29)});
        return new NavteqLink(1, true, null, null, 0f, (short) 2, 15f, (short) 3,
                false, false, false, null, geom);
    }

    private static void partialFails(NavteqLink l, double start, double end) {
        try {
            l.getGeoMultiLinePartial(start, end);
            fail(start + " to " + end);
        } catch (NetconfigException expected) {
        }
    }

    private static void lanesFail(NavteqLink l, float offset) {
        try {
            l.getNumLanesAtOffset(offset);
            fail("lanes at " + offset);
        } catch (NetconfigException expected) {
        }
    }

    @Test
    public void offsetsOutsideTheLinkAreRejected() throws Exception {
        NavteqLink l = link();
        float length = l.getLength();
        partialFails(l, -1, 10);
        partialFails(l, 0, length + 1);
        // Equal start and end would give an empty piece, so the call is rejected even though both
        // offsets lie inside the link.
        partialFails(l, 20, 20);
        assertEquals(length / 2, l.getGeoMultiLinePartial(0, length / 2).getLength(), 1e-3);
        lanesFail(l, -1);
        lanesFail(l, length + 0.01f);
        // An overshoot of 0.5 mm is accepted and answered with 2 lanes, whereas 1 cm past the end
        // is refused.
        assertEquals(2, l.getNumLanesAtOffset(length + 5e-4f));
    }
}
