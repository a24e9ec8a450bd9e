/*
 * Mirrors the loaded Network as a directed JUNG multigraph and uses each link's length as its
 * weight. It uses that graph for two jobs: finding a route between two spots with Dijkstra, and
 * printing a health report of the network. The constructor builds the graph and the weight map
 * once, and both extractRoute and the cluster part of printNetworkStats read them.
 * printNetworkStats also fills the counters, the speed-limit map and subnetworkLengths held as
 * fields; these start at zero or empty and are only ever added to.
 */
package util;

import core.Monitor;

import edu.uci.ics.jung.algorithms.cluster.WeakComponentClusterer;
import edu.uci.ics.jung.algorithms.filters.FilterUtils;
import edu.uci.ics.jung.algorithms.shortestpath.DijkstraShortestPath;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netconfig.ModelGraphLink;
import netconfig.ModelGraphNode;
import netconfig.NetconfigException;
import netconfig.Network;
import netconfig.Route;
import netconfig.Spot;

import org.apache.commons.collections15.functors.MapTransformer;

public class NetworkAnalysis {

	/**
	 * Counts of nodes with an empty in-link array (start) and an empty out-link array (end),
	 * filled by printNetworkStats.
	 */
	private int startNodes, endNodes;
	private Network network;
	private Graph<ModelGraphNode, ModelGraphLink> graph;
	/**
	 * Dijkstra cost of each link, which is its length, keyed by the link object.
	 */
	private HashMap<ModelGraphLink, Float> edge_weights;

	/**
	 * Sum of all link lengths in meters, accumulated by printNetworkStats.
	 */
	private float networkLength;

	private int numberOfNullEndNodes, numberOfNullStartNodes;
	private int numberOfNullOutLinks, numberOfNullInLinks;
	private int missingSources, missingSinks;

	/**
	 * Total link length of each weakly connected cluster, in the order the clusterer returns the
	 * clusters.
	 */
	private ArrayList<Float> subnetworkLengths;

	/**
	 * Maps a link id to the speed limit (in m/s) that fell outside the tolerated band; links
	 * inside the band get no entry.
	 */
	private HashMap<Integer, Float> speedLimits;

	public NetworkAnalysis(Network network) {
		this.network = network;
		graph = new DirectedSparseMultigraph<ModelGraphNode, ModelGraphLink>();

		// build the network graph
		edge_weights = new HashMap<>();

		// Vertices are added first, so nodes without any link still appear in the graph and in the
		// cluster count.
		for (ModelGraphNode node : this.network.getNodes()) {
			graph.addVertex(node);
		}
		for (ModelGraphLink link : this.network.getLinks()) {
			// The graph is a multigraph, so parallel links between the same two nodes are kept as
			// separate edges.
			graph.addEdge(link, link.startNode, link.endNode,
					EdgeType.DIRECTED);
			edge_weights.put(link, link.length);
		}

		subnetworkLengths = new ArrayList<Float>();

		speedLimits = new HashMap<Integer, Float>();
	}

	/**
	 * Builds the route from the start spot to the end spot, using link lengths as costs. Example:
	 * with start on link A and end on link B, the path is A, then the shortest path from A's end
	 * node to B's start node, then B. The two spot offsets then cut into A and B.
	 */
	public Route<ModelGraphLink> extractRoute(Spot<ModelGraphLink> start, Spot<ModelGraphLink> end) throws NetconfigException {
		// compute the shortest path
		DijkstraShortestPath<ModelGraphNode, ModelGraphLink> dsp =
			new DijkstraShortestPath<ModelGraphNode, ModelGraphLink>(
					graph, MapTransformer.getInstance(edge_weights));
		// The route is the start link, the path from its end node to the start node of the end
		// link, and the end link. The spot offsets then trim the route within them.
		List<ModelGraphLink> path = new ArrayList<ModelGraphLink>();
		path.add(start.link);
		// The single link is enough only when both spots lie on one link and the start offset is
		// at or before the end offset. If the start lies past the end on the same link, the route
		// must leave the link and come back round to it.
		if (!start.link.equals(end.link) || start.offset > end.offset) {
			path.addAll(dsp.getPath(start.link.endNode, end.link.startNode));
			path.add(end.link);
		}
		return new Route<ModelGraphLink>(
			path.toArray(new ModelGraphLink[] {}),
			start.offset,
			end.offset);
	}

	@SuppressWarnings("unchecked")
	public void printNetworkStats() throws NetconfigException {
		/*
		 * Print amount of links, nodes, length, startnodes and endnodes *
		 * startnode, endnodes + missing sources en sinks * speedlimits
		 */
		for (ModelGraphLink link : network.getLinks()) {

			// speed limit checking
			float maxTolerableSpdLim = 35f;
			// Limits above 35 m/s (about 78 mph) are flagged. When a link fails both tests, the
			// minimum check runs second, so its value replaces the maximum in the map.
			if (link.getMax_speed_limit() > maxTolerableSpdLim) {
				speedLimits.put(link.id, link.getMax_speed_limit());
			}
			float minTolerableSpdLim = 1f;
			if (link.getMin_speed_limit() < minTolerableSpdLim) {
				speedLimits.put(link.id, link.getMin_speed_limit());
			}

			// check for links with null nodes and add to the total length
			networkLength += link.getLength();
			if (link.endNode == null) {
				Monitor.debug("EndNode for link " + Integer.toString(link.id)
						+ " is null.");
				numberOfNullEndNodes += 1;
			}
			if (link.startNode == null) {
				Monitor.debug("StartNode for link " + Integer.toString(link.id)
						+ " is null.");
				numberOfNullStartNodes += 1;
			}
		}

		// For each node: Check if the in- and outlinks are not null
		for (ModelGraphNode node : network.getNodes()) {
			// A null in-link array is counted as a failure and never as a start node. An empty
			// array marks a start node, which is counted as missing a source if it has no traffic
			// flow source.
			if (node.getInLinks() == null) {
				Monitor.debug("InLinks for node: " + Integer.toString(node.id)
						+ " are null");
				numberOfNullInLinks++;
			} else if (node.getInLinks().length == 0) {
				startNodes++;
				if (node.getTrafficFlowSources().length == 0) {
					missingSources++;
				}
			}
			// Same logic for out-links: an empty array marks an end node, which is counted as
			// missing a sink if it has none.
			if (node.getOutLinks() == null) {
				Monitor.debug("OutLinks for node: " + Integer.toString(node.id)
						+ " are null");
				numberOfNullOutLinks++;
			} else if (node.getOutLinks().length == 0) {
				endNodes++;
				if (node.getTrafficFlowSinks().length == 0) {
					missingSinks++;
				}
			}
		}

		// Print results
		Monitor.out("Network consists of: "
				+ Integer.toString(network.getLinks().length) + " links.");
		Monitor.out("Network consists of: "
				+ Integer.toString(network.getNodes().length) + " nodes.");
		Monitor.out("Total length of network is " + Float.toString(networkLength)
				+ " meters.");
		Monitor.out("---------------------------------------------");
		Monitor.out("Start and end node summary: ");
		Monitor.out("Network has " + Integer.toString(startNodes)
				+ " start point(s)");
		Monitor.out("Network has " + Integer.toString(endNodes)
				+ " end point(s)");
		Monitor.out("---------------------------------------------");
		Monitor.out("Failure summary: ");
		Monitor.out(Integer.toString(numberOfNullStartNodes)
				+ " startNode(s) of links is/are null.");
		Monitor.out(Integer.toString(numberOfNullEndNodes)
				+ " endNode(s) links is/are null.");
		Monitor.out(Integer.toString(numberOfNullInLinks)
				+ " inLink(s) of nodes is/are null.");
		Monitor.out(Integer.toString(numberOfNullOutLinks)
				+ " outLink(s) of nodes is/are null.");
		Monitor.out(Integer.toString(missingSources)
				+ " startNode(s) does/do not have a source.");
		Monitor.out(Integer.toString(missingSinks)
				+ " endNode(s) does/do not have a sink.");

		// Print the speed limit test results
		Monitor.out("---------------------------------------------");
		Monitor.out("---------------------------------------------");
		Monitor.out("Speed limit summary: ");
		// Entries come out in HashMap order, not sorted by link id.
		Set<Map.Entry<Integer, Float>> entries = speedLimits.entrySet();

		if (entries.isEmpty()) {
			Monitor.out("All speeed limits are ok.");
		}

		for (Map.Entry<Integer, Float> entry : entries) {
			float spd = entry.getValue();
			// Dividing by 0.447 turns m/s into miles per hour; for example, 40 m/s prints about
			// 89.5 mph.
			Monitor.out("Link id: " + Integer.toString(entry.getKey())
					+ " speed limit: " + Float.toString(spd) + " m/s ("
					+ Float.toString(spd / 0.447f) + " mph)");
		}

		// Check clusters
		Monitor.out("---------------------------------------------");
		Monitor.debug("Experimental results start here:");
		// Weak components ignore link direction, so two nodes joined only by a one-way link fall
		// into the same cluster. A count above one therefore means parts of the network share no
		// link at all.
		WeakComponentClusterer<ModelGraphNode, ModelGraphLink> wcc = new WeakComponentClusterer<ModelGraphNode, ModelGraphLink>();
		Set<Set<ModelGraphNode>> clusterset = wcc.transform(graph);

		// Print results
		Monitor.debug("Network has " + Integer.toString(clusterset.size())
				+ " cluster(s)");
		Monitor.debug("---------------------------------------------");
		int clusterId = 0;
		ArrayList<Graph<ModelGraphNode, ModelGraphLink>> graphList = new ArrayList<Graph<ModelGraphNode, ModelGraphLink>>();

		// Iterate over all subgraphs and acquire lengths
		for (Set<ModelGraphNode> set : clusterset) {
			clusterId++;
			// The induced subgraph keeps only links whose two end nodes are both in this cluster,
			// so each link is summed in exactly one cluster.
			Graph<ModelGraphNode, ModelGraphLink> tempGraph = FilterUtils
					.createInducedSubgraph(set, graph);
			graphList.add(tempGraph);

			// print information on subgraph
			Monitor.debug("Cluster " + Integer.toString(clusterId) + " has "
					+ Integer.toString(tempGraph.getEdgeCount()) + " links"
					+ " and " + Integer.toString(tempGraph.getVertexCount())
					+ " nodes");

			float subnetLength = 0;
			for (ModelGraphLink tempLink : tempGraph.getEdges()) {
				subnetLength = subnetLength + tempLink.getLength();
			}
			subnetworkLengths.add(subnetLength);
			Monitor.debug("Length of cluster " + Integer.toString(clusterId)
					+ " is " + Float.toString(subnetLength) + " meters.");
			Monitor.debug("---------------------------------------------");
		}

	}

	/**
	 * Main method of the program
	 */
	public static void main(String[] args) {
		Monitor.out("Starting network analysis for NID: "
				+ Integer.toString(Monitor.get_nid()));
		// The network comes from the no-argument Network constructor. Any NetconfigException from
		// loading or analysing it is passed to Monitor.err.
		try {
			// New network
			Network network = new Network();
			NetworkAnalysis networkAnalysis = new NetworkAnalysis(network);

			// print statistical information on network
			networkAnalysis.printNetworkStats();

		} catch (NetconfigException ex) {
			Monitor.err(ex);
		}
	}
}
