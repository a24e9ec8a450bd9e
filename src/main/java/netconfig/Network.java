/*
 * Loads one road network from the database and keeps it in memory as model graph links and nodes,
 * built from directed Navteq links and nodes. The constructor reads the network, with every step
 * sharing the one open readDB. It first reads the bounding polygon, then the links, then the links
 * inside intersections, and for MODEL_GRAPH also the turns and the sources and sinks. After that
 * it wires each link to its end nodes and finalizes every node. Links and nodes are created once
 * per id and shared through the maps below. The public getters then answer lookups by id, by
 * Navteq link and by reverse direction.
 */
package netconfig;

import core.Coordinate;
import core.DatabaseException;
import core.DatabaseReader;
import core.GeoMultiLine;
import core.Monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.postgis.Geometry;

import util.NavteqDatabaseConversions;

/**
 * The network Monitor.get_nid(), loaded from the database: its model graph links and nodes with
 * their turns, sources and sinks, and the directed Navteq links and nodes they are made of.
 */
public class Network
{
    /**
     * MODEL_GRAPH loads the whole network; NAVTEQ only its Navteq links and nodes.
     */
    public enum NetworkType { MODEL_GRAPH, NAVTEQ }

    /**
     * The dca.streets columns that navteqLink() reads, plus whether a signal or a stop sign
     * (as FeatureIDClassification finds them) sits at the reference or non-reference node.
     */
    private static final String STREET_COLUMNS =
        "s.link_id, s.ref_in_id, s.nref_in_id, s.the_geom, s.link_length, s.lane_cat, s.speed_cat, "
        + "s.to_lanes, s.from_lanes, s.to_spd_lim, s.fr_spd_lim, s.dir_travel, s.func_class, s.ramp, "
        + "EXISTS (SELECT 1 FROM dca.cdms c WHERE c.link_id = s.link_id AND c.cond_type = 16 "
        + "AND upper(c.end_of_lk) = 'R') AS signal_ref, "
        + "EXISTS (SELECT 1 FROM dca.cdms c WHERE c.link_id = s.link_id AND c.cond_type = 16 "
        + "AND upper(c.end_of_lk) <> 'R') AS signal_nref, "
        + "EXISTS (SELECT 1 FROM dca.cdms c, dca.cndmod m WHERE c.link_id = s.link_id AND c.cond_id = m.cond_id "
        + "AND c.cond_type = 17 AND m.mod_val = '20' AND upper(c.end_of_lk) = 'R') AS stop_ref, "
        + "EXISTS (SELECT 1 FROM dca.cdms c, dca.cndmod m WHERE c.link_id = s.link_id AND c.cond_id = m.cond_id "
        + "AND c.cond_type = 17 AND m.mod_val = '20' AND upper(c.end_of_lk) <> 'R') AS stop_nref";

    /**
     * Open for the network's users to query.
     */
    public final DatabaseReader readDB;

    /**
     * The network's bounding_polygon.
     */
    public final Geometry polygon;

    /**
     * Filled in lid order, because the link query sorts by lid, so linkArray is in ascending lid
     * order. Nodes go in the order they are first met as a start or end node.
     */
    private final LinkedHashMap<Integer,ModelGraphLink> links = new LinkedHashMap<Integer,ModelGraphLink>();
    private final LinkedHashMap<Integer,ModelGraphNode> nodes = new LinkedHashMap<Integer,ModelGraphNode>();
    /**
     * Keyed by Navteq id and direction. Holds the links of model graph links and the links inside
     * intersections alike, and a link met by both is the same object.
     */
    private final LinkedHashMap<NavteqLinkKey,NavteqLink> navteqLinks = new LinkedHashMap<NavteqLinkKey,NavteqLink>();
    private final LinkedHashMap<Long,NavteqNode> navteqNodes = new LinkedHashMap<Long,NavteqNode>();

    /**
     * The model graph link that each Navteq link of the network lies in.
     */
    private final HashMap<NavteqLinkKey,ModelGraphLink> linkOfNavteqLink = new HashMap<NavteqLinkKey,ModelGraphLink>();

    /**
     * Copied from the maps once loading ends. For a NAVTEQ network the maps stay empty, so both
     * arrays have length 0.
     */
    private final ModelGraphLink[] linkArray;
    private final ModelGraphNode[] nodeArray;

    /**
     * Loads the MODEL_GRAPH network Monitor.get_nid().
     */
    public Network() throws NetconfigException
    {
        this(NetworkType.MODEL_GRAPH);
    }

    /**
     * Loads network Monitor.get_nid().
     * @throws NetconfigException if the network is not in model_graph.network or loading fails
     */
    public Network(NetworkType type) throws NetconfigException
    {
        // Read once so that every error message names the network that failed.
        int nid = Monitor.get_nid();
        try
        {
            readDB = new DatabaseReader();
            polygon = loadPolygon(nid);
            // Must run before the next call. That call finds nodes with nodes.get, and only this
            // call creates them. With modelGraph false, the Navteq links and nodes are still read,
            // but no model graph link or node is built.
            loadLinks(nid, type == NetworkType.MODEL_GRAPH);
            loadInternalIntersectionLinks(nid, type == NetworkType.MODEL_GRAPH);
            if (type == NetworkType.MODEL_GRAPH)
            {
                // Both look up links and nodes by id in the maps filled above, so they must follow
                // loadLinks.
                loadTurns(nid);
                loadTrafficFlows(nid);
            }
        }
        catch (DatabaseException e)
        {
            throw new NetconfigException(e, "Could not load network " + nid);
        }

        // Runs only after all loading, so each link is registered exactly once at its start and
        // end node. The turns and flows are already attached to the nodes by this point.
        for (ModelGraphLink l : links.values())
        {
            l.startNode.addOutlink(l);
            l.endNode.addInlink(l);
        }
        // Includes the links inside intersections, since they share the navteqLinks map. In a
        // NAVTEQ network this is the only wiring done.
        for (NavteqLink l : navteqLinks.values())
        {
            l.startNode.addOutgoingLink(l);
            l.endNode.addIncomingLink(l);
        }
        // Finalization comes last so that each node already holds all of its in-links, out-links,
        // turns, sources and sinks.
        for (ModelGraphNode n : nodes.values())
        {
            n.finalizeNetworkConstruction();
        }
        for (NavteqNode n : navteqNodes.values())
        {
            n.finalizeNetworkConstruction();
        }
        linkArray = links.values().toArray(new ModelGraphLink[0]);
        nodeArray = nodes.values().toArray(new ModelGraphNode[0]);
    }

    /**
     * @return the model graph links; empty for a NAVTEQ network
     */
    public ModelGraphLink[] getLinks()
    {
        return linkArray;
    }

    /**
     * @return the model graph nodes; empty for a NAVTEQ network
     */
    public ModelGraphNode[] getNodes()
    {
        return nodeArray;
    }

    /**
     * @return the network's link with that id, or null
     */
    public ModelGraphLink getLinkWithID(int id)
    {
        return links.get(id);
    }

    /**
     * @return the network's directed Navteq link (including those inside intersections), or null
     */
    public NavteqLink getNavteqLink(long id, boolean direction)
    {
        return navteqLinks.get(new NavteqLinkKey(id, direction));
    }

    /**
     * @return the network's links whose Navteq links are those of link in reverse order and
     * opposite direction
     */
    public ModelGraphLink[] getReverseLinks(ModelGraphLink link)
    {
        // The link must have at least one Navteq link. Example: for links [A forward, B forward],
        // the code finds the link holding B backward, say R. It then requires R to be [B backward,
        // A backward]. At i=0 it compares R's B with B, and at i=1 R's A with A. The ids must
        // match and the directions must differ.
        NavteqLink[] nav = link.getNavteqLinks();
        NavteqLink last = nav[nav.length - 1];
        // a directed Navteq link lies in one model graph link, so there is one candidate at most
        ModelGraphLink reverse = linkOfNavteqLink.get(new NavteqLinkKey(last.id, !last.direction));
        // A candidate of another length cannot be the exact reverse, so the result is empty.
        if (reverse == null || reverse.getNavteqLinks().length != nav.length)
        {
            return new ModelGraphLink[0];
        }
        NavteqLink[] rnav = reverse.getNavteqLinks();
        for (int i = 0; i < nav.length; i++)
        {
            NavteqLink l = nav[nav.length - 1 - i];
            if (rnav[i].id != l.id || rnav[i].direction == l.direction)
            {
                return new ModelGraphLink[0];
            }
        }
        return new ModelGraphLink[] { reverse };
    }

    /**
     * @return the network's model graph link that the Navteq link lies in, or null
     */
    ModelGraphLink getModelGraphLink(NavteqLink navteqLink)
    {
        // Null for a link inside an intersection, because addLink never maps those. It is also
        // null for every link in a NAVTEQ network.
        return linkOfNavteqLink.get(navteqLink.getKey());
    }

    private Geometry loadPolygon(int nid) throws DatabaseException, NetconfigException
    {
        String q = "get network polygon";
        readDB.psCreate(q, "SELECT bounding_polygon FROM model_graph.network WHERE nid = ?");
        readDB.psSetInteger(q, 1, nid);
        readDB.psQuery(q);
        // No row means the network is unknown. The reader is closed and a NetconfigException is
        // thrown, which the constructor's DatabaseException catch does not wrap.
        if (!readDB.psRSNext(q))
        {
            readDB.close();
            throw new NetconfigException(null, "Network " + nid + " is not in model_graph.network");
        }
        Geometry g = readDB.psRSGetPostGISGeometry(q, "bounding_polygon");
        readDB.psDestroy(q);
        return g;
    }

    /**
     * Reads the network links with their Navteq links in order; builds the model graph links
     * only when modelGraph is true.
     */
    private void loadLinks(int nid, boolean modelGraph) throws DatabaseException
    {
        String q = "get network links";
        // One row per Navteq link of a model graph link. Rows are sorted by lid and then by ndx,
        // so consecutive rows with the same lid give one link's Navteq links in driving order. The
        // isfromrefnode value gives each link's direction.
        readDB.psCreate(q, "SELECT l.lid, l.fk_start_node, l.fk_end_node, ln.isfromrefnode, " + STREET_COLUMNS
                + " FROM model_graph.network_links nl, model_graph.link l, model_graph.link_navteq_link ln, dca.streets s"
                + " WHERE nl.fk_nid = ? AND l.lid = nl.fk_lid AND ln.fk_lid = l.lid AND s.link_id = ln.fk_link_id"
                + " ORDER BY l.lid, ln.ndx");
        readDB.psSetInteger(q, 1, nid);
        readDB.psQuery(q);
        ArrayList<NavteqLink> group = new ArrayList<NavteqLink>();
        // Example: rows with lid 5, 5, 7. At the row for 7, the group [a, b] is flushed as link 5.
        // The group then restarts with [c], and link 7 is flushed after the loop.
        int lid = 0, start = 0, end = 0;
        while (readDB.psRSNext(q))
        {
            int rowLid = readDB.psRSGetInteger(q, "lid");
            // Compares against the previous row's lid, which is why lid is overwritten only after
            // this check.
            if (!group.isEmpty() && rowLid != lid)
            {
                if (modelGraph)
                {
                    addLink(lid, start, end, group);
                }
                group.clear();
            }
            lid = rowLid;
            start = readDB.psRSGetInteger(q, "fk_start_node");
            end = readDB.psRSGetInteger(q, "fk_end_node");
            // Called even when modelGraph is false, so the Navteq links and nodes are always
            // loaded.
            group.add(navteqLink(q, readDB.psRSGetBoolean(q, "isfromrefnode")));
        }
        // Flushes the last group. An empty result builds no link.
        if (!group.isEmpty() && modelGraph)
        {
            addLink(lid, start, end, group);
        }
        readDB.psDestroy(q);
    }

    private void addLink(int lid, int start, int end, ArrayList<NavteqLink> group)
    {
        // The node(...) call creates each ModelGraphNode on first sight, so the links meeting at
        // one id share it.
        ModelGraphLink link = new ModelGraphLink(lid, node(start), node(end), group.toArray(new NavteqLink[0]));
        links.put(lid, link);
        for (NavteqLink l : link.getNavteqLinks())
        {
            // If a Navteq link appears in two model graph links, the later put wins. Because of
            // the ordering, that is the one with the highest lid.
            linkOfNavteqLink.put(l.getKey(), link);
        }
    }

    private ModelGraphNode node(int id)
    {
        ModelGraphNode n = nodes.get(id);
        if (n == null)
        {
            n = new ModelGraphNode(id);
            nodes.put(id, n);
        }
        return n;
    }

    /**
     * Reads the Navteq links inside the composite intersection nodes of the network, in each
     * direction that dir_travel allows; adds them to their model graph node when modelGraph is true.
     */
    private void loadInternalIntersectionLinks(int nid, boolean modelGraph) throws DatabaseException
    {
        String q = "get internal intersection links";
        // Selects the street rows of the intersection links at any node that starts or ends a link
        // of the network. That is why nid is bound twice.
        readDB.psCreate(q, "SELECT ci.fk_nodeid, " + STREET_COLUMNS
                + " FROM model_graph.node_composite_intersection ci, dca.streets s"
                + " WHERE s.link_id = ci.fk_link_id AND ci.fk_nodeid IN"
                + " (SELECT l.fk_start_node FROM model_graph.link l, model_graph.network_links nl"
                + " WHERE nl.fk_nid = ? AND l.lid = nl.fk_lid"
                + " UNION SELECT l.fk_end_node FROM model_graph.link l, model_graph.network_links nl"
                + " WHERE nl.fk_nid = ? AND l.lid = nl.fk_lid)"
                + " ORDER BY ci.fk_nodeid, s.link_id");
        readDB.psSetInteger(q, 1, nid);
        readDB.psSetInteger(q, 2, nid);
        readDB.psQuery(q);
        while (readDB.psRSNext(q))
        {
            int nodeid = readDB.psRSGetInteger(q, "fk_nodeid");
            String dir_travel = readDB.psRSGetVarChar(q, "dir_travel");
            // Example: with dir_travel "B" both directions are built. With "F" only direction true
            // is built, and with "T" only false.
            for (boolean direction : new boolean[] { true, false })
            {
                if (dir_travel.equals("B") || dir_travel.equals(direction ? "F" : "T"))
                {
                    NavteqLink l = navteqLink(q, direction);
                    if (modelGraph)
                    {
                        // The nodeid is a start or end node of a network link, so loadLinks has
                        // already created it. A NAVTEQ network has no nodes, hence the guard.
                        nodes.get(nodeid).addInternalIntersectionLink(l);
                    }
                }
            }
        }
        readDB.psDestroy(q);
    }

    /**
     * Reads the allowed turns between two links of the network.
     */
    private void loadTurns(int nid) throws DatabaseException, NetconfigException
    {
        String q = "get network turns";
        // DISTINCT drops repeated pairs, and the two joins keep only turns whose links both belong
        // to the network.
        readDB.psCreate(q, "SELECT DISTINCT n.fk_incoming_link, n.fk_outgoing_link"
                + " FROM model_graph.node_links n, model_graph.network_links a, model_graph.network_links b"
                + " WHERE a.fk_nid = ? AND b.fk_nid = ? AND a.fk_lid = n.fk_incoming_link AND b.fk_lid = n.fk_outgoing_link"
                + " ORDER BY n.fk_incoming_link, n.fk_outgoing_link");
        readDB.psSetInteger(q, 1, nid);
        readDB.psSetInteger(q, 2, nid);
        readDB.psQuery(q);
        while (readDB.psRSNext(q))
        {
            ModelGraphLink in = links.get(readDB.psRSGetInteger(q, "fk_incoming_link"));
            ModelGraphLink out = links.get(readDB.psRSGetInteger(q, "fk_outgoing_link"));
            // A turn is stored at the node where the incoming link ends.
            in.endNode.addPossibleDrivingLinkPair(in, out);
        }
        readDB.psDestroy(q);
    }

    /**
     * Reads the sources and sinks of the network and the network links each one is connected to.
     */
    private void loadTrafficFlows(int nid) throws DatabaseException, NetconfigException
    {
        String q = "get network traffic flows";
        // One row per flow and connected link.
        readDB.psCreate(q, "SELECT f.fk_lid, f.fk_nodeid, f.flow_type, f.capacity, fl.fk_connected_lid"
                + " FROM model_graph.traffic_flow f, model_graph.traffic_flow_links fl"
                + " WHERE f.fk_nid = ? AND fl.fk_nid = f.fk_nid AND fl.fk_lid = f.fk_lid AND fl.fk_flow_type = f.flow_type"
                + " ORDER BY f.flow_type, f.fk_lid, fl.fk_connected_lid");
        readDB.psSetInteger(q, 1, nid);
        readDB.psQuery(q);
        HashMap<Integer,TrafficFlowSource> sources = new HashMap<Integer,TrafficFlowSource>();
        HashMap<Integer,TrafficFlowSink> sinks = new HashMap<Integer,TrafficFlowSink>();
        while (readDB.psRSNext(q))
        {
            int lid = readDB.psRSGetInteger(q, "fk_lid");
            ModelGraphNode node = nodes.get(readDB.psRSGetInteger(q, "fk_nodeid"));
            float capacity = readDB.psRSGetReal(q, "capacity");
            ModelGraphLink link = links.get(readDB.psRSGetInteger(q, "fk_connected_lid"));
            // Any flow_type other than "source" is treated as a sink.
            if (readDB.psRSGetVarChar(q, "flow_type").equals("source"))
            {
                // The first row for a lid creates the source with that row's node and capacity,
                // and later rows reuse it, so one object is shared by all its connected links.
                // Sources and sinks use separate maps, so one lid can be both.
                TrafficFlowSource source = sources.get(lid);
                if (source == null)
                {
                    source = new TrafficFlowSource(lid, node, capacity);
                    sources.put(lid, source);
                }
                // A source attaches at the connected link's start node, and a sink at its end
                // node.
                link.startNode.addTrafficFlowSource(link, source);
            }
            else
            {
                TrafficFlowSink sink = sinks.get(lid);
                if (sink == null)
                {
                    sink = new TrafficFlowSink(lid, node, capacity);
                    sinks.put(lid, sink);
                }
                link.endNode.addTrafficFlowSink(link, sink);
            }
        }
        readDB.psDestroy(q);
    }

    /**
     * The directed Navteq link of the current row of query q (which selects STREET_COLUMNS),
     * built on first sight and shared afterwards. Lanes and speed limit fall back on the lane and
     * speed categories as FeatureIDClassification does.
     */
    private NavteqLink navteqLink(String q, boolean direction) throws DatabaseException
    {
        long id = readDB.psRSGetBigInt(q, "link_id");
        NavteqLinkKey key = new NavteqLinkKey(id, direction);
        // When a link is met again, the object built first is returned and the rest of this row is
        // ignored.
        NavteqLink link = navteqLinks.get(key);
        if (link != null)
        {
            return link;
        }

        char dir_travel = readDB.psRSGetVarChar(q, "dir_travel").charAt(0);
        short to_lanes = readDB.psRSGetSmallInt(q, "to_lanes");
        short from_lanes = readDB.psRSGetSmallInt(q, "from_lanes");
        // The fallback applies only when both lane counts are zero. Example: for dir_travel 'T',
        // to_lanes gets the category value and from_lanes stays 0. Direction false then takes
        // to_lanes.
        if (to_lanes == 0 && from_lanes == 0)
        {
            short new_lanes = NavteqDatabaseConversions.getLanesFromCategory(readDB.psRSGetSmallInt(q, "lane_cat"));
            if (dir_travel == 'T')
            {
                to_lanes = new_lanes;
            }
            else if (dir_travel == 'F')
            {
                from_lanes = new_lanes;
            }
            else
            {
                to_lanes = new_lanes;
                from_lanes = new_lanes;
            }
        }
        float to_spd_lim = NavteqDatabaseConversions.dbSpeed2MetersPerSecond(readDB.psRSGetReal(q, "to_spd_lim"));
        float fr_spd_lim = NavteqDatabaseConversions.dbSpeed2MetersPerSecond(readDB.psRSGetReal(q, "fr_spd_lim"));
        // Same rule as for lanes, applied after conversion to m/s. It triggers when neither limit
        // is positive.
        if (to_spd_lim <= 0 && fr_spd_lim <= 0)
        {
            float new_speed = NavteqDatabaseConversions.getSpeedFromCategory(readDB.psRSGetSmallInt(q, "speed_cat"));
            if (dir_travel == 'T')
            {
                to_spd_lim = new_speed;
            }
            else if (dir_travel == 'F')
            {
                fr_spd_lim = new_speed;
            }
            else
            {
                to_spd_lim = new_speed;
                fr_spd_lim = new_speed;
            }
        }

        // the stored geometry runs reference -> non-reference node
        GeoMultiLine geom = new GeoMultiLine(readDB.psRSGetPostGISGeometry(q, "the_geom"));
        // Reversed for direction false so the geometry always runs in the driving direction.
        if (!direction)
        {
            Coordinate[] points = geom.getCoordinates();
            Coordinate[] reversed = new Coordinate[points.length];
            for (int i = 0; i < points.length; i++)
            {
                reversed[i] = points[points.length - 1 - i];
            }
            geom = new GeoMultiLine(reversed);
        }
        // The start node is the reference node when direction is true and the non-reference node
        // otherwise. Node positions come from the ends of the oriented geometry.
        NavteqNode startNode = navteqNode(readDB.psRSGetBigInt(q, direction ? "ref_in_id" : "nref_in_id"),
                                          geom.getFirstCoordinate());
        NavteqNode endNode = navteqNode(readDB.psRSGetBigInt(q, direction ? "nref_in_id" : "ref_in_id"),
                                        geom.getLastCoordinate());

        // For direction true this picks from_lanes, fr_spd_lim and the signal and stop flags at
        // the non-reference node. That node is the link's end node, matching getSignalLocations,
        // which puts signals at each Navteq link's end.
        link = new NavteqLink(id,
                              direction,
                              startNode,
                              endNode,
                              readDB.psRSGetReal(q, "link_length"),
                              direction ? from_lanes : to_lanes,
                              direction ? fr_spd_lim : to_spd_lim,
                              readDB.psRSGetSmallInt(q, "func_class"),
                              "Y".equals(readDB.psRSGetVarChar(q, "ramp")),
                              readDB.psRSGetBoolean(q, direction ? "signal_nref" : "signal_ref"),
                              readDB.psRSGetBoolean(q, direction ? "stop_nref" : "stop_ref"),
                              null,
                              geom);
        navteqLinks.put(key, link);
        return link;
    }

    private NavteqNode navteqNode(long id, Coordinate geom)
    {
        // A node seen again keeps the coordinate it was first created with.
        NavteqNode n = navteqNodes.get(id);
        if (n == null)
        {
            n = new NavteqNode(id, geom);
            navteqNodes.put(id, n);
        }
        return n;
    }
}
