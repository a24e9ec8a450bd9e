/*
 * Pairs a link id with a node id and keeps a growable list of following link ids, which the
 * constructor seeds with one entry.
 */
package model_graph;

import java.util.ArrayList;

public class Source {

    public final int link_id;
    public final int nodeid;
    public final ArrayList<Integer> nextLinks;

    public Source(final int link_id, final int nodeid, final int nextLink) {
        this.link_id = link_id;
        this.nodeid = nodeid;
        nextLinks = new ArrayList<>();
        nextLinks.add(nextLink);
    }
}
