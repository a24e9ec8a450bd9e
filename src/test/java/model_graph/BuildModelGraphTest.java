package model_graph;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import util.TestDatabase;

/** BuildModelGraph.main on src/test/resources/testdata.sql. */
public class BuildModelGraphTest {

    @BeforeClass
    public static void build() throws Exception {
        TestDatabase.loadAndBuild(false);
    }

    private static long lid(long linkId, boolean isFromRefNode) throws Exception {
        List<Long> lids = TestDatabase.lids(linkId, isFromRefNode);
        assertEquals("lids of " + linkId, 1, lids.size());
        return lids.get(0);
    }

    private static long count(String sql) throws Exception {
        return (Long) TestDatabase.value("SELECT count(*) FROM " + sql);
    }

    @Test
    public void mainWritesNodesLinksAndJunctions() throws Exception {
        assertEquals(16, count("model_graph.node"));
        assertEquals(16, count("model_graph.link"));
        assertEquals(24, count("model_graph.link_navteq_link"));
        // every lid comes into its end node and leaves its start node
        assertEquals(16, count("model_graph.link l JOIN model_graph.node_in_links i ON i.fk_nodeid = l.fk_end_node AND i.fk_incoming_link = l.lid"));
        assertEquals(16, count("model_graph.link l JOIN model_graph.node_out_links o ON o.fk_nodeid = l.fk_start_node AND o.fk_outgoing_link = l.lid"));
        assertEquals(24, count("model_graph.node_links"));
        // the two-way cross street part gets a lid each way, the one-way streets one
        assertNotEquals(lid(23688929, true), lid(23688929, false));
        assertEquals(0, TestDatabase.lids(23674274, false).size());
    }

    @Test
    public void chainsMergeAcrossSignalsAndLinksLeftOut() throws Exception {
        // the stub at the signal node is dropped (modified to func_class 5), the side street is func_class 5
        assertEquals(0, count("model_graph.link_navteq_link WHERE fk_link_id IN (23674285, 127800732)"));
        assertEquals(lid(23674274, true), lid(23674280, true));
        assertEquals(lid(23674370, false), lid(24579659, false));
        assertEquals("arterial", TestDatabase.value("SELECT link_type::text FROM model_graph.link WHERE lid = " + lid(23674274, true)));
        assertEquals("ramp", TestDatabase.value("SELECT link_type::text FROM model_graph.link WHERE lid = " + lid(120902323, true)));
        assertNotEquals(lid(120902323, true), lid(120902324, true));
        // ramp 'Y' on the street but listed in dca.majhwys
        assertEquals("highway", TestDatabase.value("SELECT link_type::text FROM model_graph.link WHERE lid = " + lid(28409399, true)));
    }

    @Test
    public void highwayGroupsLongerThan1500mAreSplit() throws Exception {
        assertEquals(lid(28409333, true), lid(28409334, true));
        assertEquals(lid(28409335, true), lid(28409349, true));
        assertNotEquals(lid(28409334, true), lid(28409335, true));
        // 1321 m after the ramp junction stays whole
        assertEquals(lid(717178252, true), lid(23751971, true));
        // Navteq links are listed in the order of travel
        assertEquals(28409334L, TestDatabase.value("SELECT fk_link_id FROM model_graph.link_navteq_link WHERE ndx = 1 AND fk_lid = " + lid(28409333, true)));
    }

    @Test
    public void intersectionIntersectionLinkBecomesACompositeNode() throws Exception {
        List<Object[]> rows = TestDatabase.rows("SELECT fk_nodeid, fk_link_id FROM model_graph.node_composite_intersection");
        assertEquals(1, rows.size());
        assertEquals(127800731L, rows.get(0)[1]);
        assertEquals(0, count("model_graph.link_navteq_link WHERE fk_link_id = 127800731"));
        // both carriageways and both cross street parts come into it
        assertEquals(sorted(lid(23674280, true), lid(23674368, false), lid(23680527, true), lid(23688929, false)),
                TestDatabase.longs("SELECT fk_incoming_link FROM model_graph.node_in_links WHERE fk_nodeid = " + rows.get(0)[0] + " ORDER BY 1"));
    }

    @Test
    public void turnRestrictionPairIsLeftOutOfNodeLinks() throws Exception {
        // eastbound on the cross street: no left turn onto San Pablo northbound, the right turn stays
        String pair = "model_graph.node_links WHERE fk_incoming_link = " + lid(23688929, false) + " AND fk_outgoing_link = ";
        assertEquals(0, count(pair + lid(23674282, true)));
        assertEquals(1, count(pair + lid(23674370, false)));
        assertEquals(1, count("model_graph.node_links WHERE fk_incoming_link = " + lid(23674280, true)
                + " AND fk_outgoing_link = " + lid(23674282, true)));
    }

    @Test
    public void featureKeepingAllLinksBringsInLowerClasses() throws Exception {
        try {
            TestDatabase.load();
            TestDatabase.execute("INSERT INTO model_graph.feature_id_class VALUES (1004, 'arterial', true)");
            BuildModelGraph.main(new String[0]);
            assertEquals(2, TestDatabase.lids(127800732, true).size() + TestDatabase.lids(127800732, false).size());
        } finally {
            build();
        }
    }

    private static List<Long> sorted(Long... values) {
        Arrays.sort(values);
        return Arrays.asList(values);
    }
}
