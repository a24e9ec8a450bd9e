/*
 * Checks that PrintLinkLatLons writes a CSV with a header and one row per link of the network.
 * Each row holds the link id, its direction flag and the first and last coordinates of its
 * geometry. The test loads and builds the test database, runs CreateNetwork and sets NID before
 * constructing the Network it compares against.
 */
package util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import core.Coordinate;
import core.GeoMultiLine;
import model_graph.CreateNetwork;
import netconfig.ModelGraphLink;
import netconfig.Network;

/** PrintLinkLatLons on the San Pablo network. */
public class PrintLinkLatLonsTest {

    @Test
    public void mainWritesEachLinksDirectionAndEnds() throws Exception {
        TestDatabase.loadAndBuild(true);
        CreateNetwork.main(new String[] {"4"});
        System.setProperty("NID", "1");
        Network network = new Network();
        String name = "C:\\berkeley_link_coords.csv";
        List<String> lines;
        try {
            PrintLinkLatLons.main(new String[0]);
            lines = Files.readAllLines(Paths.get(name));
        } finally {
            // Deleting in finally removes the CSV even when the program or the read fails, so a
            // stale file cannot satisfy a later run.
            new File(name).delete();
        }
        assertEquals("linkId,direction,start_lat,start_lon,end_lat,end_lon", lines.get(0));
        // One row for each link plus the header row.
        assertEquals(network.getLinks().length + 1, lines.size());
        // one link of each direction: the northbound street and the cross street eastbound
        for (Object[] link : new Object[][] {{23674274L, true}, {23688929L, false}}) {
            // lids is ordered ascending, so this takes the smallest lid holding that link and
            // direction; it needs at least one.
            int id = TestDatabase.lids((Long) link[0], (Boolean) link[1]).get(0).intValue();
            GeoMultiLine g = network.getLinkWithID(id).getGeoMultiLine();
            Coordinate s = g.getFirstCoordinate(), e = g.getLastCoordinate();
            // Rows are matched with contains, so their order in the file does not matter.
            assertTrue(lines.contains(id + "," + link[1] + "," + s.lat + "," + s.lon + "," + e.lat + "," + e.lon));
        }
    }
}
