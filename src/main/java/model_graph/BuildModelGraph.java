package model_graph;

import core.DatabaseException;
import core.DatabaseReader;
import core.DatabaseWriter;
import core.Monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Model graph parameters:
 * <ul>
 * 
 * <li>float MilesPerHour2MetersPerSecond:
 * Conversion factor from miles per hour to meters per second</li>
 * 
 * <li>float HighwaySpeedThreshold:
 * Speed (in meters/second) over which we consider to be a highway</li>
 * 
 * <li>float HighwayLinkLengthThreshold:
 * Length (in meters) over which we attempt to shorten links in a highway
 * NOTE: This threshold does not have to be exact, only an estimate.</li>
 * 
 * <li>float ConsolidateIntersectionLinkLengthThreshold:
 * Length (in meters) under which we consider a link to be an intersection link</li>
 * 
 * <li>boolean USE_RESTRICTED_DRIVING_MANOEUVRES:
 * Whether to use turn restrictions</li>
 * 
 * <li>boolean INCLUDE_CLASS_FIVE_LINKS:
 * If a 'modified_navteq_table' exists, we can either
 * include links with a func_class = 5 or exclude them</li>
 * </ul>
 */
public class BuildModelGraph
{
	///////////////////////////
	//Models graph parameters//
	///////////////////////////
	static final boolean SHORTEN_HIGHWAY_LINKS = true;
	static final boolean CONSOLIDATE_INTERSECTIONS = true;
	static final boolean USE_RESTRICTED_DRIVING_MANOEUVRES = true;
	static final boolean INCLUDE_CLASS_FIVE_LINKS = false;
	static final boolean USE_FEATURE_ID = true;
	static final boolean USE_LINK_CLASSES = true;
	
	/**
	 * Conversion factor from miles per hour to meters per second
	 */
	private static final float MilesPerHour2MetersPerSecond = 0.44704f;

	/**
	 * Speed (in meters/second) over which we consider
	 * to be a highway (50 miles/hour).
	 */
	private static final float HighwaySpeedThreshold = 22.352f;
	
	/**
	 * Length (in meters) over which we attempt to shorten links in a highway
	 */
	private static final float HighwayLinkLengthThreshold = 1500.0f;
	
	/**
	 * Length (in meters) under which we consider a link to be an intersection link
	 */
	private static final float ConsolidateIntersectionLinkLengthThreshold = 30.0f;
	//////////////////////////////
	//End Models graph parameters/
	//////////////////////////////
	
	/////////////////////////////////
	//Database connection variables//
	/////////////////////////////////
	private static DatabaseReader readDB = null;
	private static DatabaseWriter writeDB = null;

	private static final int srid = 4326;
	private static String spheroid;
	
	///////////////////////////////
	//Map(Databases) to Objects(Data Structures) //
	///////////////////////////////
	
	/**
	 * Map between link_id (primary key for 'streets' table) and
	 * navteq link
	 */
	private static HashMap<Long, NavteqLink> navteqLinkMap;
	/**
	 * Map from navteq node_id to the navteqNode
	 */
	private static HashMap<Long, NavteqNode> navteqNodeMap;
	
	/**
	 * Map from restricted driving manoeuvre condition id to the RestrictedDrivingManoeuvre
	 */
	private static HashMap<Long, RestrictedDrivingManoeuvre> restrictedDrivingManoeuvreMap;
	/**
	 * Inverse of the restrictedDrivingManoeuvreMap: Map from NavteqLink to list of
	 * RestrictedDrivingManoeuvres
	 */
	private static HashMap<Long, ArrayList<RestrictedDrivingManoeuvre>> invRestrictedDrivingManoeuvreMap;
	
	/**
	 * Map between group_id (arbitrary number) and the
	 * LinkGroup.
	 */
	private static HashMap<Integer, NavteqLinkGroup> linkGroupMap;
	/**
	 * Map from link_id (navteq link_id) to LinkGroup
	 */
	private static HashMap<Long, NavteqLinkGroup> invLinkGroupMap;
	/**
	 * Map from node id to the node in the consolidated intersection
	 */
	private static HashMap<Integer, Node> consolidatedIntersectionMap;
	/**
	 * Inverse of consolidatedIntersectionMap: Map from navteq link id to the
	 * consolidated intersection node
	 */
	private static HashMap<Long, Node> invConsolidatedIntersectionMap;
	/**
	 * Map from navteq node_id to the associated consolidated intersection node
	 */
	private static HashMap<Long, Node> navteqNodeConsolidatedIntersectionMap;
	
	/**
	 * Map from model graph link id to link object
	 */
	private static HashMap<Integer, Link> linkMap;

	/**
	 * Inverse of linkMap
	 * Map from navteq link id to model graph link
	 */
	private static HashMap<Long, Link> invLinkMap;
	
	private static HashMap<Integer, Node> nodeMap; //nodeid to node object map
	
	/**
	 * Inverse of nodeMap
	 *Map from navteq node id to the node in the model graph nodes
	 */
	private static HashMap<Long, Node> invNodeMap;
	
	/**
	 * Map from lid to the link
	 */
	private static HashMap<Integer, Link> lidMap;
	
	/**
	 * Step order matters. The spheroid string is spliced into the link query, and turn
	 * restrictions look links up in navteqLinkMap. Merging builds the linkGroupMap that shortening
	 * and node creation both read.
	 */
	public static void main(String[] args)
	{
		readDB = null;
		writeDB = null;
		try
		{
			readDB = new DatabaseReader();
			
			//Get the SRID spheroid string
			spheroid = getSpheroidString();
			System.out.println(spheroid);
			long t = System.nanoTime();
			Monitor.out("Loading Navteq map data...");
			constructNavteqGraph();
			Monitor.out("Finished loading Navteq map data. Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));
			Monitor.out("Total number of Navteq links: " + navteqLinkMap.size());
			Monitor.out("Total number of Navteq nodes: " + navteqNodeMap.size());
			
			t = System.nanoTime();
			Monitor.out("Getting Navteq turn restriction data...");
			getRestrictedDrivingManoeuvres();
			Monitor.out("Finished getting Navteq turn restriction data.  Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));          

			//Close the reading connection
			readDB.close();
		
			t = System.nanoTime();
			Monitor.out("Merging links...");

			mergeLinks();

			Monitor.out("Finished merging links. Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));

			t = System.nanoTime();
			Monitor.out("Shortening highway links...");

			//Shorten highway links
			shortenHighwayLinks(HighwayLinkLengthThreshold);

			Monitor.out("Finished shortening highway links. Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));

			t = System.nanoTime();
			Monitor.out("Creating model graph nodes and links...");
			
			
			createNodesLinks();

			Monitor.out("Total number of merged links: " + linkMap.size());
			Monitor.out("Total number of model graph nodes: " + nodeMap.size());
			Monitor.out("Total number of Navteq links part of consolidated intersections: " + navteqNodeConsolidatedIntersectionMap.size());
			Monitor.out("Finished creating model graph nodes and links. Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));

			// The write connection opens only after the whole graph is built in memory. Everything
			// is written in one transaction, committed after every batch has been sent.
			writeDB = new DatabaseWriter();

			writeDB.transactionBegin();
			t = System.nanoTime();
			Monitor.out("Writing model graph nodes and links to database...");
			writeNodesLinksToDatabase();
			writeDB.transactionCommit();
			writeDB.close();
			Monitor.out("Finished writing model graph nodes and links to database. Time (seconds): " + ((System.nanoTime() - t)/(double)1000000000));

			Monitor.out("Finished building model graph.");
		}
		catch (DatabaseException ex)
		{
			ex.printStackTrace();
		}catch (ModelGraphException mex)
		{
			mex.printStackTrace();
		}
	}
	
	/**
	 * Adds a NavteqLink that is part of an intersection
	 * with no observable cross streets but is
	 * instead between 4 divided roads (and is called an
	 * intersection-intersection link) to a consolidatedIntersection.
	 * Creates a new consolidated intersection object
	 * if one is not already tracking the
	 * link.
	 * @param navteqLink (NavteqLink) Object being added to the consolidated intersection
	 * @param node_id (int) ID to use for the node if we must create a new one
	 * @param recursive (boolean) Whether to add any adjacent links to the consolidated intersection
	 * if they meet certain criteria.
	 */
	private static void addNavteqLinkToConsolidatedIntersection(NavteqLink navteqLink,
			int node_id, boolean recursive)
	{
		// This early return ends the recursion. A link already placed in any consolidated node is
		// never added again, even under another node_id.
		if(invConsolidatedIntersectionMap.containsKey(navteqLink.link_id))
			return;
		
		Node node;
		// An existing node with this id is reused, so repeated calls with the same node_id grow
		// one intersection.
		if(consolidatedIntersectionMap.containsKey(node_id))
			node = consolidatedIntersectionMap.get(node_id);
		else
		{
			node = new Node(node_id);
			consolidatedIntersectionMap.put(node_id, node);
			nodeMap.put(node_id, node);
		}
		
		node.addIntersectionInternalLink(navteqLink);
		
		invConsolidatedIntersectionMap.put(navteqLink.link_id, node);
		
		// Both end nodes of the link map to this node, so any group ending at either of them
		// connects to the consolidated node.
		navteqNodeConsolidatedIntersectionMap.put(navteqLink.refNode.node_id, node);
		navteqNodeConsolidatedIntersectionMap.put(navteqLink.nrefNode.node_id, node);
	
		// The recursion follows internalIntersection links at both ends, flooding a whole
		// connected cluster. Its depth grows with the length of a chain of internal links.
		if(recursive)
		{
			//Loop through the links adjacent to the reference nodes
			//and add those links to this consolidated intersection
			//IF they are considered to be internal links
			for(NavteqLink l : navteqLink.refNode.getLinks())
			{
				if(l.internalIntersection)
					addNavteqLinkToConsolidatedIntersection(l, node_id, true);
			}
			
			//Loop through the links adjacent to the non-reference nodes
			//and add those links to this consolidated intersection
			//IF they are considered to be internal links
			for(NavteqLink l : navteqLink.nrefNode.getLinks())
			{
				if(l.internalIntersection)
					addNavteqLinkToConsolidatedIntersection(l, node_id, true);
			}
		}
	}
	
	/**
	 * Initializes the Navteq links and nodes from the Navteq database.
	 * @throws DatabaseException 
	 */
	private static void constructNavteqGraph() throws DatabaseException
	{
		//Information about special handling of certain feature ids
		HashMap<Long,Link.link_type> featureMap = new HashMap<Long,Link.link_type>();
		StringBuilder feat_list = new StringBuilder();
		
		final String feature_query = "feature id query";
		
		readDB.psCreate(feature_query,
				"SELECT feature_id, road_type, keep_all_links " + 
				"FROM model_graph.feature_id_class");
		
		
		readDB.psQuery(feature_query);
		while(readDB.psRSNext(feature_query))
		{
			long feature_id = readDB.psRSGetBigInt(feature_query, "feature_id");
			String road_type = readDB.psRSGetVarChar(feature_query, "road_type");
			boolean keep_all_links = readDB.psRSGetBoolean(feature_query, "keep_all_links");
			
			Link.link_type type;
			// road_type must match "arterial" or "highway" exactly, case included. Any other value
			// aborts the load.
			if(road_type.equals(Link.link_type.arterial.name()))
				type = Link.link_type.arterial;
			else if(road_type.equals(Link.link_type.highway.name()))
				type = Link.link_type.highway;
			else
				throw new DatabaseException(null, "Feature type in database was not arterial or highway", readDB, feature_query);
			
			featureMap.put(feature_id, type);
			
			// Feature ids flagged keep_all_links are collected as a comma-separated list, e.g.
			// 12,40,77, for the link query below.
			if(keep_all_links)
			{
				if(feat_list.length() > 0)
					feat_list.append(",");
				feat_list.append(feature_id);
			}
		}
		
		readDB.psDestroy(feature_query);
		
		//Information about links in the major highways table
		
		HashSet<Long> majhwys_links = new HashSet<Long>();
		
		final String majhwys_query = "get all links in major highways";
		
		readDB.psCreate(majhwys_query, "SELECT link_id FROM dca.majhwys");
		readDB.psQuery(majhwys_query);
		while(readDB.psRSNext(majhwys_query))
		{
			majhwys_links.add(readDB.psRSGetBigInt(majhwys_query, "link_id"));
		}
		readDB.psDestroy(majhwys_query);
		
		
		navteqLinkMap = new HashMap<Long, NavteqLink>();
		navteqNodeMap = new HashMap<Long, NavteqNode>();

		String querystring;
		String queryKey = "read_navteq_db_query";

		// DISTINCT ON keeps one row per link_id. The WHERE clause tests columns of s, and joined
		// rows with no matching street have NULL there, so they fail it and only street links are
		// read. With USE_FEATURE_ID set and feat_list non-empty, links of the listed features are
		// read whatever their func_class.
		querystring = "SELECT DISTINCT ON(s.link_id) " +
			"s.link_id,s.feat_id,s.ref_in_id,s.nref_in_id,st_length_spheroid(s.the_geom," + spheroid + ") AS length," +
			"s.lane_cat,s.speed_cat," +
			"s.to_lanes AS nav_to_lanes,s.from_lanes AS nav_from_lanes," +
			"s.to_spd_lim AS nav_to_spd_lim,s.fr_spd_lim AS nav_fr_spd_lim,s.dir_travel AS nav_dir_travel," +
			"s.func_class AS nav_func_class,interinter," +
			"s.ramp AS nav_ramp," +
			"l.func_class AS mod_func_class,l.fr_spd_lim AS mod_fr_spd_lim,l.to_spd_lim AS mod_to_spd_lim,"+
			"l.from_lanes AS mod_from_lanes,l.to_lanes AS mod_to_lanes,l.dir_travel AS mod_dir_travel," +
			"l.ramp AS mod_ramp " +
			"FROM dca.streets s " +
			"FULL JOIN model_graph.modified_navteq_links l ON (s.link_id=l.fk_link_id) "+
			"WHERE s.func_class IN ('1','2','3','4') " +
			(USE_FEATURE_ID ?
			(feat_list.length() > 0 ? "OR s.feat_id IN (" + feat_list.toString() + ")"  : "")
			: "");

		readDB.psCreate(queryKey, querystring);

		readDB.psQuery(queryKey);

		while(readDB.psRSNext(queryKey))
		{
			long link_id = readDB.psRSGetBigInt(queryKey, "link_id");
			long feat_id = readDB.psRSGetBigInt(queryKey, "feat_id");
			long ref_in_id = readDB.psRSGetBigInt(queryKey, "ref_in_id");
			long nref_in_id = readDB.psRSGetBigInt(queryKey, "nref_in_id");
			float length = readDB.psRSGetReal(queryKey, "length");
			// For lanes, speed limits, direction, func_class and ramp, a non-null value from
			// modified_navteq_links overrides the street value.
			Short to_lanes = readDB.psRSGetSmallInt(queryKey, "mod_to_lanes");
			if(to_lanes == null)
				to_lanes = readDB.psRSGetSmallInt(queryKey, "nav_to_lanes");
			Short from_lanes = readDB.psRSGetSmallInt(queryKey, "mod_from_lanes");
			if(from_lanes == null)
				from_lanes = readDB.psRSGetSmallInt(queryKey, "nav_from_lanes");
			short lane_cat = readDB.psRSGetSmallInt(queryKey, "lane_cat");
			// Modified speed limits are used as stored, while street limits are converted from
			// miles per hour, so modified values are taken to be meters per second already.
			Float to_spd_lim = readDB.psRSGetReal(queryKey, "mod_to_spd_lim");
			if(to_spd_lim == null)
				to_spd_lim = readDB.psRSGetReal(queryKey, "nav_to_spd_lim") * MilesPerHour2MetersPerSecond;
			Float fr_spd_lim = readDB.psRSGetReal(queryKey, "mod_fr_spd_lim");
			if(fr_spd_lim == null)
				fr_spd_lim = readDB.psRSGetReal(queryKey, "nav_fr_spd_lim") * MilesPerHour2MetersPerSecond;
			short speed_cat = readDB.psRSGetSmallInt(queryKey, "speed_cat");
			
			
			String travel = readDB.psRSGetVarChar(queryKey, "mod_dir_travel");
			char dir_travel = travel != null ?
					travel.charAt(0)
				:
					readDB.psRSGetVarChar(queryKey, "nav_dir_travel").charAt(0);


			//Set the number of lanes if they are both zero
			if(to_lanes == 0 && from_lanes == 0)
			{
				// This is reached only when both lane counts are 0. 'T' fills only to_lanes, 'F'
				// only from_lanes, and any other direction fills both; lane_cat 3 on a two-way
				// link gives 4 lanes each way.
				short new_lanes = getLanesFromCategory(lane_cat);
				
				if(dir_travel == 'T')
					to_lanes = new_lanes;
				else if(dir_travel == 'F')
					from_lanes = new_lanes;
				else
					to_lanes = from_lanes = new_lanes;
			}

			//Set the speed limit if it is not set for either from or to nodes
			if(to_spd_lim <= 0 && fr_spd_lim <= 0)
			{
				// This is reached only when neither limit is positive. Example: speed_cat 3 gives
				// 55 mph, stored as 24.59 m/s. Directions are filled as for lanes.
				float new_speed = getSpeedFromCategory(speed_cat);
				
				if(dir_travel == 'T')
					to_spd_lim = new_speed;
				else if(dir_travel == 'F')
					fr_spd_lim = new_speed;
				else
					to_spd_lim = fr_spd_lim = new_speed;
			}
			
			// A link counts as intersection-intersection only when flagged 'Y' and shorter than 30
			// m. Longer flagged links are treated as ordinary links.
			boolean interinter = readDB.psRSGetVarChar(queryKey,"interinter").equalsIgnoreCase("Y") && length < ConsolidateIntersectionLinkLengthThreshold;
			
			Short func_class = readDB.psRSGetSmallInt(queryKey, "mod_func_class");
			
			// Only a modified func_class of 5 drops the link. This happens before its nodes are
			// created, so the link leaves nothing in the graph. Street func_class 5 rows can still
			// arrive through the feature id clause.
			if(USE_LINK_CLASSES && func_class != null && func_class == 5)
				continue;
			
			if(func_class == null)
				func_class = readDB.psRSGetSmallInt(queryKey, "nav_func_class");
	 
			Link.link_type type = featureMap.get(feat_id); 
			// A type from feature_id_class overrides the computed highway test either way.
			boolean highwaylink = type != null ?
					(type == Link.link_type.highway)
			:
					isHighwayLink(func_class, fr_spd_lim, to_spd_lim, interinter);
			//Links in the major highways table are never ramps
			Boolean ramp;
			// Membership in dca.majhwys forces ramp to false, whatever either ramp column says.
			if(majhwys_links.contains(link_id))
				ramp = false;
			else
			{
				ramp = readDB.psRSGetBoolean(queryKey, "mod_ramp");
			}
			if(ramp == null)
				ramp = readDB.psRSGetVarChar(queryKey, "nav_ramp").equals("Y");
				
			

			//If we have not seen the reference node before in the result set then we must create it
			if(!navteqNodeMap.containsKey(ref_in_id))
			{
				// Nodes are created on first sight and then shared, so every link through a node
				// ends up in that node's adjacency list, which mergeLinks reads.
				NavteqNode navteqNode = new NavteqNode(
						ref_in_id);

				navteqNodeMap.put(ref_in_id, navteqNode);
			}

			//If we have not seen the non-reference node before in the result set then we must create it
			if(!navteqNodeMap.containsKey(nref_in_id))
			{
				NavteqNode navteqNode = new NavteqNode(
						nref_in_id);

				navteqNodeMap.put(nref_in_id, navteqNode);
			}

			NavteqNode refNode = navteqNodeMap.get(ref_in_id);
			NavteqNode nrefNode = navteqNodeMap.get(nref_in_id);
			
			//Create the new navteq link object
			NavteqLink navteqLink = new NavteqLink(link_id, feat_id, refNode, nrefNode,
					length, to_lanes, from_lanes, to_spd_lim, fr_spd_lim, dir_travel,
					interinter, highwaylink, ramp, func_class);

			//Add this link to the ref/nref nodes
			refNode.addLink(navteqLink);
			nrefNode.addLink(navteqLink);

			navteqLinkMap.put(link_id, navteqLink);
		}
	}

	/**
	 * Creates the model graph nodes and links from the link groups,
	 * consolidating intersection links into single nodes.
	 */
	private static void createNodesLinks() throws ModelGraphException
	{
		consolidatedIntersectionMap = new HashMap<Integer, Node>();
		invConsolidatedIntersectionMap = new HashMap<Long, Node>();
		navteqNodeConsolidatedIntersectionMap = new HashMap<Long, Node>();
		
		invLinkMap = new HashMap<Long, Link>();
		linkMap = new HashMap<Integer, Link>();
		nodeMap = new HashMap<Integer, Node>();
		invNodeMap = new HashMap<Long,Node>();
		
		// One counter numbers both consolidated intersection nodes and ordinary nodes, so their
		// ids never collide in nodeMap.
		int node_id = 1;

		if(BuildModelGraph.CONSOLIDATE_INTERSECTIONS)
		{
			Monitor.out("Consolidating intersections...");
			//Go through all navteq links marked as internal intersection links and add them
			//(Link traversal)
			Set<Long> navteqlinks = navteqLinkMap.keySet();

			// Consolidation runs before the group pass so that group endpoints on an internal link
			// resolve to the consolidated node instead of getting a node of their own.
			for(long l : navteqlinks)
			{
				NavteqLink navlink = navteqLinkMap.get(l);
				
				if(navlink.internalIntersection && !invConsolidatedIntersectionMap.containsKey(l))
				{
					addNavteqLinkToConsolidatedIntersection(navlink, node_id, true);
					node_id++;
				}
			}
			Monitor.out("Finished consolidating intersections.");
		}

		//Linear traversal
		Set<Integer> group_ids = linkGroupMap.keySet();
		
		for(int g : group_ids)
		{
			NavteqLinkGroup group = linkGroupMap.get(g);								
			Node startNode, endNode;
			
			//Figure out the start node of the link group - see if it's part of a consolidated
			//node, otherwise pull from navteq mapping or create a new Node object out of it
			NavteqNode startNavteqNode = group.getStartNode();
			// An endpoint resolves first to a consolidated node, then to a node already made for
			// the same navteq node, and only then to a new id. This sharing is what connects
			// groups into one graph.
			if(CONSOLIDATE_INTERSECTIONS && navteqNodeConsolidatedIntersectionMap.containsKey(startNavteqNode.node_id))
			{
				startNode = navteqNodeConsolidatedIntersectionMap.get(startNavteqNode.node_id);
			}
			else if(invNodeMap.containsKey(startNavteqNode.node_id))
					startNode = invNodeMap.get(startNavteqNode.node_id);
			else
			{
				startNode = new Node(node_id);
				nodeMap.put(node_id, startNode);
				invNodeMap.put(startNavteqNode.node_id, startNode);
				node_id++;
			}

			//Figure out the end node of the link group - see if it's part of a consolidated
			//node, otherwise pull from navteq mapping or create a new Node object out of it
			NavteqNode endNavteqNode = group.getEndNode();
			if(CONSOLIDATE_INTERSECTIONS && navteqNodeConsolidatedIntersectionMap.containsKey(endNavteqNode.node_id))
				endNode = navteqNodeConsolidatedIntersectionMap.get(endNavteqNode.node_id);
			else if(invNodeMap.containsKey(endNavteqNode.node_id))
					endNode = invNodeMap.get(endNavteqNode.node_id);
			else
			{
				endNode = new Node(node_id);
				nodeMap.put(node_id, endNode);
				invNodeMap.put(endNavteqNode.node_id, endNode);
				node_id++;
			}

			//Determine if we created a 'self-looping' node - if so, then add all links to the intersection
			//and mark them internal
			if(CONSOLIDATE_INTERSECTIONS && startNode.equals(endNode))
			{
				for(NavteqLink navlink : group.links)
				{
					addNavteqLinkToConsolidatedIntersection(navlink, startNode.node_id, false);
					navlink.internalIntersection = true;
				}
			}
			else
			{
				// The Link takes the group id as its id, so linkMap keys match linkGroupMap keys
				// for the groups that become links.
				Link link = new Link(g, startNode, endNode,
						group.links.toArray(new NavteqLink[0]),
						group.linkOrientations.toArray(new Boolean[0]),
						group.linktype);
				linkMap.put(g, link);
				
				for(NavteqLink nl : link.navteqLinks)
					invLinkMap.put(nl.link_id, link);

				//This link must appear as an outgoing (pointing
				//away from this node) link from this node - it must
				//ALSO appear from an incoming (pointing to this node) link
				//from the endNode - so we have to add it to the junction structures in that node
				startNode.addLink(link);
				endNode.addLink(link);
			}
		}
	}

	/**
	 * Determines lanes from the lane category
	 * @param lane_cat (short) 2 or 3
	 * @return either 2,4, or 1 depending on lane category 
	 */
	private static short getLanesFromCategory(short lane_cat)
	{
		// lane_cat 2 gives 2 lanes and 3 gives 4. Every other value, including 0 and 1, gives 1.
		short lanes;
		switch(lane_cat)
		{
		case 2:
			lanes = 2;
			break;
		case 3:
			lanes = 4;
			break;
		default:
			lanes = 1;
			break;
		}
		
		return lanes;
	}
	
	/**
	 * Gets the valid restricted driving manoeuvres (turn restrictions) from the Navteq database
	 */
	private static void getRestrictedDrivingManoeuvres() 
		throws DatabaseException, BadlyDefinedNavteqDatabaseException
	{
		restrictedDrivingManoeuvreMap = new HashMap<Long,RestrictedDrivingManoeuvre>();
		invRestrictedDrivingManoeuvreMap = new HashMap<Long,ArrayList<RestrictedDrivingManoeuvre>>();

		String rdms = "rdms_query";

		// ORDER BY cond_id, seq_number keeps each condition's rows together and in sequence.
		// cond_id_to_skip holds only one id, so skipping a bad condition depends on this ordering.
		readDB.psCreate(rdms, 
				"SELECT c.cond_id,c.link_id,c.end_of_lk,r.man_linkid,r.seq_number " +
				"FROM dca.streets s, dca.cdms c, dca.rdms r " +
				"WHERE s.link_id = c.link_id " +
				"AND s.link_id = r.link_id " +
				"AND c.cond_id = r.cond_id " +
				"AND c.cond_type = 7 " + //ignore access restrictions
				"ORDER BY c.cond_id,r.seq_number");
		
		readDB.psQuery(rdms);
		
		//Keep count of the number of bad conditions in the file
		int bad_cond_ids = 0;
		long cond_id_to_skip = -1;

		while(readDB.psRSNext(rdms))
		{
			long cond_id = readDB.psRSGetBigInt(rdms, "cond_id");
			//If we have a cond_id to skip, then determine if we are on it
			//If not, then continue as usual
			if(cond_id == cond_id_to_skip)
				continue;

			long link_id = readDB.psRSGetBigInt(rdms, "link_id");

			NavteqLink link = navteqLinkMap.get(link_id);

			// end_of_lk 'N' sets isfromrefnode true; any other value sets it false.
			boolean isfromrefnode = readDB.psRSGetVarChar(rdms,"end_of_lk").equals("N");

			long man_linkid = readDB.psRSGetBigInt(rdms, "man_linkid");

			NavteqLink link2 = navteqLinkMap.get(man_linkid);

			//Sanity check
			if(link == null)
			{
				// The first link is the same on every row of a condition, so an unknown first link
				// means no manoeuvre was ever built for it. Its rows are skipped without being
				// counted.
				cond_id_to_skip = cond_id;
				continue;
			}
			else if(link2 == null)
			{
				// A later link outside the loaded graph discards the partly built manoeuvre from
				// both maps, and the rest of its rows are skipped. Only conditions that had
				// already been started are counted as bad.
				if(restrictedDrivingManoeuvreMap.containsKey(cond_id))
				{
					RestrictedDrivingManoeuvre rd = restrictedDrivingManoeuvreMap.remove(cond_id);
					for(NavteqLink nl : rd.links)
					{
						ArrayList<RestrictedDrivingManoeuvre> rd2 = invRestrictedDrivingManoeuvreMap.get(nl.link_id);
						if(rd2 != null && rd2.contains(rd))
							rd2.remove(rd);
					}
					
					bad_cond_ids++;
				}
				cond_id_to_skip = cond_id;
				continue;
			}

			//Create the initial turn restriction if need be or
			//grab the existing turn restriction if it already exists
			if(!restrictedDrivingManoeuvreMap.containsKey(cond_id))
			{
				//Construct the initial manoeuvre using the links that are already known
				RestrictedDrivingManoeuvre rdm = new RestrictedDrivingManoeuvre(cond_id, link, isfromrefnode, link2); 

				//Add manoever to main map
				restrictedDrivingManoeuvreMap.put(cond_id, rdm);

				// A manoeuvre is indexed only under its first link id, which is where the junction
				// pass in writeNodesLinksToDatabase looks it up.
				ArrayList<RestrictedDrivingManoeuvre> rdmlist;
				if(!invRestrictedDrivingManoeuvreMap.containsKey(link_id))
					rdmlist = new ArrayList<RestrictedDrivingManoeuvre>();
				else
					rdmlist = invRestrictedDrivingManoeuvreMap.get(link_id);

				rdmlist.add(rdm);
				invRestrictedDrivingManoeuvreMap.put(link_id,rdmlist);			
			}
			else
			{
				//Grab manoeuver from the existing object
				RestrictedDrivingManoeuvre rdm = restrictedDrivingManoeuvreMap.get(cond_id);

				//The initial link in the turn restrictions must be the first link encountered
				if(!rdm.getFirstLink().equals(link))
					throw new BadlyDefinedNavteqDatabaseException("Badly formed condition ID doesn't have the same initial link.");

				//Add the final link in the turn restriction manoeuver
				rdm.addLink(link2);
			}
		}
		
		Monitor.err("Number of bad condition IDs: " + bad_cond_ids);
	}

	/**
	 * Maps speed_cat 1 to 8 onto 80 down to 5 mph and anything else onto 25 mph, then converts to
	 * meters per second. Category 1 gives 80 × 0.44704 = 35.76 m/s.
	 */
	private static float getSpeedFromCategory(short speed_cat)
	{
		float spd_lim;
		switch(speed_cat)
		{
		case 1:
			spd_lim = 80;
			break;
		case 2:
			spd_lim = 65;
			break;
		case 3:
			spd_lim = 55;
			break;
		case 4:
			spd_lim = 45;
			break;
		case 5:
			spd_lim = 35;
			break;
		case 6:
			spd_lim = 25;
			break;
		case 7:
			spd_lim = 15;
			break;
		case 8:
			spd_lim = 5;
			break;
		default:
			spd_lim = 25; //Default guess
			break;
		}

		//Convert
		spd_lim *= MilesPerHour2MetersPerSecond;

		return spd_lim;
	}

	private static String getSpheroidString() throws DatabaseException, ModelGraphException
	{
		final String spheroid_query = "spheroid_query";

		// The substring runs from 'SPHEROID' to the first ',AUTHORITY' in srtext, and the closing
		// bracket is re-added, so the first AUTHORITY must follow the spheroid parameters.
		readDB.psCreate(spheroid_query, "SELECT substring(srtext FROM position('SPHEROID' in srtext) FOR position(',AUTHORITY' in srtext)-position('SPHEROID' in srtext))||']' AS spheroid FROM spatial_ref_sys WHERE srid = ?");
		readDB.psSetInteger(spheroid_query, 1, srid);
		readDB.psQuery(spheroid_query);
		// The result is wrapped in single quotes so it can be spliced as a literal into
		// st_length_spheroid.
		if(readDB.psRSNext(spheroid_query))
			return "'"+readDB.psRSGetVarChar(spheroid_query, "spheroid")+"'";
		else
			throw new ModelGraphException("Request for default spheroid returned no results");
	}

	/**
	 * Determines if a navteq Link is a highway link based on the (rough)
	 * structural identification of the table.
	 * @param func_class (short)
	 * @param fr_spd_lim (float)
	 * @param to_spd_lim (float)
	 * @param interinter (boolean)
	 * @return whether the link is considered a highway link
	 */
	private static boolean isHighwayLink(short func_class, float fr_spd_lim,
		float to_spd_lim, boolean interinter)
	{
		//Sanity check - if a link is an interlink (i.e., part of a consolidated intersection)
		//then it can't possibly be considered a highway link
		if(interinter)
			return false;
		//Links with func_class of 3 or 4 must instead be used as arterials
		else if(func_class >= 3)
			return false;
		else //All other values of func_class can be used as highway links as long as they are high volume
			return fr_spd_lim  > HighwaySpeedThreshold || to_spd_lim > HighwaySpeedThreshold;
	}
	
	/**
	 * Creates link groups based on the navteq network structure.
	 */
	private static void mergeLinks() 
			throws BadlyDefinedNavteqNodeException, LinkGroupNotSortedException, UnmergeableNodeException,
			BadlyMergedLinkException, LoopedMergedLinkException, MergingLinksFailedException
	{
		linkGroupMap = new HashMap<Integer,NavteqLinkGroup>();
		invLinkGroupMap = new HashMap<Long,NavteqLinkGroup>();

		//Keep track of a unique link group number for each group
		//we create in the while loops below
		int group_id = 1;

		//Find all nodes with 2 links coming out of them: use those to
		//merge lines of links (since we have 2 links into and out of the node,
		//we are merging 4 links into 1 for travel, but we only 'know' about the
		//merged link going forward).
		//Note: we do not have an algorithm to delete or simplify links that end
		// in dead ends: all dead-end links will create a separate group for themselves
		// so if we have a long road that dead ends in the middle and then returns
		// to a junction, we will have a separate link in each direction for
		// that dead road even though we should not need it (we need all lane info
		//, but the dead road contributes no extra lane information).
		Set<Long> keySet = navteqNodeMap.keySet();
		for(long key : keySet)
		{
			NavteqNode node = navteqNodeMap.get(key);

			//Do link merging
			if(node.isMergeable())
			{
				NavteqLink[] links = node.getLinks();

				//By definition, there must only be two adjacent links to this
				//node if it is to be merged.
				if(links.length != 2)
				{
					throw new BadlyDefinedNavteqNodeException("A mergeable node must have 2 adjacent links");
				}
				//If somehow we ended the same link twice on ourselves,
				//then we will not be able to do anything.  We have a buggy
				//node that needs to be addressed.
				else if(links[0].equals(links[1]))
				{
					throw new BadlyDefinedNavteqNodeException("A node claims to have the same link adjacent to it twice");
				}
				else
				{
					//Check to see if this link/node is being tracked
					//as part of a linkgroup - if not, then create a new
					//linkgroup and track the link. If so, then merge
					//the adjacent link into that same linkgroup if it's
					//not already being tracked as being merged into
					//another group.
					if(!invLinkGroupMap.containsKey(links[0].link_id))
					{
						if(!invLinkGroupMap.containsKey(links[1].link_id))
						{
							NavteqLinkGroup group = new NavteqLinkGroup(group_id, links[0], links[1]);
						
							linkGroupMap.put(group_id, group);
							invLinkGroupMap.put(links[0].link_id, group);
							invLinkGroupMap.put(links[1].link_id, group);

							group_id++;
						}
						else //inv[1] != null
						{
							NavteqLinkGroup group = invLinkGroupMap.get(links[1].link_id);

							group.addLink(links[0]);

							invLinkGroupMap.put(links[0].link_id,group);
						}
					}
					else //inv[0] != null
					{
						if(!invLinkGroupMap.containsKey(links[1].link_id))
						{
							NavteqLinkGroup group = invLinkGroupMap.get(links[0].link_id);
						
							group.addLink(links[1]);
						
							invLinkGroupMap.put(links[1].link_id,group);
						}
						else //inv[1] != null
						{
							NavteqLinkGroup group1 = invLinkGroupMap.get(links[0].link_id);
							NavteqLinkGroup group2 = invLinkGroupMap.get(links[1].link_id);
						
							group1.addGroup(group2);
							
							// Group ids are not contiguous after this removal.
							linkGroupMap.remove(group2.group_id); //Group removed
							
							for(NavteqLink l : group2.links)
								invLinkGroupMap.put(l.link_id, group1);
						}
					}
				}
			}
		}

		Set<Integer> groups = linkGroupMap.keySet();
		
		//Keep track of any groups that we need to eliminate:
		//Any group that 'loops' back on itself (RULE 3) must
		//be dissolved - otherwise we will have links that go
		//backwards then forwards on a single line (no corners) - we
		//still need these links to enforce turn restrictions, but
		//they will need to be split into two groups.
		ArrayList<Integer> groups_to_dissolve = new ArrayList<Integer>();
		// Sorting a looped group throws LoopedMergedLinkException, so such groups are set aside
		// here rather than failing the build. They are dissolved after the loop because
		// linkGroupMap cannot change while its keySet is iterated.
		for(int g : groups)
		{
			try
			{			
				linkGroupMap.get(g).sort();
			}
			catch(LoopedMergedLinkException ex)
			{
				groups_to_dissolve.add(g);
			}
		}

		//Break up bad linkgroups into 2 distinct linkgroups (if they contain
		//an even number of links).
		for(int g : groups_to_dissolve)
		{
			NavteqLinkGroup group = linkGroupMap.remove(g);

			// Splits in list order into halves: 6 links give 3 and 3, and with an odd count the
			// second half gets the extra link, so 5 give 2 and 3. If a half still loops, its sort
			// below throws and mergeLinks fails.
			int n = group.links.size()/2; //Should be an even number in order
			//to do stuff in here

			int index = 0;
			ArrayList<NavteqLink> group1 = new ArrayList<NavteqLink>();
			ArrayList<NavteqLink> group2 = new ArrayList<NavteqLink>();
			
			for(NavteqLink l : group.links)
			{
				invLinkGroupMap.remove(l.link_id);
				if(index < n)
					group1.add(l);
				else
					group2.add(l);
				index++;
			}

			NavteqLinkGroup new_group1 = new NavteqLinkGroup(group_id, group1);
			linkGroupMap.put(group_id, new_group1);

			for(NavteqLink l : group1)
				invLinkGroupMap.put(l.link_id, new_group1);

			new_group1.sort();

			group_id++;

			NavteqLinkGroup new_group2 = new NavteqLinkGroup(group_id, group2);
			linkGroupMap.put(group_id, new_group2);

			for(NavteqLink l : group2)
				invLinkGroupMap.put(l.link_id, new_group2);

			new_group2.sort();

			group_id++;
		}
		
		//Do single link group assignment
		//Assign all links that we haven't seen before
		//to a separate link group (we will use this for
		//now - later we can still turn into more links
		//if need be).						
		//Link traversal
		Set<Long> navLinkIDs = navteqLinkMap.keySet();
		
		int internal_count = 0;
		// Internal intersection links are only counted and never given a single-link group;
		// intersection consolidation in createNodesLinks handles them.
		for(long n : navLinkIDs)
		{
			boolean internal = navteqLinkMap.get(n).internalIntersection;
			
			if(internal)
			{
				internal_count++;
				continue;
			}
			
			if(!invLinkGroupMap.containsKey(n))
			{
				NavteqLinkGroup group = new NavteqLinkGroup(group_id, navteqLinkMap.get(n));
				group.sort(); //Single link, so it will definitely be sorted

				invLinkGroupMap.put(n, group);
				linkGroupMap.put(group_id, group);

				group_id++;
			}
		}

		// Grouped links plus internal links must add up to all navteq links; any difference aborts
		// the build with MergingLinksFailedException.
		if(invLinkGroupMap.size() + internal_count != navteqLinkMap.size())
			throw new MergingLinksFailedException("Failed to merge all of the links as the link/group map " +
					"has different size than the navteqLinkMap");
	}

	/**
	 * Shortens links in a highway that are very long. All highway link groups with
	 * lengths longer than the input max_link_length will be split
	 * into shorter link groups - the navteq links themselves are kept
	 * in the new link groups.
	 * @param max_link_length (float) Length at which to shorten a link (in meters)
	 */
	private static void shortenHighwayLinks(float max_link_length) 
		throws LinkGroupNotSortedException, UnmergeableNodeException, BadlyDefinedNavteqNodeException, 
		BadlyMergedLinkException, LoopedMergedLinkException
	{
		// New ids start one above the largest existing group id, so split pieces never reuse an id
		// still held in linkGroupMap.
		int group_id = 0;
		//Find the largest key value (so we don't overlap link groups!)
		final Set<Integer> groups = linkGroupMap.keySet();
		for(int g : groups)
		{
			if(group_id < g)
				group_id = g;
		}
		group_id++; //Just in case based on above
		
		//Keep track of links that we will have to get rid of
		ArrayList<Integer> groups_to_remove = new ArrayList<Integer>();
		// Oversized groups are collected first and removed afterwards, because removing from
		// linkGroupMap while iterating its keySet view would throw
		// ConcurrentModificationException.
		for(int g : groups)
		{
			// Only groups of more than one link whose first link is a highway link are split. A
			// single link cannot be split, so it stays whole however long it is.
			NavteqLinkGroup group = linkGroupMap.get(g);

			//ONLY shorten highway groups - otherwise, we will have an artificially
			//created traffic light inside of an arterial link
			if(group.links.size() > 1 && group.links.get(0).highwayLink)
			{
				if(group.getTotalLinkLength() > max_link_length)
					groups_to_remove.add(g);	
			}
		}
		
		for(int g : groups_to_remove)
		{
			// The original group is dropped, and its links are repointed in invLinkGroupMap as
			// each new piece is created.
			NavteqLinkGroup group = linkGroupMap.remove(g); //Group removed
			
			//Determine number of groups we will have to expand this
			//highway into

			int num_groups_to_expand = (int) Math.ceil(group.getTotalLinkLength()/max_link_length);
			float target_length = group.getTotalLinkLength()/num_groups_to_expand;
			
			float cur_length = 0.0f;
			ArrayList<NavteqLink> new_group_links = new ArrayList<NavteqLink>();

			for(NavteqLink l : group.links)
			{
				cur_length += l.length;
				//Need to have at least one link to create a new group
				//but if previous group was too short and collecting more
				//links will make us exceed the target length
				if(new_group_links.size() >= 1 && cur_length > target_length)
				{
					// Compares the overshoot with this link against the shortfall without it.
					// cur_length - target_length is the overshoot if l is kept; target_length -
					// (cur_length - l.length) is the shortfall if l is left out, and the smaller
					// one wins. Example: with a target of 1333.3 m, 1200 m collected and l at 300
					// m, the overshoot of 166.7 exceeds the shortfall of 133.3, so the piece
					// closes without l and l starts the next one.
					if(cur_length - target_length < (target_length - cur_length + l.length))
					{
						new_group_links.add(l);

						//Create a new link group since we have one that's sufficiently
						//close to the target length
						NavteqLinkGroup new_group = new NavteqLinkGroup(group_id, (ArrayList<NavteqLink>)new_group_links.clone());
						new_group.sort();
						
						linkGroupMap.put(group_id, new_group);
						for(NavteqLink nl : new_group_links)
							invLinkGroupMap.put(nl.link_id, new_group);
						group_id++;

						//Reset target
						new_group_links.clear();
						cur_length = 0;
					}
					else
					{
						//Create a new link group since we have one that's sufficiently
						//close to the target length
						NavteqLinkGroup new_group = new NavteqLinkGroup(group_id, (ArrayList<NavteqLink>)new_group_links.clone());
						new_group.sort();
						linkGroupMap.put(group_id, new_group);
						for(NavteqLink nl : new_group_links)
							invLinkGroupMap.put(nl.link_id, new_group);
						group_id++;

						//Reset target
						new_group_links.clear();
						new_group_links.add(l);
						cur_length = l.length;
					}
				}
				else //Add link to current link group
					new_group_links.add(l);
			}

			//Flush out any remaining links
			if(!new_group_links.isEmpty())
			{
				//Create a new link group from the remaining links
				NavteqLinkGroup new_group = new NavteqLinkGroup(group_id, (ArrayList<NavteqLink>)new_group_links.clone());
				// This is skipped when the last link exactly closed a piece. Otherwise the
				// trailing piece may be shorter than target_length.
				new_group.sort();
				linkGroupMap.put(group_id, new_group);
				for(NavteqLink nl : new_group_links)
					invLinkGroupMap.put(nl.link_id, new_group);
				group_id++;
			}
		}
	}
		
	private static void writeNodesLinksToDatabase() 
		throws DatabaseException, ModelGraphException
	{
		Monitor.out("Total number of nodes: " + nodeMap.size());
		Monitor.out("Total number of consolidated nodes: " + consolidatedIntersectionMap.size());
		Monitor.out("Total number of links: " + linkMap.size());

		long t = System.nanoTime();
		//Insert nodes and network composite intersections
		String node_insert = "node_insert";
		String node_consolidate_insert = "node_consolidate_insert";
		writeDB.psCreate(node_insert, "INSERT INTO model_graph.node (nodeid) VALUES(?)");
		writeDB.psSetServerPSThreshold(node_insert,1);
		writeDB.psCreate(node_consolidate_insert, "INSERT INTO model_graph.node_composite_intersection (fk_nodeid,fk_link_id) VALUES(?,?)");
		

		Set<Integer> nodeids = nodeMap.keySet();
		int nb_consolidate_intersections_with_one_link = 0;

		for(int n : nodeids)
		{
			Node node = nodeMap.get(n);
			
			writeDB.psClearParams(node_insert);
			writeDB.psSetInteger(node_insert, 1, node.node_id);
			writeDB.psAddBatch(node_insert);
			
			// Composite intersection nodes also get one row per internal navteq link. Nodes with a
			// single internal link are counted for the log.
			if(node.isCompositeIntersection())
			{
				NavteqLink[] navlinks = node.getIntersectionInternalLinks();
				if(navlinks.length == 1)
					nb_consolidate_intersections_with_one_link++;
				
				for(NavteqLink l : navlinks)
				{
					writeDB.psClearParams(node_consolidate_insert);
					writeDB.psSetInteger(node_consolidate_insert, 1, node.node_id);
					writeDB.psSetBigInt(node_consolidate_insert, 2, l.link_id);
					writeDB.psAddBatch(node_consolidate_insert);
				}
			}
		}

		// Node rows are flushed before the rows that refer to them through fk_nodeid, and link
		// rows before link_navteq_link rows.
		writeDB.psUpdateBatch(node_insert);
		writeDB.psUpdateBatch(node_consolidate_insert);
		Monitor.out("Number of consolidated intersection nodes with only 1 link: " + nb_consolidate_intersections_with_one_link);
		
		Monitor.out("Writing nodes finished (seconds): " + ((System.nanoTime() - t)/(double)1000000000));
		
		//Insert links
		t = System.nanoTime();
		lidMap = new HashMap<Integer,Link>();
		String link_insert = "link_insert";
		writeDB.psCreate(link_insert, "INSERT INTO model_graph.link (lid,fk_start_node,fk_end_node,link_type)"
				+ " VALUES(?,?,?,?::link_type)");

		String link_nav_link_insert = "link_nav_link_insert";
		writeDB.psCreate(link_nav_link_insert, "INSERT INTO model_graph.link_navteq_link"
				+ " (fk_lid,ndx,fk_link_id,isfromrefnode) VALUES(?,?,?,?)");
		
		
		Set<Integer> linkids = linkMap.keySet();
		
		// Each Link yields a forward lid if it can be driven beg to end and a backward lid if end
		// to beg, numbered in linkMap order. For example, two two-way links get lids 1, 2 and 3,
		// 4. A link drivable in neither direction gets no lid.
		int lid = 1; //Linkgroups can be broken into 2 lids (directions)
		for(int l : linkids)
		{
			Link link = linkMap.get(l);

			if(!link.canDriveBackward() && !link.canDriveForward())
				Monitor.err("Link has no driving direction: " + link.link_id);

			NavteqLink[] navlinks = link.navteqLinks;
			Boolean[] navorient = link.navteqLinkOrientations;

			////Forward traveling link
			if(link.canDriveForward())
			{
				writeDB.psClearParams(link_insert);
				writeDB.psSetInteger(link_insert,1,lid);
				writeDB.psSetInteger(link_insert,2,link.begNode.node_id);
				writeDB.psSetInteger(link_insert,3,link.endNode.node_id);
				writeDB.psSetVarChar(link_insert,4,link.linktype.name());
				writeDB.psAddBatch(link_insert);

				link.setForward_lid(lid);
				// lidMap must be complete before the junction pass below, which maps every
				// incoming lid back to its Link.
				lidMap.put(lid,  link);

				for(int i = 0; i < navlinks.length; i++)
				{
					writeDB.psClearParams(link_nav_link_insert);
					writeDB.psSetInteger(link_nav_link_insert,1,lid);
					writeDB.psSetInteger(link_nav_link_insert,2,i); //ordinal number
					writeDB.psSetBigInt(link_nav_link_insert,3,navlinks[i].link_id);
					writeDB.psSetBoolean(link_nav_link_insert,4,navorient[i]);
					writeDB.psAddBatch(link_nav_link_insert);
				}
				lid++;
			}

			////Backward traveling link
			if(link.canDriveBackward())
			{
				writeDB.psClearParams(link_insert);
				writeDB.psSetInteger(link_insert,1,lid);
				writeDB.psSetInteger(link_insert,2,link.endNode.node_id);
				writeDB.psSetInteger(link_insert,3,link.begNode.node_id);
				writeDB.psSetVarChar(link_insert,4,link.linktype.name());
				writeDB.psAddBatch(link_insert);

				link.setBackward_lid(lid);
				lidMap.put(lid,  link);

				for(int i = 0; i < navlinks.length; i++)
				{
					writeDB.psClearParams(link_nav_link_insert);
					writeDB.psSetInteger(link_nav_link_insert,1,lid);
					writeDB.psSetInteger(link_nav_link_insert,2,i); //ordinal number
					
					//Go through the navteq links in reverse order
					writeDB.psSetBigInt(link_nav_link_insert,3,navlinks[navlinks.length-1-i].link_id);
					writeDB.psSetBoolean(link_nav_link_insert,4,!navorient[navlinks.length-1-i]); //backwards
					writeDB.psAddBatch(link_nav_link_insert);
				}
				lid++;
			}
		}

		writeDB.psUpdateBatch(link_insert);
		writeDB.psUpdateBatch(link_nav_link_insert);
		
		Monitor.out("Writing links finished (seconds): " + ((System.nanoTime() - t)/(double)1000000000));
		
		//Figure out the pre_nodes/post_nodes for the junction table
		Monitor.out("Total number of lids: " + lidMap.size());
		
		t = System.nanoTime();
		//Insert the incoming and outgoing links of each node
		String in_links_insert = "in_links_insert";
		writeDB.psCreate(in_links_insert,"INSERT INTO model_graph.node_in_links (fk_nodeid,fk_incoming_link) VALUES(?,?)");

		String out_links_insert = "out_links_insert";
		writeDB.psCreate(out_links_insert,"INSERT INTO model_graph.node_out_links (fk_nodeid,fk_outgoing_link) VALUES(?,?)");

		int num_bad_conds = 0;
		for(int n : nodeids)
		{
			Node node = nodeMap.get(n);

			ArrayList<Integer> incomingLids = node.getPossibleIncomingLids();

			for(int inlid : incomingLids)
			{
				writeDB.psClearParams(in_links_insert);
				writeDB.psSetInteger(in_links_insert,1,node.node_id);
				writeDB.psSetInteger(in_links_insert,2,inlid);
				writeDB.psAddBatch(in_links_insert);
			}

			ArrayList<Integer> outgoingLids = node.getPossibleOutgoingLids();
			for(int outlid : outgoingLids)
			{
				writeDB.psClearParams(out_links_insert);
				writeDB.psSetInteger(out_links_insert,1,node.node_id);
				writeDB.psSetInteger(out_links_insert,2,outlid);
				writeDB.psAddBatch(out_links_insert);
			}

			//Add possible links that can be traversed in this intersection
			//that take into account turn restriction information
			for(int in_lid : incomingLids)
			{
				//Get the links that would be preceded by the
				//incoming link as dictated by the turn restrictions
				//for that incoming link
				ArrayList<Integer> excludeOutgoingLids = new ArrayList<Integer>();

				//Get the link associated with the incoming link id
				int in_link_id = lidMap.get(in_lid).link_id;
				//Get the Link and check the orientation of link 
				//that was traversed - if orientation is forward, then
				//the first modelgraph Link matches so the node is at
				//the later end of that Link - otherwise it's at the
				//first end of the Link (forwad = link traversed forwards!)
				Link in_link = linkMap.get(in_link_id);
				boolean in_forwardDirection = false;
				// A forward lid enters the node through the Link's last navteq link, and a
				// backward lid through its first with that orientation flipped. Either way,
				// in_nav_link_id and in_isfromrefnode describe the navteq link actually driven
				// into the node.
				if(in_link.getForward_lid() == in_lid) //forwards
					in_forwardDirection = true;

				long in_nav_link_id;
				boolean in_isfromrefnode;

				if(in_forwardDirection)
				{
					in_nav_link_id = in_link.getLastNavteqLink().link_id;
					in_isfromrefnode = in_link.getLastNavteqLinkOrientation();
				}
				else
				{
					in_nav_link_id = in_link.getFirstNavteqLink().link_id;
					in_isfromrefnode = !in_link.getFirstNavteqLinkOrientation();
				}

				//Restricted driving manoeuvres (DMs)
				ArrayList<RestrictedDrivingManoeuvre> rdms = invRestrictedDrivingManoeuvreMap.get(in_nav_link_id);
				// Only manoeuvres starting on that navteq link in the same direction apply. Of
				// each, only the last link is used here; intermediate links are not checked.
				if(rdms != null)
				{
					for(RestrictedDrivingManoeuvre rdm : rdms)
					{
						//Make sure this manoever would enable traversal in the correct directions
						if(rdm.getFirstDirection() == in_isfromrefnode)
						{
							//Get the final link in the turn restriction and figure out the
							//forward or backward lid (dictated by the direction that is traverseable)
							NavteqLink lastlink = rdm.links.get(rdm.links.size()-1);
							//FIX THIS: This is a hack!!  algorithm currently does not
							//handle intersection-intersection links very well as they
							//have no directionality so we already acknowledge through
							//the in/out links sets that these links can be traversed
							if(lastlink.internalIntersection)
								continue; 	//Essentially we are KNOWING by design that
											//a constructed turn restriction with these
											//as final links can be traversed AND we are
											//allowing orientation to not matter here.
							Link link2 = invLinkMap.get(lastlink.link_id);
							//The RDM ends at this junction so to 'get around it'
							//we should exclude all lids that start at the junction
							//since the model graph node is defined to be at the
							//breaks in navteqLinks and only exist therefore at
							//the start/end location of a Link
							if(link2.begNode.equals(node))
							{
								// A restriction ending on link2 forbids leaving this node along
								// link2: its forward lid if link2 begins here, its backward lid if
								// it ends here. A link2 that touches neither end is only counted
								// and is not applied.
								excludeOutgoingLids.add(link2.getForward_lid());
							}
							else if(link2.endNode.equals(node))
							{
								excludeOutgoingLids.add(link2.getBackward_lid());
							}
							else
								num_bad_conds++;		//Something went wrong
						}
					}
				}

				//For all remaining links in the model graph node, add to the
				//mapping of the right incoming link to the associated possible
				//outgoing link
				for(int out_lid : outgoingLids)
				{
					//If this incoming-outgoing link is not invalidated (via turn restriction)
					//then include it as a valid link
					if(excludeOutgoingLids.contains(out_lid))
						continue;
					
					// Every in/out pair not excluded by a restriction is recorded on the node. A
					// pair the node rejects aborts the write with
					// InvalidIncomingOutgoingLinkException.
					if(!node.addIncomingOutgoingValidLinks(in_lid, out_lid))
					{
						throw new InvalidIncomingOutgoingLinkException("Could not add an incoming and outgoing link.  Lids: " + in_lid + "," + out_lid);
					}
				}
			}
		}

		writeDB.psUpdateBatch(in_links_insert);
		writeDB.psUpdateBatch(out_links_insert);
		Monitor.err("Number of conditions that were discarded because they involved more than one model graph node: " + num_bad_conds);
		Monitor.out("Constructing node links finished (seconds): " + ((System.nanoTime() - t)/(double)1000000000));

		t = System.nanoTime();
		String node_link_insert = "node_link_insert";
		writeDB.psCreate(node_link_insert, "INSERT INTO model_graph.node_links (fk_nodeid,fk_incoming_link,fk_outgoing_link) VALUES(?,?,?)");
		
		//Write out valid incoming/outgoing link sets for each node
		for(int n : nodeids)
		{
			Node node = nodeMap.get(n);
			// The two arrays are read as parallel: the i-th incoming lid pairs with the i-th
			// outgoing lid in each node_links row.
			Integer[] in_lids = node.getValidIncomingLids();
			Integer[] out_lids = node.getValidOutgoingLids();

			for(int i = 0; i < in_lids.length; i++)
			{
				//Include the node and the pair of links that we can traverse with it in
				writeDB.psClearParams(node_link_insert);
				writeDB.psSetInteger(node_link_insert, 1, node.node_id);
				writeDB.psSetInteger(node_link_insert, 2, in_lids[i]);
				writeDB.psSetInteger(node_link_insert, 3, out_lids[i]);
				writeDB.psAddBatch(node_link_insert);
			}
		}
		
		writeDB.psUpdateBatch(node_link_insert);
		Monitor.out("Writing node links finished (seconds): " + ((System.nanoTime() - t)/(double)1000000000));
	}
}
