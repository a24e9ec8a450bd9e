/*
 * Builds highway network 3 as nid 1. One test checks that main sets link_type to ramp for the lids
 * on its fixed list and leaves other links alone. The other checks that getRampIdsToBeChanged
 * finds the links joining highway to highway.
 */
package util;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import model_graph.CreateNetwork;
import netconfig.Network;

/** HighwayNetworkCorrection on the highway network of CreateNetwork 3 (nid 1). */
public class HighwayNetworkCorrectionTest {

    @BeforeClass
    public static void build() throws Exception {
        TestDatabase.loadAndBuild(true);
        CreateNetwork.main(new String[] {"3"});
        System.setProperty("NID", "1");
    }

    private static Object linkType(long lid) throws Exception {
        return TestDatabase.value("SELECT link_type::text FROM model_graph.link WHERE lid = " + lid);
    }

    @Test
    public void mainCommitsRampForItsListedLinksOnly() throws Exception {
        // 1453 and 2851 are on the fixed list
        TestDatabase.execute("INSERT INTO model_graph.link (lid, link_type) VALUES (1453, 'highway'), (2851, 'arterial')");
        // A highway link not on the list, kept as the control that main must leave unchanged.
        long highway = TestDatabase.lids(28409399, true).get(0);
        HighwayNetworkCorrection.main(new String[0]);
        assertEquals("ramp", linkType(1453));
        assertEquals("ramp", linkType(2851));
        assertEquals("highway", linkType(highway));
    }

    @Test
    public void rampsFromHighwayToHighwayAreFound() throws Exception {
        HighwayNetworkCorrection correction = new HighwayNetworkCorrection(new Network());
        // Compared as sets, so the order in which the ids are returned does not matter.
        assertEquals(new HashSet<Object>(Arrays.asList(TestDatabase.lids(120902323, true).get(0).intValue(),
                TestDatabase.lids(120902324, true).get(0).intValue())),
                new HashSet<Object>(correction.getRampIdsToBeChanged()));
    }
}
