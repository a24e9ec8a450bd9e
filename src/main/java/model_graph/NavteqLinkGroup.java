/*
 * Collects model_graph NavteqLinks with a running total length and can reorder them into a chain
 * whose consecutive links share a node. The constructors, addLink and addGroup only append links
 * and leave linkOrientations untouched. sort() rebuilds both lists through the depth-first
 * addToSortedLinks, so that each orientation is true when its link is walked from its refNode.
 * getStartNode and getEndNode infer the chain's ends from adjacent links, so their answers fit the
 * chain only after sort. The group's type comes from its first link.
 */
package model_graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class NavteqLinkGroup
{
    public final int group_id;
    public final ArrayList<NavteqLink> links;
    /**
     * This list lines up with links only after sort(), and any later append leaves it out of step
     * until sort runs again.
     */
    public final ArrayList<Boolean> linkOrientations;
    public final Link.link_type linktype;
    private float total_link_length;

    public NavteqLinkGroup(int group_id, NavteqLink link)
    {
        this.group_id = group_id;
        this.links = new ArrayList<>();
        this.linkOrientations = new ArrayList<>();
        links.add(link);
        total_link_length = link.length;
        this.linktype = link.linktype;
    }

    /**
     * The delegated constructor already counted link1, so the total is reset to the sum of both
     * lengths rather than adding link2 again.
     */
    public NavteqLinkGroup(int group_id, NavteqLink link1, NavteqLink link2)
    {
        this(group_id, link1);
        links.add(link2);
        total_link_length = link1.length + link2.length;
    }

    /**
     * The given list is stored as it is, so later changes to it show in the group. It must not be
     * empty, because the type is read from its first element.
     */
    public NavteqLinkGroup(int group_id, ArrayList<NavteqLink> links)
    {
        this.group_id = group_id;
        this.links = links;
        this.linkOrientations = new ArrayList<>();
        total_link_length = 0.0f;
        for (NavteqLink l : links) {
            total_link_length += l.length;
        }
        linktype = links.get(0).linktype;
    }

    public void addLink(NavteqLink link)
    {
        links.add(link);
        total_link_length += link.length;
    }

    public void addGroup(NavteqLinkGroup group)
    {
        links.addAll(group.links);
        total_link_length += group.getTotalLinkLength();
    }

    /**
     * With several links, the first link's node that is shared with the second link is the inner
     * end, so its other node is returned. Example: links (ref 2, nref 1) and (ref 2, nref 3) share
     * ref 2, so node 1 is returned.
     */
    public NavteqNode getStartNode() throws ModelGraphException
    {
        if (links.isEmpty()) {
            return null;
        }
        NavteqLink startLink = links.get(0);
        if (links.size() == 1) {
            // use the refnode as the start node
            return startLink.refNode;
        } else {
            NavteqLink secondLink = links.get(1);
            if (startLink.refNode.equals(secondLink.refNode) || startLink.refNode.equals(secondLink.nrefNode)) {
                return startLink.nrefNode;
            } else {
                return startLink.refNode;
            }
        }
    }

    /**
     * Mirrors getStartNode using the last two links, and a lone link ends at its nrefNode.
     */
    public NavteqNode getEndNode() throws ModelGraphException
    {
        if (links.isEmpty()) {
            return null;
        }
        NavteqLink startLink = links.get(links.size() - 1);
        if (links.size() == 1) {
            return startLink.nrefNode;
        } else {
            NavteqLink secondLink = links.get(links.size()-2);
            if (startLink.refNode.equals(secondLink.refNode) || startLink.refNode.equals(secondLink.nrefNode)) {
                return startLink.nrefNode;
            } else {
                return startLink.refNode;
            }
        }
    }

    public float getTotalLinkLength()
    {
        return total_link_length;
    }

    public void sort() throws LinkGroupNotSortedException, UnmergeableNodeException,
                               BadlyDefinedNavteqNodeException, BadlyMergedLinkException, LoopedMergedLinkException
    {
        if (links.isEmpty()) {
            throw new LinkGroupNotSortedException("No links to sort");
        }
        linkOrientations.clear();
        if (links.size() == 1) {
            linkOrientations.add(true);
            return;
        }
        ArrayList<NavteqLink> sortedLinks = new ArrayList<>();
        // Maps each node to this group's links that touch it; in an open chain the two end nodes
        // map to one link and each inner node maps to two.
        HashMap<NavteqNode, ArrayList<NavteqLink>> node_counts = new HashMap<>();

        for (NavteqLink l : links) {
            if (!node_counts.containsKey(l.refNode)) {
                ArrayList<NavteqLink> node_links = new ArrayList<>();
                node_links.add(l);
                node_counts.put(l.refNode, node_links);
            } else {
                ArrayList<NavteqLink> node_links = node_counts.get(l.refNode);
                node_links.add(l);
            }

            if (!node_counts.containsKey(l.nrefNode)) {
                ArrayList<NavteqLink> node_links = new ArrayList<>();
                node_links.add(l);
                node_counts.put(l.nrefNode, node_links);
            } else {
                ArrayList<NavteqLink> node_links = node_counts.get(l.nrefNode);
                node_links.add(l);
            }
        }

        Set<NavteqNode> nodes = node_counts.keySet();
        int num_sources = 0;
        NavteqLink source_link = null;
        NavteqNode source_node = null;
        // The first node with one link becomes the start, so HashMap iteration order decides which
        // end the sorted chain begins at.
        for (NavteqNode n : nodes) {
            int c = node_counts.get(n).size();
            if (c == 1) {
                if (source_link == null) {
                    source_link = node_counts.get(n).get(0);
                    source_node = n;
                }
                num_sources++;
            } else if (c != 2) {
                throw new BadlyMergedLinkException("The number of times a node appeared was not equal to 1 or 2");
            }
        }
        // Two ends mean an open chain, and zero means every node is shared by two links, which is
        // a closed loop.
        if (num_sources != 2 && num_sources != 0) {
            throw new BadlyMergedLinkException("The number of sources was not equal to 2.  This means that the merging process did not behave correctly");
        }
        if (num_sources == 0) {
            // look for a node that has more than 2 links connected to it
            boolean is_source_set = false;
            // A loop starts at a node whose full network link list has more than two links, which
            // is where it joins other roads.
            for (NavteqNode n : nodes) {
                if (n.getLinks().length > 2) {
                    source_link = node_counts.get(n).get(0);
                    source_node = n;
                    is_source_set = true;
                    break;
                }
            }
            if (!is_source_set) {
                throw new BadlyMergedLinkException("This link group is a loop but does not connect to the rest of the road network");
            }
        }

        if (source_link.refNode.equals(source_node)) {
            addToSortedLinks(sortedLinks, source_link, true);
        } else if (source_link.nrefNode.equals(source_node)) {
            addToSortedLinks(sortedLinks, source_link, false);
        } else {
            throw new LinkGroupNotSortedException("Links were not correctly merged");
        }
        // Every link must be reached from the start, so a group made of separate pieces fails
        // here.
        if (links.size() != sortedLinks.size() || links.size() != linkOrientations.size()) {
            throw new LinkGroupNotSortedException("Links were not correctly merged");
        }
        // The order is stored before the loop check, so code that catches
        // LoopedMergedLinkException still sees the sorted links.
        links.clear();
        links.addAll(sortedLinks);
        if (num_sources == 0) { // links is a loop
            throw new LoopedMergedLinkException("Link group represents a loop in the road network");
        }
    }

    /**
     * Appends the link and its orientation, then follows the one other group link at the node it
     * leaves through. Meeting an already added link ends the walk, which stops a loop from
     * cycling.
     */
    private void addToSortedLinks(ArrayList<NavteqLink> sortedLinks, NavteqLink link, boolean fromrefnode) throws BadlyDefinedNavteqNodeException, UnmergeableNodeException
    {
        if (sortedLinks.contains(link)) {
            return;
        } else {
            sortedLinks.add(link);
            linkOrientations.add(fromrefnode);
        }
        NavteqNode endNode;
        if (fromrefnode) {
            endNode = link.nrefNode;
        } else {
            endNode = link.refNode;
        }
        // Only links that belong to this group count, compared by link_id. More than two means a
        // branch, none means the node does not even list the current link, and exactly one ends
        // the chain.
        NavteqLink[] outLinks = endNode.getLinks();
        ArrayList<NavteqLink> outgoingLinks = new ArrayList<>();
        for (NavteqLink ol : outLinks) {
            if (links.contains(ol)) {
                outgoingLinks.add(ol);
            }
        }
        if (outgoingLinks.size() > 2) {
            throw new UnmergeableNodeException("Trying to merge a node with more than 2 links connected to it");
        } else if (outgoingLinks.isEmpty()) {
            throw new BadlyDefinedNavteqNodeException("Node does not have the link to merge connected to it");
        } else if (outgoingLinks.size() == 2) {
            // continue the depth-first traversal with the other link at this node
            for (NavteqLink l : outgoingLinks) {
                if (!l.equals(link)) {
                    // we have to figure out if its backwards or forwards
                    if (l.refNode.equals(endNode)) {
                        // the ref node of the link lines up with the end node -- traverse it from its ref node
                        addToSortedLinks(sortedLinks, l, true);
                        break;
                    } else if (l.nrefNode.equals(endNode)) {
                        addToSortedLinks(sortedLinks, l, false);
                        break;
                    } else {
                        throw new BadlyDefinedNavteqNodeException("The end node was not equal to either node in the link to be merged");
                    }
                }
            }
        }
    }

    public String toString()
    {
        return ""+group_id;
    }
}
