/*
 * Holds one node of the source road network with the links attached to it, and decides whether the
 * node is a plain pass-through point where its two links could be joined. addLink fills the
 * adjacency list, and isSource and isMergeable read it. isMergeable first compares the two links'
 * class, type, feat_id, highway flag and internal-intersection flag. It then checks that travel
 * directions and, for highway links, lanes and speed limits line up, given which end of each link
 * touches this node. Equality and hashing use node_id alone, and isMergeable depends on this when
 * it matches link ends against this node.
 */
package model_graph;

import java.util.ArrayList;

public class NavteqNode {

    public final long node_id;

    //Topology
    private final ArrayList<NavteqLink> links;

    /**
     * Constructor
     *
     * @param node_id node id
     */
    public NavteqNode(long node_id) {
        this.node_id = node_id;
        // The list starts empty and grows only through addLink, which does not check for
        // duplicates, so a link added twice is counted twice by isSource and isMergeable.
        links = new ArrayList<>();
    }

    /**
     * Adds the link passed as an argument to this node's topology
     *
     * @param navteqLink link to add
     * @return true if success
     */
    public boolean addLink(NavteqLink navteqLink) {
        return links.add(navteqLink);
    }

    /**
     * Gets an array of the links attached to this node
     *
     * @return array of NavteqLink
     */
    public NavteqLink[] getLinks() {
        // The returned array is new, so changing it leaves this node's list alone, but the link
        // objects in it are shared.
        return links.toArray(new NavteqLink[0]);
    }

    /**
     * Determines whether a link is a source, i.e. whether exactly one of the links attached to this node has the
     * given feat_id.
     *
     * @param feat_id link's feat_id
     * @return true if it is a source
     */
    public boolean isSource(long feat_id) {
        // The method counts matching links and returns true only for exactly one. For example,
        // with attached feat_ids 5, 5 and 7, isSource(7) is true, isSource(5) is false because
        // there are two matches, and isSource(9) is false because there are none.
        ArrayList<NavteqLink> feat_id_links = new ArrayList<>();
        for (NavteqLink l : links) {
            if (l.feat_id == feat_id) {
                feat_id_links.add(l);
            }
        }
        return feat_id_links.size() == 1;
    }

    /**
     * Tells whether this NavteqNode can be merged or not
     *
     * @return true if it can be merged
     * @throws BadlyDefinedNavteqNodeException when there is something wrong
     */
    public boolean isMergeable() throws BadlyDefinedNavteqNodeException {
        // Only a node with exactly two links can qualify, so a node with one link, or with three
        // or more links, returns false.
        if (links.size() != 2) {
            return false;
        }
        NavteqLink link1 = links.get(0);
        NavteqLink link2 = links.get(1);

        //Checking different characteristics which would not allow the two links to be merged
        if (link1.func_class != link2.func_class) {
            return false;
        }
        if (link1.linktype != link2.linktype) {
            return false;
        }
        if (link1.feat_id != link2.feat_id) {
            return false;
        }
        if (link1.highwayLink != link2.highwayLink) {
            return false;
        }
        // If either link is flagged as inside an intersection, the node is never mergeable, even
        // when every other attribute matches.
        if (link1.internalIntersection || link2.internalIntersection) {
            return false;
        }

        // A dirTravel of 'B' pairs only with another 'B', and any other code pairs only with a
        // non-'B' code. A mismatch returns false before any end is checked.
        if (link1.dirTravel == 'B') {
            if (link2.dirTravel == 'B') {
                // Non-highway links skip the end checks entirely. A malformed link therefore only
                // raises the exception on highway links or one-way links.
                if (link1.highwayLink) {
                    if (link1.refNode.equals(this)) {
                        // Both links start at this node and run away from each other, so each end
                        // of link1 is compared with the opposite end of link2. For example, link1
                        // with from_lanes 2 and to_lanes 3 matches link2 with from_lanes 3 and
                        // to_lanes 2.
                        if (link2.refNode.equals(this)) {
                            return link1.from_lanes == link2.to_lanes
                                    && link1.to_lanes == link2.from_lanes
                                    && link1.fr_spd_lim == link2.to_spd_lim
                                    && link1.to_spd_lim == link2.fr_spd_lim;
                        } else if (link2.nrefNode.equals(this)) {
                            // link2 begins where link1 ends, so both links run the same way and
                            // the from and to values are compared like for like.
                            return link1.from_lanes == link2.from_lanes
                                    && link1.to_lanes == link2.to_lanes
                                    && link1.fr_spd_lim == link2.fr_spd_lim
                                    && link1.to_spd_lim == link2.to_spd_lim;
                        } else {
                            // Reached when link2 has neither end equal to this node, which means
                            // the list holds a link that is not really attached here.
                            throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                        }
                    } else if (link1.nrefNode.equals(this)) {
                        if (link2.refNode.equals(this)) {
                            return link1.from_lanes == link2.from_lanes
                                    && link1.to_lanes == link2.to_lanes
                                    && link1.fr_spd_lim == link2.fr_spd_lim
                                    && link1.to_spd_lim == link2.to_spd_lim;
                        } else if (link2.nrefNode.equals(this)) {
                            return link1.from_lanes == link2.to_lanes
                                    && link1.to_lanes == link2.from_lanes
                                    && link1.fr_spd_lim == link2.to_spd_lim
                                    && link1.to_spd_lim == link2.fr_spd_lim;
                        } else {
                            throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                        }
                    } else {
                        // Reached when link1 has neither end equal to this node.
                        throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            if (link2.dirTravel == 'B') {
                return false;
            } else {

                // For one-way links, which ends meet decides two things: whether dirTravel must
                // match or differ, and whether lanes and speeds are compared crosswise or like for
                // like.
                if (link1.refNode.equals(this)) {
                    if (link2.refNode.equals(this)) {
                        //Both links meet at their reference nodes: directions must differ
                        if (link1.dirTravel == link2.dirTravel) {
                            return false;
                        } else if (link1.highwayLink) {
                            // The links are oriented opposite ways, so the comparison is
                            // crosswise, as in the two-way case above.
                            return link1.from_lanes == link2.to_lanes
                                    && link1.to_lanes == link2.from_lanes
                                    && link1.fr_spd_lim == link2.to_spd_lim
                                    && link1.to_spd_lim == link2.fr_spd_lim;
                        } else {
                            return true;
                        }
                    } else if (link2.nrefNode.equals(this)) {
                        //Link1's refNode meets link2's nonrefNode: directions must be the same
                        if (link1.dirTravel != link2.dirTravel) {
                            return false;
                        } else if (link1.highwayLink) {
                            // The orientations line up, so the comparison is like for like.
                            return link1.from_lanes == link2.from_lanes
                                    && link1.to_lanes == link2.to_lanes
                                    && link1.fr_spd_lim == link2.fr_spd_lim
                                    && link1.to_spd_lim == link2.to_spd_lim;
                        } else {
                            return true;
                        }
                    } else {
                        throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                    }
                } else if (link1.nrefNode.equals(this)) {
                    if (link2.refNode.equals(this)) {
                        //Link1's nonrefNode meets link2's refNode: directions must be the same
                        if (link1.dirTravel != link2.dirTravel) {
                            return false;
                        } else if (link1.highwayLink) {
                            return link1.from_lanes == link2.from_lanes
                                    && link1.to_lanes == link2.to_lanes
                                    && link1.fr_spd_lim == link2.fr_spd_lim
                                    && link1.to_spd_lim == link2.to_spd_lim;
                        } else {
                            return true;
                        }
                    } else if (link2.nrefNode.equals(this)) {
                        //Both links meet at their nonrefNodes: directions must differ
                        if (link1.dirTravel == link2.dirTravel) {
                            return false;
                        } else if (link1.highwayLink) {
                            return link1.from_lanes == link2.to_lanes
                                    && link1.to_lanes == link2.from_lanes
                                    && link1.fr_spd_lim == link2.to_spd_lim
                                    && link1.to_spd_lim == link2.fr_spd_lim;
                        } else {
                            return true;
                        }
                    } else {
                        throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                    }
                } else {
                    // Reached when link1 has neither end equal to this node.
                    throw new BadlyDefinedNavteqNodeException("A supposedly attached link does not have either the reference node or the non-reference node attached to the node represented by this object");
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a NavteqNode with
        // the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NavteqNode other = (NavteqNode) obj;
        // Only node_id decides equality, so two objects with the same id but different links count
        // as the same node.
        if (this.node_id != other.node_id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The 64-bit id is folded into an int by XOR-ing its high and low halves. This keeps
        // hashCode consistent with equals.
        hash = 97 * hash + (int) (this.node_id ^ (this.node_id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // Prints only the id, with no link details.
        return "" + node_id;
    }
}
