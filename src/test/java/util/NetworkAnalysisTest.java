/*
 * Builds network 4 and network 3, then plants two speed-limit outliers in the street table. One
 * test captures what main prints for nid 2 and looks for each expected line of counts, open ends,
 * outliers and clusters. The other asks extractRoute on nid 1 for the links between two spots.
 */
package util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import core.Monitor;
import model_graph.CreateNetwork;
import netconfig.ModelGraphLink;
import netconfig.Network;
import netconfig.Route;
import netconfig.Spot;

/** NetworkAnalysis on the San Pablo network (nid 1) and the highway network of CreateNetwork 3 (nid 2). */
public class NetworkAnalysisTest {

    @BeforeClass
    public static void build() throws Exception {
        TestDatabase.loadAndBuild(true);
        CreateNetwork.main(new String[] {"4"});
        CreateNetwork.main(new String[] {"3"});
        // speed outliers on the highway network: 80 mph (35.76 m/s) on I-580, 1 mph (0.447 m/s) on the I-80 end
        TestDatabase.execute("UPDATE dca.streets SET fr_spd_lim = 80 WHERE link_id = 120899626;"
                + "UPDATE dca.streets SET fr_spd_lim = 1 WHERE link_id = 23751971");
    }

    static int lid(long linkId, boolean fromRefNode) throws Exception {
        return TestDatabase.lids(linkId, fromRefNode).get(0).intValue();
    }

    @Test
    public void mainReportsCountsOpenEndsSpeedOutliersAndClusters() throws Exception {
        System.setProperty("NID", "2");
        Network network = new Network();
        float total = 0;
        // Summed as a float so that its string form can be matched against the printed total.
        for (ModelGraphLink l : network.getLinks())
            total += l.getLength();
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // Debug output is switched on only around main. The finally block restores it and
        // System.out even when main throws, so later tests see the normal console.
        Monitor.debug = true;
        try {
            NetworkAnalysis.main(new String[0]);
        } finally {
            Monitor.debug = false;
            System.setOut(stdout);
        }
        String printed = out.toString();
        int i580 = lid(120899626, true), i80End = lid(23751971, true);
        for (String line : new String[] {"Network consists of: 6 links.", "Network consists of: 7 nodes.",
                "Total length of network is " + total + " meters.", "Network has 1 start point(s)",
                "Network has 2 end point(s)", "0 startNode(s) of links is/are null.",
                "0 inLink(s) of nodes is/are null.", "0 startNode(s) does/do not have a source.",
                "1 endNode(s) does/do not have a sink.",
                "Link id: " + i580 + " speed limit: " + 80 * 0.44704f + " m/s",
                "Link id: " + i80End + " speed limit: " + 0.44704f + " m/s",
                "Network has 1 cluster(s)", "Cluster 1 has 6 links and 7 nodes"})
            assertTrue(line + " in\n" + printed, printed.contains(line));
        // With outliers present, main must not also print the all-clear line.
        assertFalse(printed.contains("All speeed limits are ok."));
    }

    @Test
    public void extractRouteRunsFromTheStartSpotToTheEndSpot() throws Exception {
        System.setProperty("NID", "1");
        Network network = new Network();
        ModelGraphLink northbound = network.getLinkWithID(lid(23674274, true));
        ModelGraphLink west = network.getLinkWithID(lid(23688929, true));
        ModelGraphLink east = network.getLinkWithID(lid(23688929, false));
        Route<ModelGraphLink> route = new NetworkAnalysis(network).extractRoute(
                new Spot<ModelGraphLink>(northbound, 100f, (short) 0), new Spot<ModelGraphLink>(east, 50f, (short) 0));
        // From 100 m into northbound, the route turns west onto the cross street and comes back
        // east, ending 50 m into east.
        assertEquals(Arrays.asList(northbound, west, east), Arrays.asList(route.links));
        assertEquals(100f, route.getBeginningOffset(), 0f);
        assertEquals(50f, route.getEndingOffset(), 0f);
    }
}
