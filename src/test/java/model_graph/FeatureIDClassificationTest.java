/*
 * Checks how Navteq links are sorted into highway and arterial classes. main writes one class for
 * each feature of the test data, and classifySetOfNavteqLinks is run on hand-made link lists that
 * differ only in speed, signal and stop sign.
 */
package model_graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import netconfig.NavteqLink;
import util.TestDatabase;

public class FeatureIDClassificationTest {

    @Test
    public void mainStoresOneClassPerFeatureIncludingTheLast() throws Exception {
        // Loads the test data without building the model graph, since only the feature classes are
        // read.
        TestDatabase.load();
        FeatureIDClassification.main(new String[0]);
        // San Pablo (signals, 35 mph), cross street, stub, side street, highway pieces, ramps (45 mph)
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L, 2000L, 2001L, 2002L, 2003L, 2004L, 2005L),
                TestDatabase.longs("SELECT feature_id FROM model_graph.feature_id_class ORDER BY 1"));
        assertEquals(Arrays.asList(2000L, 2001L, 2002L, 2003L), TestDatabase.longs(
                "SELECT feature_id FROM model_graph.feature_id_class WHERE road_type = 'highway' ORDER BY 1"));
        // No feature is marked to keep all its links.
        assertEquals(0L, TestDatabase.value("SELECT count(*) FROM model_graph.feature_id_class WHERE keep_all_links"));
    }

    private static NavteqLink link(float speed, boolean signal, boolean stopsign) {
        // Every other argument is fixed, so speed, signal and stop sign alone decide the class.
        return new NavteqLink(1, true, null, null, 100f, (short) 2, speed, (short) 2, false, signal, stopsign, null, null);
    }

    private static List<NavteqLink> links(NavteqLink... links) {
        return new ArrayList<>(Arrays.asList(links));
    }

    @Test
    public void fastLinksWithFewIntersectionsAreHighway() {
        NavteqLink fast = link(30f, false, false);
        assertEquals(Link.link_type.highway, FeatureIDClassification.classifySetOfNavteqLinks(
                links(fast, fast, fast, fast, link(30f, true, false))));
        assertEquals(Link.link_type.highway, FeatureIDClassification.classifySetOfNavteqLinks(links()));
    }

    @Test
    public void slowLinksOrManyIntersectionsAreArterial() {
        NavteqLink fast = link(30f, false, false);
        assertEquals(Link.link_type.arterial, FeatureIDClassification.classifySetOfNavteqLinks(
                links(fast, link(10f, false, false))));
        // A signal plus a stop sign among six fast links tips the class to arterial, and so does
        // one slow link at speed 10.
        assertEquals(Link.link_type.arterial, FeatureIDClassification.classifySetOfNavteqLinks(
                links(fast, fast, fast, fast, link(30f, true, false), link(30f, false, true))));
    }
}
