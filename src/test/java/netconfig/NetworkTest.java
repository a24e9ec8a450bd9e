/*
 * Loads the test database, builds network 4 with CreateNetwork and opens it once for all tests as
 * nid 1, which new Network() takes from the NID system property. The tests then check reverse
 * links and the conversion of path inference routes from underlying links to model graph links. In
 * that conversion, offsets are shifted onto the merged link. A last test runs the link sanity
 * checks against an open and a closed database reader.
 */
package netconfig;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import core.Time;
import model_graph.CreateNetwork;
import util.TestDatabase;

/** Rules on the San Pablo network loaded by new Network(). */
public class NetworkTest {

    private static Network network;

    @BeforeClass
    public static void build() throws Exception {
        TestDatabase.loadAndBuild(true);
        // Order matters: the network has to exist in the database before new Network() loads it
        // under the NID set on the next line.
        CreateNetwork.main(new String[] {"4"});
        System.setProperty("NID", "1");
        network = new Network();
    }

    private static ModelGraphLink link(long linkId, boolean fromRefNode) throws Exception {
        // lids maps an underlying link and its direction to model graph link ids, and the first of
        // them is taken.
        return network.getLinkWithID(TestDatabase.lids(linkId, fromRefNode).get(0).intValue());
    }

    @Test
    public void onlyATwoWayStreetHasAReverseLink() throws Exception {
        ModelGraphLink west = link(23688929, true), east = link(23688929, false);
        assertArrayEquals(new ModelGraphLink[] {east}, network.getReverseLinks(west));
        assertArrayEquals(new ModelGraphLink[] {west}, network.getReverseLinks(east));
        // 23674274 in its reference direction has no opposite model graph link, so an empty array
        // comes back rather than null.
        assertEquals(0, network.getReverseLinks(link(23674274, true)).length);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void pathInferenceMovesToModelGraphLinksWithTheirOffsets() throws Exception {
        NavteqLink n1 = network.getNavteqLink(23674274, true), n2 = network.getNavteqLink(23674280, true),
                n3 = network.getNavteqLink(23674282, true);
        Time start = Time.newTimeFromBerkeleyDateTime(2011, 8, 16, 9, 0, 0, 0), end = new Time();
        Datum.PathInference<ModelGraphLink> d = new Datum.PathInference<NavteqLink>("cab", start, end, new Route[] {
                new Route<NavteqLink>(new NavteqLink[] {n2, n3}, 10f, 20f),
                new Route<NavteqLink>(new NavteqLink[] {n1, n2}, 100f, 300f)}, new double[] {0.4, 0.6}, null)
                .toModelGraphPathInference(network);
        ModelGraphLink merged = link(23674274, true);
        assertEquals(Arrays.asList(merged, link(23674282, true)), Arrays.asList(d.routes[0].links));
        // n2 follows n1 inside the merged model graph link, so an offset of 10 on n2 becomes
        // n1.length + 10 on the merged link. An offset on n1 itself stays as it is, as the second
        // route shows.
        assertEquals(n1.length + 10f, d.routes[0].getBeginningOffset(), 1e-3);
        assertEquals(20f, d.routes[0].getEndingOffset(), 1e-3);
        // Consecutive underlying links within one model graph link collapse into a single entry.
        assertEquals(Arrays.asList(merged), Arrays.asList(d.routes[1].links));
        assertEquals(100f, d.routes[1].getBeginningOffset(), 1e-3);
        assertEquals(n1.length + 300f, d.routes[1].getEndingOffset(), 1e-3);
        assertArrayEquals(new double[] {0.4, 0.6}, d.probabilities, 0);
        assertSame(start, d.startTime);
        // the link between the carriageways lies inside an intersection node: passed over, the route runs
        // from the cross street's link through the node onto San Pablo northbound
        NavteqLink a = network.getNavteqLink(23688929, false), inside = network.getNavteqLink(127800731, true);
        ModelGraphLink east = link(23688929, false), north = link(23674282, true);
        d = new Datum.PathInference<NavteqLink>("cab", start, end, new Route[] {
                new Route<NavteqLink>(new NavteqLink[] {a, inside, n3}, 100f, 200f),
                new Route<NavteqLink>(new NavteqLink[] {inside, n3}, 5f, 200f),
                new Route<NavteqLink>(new NavteqLink[] {a, inside}, 100f, 5f)}, new double[] {1, 0, 0}, null)
                .toModelGraphPathInference(network);
        // The link inside the intersection belongs to no model graph link and drops out, leaving
        // east followed by north.
        assertEquals(Arrays.asList(east, north), Arrays.asList(d.routes[0].links));
        assertEquals(100f, d.routes[0].getBeginningOffset(), 1e-3);
        assertEquals(200f, d.routes[0].getEndingOffset(), 1e-3);
        assertEquals(Arrays.asList(north), Arrays.asList(d.routes[1].links));
        // A route that starts on the skipped link begins at offset 0 of the next link.
        assertEquals(0f, d.routes[1].getBeginningOffset(), 1e-3);
        assertEquals(Arrays.asList(east), Arrays.asList(d.routes[2].links));
        // A route that ends on the skipped link ends at the full length of the link before it.
        assertEquals(east.length, d.routes[2].getEndingOffset(), 1e-3);
        try {
            new Datum.PathInference<NavteqLink>("cab", start, end, new Route[] {
                    new Route<NavteqLink>(new NavteqLink[] {inside}, 1f, 2f)}, new double[] {1}, null)
                    .toModelGraphPathInference(network);
            fail("a route wholly inside the node has no model graph link");
        } catch (NetconfigException expected) {
        }
    }

    @Test
    public void navteqLinksPassTheSanityChecksWhileTheDatabaseAnswers() throws Exception {
        for (ModelGraphLink l : network.getLinks())
            for (NavteqLink n : l.getNavteqLinks())
                n.sanityChecks(network.readDB);
        core.DatabaseReader closed = new core.DatabaseReader();
        closed.close();
        try {
            network.getNavteqLink(23674369, true).sanityChecks(closed);
            fail("a closed connection cannot measure the link");
        } catch (NetconfigException expected) {
            // The database failure is wrapped, so callers catch NetconfigException and find the
            // DatabaseException as its cause.
            assertTrue(expected.getCause() instanceof core.DatabaseException);
        }
    }
}
