package model_graph;

import java.util.ArrayList;

/**
 * A node is identified only by node_id; equals and hashCode ignore links and restrictions.
 */
public class Node {

    public final int node_id;

    // Topological information
    private final ArrayList<Link> links;

    // Intersection information
    private final ArrayList<NavteqLink> intersectionInternalLinks;
    private final ArrayList<Integer> validIncomingLids;
    private final ArrayList<Integer> validOutgoingLids;

    /**
     * Constructor
     *
     * @param node_id node id
     */
    public Node(final int node_id) {
        this.node_id = node_id;
        links = new ArrayList<>();
        intersectionInternalLinks = new ArrayList<>();

        //Restrictions
        validIncomingLids = new ArrayList<>();
        validOutgoingLids = new ArrayList<>();
    }

    /**
     * Adds a Link to this node.
     *
     * @param link link to add
     * @return true if success
     */
    public boolean addLink(final Link link) {
        return links.add(link);
    }

    /**
     * Adds a navteqLink to this node. This method's arguments work on the attribute intersectionInternalLinks, thus
     * ensure that a composite intersection is defined when this method is called
     *
     * @param navteqLink link to add
     * @return true if success
     */
    public boolean addIntersectionInternalLink(final NavteqLink navteqLink) {
        return intersectionInternalLinks.add(navteqLink);
    }

    /**
     * Gets links as an array
     *
     * @return array of Link
     */
    public Link[] getLinks() {
        return links.toArray(new Link[0]);
    }

    /**
     * Gets intersectionInternalLinks as an array
     *
     * @return array of NavteqLink
     */
    public NavteqLink[] getIntersectionInternalLinks() {
        return intersectionInternalLinks.toArray(new NavteqLink[0]);
    }

    /**
     * Tells whether this node is composite or not
     *
     * @return true if this node is composite
     */
    public boolean isCompositeIntersection() {
        // Composite means at least one internal link has been added; with none, the node is a
        // simple intersection.
        return !intersectionInternalLinks.isEmpty();
    }

    /**
     * Adds a (valid) pair of incoming,outgoing link.
     *
     * @param in_lid incoming link
     * @param out_lid outgoing link
     * @return true if success
     * @throws InvalidIncomingOutgoingLinkException if the pair has already been added
     */
    public boolean addIncomingOutgoingValidLinks(final int in_lid, final int out_lid) throws InvalidIncomingOutgoingLinkException{
        //Validity checks first
        for (int i = 0; i < validIncomingLids.size(); i++) {
            // validIncomingLids and validOutgoingLids are parallel lists: index i holds one
            // allowed in,out pair. Only an exact duplicate pair is rejected, so one in_lid may
            // pair with several out_lids.
            if (validIncomingLids.get(i) == in_lid && validOutgoingLids.get(i) == out_lid) {
                throw new InvalidIncomingOutgoingLinkException("This in_lid,out_lid combination already exists: " + in_lid + "," + out_lid);
            }
        }
        boolean b1 = validIncomingLids.add(in_lid);
        boolean b2 = validOutgoingLids.add(out_lid);
        // Removes the half-added entry so the two lists always keep the same length and stay
        // aligned by index.
        if (!b2) {
            validIncomingLids.remove(validIncomingLids.size() - 1);
        }
        if (!b1) {
            validOutgoingLids.remove(validOutgoingLids.size() - 1);
        }
        return b1 && b2;
    }

    /**
     * Gets the list of valid incoming lids for this node
     *
     * @return Integer array
     */
    public Integer[] getValidIncomingLids() {
        return validIncomingLids.toArray(new Integer[0]);
    }

    /**
     * Gets the list of valid outgoing lids for this node
     *
     * @return Integer array
     */
    public Integer[] getValidOutgoingLids() {
        return validOutgoingLids.toArray(new Integer[0]);
    }

    /**
     * Gets this node's possible incoming lids as a list of integers
     *
     * @return as a list of integers
     */
    public ArrayList<Integer> getPossibleIncomingLids() {
        ArrayList<Integer> possibleIncomingLids = new ArrayList<>();
        for (Link l : links) {
            // A link ending here brings traffic in when driven forward; any other link starts here
            // and brings traffic in only when driven backward.
            if (l.endNode.equals(this)) {
                if (l.canDriveForward()) {
                    possibleIncomingLids.add(l.getForward_lid());
                }
            } else {
                if (l.canDriveBackward()) {
                    possibleIncomingLids.add(l.getBackward_lid());
                }
            }
        }
        return possibleIncomingLids;
    }

    /**
     * Gets this node's possible outgoing lids as a list of integers
     *
     * @return as a list of integers
     */
    public ArrayList<Integer> getPossibleOutgoingLids() {
        ArrayList<Integer> possibleOutgoingLids = new ArrayList<>();
        for (Link l : links) {
            // Mirror of the incoming case: forward travel leaves from the begin node, and backward
            // travel leaves from the other end.
            if (l.begNode.equals(this)) {
                if (l.canDriveForward()) {
                    possibleOutgoingLids.add(l.getForward_lid());
                }
            } else {
                if (l.canDriveBackward()) {
                    possibleOutgoingLids.add(l.getBackward_lid());
                }
            }
        }
        return possibleOutgoingLids;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Node other = (Node) obj;
        if (this.node_id != other.node_id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hash depends only on node_id, so it stays consistent with equals.
        hash = 23 * hash + this.node_id;
        return hash;
    }

    @Override
    public String toString() {
        return "" + node_id;
    }
}
