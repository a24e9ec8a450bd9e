package util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import core.Time;
import netconfig.Network;

/** GPSLogger's two jobs on the San Pablo Ave extract, read back from the tables they write. */
public class GPSLoggerTest {

    @BeforeClass
    public static void buildNetwork() throws Exception {
        TestDatabase.loadAndBuild(true);
        model_graph.CreateNetwork.main(new String[] {"4"});
        System.setProperty("NID", "1");
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> list = new ArrayList<>();
        for (Object[] r : TestDatabase.rows(sql))
            list.add(Arrays.toString(r));
        return list;
    }

    /** Trip 1 crosses both northbound VTLs, trip 2 only the first, trip 19 is left out. */
    @Test
    public void mainWritesTheRouteOfEachTripCrossingBothVTLs() throws Exception {
        TestDatabase.execute("TRUNCATE gps_logger.route_travel_times");
        GPSLogger.main(new String[0]);
        List<String> expected = new ArrayList<>();
        long[] links = {23674274L, 23674280L, 23674282L, 23674369L};
        for (int i = 0; i < links.length; i++)
            expected.add("[1, 2010-04-29 15:00:04.389, 2010-04-29 15:05:47.711, 0, 1.0, 20.0, 20.0, " + i + ", "
                    + links[i] + ", true]");
        assertEquals(expected, rows("SELECT id, start_time::text, end_time::text, route_ndx, probability, "
                + "start_offset, end_offset, ndx, link_id, direction FROM gps_logger.route_travel_times ORDER BY id, ndx"));
    }

    /**
     * The northbound route of 23674274 ends at the signal inside the merged link; its VTL (20 m in) pairs
     * with the one 20 m into 23674280. Trips 1 and 2 both cross the two; trip 19 is left out.
     */
    @Test
    public void arterialExtractorWritesTheTravelTimesOfEachRoutePair() throws Exception {
        TestDatabase.execute("TRUNCATE gps_logger.link_travel_times");
        GPSLogger g = new GPSLogger(Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 14, 0, 0, 0),
                Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 21, 0, 0, 0), new Network(Network.NetworkType.NAVTEQ));
        g.runArterialLinkTravelTimeExtractor(30, 20f);
        assertEquals(Arrays.asList("[1, 15:00:04, 15:01:05, 0, 1.0, 0.0, 0, 23674274, true]",
                "[2, 16:00:04, 16:01:05, 0, 1.0, 0.0, 0, 23674274, true]"),
                rows("SELECT id, to_char(start_time, 'HH24:MI:SS'), to_char(end_time, 'HH24:MI:SS'), route_ndx, "
                        + "probability, start_offset, ndx, link_id, direction FROM gps_logger.link_travel_times "
                        + "WHERE (id, start_time) IN (SELECT id, start_time FROM gps_logger.link_travel_times "
                        + "WHERE ndx = 0 AND link_id = 23674274) ORDER BY id, ndx"));
    }
}
