/*
 * Drives CreateNetwork against the model graph built once from the test data and reads the
 * resulting network, network_links and traffic_flow rows back with SQL. It goes through main with
 * numbered network definitions, the model-graph-link and input-file entry points, and the
 * discretization rule. Helpers turn Navteq link ids into lids and network names into nids, and
 * return lid lists in ascending order so they compare with sorted(). All tests share one database,
 * so each finds its network by name rather than by a fixed nid.
 */
package model_graph;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import model_graph.CreateNetwork.DiscretizationType;
import model_graph.CreateNetwork.NetworkType;
import util.TestDatabase;

/** CreateNetwork on the model graph that BuildModelGraph writes from testdata.sql. */
public class CreateNetworkTest {

    @BeforeClass
    public static void build() throws Exception {
        // Built once for the class; the tests add networks to this data but do not rebuild it.
        TestDatabase.loadAndBuild(false);
    }

    private static long lid(long linkId, boolean isFromRefNode) throws Exception {
        // Takes the first lid; the links used here are expected to have one lid in the given
        // direction.
        return TestDatabase.lids(linkId, isFromRefNode).get(0);
    }

    private static List<Long> sorted(Long... values) {
        Arrays.sort(values);
        return Arrays.asList(values);
    }

    private static int nid(String name) throws Exception {
        // max(nid) picks the newest network of that name, should one with the same name already be
        // stored.
        return (Integer) TestDatabase.value("SELECT max(nid) FROM model_graph.network WHERE name = '" + name + "'");
    }

    private static List<Long> lids(int nid) throws Exception {
        return TestDatabase.longs("SELECT fk_lid FROM model_graph.network_links WHERE fk_nid = " + nid + " ORDER BY 1");
    }

    /** Whether the bounding polygon of the network holds every street of its links. */
    private static boolean polygonHoldsStreets(int nid) throws Exception {
        // ST_Collect gathers the streets behind every lid of the network, grouped by its single
        // bounding polygon, so one Boolean comes back.
        return (Boolean) TestDatabase.value("SELECT ST_Contains(n.bounding_polygon, ST_Collect(s.the_geom)) "
                + "FROM model_graph.network n, model_graph.network_links nl, model_graph.link_navteq_link l, dca.streets s "
                + "WHERE n.nid = " + nid + " AND nl.fk_nid = n.nid AND l.fk_lid = nl.fk_lid AND s.link_id = l.fk_link_id "
                + "GROUP BY n.bounding_polygon");
    }

    private static List<Object> flows(int nid) throws Exception {
        List<Object> list = new ArrayList<>();
        // Each flow is joined to its links of the same type, giving type, lid, capacity and
        // connected lid; the ids are widened to long so they equal values from lid().
        for (Object[] row : TestDatabase.rows("SELECT f.flow_type, f.fk_lid, f.capacity, l.fk_connected_lid "
                + "FROM model_graph.traffic_flow f JOIN model_graph.traffic_flow_links l USING (fk_lid, fk_nid) "
                + "WHERE l.fk_flow_type = f.flow_type AND f.fk_nid = " + nid + " ORDER BY 1, 2"))
            list.add(Arrays.asList(row[0], ((Number) row[1]).longValue(), row[2], ((Number) row[3]).longValue()));
        return list;
    }

    @Test
    public void mainBuildsAHighwayNetworkFromANavteqLinkList() throws Exception {
        CreateNetwork.main(new String[] {"11"});
        int nid = nid("Olli-Pekka test");
        long first = lid(28409349, true), second = lid(23751971, true);
        assertEquals(sorted(first, second), lids(nid));
        // The stored highway settings: timestep 6, 150 ensembles, radar, PeMS and VTL use off, and
        // assimilation every 30.
        assertEquals(Arrays.asList(6f, 150, false, false, false, 30f), Arrays.asList(TestDatabase.rows(
                "SELECT highway_timestep, highway_num_ensembles, highway_useradar, highway_usepems, highway_usevtl, "
                + "highway_dataassimilation_timestep FROM model_graph.network WHERE nid = " + nid).get(0)));
        // 1321 m at 65 mph (29.06 m/s) in 6 s cells of 174.3 m
        assertEquals(7, TestDatabase.value("SELECT nb_cells FROM model_graph.network_links WHERE fk_lid = " + second));
        // Compared as sets, so the row order of flows() does not matter.
        assertEquals(new HashSet<>(Arrays.asList(
                Arrays.asList("sink", lid(28409399, true), 5f, second),
                Arrays.asList("sink", lid(120902323, true), 5f, first),
                Arrays.asList("source", lid(28409333, true), 0.8f, first))), new HashSet<>(flows(nid)));
        assertTrue(polygonHoldsStreets(nid));
    }

    @Test
    public void mainBuildsAHybridNetworkFromAPolygon() throws Exception {
        CreateNetwork.main(new String[] {"21"});
        int nid = nid("Bay Area Highways and Arterials");
        // every lid but the highway exit north of the polygon, which becomes its sink
        List<Long> all = TestDatabase.longs("SELECT lid FROM model_graph.link WHERE lid <> " + lid(28409399, true) + " ORDER BY 1");
        assertEquals(all, lids(nid));
        // count(nb_cells) counts only non-null values, so zero means no link of this network got
        // cells.
        assertEquals(0L, TestDatabase.value("SELECT count(nb_cells) FROM model_graph.network_links WHERE fk_nid = " + nid));
        assertEquals(Arrays.asList(Arrays.asList("sink", lid(28409399, true), 5f, lid(23751971, true))), flows(nid));
        assertNull(TestDatabase.value("SELECT highway_timestep FROM model_graph.network WHERE nid = " + nid));
    }

    @Test
    public void modelGraphLinksGiveAHullOrTheirOwnBufferedShape() throws Exception {
        ArrayList<Long> southbound = new ArrayList<>(sorted(lid(23674368, false), lid(23674370, false), lid(23688929, true)));
        // The same three lids go in once as integers and once as a comma list: toString gives [a,
        // b, c], and the regex strips brackets and spaces to a,b,c.
        int hull = CreateNetwork.createNetworkFromModelGraphLinks(ints(southbound), NetworkType.ARTERIAL, null, null, "hull");
        int shape = CreateNetwork.createNetworkFromModelGraphLinkList(
                southbound.toString().replaceAll("[\\[\\] ]", ""), NetworkType.ARTERIAL, null, null, "shape", false);
        assertEquals(southbound, lids(hull));
        assertEquals(southbound, lids(shape));
        assertTrue(polygonHoldsStreets(hull) && polygonHoldsStreets(shape));
        double hullArea = (Double) TestDatabase.value("SELECT ST_Area(bounding_polygon) FROM model_graph.network WHERE nid = " + hull);
        double shapeArea = (Double) TestDatabase.value("SELECT ST_Area(bounding_polygon) FROM model_graph.network WHERE nid = " + shape);
        // The hull covers more area than the buffered shape of the links themselves, while both
        // still hold every street.
        assertTrue(hullArea > shapeArea);
        // Neither entry point writes traffic flows for these networks.
        assertEquals(0L, TestDatabase.value("SELECT count(*) FROM model_graph.traffic_flow WHERE fk_nid IN (" + hull + "," + shape + ")"));
    }

    private static ArrayList<Integer> ints(List<Long> values) {
        ArrayList<Integer> list = new ArrayList<>();
        for (long v : values)
            list.add((int) v);
        return list;
    }

    @Test
    public void inputFilesGiveAPolygonLessTheBlacklist() throws Exception {
        File poly = File.createTempFile("poly", ".txt"), black = File.createTempFile("blacklist", ".txt");
        // lat,lon lines around the highways; the westbound highway is blacklisted
        Files.write(poly.toPath(), Arrays.asList("Polygon", "37.85,-122.34", "37.85,-122.305", "37.905,-122.305", "37.905,-122.34"));
        // One lid per line.
        Files.write(black.toPath(), Arrays.asList(String.valueOf(lid(120899626, true))));
        // The input-file entry point is given both paths through these system properties; the
        // finally block clears them and deletes the files so later tests see neither.
        System.setProperty("POLYFILE", poly.getPath());
        System.setProperty("BLACKLIST", black.getPath());
        try {
            int nid = CreateNetwork.createNetworkFromInputFiles(NetworkType.HIGHWAY, DiscretizationType.OP_DAN, 6f, "files", "ST_WITHIN");
            // Five lids come back, and the blacklisted westbound one is not among them.
            assertEquals(sorted(lid(28409300, true), lid(28409333, true), lid(28409349, true), lid(23751971, true), lid(28409399, true)), lids(nid));
        } finally {
            System.clearProperty("POLYFILE");
            System.clearProperty("BLACKLIST");
            poly.delete();
            black.delete();
        }
    }

    @Test
    public void numbers26To30UseTheBoundingPolygonOfAStoredNetwork() throws Exception {
        // network 48 around the San Pablo Ave signal node only
        TestDatabase.execute("INSERT INTO model_graph.network (nid, name, bounding_polygon) VALUES (48, 'stored', "
                + "ST_Multi(ST_Buffer(ST_SetSRID(ST_MakePoint(-122.2938, 37.8745), 4326), 0.0005)))");
        // Number 26 takes the bounding polygon of stored network 48, which holds only two lids at
        // the signal node.
        CreateNetwork.main(new String[] {"26"});
        assertEquals(sorted(lid(23674274, true), lid(23674370, false)), lids(nid("Alameda County Arterials")));
        try {
            CreateNetwork.main(new String[] {"27"});
            fail("network 56 is not stored");
        } catch (CreateNetworkException expected) {
        }
    }

    @Test
    public void undefinedNumbersAndWrongArgumentCountsAreRefused() throws Exception {
        // An undefined number, no argument and two arguments each throw.
        for (String[] args : new String[][] {{"99"}, {}, {"4", "11"}}) {
            try {
                CreateNetwork.main(args);
                fail(Arrays.toString(args));
            } catch (CreateNetworkException expected) {
            }
        }
    }

    @Test
    public void discretizationGivesCellsOfOneOrTwoTimeStepsOfTravel() {
        // At 30 m/s and 6 s one step covers 180 m: 1000/180 = 5.6 gives 5 cells for OP_DAN,
        // 1000/360 = 2.8 gives 2 for BAE with two-step cells, and 300/180 = 1.7 gives 1.
        assertEquals(5, DiscretizationType.OP_DAN.discretizeLink(6f, 1000f, 30f));
        assertEquals(2, DiscretizationType.BAE.discretizeLink(6f, 1000f, 30f));
        assertEquals(1, DiscretizationType.OP_DAN.discretizeLink(6f, 300f, 30f));
        for (DiscretizationType d : DiscretizationType.values()) {
            try {
                // Every type refuses a link of zero length.
                d.discretizeLink(6f, 0f, 30f);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
