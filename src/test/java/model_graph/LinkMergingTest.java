/*
 * Tests, on small hand-built graphs of numbered NavteqNodes, when a node may join its two links.
 * It also checks how a NavteqLinkGroup orders a chain of links and their orientations, which
 * shapes the group refuses, and how a model graph Link checks its Navteq links and derives driving
 * directions. The link helpers attach each new link to both of its end nodes, so whether a node
 * can merge depends on every link made on it earlier in the same test.
 */
package model_graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Merging and sorting of link groups: NavteqNode.isMergeable, NavteqLinkGroup.sort, Link. */
public class LinkMergingTest {

    /**
     * JUnit makes a fresh instance for each test, so every test starts with ten nodes that have no
     * links.
     */
    private final NavteqNode[] n = new NavteqNode[10];

    public LinkMergingTest() {
        for (int i = 0; i < n.length; i++)
            n[i] = new NavteqNode(i);
    }

    /** An arterial link of feature 1 and func_class 3, attached to both of its nodes. */
    private NavteqLink link(long id, int ref, int nref, char dir) {
        return link(id, 1, ref, nref, dir, false, false, (short) 2);
    }

    private NavteqLink link(long id, long feat, int ref, int nref, char dir, boolean internal, boolean highway, short lanes) {
        // Every link is 100 long with speed 20 and puts its lane count in both lane fields, so
        // group lengths add up in hundreds.
        NavteqLink l = new NavteqLink(id, feat, n[ref], n[nref], 100f, lanes, lanes, 20f, 20f, dir,
                internal, highway, false, (short) 3);
        n[ref].addLink(l);
        n[nref].addLink(l);
        return l;
    }

    private static ArrayList<NavteqLink> list(NavteqLink... links) {
        return new ArrayList<>(Arrays.asList(links));
    }

    @Test
    public void onlyANodeOfTwoLinksCanMerge() throws Exception {
        // Node 1 holds one link and cannot merge; node 2 can merge with two links but not once a
        // third arrives.
        link(1, 1, 2, 'F');
        assertFalse(n[1].isMergeable());
        link(2, 2, 3, 'F');
        assertTrue(n[2].isMergeable());
        link(3, 2, 4, 'F');
        assertFalse(n[2].isMergeable());
    }

    @Test
    public void oneWayLinksMergeWhenTheyRunTheSameWay() throws Exception {
        link(1, 2, 1, 'F');           // both links start at node 2: directions must differ
        link(2, 2, 3, 'F');
        assertFalse(n[2].isMergeable());
        link(3, 4, 5, 'T');
        link(4, 4, 6, 'F');
        // Link 3 runs toward node 4 and link 4 leaves it, so traffic passes from 5 through 4 to 6
        // and the node can merge.
        assertTrue(n[4].isMergeable());
        link(5, 7, 8, 'T');           // both end at node 8
        link(6, 9, 8, 'T');
        assertFalse(n[8].isMergeable());
    }

    @Test
    public void featureTwoWayAndIntersectionLinksStopMerging() throws Exception {
        link(1, 1, 1, 2, 'F', false, false, (short) 2);
        link(2, 2, 2, 3, 'F', false, false, (short) 2);
        assertFalse("other feature", n[2].isMergeable());
        link(3, 4, 5, 'B');
        link(4, 5, 6, 'F');
        assertFalse("two-way with one-way", n[5].isMergeable());
        link(5, 1, 7, 8, 'B', true, false, (short) 2);
        link(6, 8, 9, 'B');
        assertFalse("intersection link", n[8].isMergeable());
    }

    @Test
    public void highwayLinksMergeOnlyWithTheSameLanesAndSpeeds() throws Exception {
        link(1, 1, 1, 2, 'B', false, true, (short) 3);
        link(2, 1, 2, 3, 'B', false, true, (short) 3);
        // Equal lanes on both highway links let node 2 merge, while 3 lanes against 2 stop node 5.
        assertTrue(n[2].isMergeable());
        link(3, 1, 4, 5, 'F', false, true, (short) 3);
        link(4, 1, 5, 6, 'F', false, true, (short) 2);
        assertFalse(n[5].isMergeable());
    }

    @Test(expected = BadlyDefinedNavteqNodeException.class)
    public void aLinkNotEndingAtTheNodeIsAnError() throws Exception {
        // Node 0 is given links whose ends are nodes 1 to 3, and it reports this as badly defined.
        n[0].addLink(link(1, 1, 2, 'F'));
        n[0].addLink(link(2, 2, 3, 'F'));
        n[0].isMergeable();
    }

    @Test
    public void sortOrdersAChainAndItsOrientations() throws Exception {
        // a runs 1 to 2, b is stored 3 to 2 but travels 2 to 3, and c runs 3 to 4. sort may lay
        // the chain either way, so both outcomes are accepted, each with b taken against its
        // stored ends.
        NavteqLink a = link(1, 1, 2, 'F'), b = link(2, 3, 2, 'T'), c = link(3, 3, 4, 'F');
        NavteqLinkGroup g = new NavteqLinkGroup(1, list(c, a, b));
        g.sort();
        g.sort();   // sorting again keeps one orientation per link
        assertEquals(300f, g.getTotalLinkLength(), 1e-3);
        if (g.links.get(0).equals(a)) {
            assertEquals(list(a, b, c), g.links);
            assertEquals(Arrays.asList(true, false, true), g.linkOrientations);
            assertEquals(n[1], g.getStartNode());
            assertEquals(n[4], g.getEndNode());
        } else {
            assertEquals(list(c, b, a), g.links);
            assertEquals(Arrays.asList(false, true, false), g.linkOrientations);
            assertEquals(n[4], g.getStartNode());
            assertEquals(n[1], g.getEndNode());
        }
    }

    @Test
    public void aLoopMeetingOtherRoadsIsSortedFromThereAndReported() throws Exception {
        // a, b and c close the loop 1-2-3-1, and link 4 leaves node 1 outside the group.
        NavteqLink a = link(1, 1, 2, 'F'), b = link(2, 2, 3, 'F'), c = link(3, 3, 1, 'F');
        link(4, 1, 5, 'F');
        NavteqLinkGroup g = new NavteqLinkGroup(1, list(b, c, a));
        try {
            g.sort();
            fail();
        } catch (LoopedMergedLinkException expected) {
            // the walk starts at node 1, the node with a link outside the group, on c
            assertEquals(list(c, b, a), g.links);
            // Walking from node 1 onto c, then b, then a goes against each link's stored ends,
            // hence all false.
            assertEquals(Arrays.asList(false, false, false), g.linkOrientations);
        }
    }

    @Test(expected = BadlyMergedLinkException.class)
    public void aLoopOnItsOwnIsBadlyMerged() throws Exception {
        // With no outside link at any of its nodes, the lone loop is refused.
        new NavteqLinkGroup(1, list(link(1, 1, 2, 'F'), link(2, 2, 3, 'F'), link(3, 3, 1, 'F'))).sort();
    }

    @Test(expected = BadlyMergedLinkException.class)
    public void aNodeOfThreeGroupLinksIsBadlyMerged() throws Exception {
        // Node 2 holds three links of the group.
        new NavteqLinkGroup(1, list(link(1, 1, 2, 'F'), link(2, 2, 3, 'F'), link(3, 2, 4, 'F'))).sort();
    }

    @Test(expected = LinkGroupNotSortedException.class)
    public void linksTheWalkCannotReachAreNotSorted() throws Exception {
        // a cannot be reached from the loop of b and c, so the group stays unsorted.
        new NavteqLinkGroup(1, list(link(1, 1, 2, 'F'), link(2, 3, 4, 'F'), link(3, 4, 3, 'F'))).sort();
    }

    private Link link(Node beg, Node end, NavteqLink[] links, Boolean... orientations) throws Exception {
        return new Link(1, beg, end, links, orientations, Link.link_type.arterial);
    }

    @Test
    public void linkChecksThatItsNavteqLinksLineUp() throws Exception {
        NavteqLink a = link(1, 1, 2, 'F'), b = link(2, 3, 2, 'F'), c = link(3, 3, 4, 'F');
        Node x = new Node(1), y = new Node(2);
        // a forward, b backward and c forward line up as 1-2-3-4, for a length of 300.
        assertEquals(300f, link(x, y, new NavteqLink[] {a, b, c}, true, false, true).length, 1e-3);
        // Refused in turn: a link from a node to itself, fewer orientations than links, b taken
        // forward so that it starts at 3 where a ends at 2, and b and c both backward so that b
        // ends at 3 where c starts at 4.
        List<Object[]> bad = Arrays.asList(
                new Object[] {x, x, new NavteqLink[] {a}, new Boolean[] {true}},
                new Object[] {x, y, new NavteqLink[] {a, b}, new Boolean[] {true}},
                new Object[] {x, y, new NavteqLink[] {a, b}, new Boolean[] {true, true}},
                new Object[] {x, y, new NavteqLink[] {b, c}, new Boolean[] {false, false}});
        for (Object[] args : bad) {
            try {
                link((Node) args[0], (Node) args[1], (NavteqLink[]) args[2], (Boolean[]) args[3]);
                fail();
            } catch (BadlyMergedLinkException expected) {
            }
        }
    }

    @Test
    public void drivingDirectionsFollowDirTravelAndOrientation() throws Exception {
        Node x = new Node(1), y = new Node(2);
        // F taken along its stored ends drives only forward, and taken against them only backward;
        // T taken along its ends drives only backward; B drives both ways.
        Link forward = link(x, y, new NavteqLink[] {link(1, 1, 2, 'F')}, true);
        Link against = link(x, y, new NavteqLink[] {link(2, 1, 2, 'F')}, false);
        Link toward = link(x, y, new NavteqLink[] {link(3, 1, 2, 'T')}, true);
        Link both = link(x, y, new NavteqLink[] {link(4, 1, 2, 'B')}, true);
        assertTrue(forward.canDriveForward());
        assertFalse(forward.canDriveBackward());
        assertFalse(against.canDriveForward());
        assertTrue(against.canDriveBackward());
        assertFalse(toward.canDriveForward());
        assertTrue(toward.canDriveBackward());
        assertTrue(both.canDriveForward() && both.canDriveBackward());
    }
}
