/*
 * Computes how long GPS probes take to travel between pairs of VTL detectors, and stores each
 * measured traversal as a path inference record. Pairs come from one of two sources. In the
 * arterial path, getArterialLinks cuts network links into routes at signalized links, and
 * getArterialVTLPairs places a VTL at a fixed offset on each route and pairs it with the VTL of a
 * following route. The San Pablo path uses two pairs with fixed endpoints. Both paths then load
 * the shared probes array through getRawProbeData, run GPS_VTL_TT_Calculator, wrap each result as
 * a single-route PathInference and write the batch. The KML helpers draw VTLs as coloured line
 * placemarks.
 */
package util;

import core.Coordinate;
import core.DatabaseException;
import core.Monitor;
import core.Time;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import netconfig.DataType;
import netconfig.Datum;
import netconfig.ModelGraphLink;
import netconfig.NavteqLink;
import netconfig.NetconfigException;
import netconfig.Network;
import netconfig.Route;
import netconfig.Spot;
import netconfig.VTL;
import netconfig.VTLPair;

/**
 * This class uses raw GPS logger data and returns the travel times for a probe vehicle to
 * traverse between two VTL detectors.
 */
public class GPSLogger {
	/**
	 * Used for database reads and for resolving NavteqLinks by id and direction.
	 */
	private Network network;
	/**
	 * Stays null until getRawProbeData runs, which replaces the whole array on each call; both
	 * extractors read it right after loading it.
	 */
	public Datum.ProbeCoordinate[] probes = null;
	public Time startTime;
	public Time endTime;
	public short maxRecords;
	public float radius;
	public short maxMatches;
	public boolean realTimeMode;
	
	/**
	 * Filled only by getSanPabloRouteVTLPairs, which appends four VTLs per call; it is never
	 * cleared, so repeated calls accumulate entries.
	 */
	private ArrayList<VTL<NavteqLink>> vtls = new ArrayList<VTL<NavteqLink>>();

	/**
	 * Delegates with defaults of 2000 records, radius 120.0, 8 matches and real-time mode off.
	 */
	public GPSLogger(Time startTime, Time endTime, Network network) throws NetconfigException{
		this(startTime, endTime, network, (short) 2000, 120.0f, (short) 8, false);
	}

	public GPSLogger(Time startTime, Time endTime, Network network, short maxRecords, float radius, short maxMatches, boolean realTimeMode) {
		this.startTime = startTime; 
		this.endTime = endTime;
		this.network = network;
		this.maxRecords = maxRecords;
		this.radius = radius;
		this.maxMatches = maxMatches;
		this.realTimeMode = realTimeMode;
	}
	
	
	/**
	 * The method grabs the raw GPS logger data and loads it into <code>probes</code> which is a <code>Datum.ProbeCoordinate []</code>
	 * @throws NetconfigException
	 * @throws DatabaseException
	 */
	public void getRawProbeData() throws NetconfigException, DatabaseException {
		ArrayList<Datum.ProbeCoordinate> list = new ArrayList<Datum.ProbeCoordinate>();
		
		String query = "get raw gps logger data";
		// BETWEEN includes both endpoints, and ORDER BY date puts the probes array in time order
		// with points from different trips interleaved.
		network.readDB.psCreate(query, "SELECT fk_trip, date, geom, heading " +
				"FROM gps_logger.arterial_gps_data WHERE date BETWEEN ? AND ? " +
				"ORDER BY date");
		network.readDB.psSetTimestamp(query, 1, this.startTime);
		network.readDB.psSetTimestamp(query, 2, this.endTime);
		network.readDB.psQuery(query);
		
		while (network.readDB.psRSNext(query)){
			String id = network.readDB.psRSGetVarChar(query, "fk_trip");
			
			// The trip id is read first so rows for trip "19" are dropped before any other column
			// is read.
			if (id.equals("19")) {
				//Trip ID 19 is excluded
				continue; //skip
			}
			Time time = network.readDB.psRSGetTimestamp(query, "date");
			Coordinate point = network.readDB.psRSGetPostGISPoint(query, "geom");
			Short heading = network.readDB.psRSGetSmallInt(query, "heading");
			// Probes start with an empty Spot array and null for the other optional fields; only
			// position, time, trip id and heading come from the row.
			list.add(new Datum.ProbeCoordinate(point, time, id, 
						new Spot[0], null, heading, null, null));
		}
		// Overwrites any earlier array, so each call reflects only the current start/end window.
		probes = list.toArray(new Datum.ProbeCoordinate[0]);		
		Monitor.count("total number of raw probe coordinates returned from database", probes.length);
	}
	
	
	/**
	 * Extracts travel times between VTL pairs placed <code>offset_to_place_vtl</code>
	 * from the start of each arterial route and writes them to the database.
	 * @param vtl_width
	 * @param offset_to_place_vtl
	 * @throws NetconfigException
	 * @throws DatabaseException
	 */
	public void runArterialLinkTravelTimeExtractor(double vtl_width, float offset_to_place_vtl) throws NetconfigException, DatabaseException {
		//1. Get the VTL Pairs (put them in an ArrayList for consistency)
		HashSet<VTLPair<NavteqLink>> vtl_pairs = this.getArterialVTLPairs(new Network(), vtl_width, offset_to_place_vtl);
		
		ArrayList<VTLPair<NavteqLink>> my_vtl = new ArrayList<VTLPair<NavteqLink>>();
		//Convert to an ArrayList
		for (VTLPair<NavteqLink> v : vtl_pairs){
			my_vtl.add(v);
		}
		
		//2. Get the raw GPS data
		this.getRawProbeData();
	
		//3. Run the extractor
		DataType.GPS_VTL_TT_Calculator<NavteqLink> vtl_tt_extractor = new DataType.GPS_VTL_TT_Calculator<NavteqLink>();
		 
		long t = System.nanoTime();
		// Depends on this.probes having been loaded by the call just above; the returned map
		// groups RouteTT results by the pair that produced them.
		HashMap<VTLPair<NavteqLink>, ArrayList<Datum.RouteTT<NavteqLink>>> vtl_tt = vtl_tt_extractor.getRouteTTFromGPSPoints(vtl_pairs, this.probes);
		Monitor.duration("extracting VTL travel times" , (System.nanoTime() - t));
		
		//4. Save the extracted information to the database
		DataType.GPSLoggerLinkTravelTimes gps = new DataType.GPSLoggerLinkTravelTimes(network, true);
		ArrayList<Datum.PathInference> list = new ArrayList<Datum.PathInference>();
		for (VTLPair<NavteqLink> v: vtl_tt.keySet()){
			Monitor.count("Records for " + v, vtl_tt.get(v).size());
			for (Datum.RouteTT<NavteqLink> r : vtl_tt.get(v) ) {
				// Each record carries exactly one route with probability 1.0, so the route is
				// treated as certain rather than weighed among alternatives.
				Route<NavteqLink>[] route_to_add = new Route[1];
				route_to_add[0] = r.route;
				double[] probs = new double[1];
				probs[0] = 1.0;
				Datum.PathInference<NavteqLink> p = new Datum.PathInference<NavteqLink>(r.id, r.startTime, r.endTime, route_to_add, probs, null);

				list.add(p);		
			}
		}

		t = System.nanoTime();
		// All records from every pair are written in one batch after the loops finish.
		gps.writeData(list.toArray(new Datum.PathInference[0]));
		Monitor.duration("writing path inference data" , (System.nanoTime() - t));

				
		Monitor.count("total path inference records to write to the database", list.size());
	}
	
	
	
	/**
	 * Builds VTL pairs on all arterial roads, one VTL per arterial route, paired with the VTL of the following route.
	 * @param network
	 * @param vtl_width
	 * @param offset_to_place_vtl
	 * @return the VTL pairs, each with the route of its first VTL
	 * @throws NetconfigException
	 */
	private HashSet<VTLPair<NavteqLink>> getArterialVTLPairs(Network network, double vtl_width, float offset_to_place_vtl) throws NetconfigException {
		HashSet<VTLPair<NavteqLink>> ret = new HashSet<VTLPair<NavteqLink>>();
		
		Route<NavteqLink>[] arterial_links = this.getArterialLinks(network);
		// Ids start at 1 and advance only for routes that actually receive a VTL, so skipped
		// routes use up no id.
		long cur_vtl_id = 1;
		// A local map, separate from the vtls field; the pairing loop below looks VTLs up by route
		// here.
		HashMap<Route<NavteqLink>, VTL<NavteqLink>> vtls = new HashMap<Route<NavteqLink>, VTL<NavteqLink>>();
		for (Route<NavteqLink> r : arterial_links){
			
			// Walks links until the running length reaches the offset. Example: lengths 30, 50, 40
			// with offset 60 stop at the second link (30+50=80≥60); offset 150 reaches 120 on the
			// last link and the route is skipped.
			int i = 0;
			NavteqLink link = r.links[i];
			float cur_dist = link.length;
			float dist_to_subtract = 0f;
			boolean skip = false;
			//Find the link containing the offset; skip routes shorter than the offset
			while (cur_dist < offset_to_place_vtl){
				if (i >= r.links.length -1 ){
					skip = true;
					break;
				}
				dist_to_subtract += link.length;
				link = r.links[++i];
				cur_dist += link.length;
			}
			if (skip){
				continue;
			}
			
			// The offset within the chosen link is the target offset minus the lengths of the
			// links before it, e.g. 60−30=30 on the second link.
			Spot<NavteqLink> spot = new Spot<NavteqLink>(link, offset_to_place_vtl - dist_to_subtract, (short) 0);
			Coordinate offset_link_coord = spot.toCoordinate(); 
			Coordinate start_link_coord = r.getFirstSpot().toCoordinate();
			// Heading vector in lon/lat units from the route's first spot to the VTL spot.
			double heading_lon = offset_link_coord.lon - start_link_coord.lon;
			double heading_lat = offset_link_coord.lat - start_link_coord.lat;
			
			double perp_lon, perp_lat;
			// (1, −dlon/dlat) has a zero dot product with (dlon, dlat), so it is perpendicular to
			// the heading.
			if (heading_lat != 0){
				perp_lon = 1;
				perp_lat = -heading_lon / heading_lat;
			}
			else { //dy == 0, perfectly horizontal
				// When the heading has no latitude change, straight north is perpendicular; a
				// zero-length heading also ends up here.
				perp_lon = 0;
				perp_lat = 1;
			}
			
			// Flips the normal so the cross product heading×normal is non-negative. Example:
			// heading (1,1) gives (1,−1), cross −2, flipped to (−1,1), cross 2.
			if (heading_lon*perp_lat - heading_lat*perp_lon < 0){
				perp_lon *= -1;
				perp_lat *= -1;
			}
			
			// Converts half the width from length units to coordinate units by the ratio of
			// Cartesian distance to offset. Example: width 20, offset 100, distance 0.001 gives
			// 0.0001. The offset must be positive because it is the divisor.
			double dist = 0.5 * vtl_width / offset_to_place_vtl * offset_link_coord.distanceCartesianInSRUnits(start_link_coord);
			double norm = Math.sqrt(perp_lat * perp_lat + perp_lon * perp_lon);
			
			// Normalizing the perpendicular puts the two endpoints symmetric about the spot,
			// 2*dist apart; Coordinate takes latitude before longitude.
			Coordinate c1 = new Coordinate(4326, offset_link_coord.lat + dist / norm * perp_lat  , offset_link_coord.lon + dist / norm * perp_lon);
			Coordinate c2 = new Coordinate(4326, offset_link_coord.lat - dist / norm * perp_lat  , offset_link_coord.lon - dist / norm * perp_lon);
			
			// Post-increment hands out the current id and advances the counter for the next route.
			VTL<NavteqLink> vtl = new VTL<NavteqLink>(new VTL.VTLKey(cur_vtl_id++, true), spot, c1, c2);
			vtls.put(r, vtl);
		}
		
		//Now connect sequential VTL Detectors
		for (Route<NavteqLink> r : arterial_links){
			// Routes that were skipped for being shorter than the offset cannot start a pair.
			if (vtls.get(r) == null){
				continue;
			}
			
			// Accepts a route that starts where r ends, unless it also ends where r starts.
			for (Route<NavteqLink> rn : arterial_links){
				//VTL pairs that are entry/exit of the same intersection are not accepted
				if ( 	(r.getLastSpot().link.endNode.equals(rn.getFirstSpot().link.startNode)) &&
						(!r.getFirstSpot().link.startNode.equals(rn.getLastSpot().link.endNode))){
					// A connecting route without a VTL does not end the search, so a later
					// connecting route may still match.
					if ( vtls.get(rn) != null){
						ret.add(new VTLPair<NavteqLink>(vtls.get(r), vtls.get(rn), r));
						// Stops after the first match, so each starting route yields at most one
						// pair.
						break;
					}
				}
			}
		}
		return ret;
	}

	
	private Route<NavteqLink>[] getArterialLinks(Network network) throws NetconfigException{
		ArrayList<Route<NavteqLink>> routes = new ArrayList<Route<NavteqLink>>();
		// Iterates the network passed in, but rebuilds every NavteqLink through this.network by id
		// and direction.
		for ( ModelGraphLink l: network.getLinks()){
			NavteqLink [] navLinks = l.getNavteqLinks();
			// Links with zero or one signal location become a single route covering all their
			// NavteqLinks.
			if (	l.getSignalLocations().length <= 1){
				//only one signal location, route is complete
				NavteqLink lastLink = null;
				for (NavteqLink nl : l.endNode.getInternalIntersectionLinks()){
					//get the approaching internal intersection link
					if (nl.startNode.node_id == navLinks[navLinks.length-1].endNode.node_id){
						lastLink = this.network.getNavteqLink(nl.id, nl.direction);
						break;
					}
				}
				
				// The array gets one extra slot only when a connecting internal link was found.
				int nbLinks = navLinks.length + (lastLink == null? 0:1);
				NavteqLink [] linksToAdd = new NavteqLink[nbLinks];
				
				for (int j = 0; j < navLinks.length ; j++){
					linksToAdd[j] = this.network.getNavteqLink(navLinks[j].id, navLinks[j].direction);
				}
				if (lastLink != null){
					linksToAdd[nbLinks-1] = lastLink;
				}
				routes.add(new Route<NavteqLink>(linksToAdd));
			}
			else{
				//Prepare to break the link up because it has more than one signal location
				ArrayList<NavteqLink> cur_arterial_link = new ArrayList<NavteqLink>();
				// Splits at every NavteqLink flagged as signalized. Example: A, B(signal), C,
				// D(signal), E gives [A,B], [C,D] and [E], each followed by a connector when one
				// is found.
				for (NavteqLink n : navLinks){
					cur_arterial_link.add(this.network.getNavteqLink(n.id, n.direction));
					// The connector is searched among the end node's internal links, matched to
					// the end node of the link just added.
					if (n.signal){
						//Now get the internal intersection link to connect signals 
						for (NavteqLink nl : l.endNode.getInternalIntersectionLinks()){
							//get the approaching internal intersection link
							if (nl.startNode.node_id == cur_arterial_link.get(cur_arterial_link.size()-1).endNode.node_id){
								cur_arterial_link.add(this.network.getNavteqLink(nl.id, nl.direction));
								break;
							}
						}
						
						routes.add(new Route<NavteqLink>(cur_arterial_link.toArray(new NavteqLink[0])));
						// Clearing starts the next segment after the signalized link and its
						// connector.
						cur_arterial_link.clear();
					}
				}
				// Links after the last signal form a final route; nothing is added if the link
				// ends on a signal.
				if (!cur_arterial_link.isEmpty()){
					//Now get the internal intersection link to connect signals
					for (NavteqLink nl : l.endNode.getInternalIntersectionLinks()){
						//get the approaching internal intersection link
						if (nl.startNode.node_id == cur_arterial_link.get(cur_arterial_link.size()-1).endNode.node_id){
							cur_arterial_link.add(this.network.getNavteqLink(nl.id, nl.direction));
							break;
						}
					}
					//Add the final  link
					routes.add(new Route<NavteqLink>(cur_arterial_link.toArray(new NavteqLink[0])));
				}
			}
		}
		// The raw Route array holds routes in link order, with split segments kept in sequence.
		return routes.toArray(new Route[0]);
	}
	
	
	/**
	 * Installs VTL detector pairs spaced to start and end on a San Pablo Ave. travel time route.
	 * 
	 * @param network The model graph network
	 * @throws NetconfigException
	 */
	private ArrayList<VTLPair<NavteqLink>> getSanPabloRouteVTLPairs(Network network) throws NetconfigException{
		ArrayList<VTLPair<NavteqLink>> ret = new ArrayList<VTLPair<NavteqLink>>();
		ArrayList<NavteqLink> links = new ArrayList<NavteqLink>();
		// The start and end link ids and the 20-unit offsets define the northbound route.
		long start_link_id = 23674274;
		long end_link_id = 23674369;
		float start_offset = 20, end_offset = 20;
		boolean direction = true; //north bound
		
		links.add(network.getNavteqLink(start_link_id, direction));
		NavteqLink last_link = links.get(0);
		// The walk ends only when a link's id equals the end id, and ids are compared without
		// direction.
		while ( last_link.id != end_link_id ){
			
			boolean found = false;
			for (NavteqLink l: last_link.getOutLinks()){
				// Takes the first out link that does not lead back to the current link's start
				// node and shares the direction flag.
				if ((!l.endNode.equals(last_link.startNode)) && (l.direction == direction)){
					links.add( l );
					last_link = l;
					found = true;
					break;
				}
			}
			
			// A dead end before the end link aborts with IllegalStateException.
			if (!found)
				throw new IllegalStateException("Malformed network for San Pablo route");
		}
		
		// The route is trimmed by 20 at each end, matching the spots of the two VTLs.
		Route<NavteqLink> route = new Route<NavteqLink>(links.toArray(new NavteqLink[links.size()]), start_offset, end_offset);
		
		VTL.VTLKey key = new VTL.VTLKey(1, true);
		Spot<NavteqLink> spot = new Spot<NavteqLink>(links.get(0), start_offset, (short) 0);
		// The VTL endpoints are literal coordinates; only the spot comes from the route walk.
		VTL<NavteqLink> vtl1 = new VTL<NavteqLink>(key, spot, 
					new Coordinate(4326, 37.86931608622865, -122.2927579212576),
					new Coordinate(4326, 37.86945938063526, -122.2917327492228));
		// Also recorded in the vtls field, which printVTLsToFile-style output can use.
		vtls.add(vtl1);
		key = new VTL.VTLKey(2, true);
		spot = new Spot<NavteqLink>(links.get(links.size()-1), end_offset, (short) 0);
		VTL<NavteqLink> vtl2 = new VTL<NavteqLink>(key, spot, 
					new Coordinate(4326,37.89915023119032, -122.3024718430733),
					new Coordinate(4326,37.89939100375858, -122.3015995474617));		
		vtls.add(vtl2);

		
		ret.add(new VTLPair<NavteqLink>(vtl1, vtl2, route));
		//
		//ADD SOUTHBOUND
		//
		
		links = new ArrayList<NavteqLink>();
		// Reuses the variables for the southbound route, which uses the opposite direction flag.
		start_link_id = 23674368;
		end_link_id = 24579659;
		start_offset = 20.0f;
		end_offset = 20.0f;
		direction = false; //south bound
		
		links.add(network.getNavteqLink(start_link_id, direction));
		last_link = links.get(0);
		while ( last_link.id != end_link_id ){
			
			boolean found = false;
			for (NavteqLink l: last_link.getOutLinks()){
				if ((!l.endNode.equals(last_link.startNode)) && (l.direction == direction)){
					links.add( l );
					last_link = l;
					found = true;
					break;
				}
			}
			
			if (!found)
				throw new IllegalStateException("Malformed network for San Pablo route");
		}
		
		route = new Route<NavteqLink>(links.toArray(new NavteqLink[links.size()]), start_offset, end_offset);
		
		// Keys 3 and 4 continue after the northbound 1 and 2, so all four VTLs have distinct ids.
		key = new VTL.VTLKey(3, true);
		spot = new Spot<NavteqLink>(links.get(0), start_offset, (short) 0);
		vtl1 = new VTL<NavteqLink>(key, spot, 
					new Coordinate(4326,37.89890569870823, -122.3012988592429),
					new Coordinate(4326,37.89865106795593, -122.3021141286556));
		vtls.add(vtl1);
		key = new VTL.VTLKey(4, true);
		spot = new Spot<NavteqLink>(links.get(links.size()-1), end_offset, (short) 0);
		vtl2 = new VTL<NavteqLink>(key, spot, 
					new Coordinate(4326,37.86881236644984, -122.2915573809481),
					new Coordinate(4326,37.86867119746361, -122.2925370856572));		
		vtls.add(vtl2);

		
		ret.add(new VTLPair<NavteqLink>(vtl1, vtl2, route));
		
		return ret;
	}
	
	
	/**
	 *  Extracts VTL travel times using raw gps logger data and save travel times to database
	 */
	public void extractVTLTTDataAndWriteToDatabase( ArrayList<VTLPair<NavteqLink>> vtl_pairs) throws DatabaseException, NetconfigException {
		//Run the Route and VTL pairs against the raw GPS data and store the travel times of the route
		this.getRawProbeData();
	
		
		// Same steps as the arterial extractor, but the caller's list of pairs is passed straight
		// to the calculator.
		DataType.GPS_VTL_TT_Calculator<NavteqLink> vtl_tt_extractor = new DataType.GPS_VTL_TT_Calculator<NavteqLink>();
		long t = System.nanoTime();
		
		HashMap<VTLPair<NavteqLink>, ArrayList<Datum.RouteTT<NavteqLink>>> vtl_tt = vtl_tt_extractor.getRouteTTFromGPSPoints(vtl_pairs, this.probes);
		Monitor.duration("extracting VTL travel times" , (System.nanoTime() - t));

		// Written through the route travel time writer, unlike the arterial path, which uses the
		// link travel time writer.
		DataType.GPSLoggerRouteTravelTimes gps = new DataType.GPSLoggerRouteTravelTimes(network, false);
		ArrayList<Datum.PathInference<NavteqLink>> list = new ArrayList<Datum.PathInference<NavteqLink>>();
		for (VTLPair<NavteqLink> v: vtl_tt.keySet()){
			Monitor.count("Records for " + v, vtl_tt.get(v).size());
			for (Datum.RouteTT<NavteqLink> r : vtl_tt.get(v) ) {
				Route<NavteqLink>[] route_to_add = new Route[1];
				route_to_add[0] = r.route;
				double[] probs = new double[1];
				probs[0] = 1.0;
				Datum.PathInference<NavteqLink> p = new Datum.PathInference<NavteqLink>(r.id, 
								r.startTime, r.endTime, route_to_add, probs, null);
				list.add(p);		
			}
		}

		//LOAD DATA INTO GPSLOGGER TABLE
		t = System.nanoTime();
		gps.writeData(list.toArray(new Datum.PathInference[0]));
		Monitor.duration("writing path inference data" , (System.nanoTime() - t));
				
		Monitor.count("total path inference records to write to the database", list.size());

	}
	

	/**
	 * Extracts San Pablo route travel times from the GPS logger data and writes them to the database
	 * @param args
	 * @throws NetconfigException
	 * @throws FileNotFoundException
	 * @throws DatabaseException
	 */
	public static void main(String[] args) throws NetconfigException, FileNotFoundException, DatabaseException {
		// Turns off both Monitor debug flags before any work starts.
		Monitor.debug = false;
		Monitor.debug2 = false;
		
		Network network = new Network(Network.NetworkType.NAVTEQ);
		// The start/end window bounds the BETWEEN filter in getRawProbeData.
		Time startTime = Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 14, 00, 0, 0);
		Time endTime = Time.newTimeFromBerkeleyDateTime(2010, 4, 29, 21, 00, 0, 0);
		// Uses the defaults of the three-argument constructor.
		GPSLogger g = new GPSLogger(startTime, endTime, network);
		
		//
		//Extract VTL data (San Pablo Data)
		//
		Network net_model_graph = new Network();
		// Pairs are built on a separately created Network, while probe reads and writes go through
		// network.
		ArrayList<VTLPair<NavteqLink>> vtl_pairs = g.getSanPabloRouteVTLPairs(net_model_graph);
		g.extractVTLTTDataAndWriteToDatabase(vtl_pairs);
	}
	
	//Create the kml file
	private void printVTLsToFile(String filename, ArrayList<VTL<NavteqLink>> vtl) throws FileNotFoundException, NetconfigException {
		// PrintWriter creates or truncates the file, and throws FileNotFoundException if it cannot
		// be opened.
		PrintWriter writer = new PrintWriter(filename);
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n<Document>\n\t<name>"+ filename +"</name>");
		
		//Write all styles
		HashMap<String, String> style_set = this.getStyles();
		// Names come from the same map as the printed styles, so each name is a valid style id to
		// reference.
		ArrayList<String> styles = new ArrayList<String>();
		for (String s :  style_set.keySet())
			styles.add(s);
		for (String s : style_set.values())
			writer.println(s);
		
		//Write all vtls
		Collections.sort(vtl, new Comparator<VTL<NavteqLink>>() {
			@Override
			public int compare(VTL<NavteqLink> o1, VTL<NavteqLink> o2) {
				// Sorts the caller's list in place, ascending by key id.
				if (o1.key.id < o2.key.id)
					return -1;
				else if(o1.key.id > o2.key.id)
					return 1;
				return 0;
			}
		});
		// Colours cycle in the map's key order; with 4 colours, 6 VTLs take indices 0,1,2,3,0,1.
		int nb_colors = styles.size();
		int color_index = 0;
		for (VTL<NavteqLink> v : vtl){
			String color = styles.get(color_index++);
			if (color_index >= nb_colors)
				color_index = 0;
			writer.println(kmlStringForVTL(v, color));
		}
		
		writer.println("</Document>\n</kml>");
		// Closing flushes the buffered output; it is not reached if an exception occurs earlier.
		writer.close();
	}
	
	private HashMap<String, String> getStyles(){
		HashMap<String, String> styles = new HashMap<String, String>();
		HashMap<String, String> colors = this.getColors();
		for (String key : colors.keySet()){
			String color_code = colors.get(key);
			// Each name gets two Style blocks with the same id, at icon scales 1.1 and 1.3.
			String style_string = kmlStringForStyle(key, color_code, 1.1f) + kmlStringForStyle(key, color_code, 1.3f);
			styles.put(key, style_string);
		}
		return styles;
	}
	
	private HashMap<String, String> getColors(){
		HashMap<String, String> colors = new HashMap<String, String>();
		// Values are eight-hex-digit KML colour strings keyed by the names used as style ids.
		colors.put("red", "ff0000ff");
		colors.put("yellow", "ff00ffff");
		colors.put("blue", "ffff00aa");
		colors.put("white", "ffffff00");
		return colors;
	}
	
	private String kmlStringForStyle(String color, String color_code, float scale){
		StringBuilder st = new StringBuilder();
		
		// The id is the colour name, which kmlStringForVTL references as "#name".
		st.append("\t<Style id=\"").append(color).append("\">\n");

		st.append("\t\t<IconStyle>\n");

		st.append("\t\t\t<scale>").append(scale).append("</scale>\n");
		st.append("\t\t\t<Icon>\n");
		st.append("\t\t\t\t<href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href>\n");
		st.append("\t\t\t</Icon>\n");
		st.append("\t\t\t<hotSpot x=\"20\" y=\"2\" xunits=\"pixels\" yunits=\"pixels\"/>\n");
		st.append("\t\t</IconStyle>\n");
		st.append("\t\t<LineStyle>\n");
		st.append("\t\t\t<color>").append(color_code).append("</color>\n");
		st.append("\t\t\t<width>4</width>\n");
		st.append("\t\t</LineStyle>\n");
		st.append("\t</Style>\n");
		return st.toString();
	}
	
	private String kmlStringForVTL(VTL<?> v, String color){
		StringBuilder st = new StringBuilder("\t<Placemark>\n");
		st.append("\t\t<name>").append(v.key.id).append("</name>\n");
		st.append("\t\t<styleUrl>#").append(color).append("</styleUrl>\n");
		st.append("\t\t<LineString>\n\t\t\t<tessellate>1</tessellate>\n");
		st.append("\t\t\t<coordinates>\n");
		// KML lists coordinates as lon,lat,altitude; the two endpoints at altitude 0 draw the VTL
		// segment.
		st.append("\t\t\t\t").append(v.first_point.lon).append(",").append(v.first_point.lat).append(",0 ");
		st.append(v.last_point.lon).append(",").append(v.last_point.lat).append(",0\n");
		st.append("\t\t\t</coordinates>\n");
		st.append("\t\t</LineString>\n");
		st.append("\t</Placemark>\n");
		return st.toString();
	}
}
