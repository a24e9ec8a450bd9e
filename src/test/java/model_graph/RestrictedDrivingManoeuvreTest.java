package model_graph;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Turn restrictions: how a manoeuvre records the way each of its links is entered. */
public class RestrictedDrivingManoeuvreTest {

    private static NavteqLink link(long id, NavteqNode ref, NavteqNode nref) {
        return new NavteqLink(id, 1, ref, nref, 10f, (short) 1, (short) 1, 10f, 10f, 'B', false, false, false, (short) 4);
    }

    private final NavteqNode n1 = new NavteqNode(1), n2 = new NavteqNode(2), n3 = new NavteqNode(3),
            n4 = new NavteqNode(4), n5 = new NavteqNode(5), n6 = new NavteqNode(6);

    @Test
    public void eachLinkIsEnteredAtTheNodeWhereThePreviousOneWasLeft() throws Exception {
        NavteqLink a = link(1, n1, n2);
        RestrictedDrivingManoeuvre rdm = new RestrictedDrivingManoeuvre(7, a, true, link(2, n2, n3));
        rdm.addLink(link(3, n4, n3));   // left at n4
        rdm.addLink(link(4, n5, n4));   // left at n5
        rdm.addLink(link(5, n5, n6));
        assertEquals(a, rdm.getFirstLink());
        assertTrue(rdm.getFirstDirection());
        assertEquals(Arrays.asList(true, true, false, false, true), rdm.isfromrefnode);
    }

    @Test(expected = BadlyDefinedNavteqDatabaseException.class)
    public void linksThatDoNotShareANodeAreRejected() throws Exception {
        // entered at its non-reference node n2, the first link is left at n1
        new RestrictedDrivingManoeuvre(7, link(1, n1, n2), false, link(2, n2, n3));
    }
}
