package netconfig;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import core.Coordinate;
import core.Time;

/** VTL crossing and pairing in DataType.GPS_VTL_TT_Calculator, on VTLs across lat 1, 3 and 5 (lon -1 to 1). */
public class DataTypeTest {

    private static final Time T0 = Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 15, 0, 0, 0);

    private static VTL<NavteqLink> vtl(long id, double lat) {
        return new VTL<NavteqLink>(new VTL.VTLKey(id, true), null, new Coordinate(4326, lat, -1), new Coordinate(4326, lat, 1));
    }

    private static Datum.ProbeCoordinate probe(String trip, double lat, double lon, int seconds) {
        return new Datum.ProbeCoordinate(new Coordinate(4326, lat, lon), Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 15, 0,
                seconds, 0), trip, new Spot[0], null, (short) 0, null, null);
    }

    private static String times(List<Datum.RouteTT<NavteqLink>> tts) {
        StringBuilder s = new StringBuilder();
        for (Datum.RouteTT<NavteqLink> tt : tts)
            s.append(tt.id).append(' ').append(tt.startTime.secondsSince(T0)).append('-')
                    .append(tt.endTime.secondsSince(T0)).append(';');
        return s.toString();
    }

    @Test
    public void aTripCrossingBothVTLsOfAPairGivesItsInterpolatedTravelTime() {
        VTL<NavteqLink> v1 = vtl(1, 1), v2 = vtl(2, 3), v3 = vtl(3, 5);
        Route<NavteqLink> r1 = new Route<NavteqLink>(new NavteqLink[0], 0, 0), r2 = new Route<NavteqLink>(new NavteqLink[0], 0, 0);
        VTLPair<NavteqLink> p1 = new VTLPair<NavteqLink>(v1, v2, r1), p2 = new VTLPair<NavteqLink>(v2, v3, r2);
        Datum.ProbeCoordinate[] probes = {
            // trip 1, given out of time order: crosses v1 at 5 s, v2 at 30 s, v3 at 55 s
            probe("1", 5.5, 0, 60), probe("1", 3.5, 0, 40), probe("1", 2.5, 0, 20), probe("1", 0.5, 0, 0),
            // trip 2 crosses v1 only (at 105 s)
            probe("2", 0, 0, 100), probe("2", 2, 0, 110),
            // trip 3 passes v1 beside its end, then crosses v2 (at 122.5 s), after trip 2 crossed v1
            probe("3", 0, 5, 100), probe("3", 2, 5, 115), probe("3", 2, 0, 120), probe("3", 4, 0, 125)};
        HashMap<VTLPair<NavteqLink>, ArrayList<Datum.RouteTT<NavteqLink>>> tt =
                new DataType.GPS_VTL_TT_Calculator<NavteqLink>().getRouteTTFromGPSPoints(Arrays.asList(p1, p2), probes);
        assertEquals("1 5.0-30.0;", times(tt.get(p1)));
        assertSame(r1, tt.get(p1).get(0).route);
        assertEquals("1 30.0-55.0;", times(tt.get(p2)));
    }

    /** Back over v1 and forward again: the travel time starts at the latest crossing of v1. */
    @Test
    public void aTravelTimeStartsAtTheLastCrossingOfTheFirstVTL() {
        VTL<NavteqLink> v1 = vtl(1, 1), v2 = vtl(2, 3);
        VTLPair<NavteqLink> p = new VTLPair<NavteqLink>(v1, v2, null);
        Datum.ProbeCoordinate[] probes = {probe("1", 0, 0, 0), probe("1", 2, 0, 10), probe("1", 0, 0, 20),
            probe("1", 2, 0, 30), probe("1", 4, 0, 40)};
        assertEquals("1 25.0-35.0;", times(new DataType.GPS_VTL_TT_Calculator<NavteqLink>()
                .getRouteTTFromGPSPoints(Arrays.asList(p), probes).get(p)));
    }
}
