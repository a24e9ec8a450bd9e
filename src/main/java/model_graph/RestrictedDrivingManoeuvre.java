package model_graph;

import java.util.ArrayList;

/**
 * Equality and hash use only id, not the link sequence.
 */
public class RestrictedDrivingManoeuvre {

    public final long id;

    //links represents the ordered link sequence
    //isfromrefnode tells, for each link, whether it is entered through its reference node
    public final ArrayList<NavteqLink> links;
    public final ArrayList<Boolean> isfromrefnode;

    /**
     * Constructor. Constructs a RestrictedDrivingManoeuvre with its id and the first 2 links of its sequence
     *
     * @param id id of the restricted driving manoeuvre
     * @param fstlink the link that is entered first
     * @param isFromRefNode tells whether its reference node is entered first
     * @param secondlink second link
     * @throws BadlyDefinedNavteqDatabaseException if something is wrong
     */
    public RestrictedDrivingManoeuvre(final long id, final NavteqLink fstlink,
            final boolean isFromRefNode, final NavteqLink secondlink) throws BadlyDefinedNavteqDatabaseException {
        this.id = id;

        links = new ArrayList<>();
        isfromrefnode = new ArrayList<>();

        links.add(fstlink);
        isfromrefnode.add(isFromRefNode);
        // The second link goes through addLink so its direction is worked out from how it joins
        // the first link.
        addLink(secondlink);
    }

    /**
     * It adds links to this restriction's sequence
     *
     * @param navteqLink link to add
     * @throws BadlyDefinedNavteqDatabaseException if something is wrong
     */
    public void addLink(final NavteqLink navteqLink) throws BadlyDefinedNavteqDatabaseException {
        // The list is never empty here, because the constructor always adds the first link before
        // calling this.
        NavteqLink lastLink = links.get(links.size() - 1);
        boolean lastDir = isfromrefnode.get(links.size() - 1);

        links.add(navteqLink);

        // A link entered at its ref node is left at its nref node, so the next link must touch
        // that node. If the next link's refNode is that node, it is entered from its ref node
        // (TRUE); if its nrefNode is, it is entered from its nref node (FALSE).
        if (lastDir) {//from ref node
            if (navteqLink.refNode.equals(lastLink.nrefNode)) {
                isfromrefnode.add(Boolean.TRUE);
            } else if (navteqLink.nrefNode.equals(lastLink.nrefNode)) {
                isfromrefnode.add(Boolean.FALSE);
            } else {
                throw new BadlyDefinedNavteqDatabaseException("Two supposedly adjacent links do not share a node");
            }
        } else {
            if (navteqLink.refNode.equals(lastLink.refNode)) {
                isfromrefnode.add(Boolean.TRUE);
            } else if (navteqLink.nrefNode.equals(lastLink.refNode)) {
                isfromrefnode.add(Boolean.FALSE);
            } else {
                throw new BadlyDefinedNavteqDatabaseException("Two supposedly adjacent links do not share a node");
            }
        }
    }

    /**
     * Gets the first link in this restriction's sequence
     *
     * @return first link
     */
    public NavteqLink getFirstLink() {
        return links.get(0);
    }

    /**
     * States whether the first link is entered, through its reference node
     *
     * @return true if the first link is entered through its reference node
     */
    public boolean getFirstDirection() {
        return isfromrefnode.get(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RestrictedDrivingManoeuvre other = (RestrictedDrivingManoeuvre) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + (int) (this.id ^ (this.id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        return "" + id;
    }

}
