package model_graph;

/**
 * <p>Description: The model of a link (for lack of a better term).  This model is aggregated
 * from one or more NAVTEQ links.</p>
 */
public class Link
{
    /** The link id */
    public final int link_id;
    /** The begin node */
    public final Node begNode;
    /** The end node */
    public final Node endNode;
    /** The list of links that were merged together to form this link */
    public final NavteqLink[] navteqLinks;
    /** The orientations of the individual links.  True means the orientation is from the refnode to the nonrefnode */
    public final Boolean[] navteqLinkOrientations;
    /** The length of the link (in meters) */
    public final float length;
    /** The type of the link (ramp, highway, or arterial) */
    public final link_type linktype;
    /** Driving forward database id */
    private int forward_lid;
    /** Driving backward database id */
    private int backward_lid;

    /**
     * Rules enforced here: the two end nodes differ, both arrays have the same length, and each
     * NAVTEQ link starts at the node where the previous one ended. Both arrays are stored as
     * given, not copied. length is the sum of the NAVTEQ link lengths.
     */
    public Link(int link_id, Node begNode, Node endNode, NavteqLink navteqLinks[],
                Boolean navteqLinkOrientations[], link_type linktype) throws BadlyMergedLinkException
    {
        // -1 means no database id has been assigned yet.
        this.forward_lid = -1;
        this.backward_lid = -1;
        if (begNode.equals(endNode)) {
            throw new BadlyMergedLinkException("Start node and end node of a link are the same.  This is not allowed.");
        }

        this.link_id = link_id;

        this.begNode = begNode;
        this.endNode = endNode;
        if (navteqLinks.length != navteqLinkOrientations.length) {
            throw new BadlyMergedLinkException("The navteq links and the orientations must have the same length");
        }
        this.navteqLinks = navteqLinks;
        this.navteqLinkOrientations = navteqLinkOrientations;
        this.linktype = linktype;
        float len = 0.0f;
        for (int i = 0; i < navteqLinks.length; i++) {
            len += navteqLinks[i].length;
            // check to make sure that the links line up...
            if (i > 0) {
                // Orientation true means the link is entered at its refNode. That node must be the
                // exit node of the previous link: its nrefNode if the previous link was oriented
                // true, its refNode otherwise.
                if (navteqLinkOrientations[i]) { // the first end node should be the refnode
                    if (navteqLinkOrientations[i-1]) {
                        if (!navteqLinks[i].refNode.equals(navteqLinks[i-1].nrefNode)) {
                            throw new BadlyMergedLinkException("Navteq links do not line up at the appropriate node");
                        }
                    } else {
                        if (!navteqLinks[i].refNode.equals(navteqLinks[i-1].refNode)) {
                            throw new BadlyMergedLinkException("Navteq links do not line up at the appropriate node");
                        }
                    }
                } else { // the first end node should be the nrefnode
                    // Entered at nrefNode, so that node must match the previous link's exit node.
                    if (navteqLinkOrientations[i-1]) {
                        if (!navteqLinks[i].nrefNode.equals(navteqLinks[i-1].nrefNode)) {
                            throw new BadlyMergedLinkException("Navteq links do not line up at the appropriate node");
                        }
                    } else {
                        if (!navteqLinks[i].nrefNode.equals(navteqLinks[i-1].refNode)) {
                            throw new BadlyMergedLinkException("Navteq links do not line up at the appropriate node");
                        }
                    }
                }
            }
        }
        this.length = len;
    }

    /**
     * Returns whether or not the link can be driven forward
     * @return whether or not the link can be driven forward
     */
    public boolean canDriveForward()
    {
        // Only the first NAVTEQ link decides. Traversed ref-to-nonref it needs 'F'; traversed the
        // other way it needs 'T'. 'B' allows both.
        if (navteqLinks.length == 0) {
            return false;
        }
        char dir_travel = navteqLinks[0].dirTravel;
        if (dir_travel == 'B') {
            return true;
        }
        if (navteqLinkOrientations[0]) {
            if (dir_travel == 'F') {
                return true;
            } else {
                return false;
            }
        } else {
            if (dir_travel == 'T') {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean canDriveBackward()
    {
        // Mirror of canDriveForward, using the last NAVTEQ link with the requirement reversed,
        // because driving backward traverses it against its recorded orientation.
        if (navteqLinks.length == 0) {
            return false;
        }
        int n = navteqLinks.length - 1;
        char dir_travel = navteqLinks[n].dirTravel;
        if (dir_travel == 'B') {
            return true;
        }
        if (navteqLinkOrientations[n]) {
            if (dir_travel == 'T') {
                return true;
            } else {
                return false;
            }
        } else {
            if (dir_travel == 'F') {
                return true;
            } else {
                return false;
            }
        }
    }

    public int getBackward_lid() {
        return backward_lid;
    }

    public void setBackward_lid(int backward_lid) {
        this.backward_lid = backward_lid;
    }

    public int getForward_lid() {
        return forward_lid;
    }

    public void setForward_lid(int forward_lid) {
        this.forward_lid = forward_lid;
    }

    public NavteqLink getFirstNavteqLink()
    {
        // Throws when the link has no NAVTEQ links.
        return navteqLinks[0];
    }

    public boolean getFirstNavteqLinkOrientation()
    {
        return navteqLinkOrientations[0];
    }

    public NavteqLink getLastNavteqLink()
    {
        return navteqLinks[navteqLinks.length-1];
    }

    public boolean getLastNavteqLinkOrientation()
    {
        return navteqLinkOrientations[navteqLinkOrientations.length-1];
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Link other = (Link) obj;
        // Identity is link_id alone; hashCode uses the same field.
        if (this.link_id != other.link_id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 67 * hash + this.link_id;
        return hash;
    }

    public String toString()
    {
        return ""+link_id;
    }

    /** The link type is used to represent the type of link */
    public enum link_type {
        highway,
        arterial,
        ramp
    }
}
