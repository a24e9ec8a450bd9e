/*
 * Builds network 4 as nid 1, and a second network of two listed links as nid 2. It then checks the
 * text that each NetworkExtraction writer produces. Model graph ids are looked up once in build
 * and shared by all tests. Each test picks its network through the NID property and writes into a
 * temporary folder made for that test. The exception is main, which writes network_data.txt in the
 * working directory and removes it afterwards.
 */
package util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.Coordinate;
import core.GeoMultiLine;
import core.Time;
import model_graph.CreateNetwork;
import netconfig.ModelGraphLink;
import netconfig.NavteqLink;
import netconfig.Network;

/**
 * The NetworkExtraction formats on the San Pablo network (nid 1) and on a network of the merged
 * northbound link (two signals) and the cross street's east part (stop sign westbound) (nid 2).
 */
public class NetworkExtractionTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static int nb, nb2, sb, sb2, west;

    @BeforeClass
    public static void build() throws Exception {
        TestDatabase.loadAndBuild(true);
        CreateNetwork.main(new String[] {"4"});
        CreateNetwork.createNetworkFromNavteqLinkList("23674274,23680527", CreateNetwork.NetworkType.ARTERIAL, null,
                null, "signals and stop sign");
        nb = lid(23674274, true);
        nb2 = lid(23674282, true);
        sb = lid(23674368, false);
        sb2 = lid(23674370, false);
        west = lid(23688929, true);
    }

    static int lid(long linkId, boolean fromRefNode) throws Exception {
        return TestDatabase.lids(linkId, fromRefNode).get(0).intValue();
    }

    private static Network network(int nid) throws Exception {
        System.setProperty("NID", Integer.toString(nid));
        return new Network();
    }

    private static List<String> lines(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

    private String temp() {
        return new File(dir.getRoot(), "out.txt").getPath();
    }

    /**
     * Sorting makes the expected list independent of the order in which the ids are stored, and
     * removing spaces gives the compact form, such as [1,2,3].
     */
    private static String ids(int... lids) {
        Arrays.sort(lids);
        return Arrays.toString(lids).replace(" ", "");
    }

    @Test
    public void mainWritesEndsAndTurnsWithoutReverseLinks() throws Exception {
        Network network = network(1);
        List<String> lines;
        try {
            NetworkExtraction.main(new String[0]);
            lines = lines("network_data.txt");
        } finally {
            // Deleted in finally, so a failed read does not leave the file behind for the next
            // run.
            new File("network_data.txt").delete();
        }
        // One line per link plus one further line.
        assertEquals(network.getLinks().length + 1, lines.size());
        for (int id : new int[] {nb, west}) {
            ModelGraphLink l = network.getLinkWithID(id);
            GeoMultiLine g = l.getGeoMultiLine();
            Coordinate s = g.getFirstCoordinate(), e = g.getLastCoordinate();
            // nb's first bracketed list holds nb2, sb2 and west, and its second is empty. west's
            // first list is empty, and its second holds nb and sb. west's opposite direction,
            // east, appears in neither.
            String turns = id == nb ? ids(nb2, sb2, west) + ",[]" : "[]," + ids(nb, sb);
            assertTrue(lines.contains(id + "," + s.lon + "," + s.lat + "," + e.lon + "," + e.lat + "," + turns + ","
                    + l.length));
        }
    }

    @Test
    public void writeNetworkToFileListsSignalOffsets() throws Exception {
        Network network = network(1);
        NetworkExtraction.writeNetworkToFile(temp(), network);
        List<String> lines = lines(temp());
        ModelGraphLink l = network.getLinkWithID(nb);
        assertEquals(network.getLinks().length + 1, lines.size());
        // nb's offsets are the end of its first underlying link and the end of the whole link,
        // separated by a comma.
        assertTrue(lines.contains(nb + " | " + l.length + " | " + l.getNavteqLinks()[0].length + "," + l.length));
        // west has none, so nothing follows the last separator.
        assertTrue(lines.contains(west + " | " + network.getLinkWithID(west).length + " | "));
    }

    @Test
    public void writeNetworkToMatlabFileListsNavteqLinkAttributes() throws Exception {
        Network network = network(2);
        NetworkExtraction.writeNetworkToMatlabFile(temp(), network);
        List<String> lines = lines(temp());
        NavteqLink[] n = network.getLinkWithID(nb).getNavteqLinks();
        int eastPart = lid(23680527, true), back = lid(23680527, false);
        // Each row gives the link, two neighbour lists and its length, followed by one row of
        // attributes per underlying link. Both parts of nb carry the same values apart from their
        // lengths.
        assertEquals(Arrays.asList("network = {",
                nb + ",[],[" + back + "]," + network.getLinkWithID(nb).length + ",[" + n[0].length
                        + ",15.6463995,2,1,0; " + n[1].length + ",15.6463995,2,1,0]",
                eastPart + ",[" + back + "],[" + back + "]," + network.getLinkWithID(eastPart).length + ",["
                        + network.getLinkWithID(eastPart).length + ",11.176,1,0,1]"),
                lines.subList(0, 3));
    }

    /** Run where the default time zone is not Berkeley's: dates are Berkeley dates. */
    @Test
    public void writePathInferenceDataMapsTheDaysRecordsAndDropsTheUnmappable() throws Exception {
        Network network = network(1);
        TimeZone zone = TimeZone.getDefault();
        // A default zone far from Berkeley's makes any date formatted in the default zone differ
        // from the Berkeley date. The finally block restores the default for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            NetworkExtraction.writePathInferenceData(temp(), network, Time.newTimeFromBerkeleyDateTime(2011, 8, 16, 0, 0, 0, 0),
                    Time.newTimeFromBerkeleyDateTime(2011, 8, 17, 0, 0, 0, 0));
        } finally {
            TimeZone.setDefault(zone);
        }
        float sbLength = network.getLinkWithID(sb).length;
        // nb's path ends 300 m into its second underlying link, so its end offset on the merged
        // link is the first part's length plus 300.
        float nbEnd = network.getLinkWithID(nb).getNavteqLinks()[0].length + 300;
        // The first record has two paths of two links each, with probabilities 0.8 and 0.2.
        // Records are expected in the order written, not sorted by time of day.
        assertEquals(Arrays.asList("date | time of day | travel time | paths | probability vector",
                String.format("2011-08-16|36000.0|150.0|%d %f %f , %d %f %f; %d %f %f , %d %f %f | %f, %f",
                        sb, 100f, sbLength, sb2, 0f, 50f, sb, 100f, sbLength, west, 0f, 100f, 0.8, 0.2),
                String.format("2011-08-16|32400.0|90.0|%d %f %f | %f", nb, 100f, nbEnd, 1.0)), lines(temp()));
    }
}
