/*
 * Exercises the build-then-finalize life cycle of a model graph node on the triangle a to b to c
 * to a, whose links have no underlying links. Adders check that a link touches the node at the
 * right end, and they are refused after finalizeNetworkConstruction. Getters are refused before
 * it. Each expected refusal goes through fails, which passes only when the call throws
 * NetconfigException and otherwise fails with the given label.
 */
package netconfig;

import static org.junit.Assert.*;

import org.junit.Test;

/** ModelGraphNode: the two phases of construction and their errors. */
public class ModelGraphNodeTest {

    /**
     * JUnit creates a new instance for each test method, so finalizing a in one test leaves these
     * nodes fresh in the other.
     */
    private final ModelGraphNode a = new ModelGraphNode(1), b = new ModelGraphNode(2), c = new ModelGraphNode(3);
    private final ModelGraphLink ab = new ModelGraphLink(10, a, b, new NavteqLink[0]);
    private final ModelGraphLink bc = new ModelGraphLink(11, b, c, new NavteqLink[0]);
    private final ModelGraphLink ca = new ModelGraphLink(12, c, a, new NavteqLink[0]);

    private interface Call {
        void run() throws NetconfigException;
    }

    private static void fails(String what, Call call) {
        try {
            call.run();
            fail(what);
        } catch (NetconfigException expected) {
        }
    }

    @Test
    public void linksMustTouchTheNodeAndGettersWaitForFinalization() throws Exception {
        fails("inlink not ending here", () -> b.addInlink(bc));
        fails("outlink not starting here", () -> b.addOutlink(ab));
        // ca ends at a and bc starts at b, so this pair does not pass through b.
        fails("pair through another node", () -> b.addPossibleDrivingLinkPair(ca, bc));
        fails("source on a link not leaving", () -> b.addTrafficFlowSource(ab, new TrafficFlowSource(1, b, 1f)));
        fails("sink on a link not entering", () -> b.addTrafficFlowSink(bc, new TrafficFlowSink(2, b, 1f)));
        b.addInlink(ab);
        b.addOutlink(bc);
        b.addPossibleDrivingLinkPair(ab, bc);
        fails("in links before finalizing", () -> b.getInLinks());
        fails("out links before finalizing", () -> b.getOutLinks());
        fails("turns before finalizing", () -> b.getOutLinks(ab));
        fails("Navteq node before finalizing", () -> b.getNavteqNode());
        b.finalizeNetworkConstruction();
        // After finalization the only allowed turn from ab is onto bc, and bc can be reached only
        // from ab.
        assertArrayEquals(new ModelGraphLink[] {bc}, b.getOutLinks(ab));
        assertArrayEquals(new ModelGraphLink[] {ab}, b.getInLinks(bc));
        // bc leaves b rather than entering it, so asking for the turns out of it is rejected.
        fails("out links of a link ending elsewhere", () -> b.getOutLinks(bc));
        fails("sources of a link without any", () -> b.getTrafficFlowSources(bc));
    }

    @Test
    public void nothingCanBeAddedOnceFinalized() throws Exception {
        a.finalizeNetworkConstruction();
        // Finalization is one-way: a second call is an error, just like any addition after it.
        fails("second finalization", () -> a.finalizeNetworkConstruction());
        fails("inlink", () -> a.addInlink(ca));
        fails("outlink", () -> a.addOutlink(ab));
        fails("pair", () -> a.addPossibleDrivingLinkPair(ca, ab));
        fails("source", () -> a.addTrafficFlowSource(ab, new TrafficFlowSource(1, a, 1f)));
        fails("sink", () -> a.addTrafficFlowSink(ca, new TrafficFlowSink(2, a, 1f)));
    }
}
