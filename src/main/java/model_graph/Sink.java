/*
 * Pairs a link id with a node id and keeps a growable list of preceding link ids, which the
 * constructor seeds with one entry.
 */
package model_graph;

import java.util.ArrayList;

public class Sink {

    public final int link_id;
    public final int nodeid;
    public final ArrayList<Integer> prevLinks;

    public Sink(final int link_id, final int nodeid, final int prevLink) {
        this.link_id = link_id;
        this.nodeid = nodeid;
        prevLinks = new ArrayList<>();
        prevLinks.add(prevLink);
    }
}
