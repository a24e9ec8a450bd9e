/*
 * Builds a named traffic network in the model_graph schema from a set of model-graph link ids
 * (lids). The lids come from one of four sources: a spatial query against a polygon, a list of
 * street link ids mapped to lids, a literal lid list, or a polygon file minus a blacklist file.
 * Every path ends in createNetworkFromModelGraphLinks. In one write transaction it inserts the
 * network row and one network_links row per lid, with a cell count from the chosen
 * DiscretizationType. For HIGHWAY and HYBRID networks it also writes boundary sources and sinks
 * with capacities, and it finishes with a buffered bounding polygon. Source and sink detection and
 * per-link street reads use separate reader connections, and main runs one hard-coded preset
 * chosen by number.
 */
package model_graph;

import core.DatabaseException;
import core.DatabaseReader;
import core.DatabaseWriter;
import core.Monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netconfig.NetconfigException;

import org.postgis.Geometry;
import org.postgis.MultiPolygon;

import util.NavteqDatabaseConversions;

public class CreateNetwork {
	/**
	 * Every polygon gets this SRID in getLidsFromPolygon before it is bound. PostGIS spatial
	 * predicates compare geometries only within one SRID, so this value has to agree with the SRID
	 * stored on s.the_geom for the polygon queries to run.
	 */
	private final static int SRID = 4326;

	/**
	 * HIGHWAY and ARTERIAL add a link_type filter to the polygon query; HYBRID, like a null type,
	 * adds none. HIGHWAY and HYBRID also get sources and sinks written, and only HIGHWAY fills the
	 * highway-specific columns of the network row.
	 */
	public enum NetworkType {HIGHWAY,ARTERIAL,HYBRID};
	/**
	 * Strategies that turn a link's length and speed limit into a cell count. Both constants
	 * reject any input below 0.0001, zero included. Both return 1 for a link shorter than two
	 * free-flow steps (2 * timeStep * speed_limit), so the count is at least 1. They differ only
	 * in the target cell size used above that threshold.
	 */
	public enum DiscretizationType{
		OP_DAN {
			// Cells are one free-flow step long (timeStep * speed_limit). Example: timeStep 6 s,
			// speed 30 m/s and length 500 m give a threshold of 360 and a cell of 180, so
			// floor(2.78) = 2 cells. A 300 m link is below 360 and gets 1.
			@Override
			public short discretizeLink(float timeStep, float length, float speed_limit){
				// The 0.0001 floor also catches exact zeros. When createNetworkFromModelGraphLinks
				// finds no street data for a lid, its length is 0 and this throws
				// IllegalArgumentException inside the caller's open transaction, before the
				// commit.
				if (length < 0.0001F || speed_limit < 0.0001F || timeStep < 0.0001F)
					throw new IllegalArgumentException("Some inputs are negative or zero.");
				// Past this test length / targetCellSize is at least 2, so OP_DAN steps from 1
				// cell straight to 2 and never returns 1 from this branch.
				if (length >= 2F * timeStep * speed_limit){
					float targetCellSize = timeStep * speed_limit;
					return (short) Math.floor(length / targetCellSize);
				}
				return 1;
			}
		},
		BAE {
			// Cells are two free-flow steps long, twice the OP_DAN size, so counts come out
			// roughly halved. Example: timeStep 0.5 s, speed 20 m/s and length 100 m give a 20 m
			// cell and 5 cells. An 18 m link falls below the 20 m threshold and gets 1.
			@Override
			public short discretizeLink(float timeStep, float length, float speed_limit){
				if (length < 0.0001F || speed_limit < 0.0001F || timeStep < 0.0001F)
					throw new IllegalArgumentException("Some inputs are negative or zero.");
				// The threshold and the cell size are equal here, so this branch yields at least
				// 1. It yields exactly 1 for lengths between one and two cells, the same value as
				// the fallback below.
				if (length >= 2F * timeStep * speed_limit){
					float targetCellSize = 2F * timeStep * speed_limit;
					return (short) Math.floor(length / targetCellSize);
				}
				return 1;
			}
		};

		/* Number of cells for a link of the given length (m) and speed limit (m/s) */
		public abstract short discretizeLink(float timeStep, float length, float speed_limit);
	};

	/**
	 * Reads a polygon ring from the file named by the POLYFILE system property and finds lids with
	 * the geom_command predicate. It then removes the lids listed in the file named by BLACKLIST
	 * and builds the network from what remains. Both properties must be set: a null path makes new
	 * File throw NullPointerException before anything is read or written.
	 */
	public static int createNetworkFromInputFiles(NetworkType type, DiscretizationType disc_type, Float timeStep, String network_name, String geom_command)
	throws DatabaseException, IOException, SQLException, NetconfigException{
		ArrayList<Integer> lids = new ArrayList<Integer>();

		// The paths come from JVM system properties, such as -DPOLYFILE=... on the command line,
		// not from parameters. Presets that call this method therefore build different networks
		// depending on how the JVM was started.
		String polyFile = System.getProperty("POLYFILE");
		String blackListFile = System.getProperty("BLACKLIST");

		Monitor.out("Using polygon from: "+polyFile);
		Monitor.out("Excluding lids from: "+ blackListFile);

		File thisPolyFile = new File(polyFile);
		// Both readers stay open until after the blacklist has been read and are closed together
		// near the end of the method.
		BufferedReader polyReader = new BufferedReader(new FileReader(thisPolyFile));

		/* Regular expressions to parse file */
		Pattern ps = Pattern.compile("[^a-zA-Z]+,");

		/* Match the patterns and pull relevant data out of file */
		String line = null;
		// lastCoord keeps the first coordinate pair, already followed by the closing parenthesis.
		// Appending it after the loop closes the ring back on its starting point.
		String lastCoord = null;
		// bPoly builds the parenthesised, comma-separated list of 'longitude latitude' pairs that
		// getMultiPolygonFromString accepts, the same text form the inline presets in main pass to
		// it.
		String bPoly = "(";
		int count = 0;
		// A line counts as a coordinate only if it holds a run of non-letter characters ending in
		// a comma, read as 'latitude,longitude'. Lines without such a run, for example text-only
		// headers, are skipped and do not advance count.
		while ((line = polyReader.readLine()) != null) {
			Matcher ms = ps.matcher(line);

			// find() returns the leftmost match, and the greedy quantifier stretches it to the
			// last comma reachable without crossing a letter. A line with one comma therefore
			// splits exactly at that comma.
			if (ms.find()) {
				count++;
				/* Get position */
				String coordLat = line.substring(ms.start(), ms.end() - 1);
				// The text from the match start up to the comma is the latitude and everything
				// after the comma is the longitude. Both are trimmed and written longitude first.
				// Example: the line '37.50, -122.10' contributes '-122.10 37.50'.
				String coordLong = line.substring(ms.end(), line.length());
				// Only the first matched line (count == 1) sets lastCoord, so later lines cannot
				// move the closing point.
				if (count < 2)
					lastCoord = coordLong.trim() + " " + coordLat.trim() + ")";
				
				// Every pair, including the last one read, is followed by ', '. That is why the
				// closing pair can be appended directly after the loop without a separator check.
				bPoly += coordLong.trim() + " " + coordLat.trim() + ", ";
			}
		}
		// Example: the lines '37.5,-122.1' and '37.6,-122.2' produce '(-122.1 37.5, -122.2 37.6,
		// -122.1 37.5)', a ring whose last point repeats its first.
		bPoly += lastCoord;
		// geom_command passes through unchanged and becomes the spatial function name in the SQL
		// built by getLidsFromPolygon.
		lids = getLidsFromPolygon(NavteqDatabaseConversions.getMultiPolygonFromString(bPoly), type, geom_command);
		
		// This count is taken before the blacklist is applied; the second count printed below
		// shows what is left after pruning.
		Monitor.out("%%% Number of links in polygon: "+lids.size());
		
		File thisBlackListFile = new File(blackListFile);
		BufferedReader blackListReader = new BufferedReader(new FileReader(thisBlackListFile));
		
		/* Get list of lids in blacklist, prune out of list of lids */
		ArrayList<Integer> lidsBlacklist = new ArrayList<Integer>();
		// line and count are reused for the second file, so count now counts blacklist lines
		// rather than coordinate lines.
		line = null;
		count = 0;
		// Each line must hold exactly one number. It is parsed as a float and truncated to int, so
		// '12345' and '12345.0' both give lid 12345, while a blank or non-numeric line throws
		// NumberFormatException.
		while ((line = blackListReader.readLine()) != null){
			count++;
			lidsBlacklist.add((int)Float.parseFloat(line.trim()));
		}
		Monitor.out("%%% "+count+" Blacklisted links: "+lidsBlacklist.toString());
		// Because i is an Integer object, lids.remove(i) removes by value, not by index. It
		// deletes only the first equal entry and leaves the list unchanged for ids that are not
		// present.
		for (Integer i : lidsBlacklist)
			lids.remove(i);
		
		Monitor.out("%%% Number of links in network: "+lids.size());
		
		polyReader.close();
		blackListReader.close();
		
		// This path always builds the bounding polygon with the convex hull, since it calls the
		// overload that defaults useConvexHull to true.
		return createNetworkFromModelGraphLinks(lids, type, disc_type, timeStep, network_name); 
	}
	
	/**
	 * Returns the distinct lids that have at least one mapped street whose geometry satisfies
	 * geom_command against the polygon, optionally limited by link_type. geom_command is spliced
	 * into the SQL as a function name, and every caller shown passes a fixed literal
	 * (ST_INTERSECTS or ST_WITHIN). The polygon itself is a bound parameter.
	 */
	private static ArrayList<Integer> getLidsFromPolygon(MultiPolygon polygon, NetworkType type, String geom_command) throws DatabaseException, SQLException{
		// The join yields one row per mapped street. With ST_WITHIN a lid is kept if any one of
		// its streets lies wholly inside the polygon, and with ST_INTERSECTS if any of its streets
		// shares a point with it. DISTINCT collapses lids that match through several streets.
		String query = "SELECT DISTINCT(nl.fk_lid) FROM model_graph.link l, model_graph.link_navteq_link nl, dca.streets s WHERE l.lid = nl.fk_lid AND nl.fk_link_id = s.link_id AND "+geom_command+"(s.the_geom,?)";
		// HYBRID and a null type fall through both branches and get no link_type condition.
		if (type == NetworkType.HIGHWAY)
			query += " AND l.link_type = 'highway'";
		else if (type == NetworkType.ARTERIAL)
			query += " AND l.link_type = 'arterial'";
		// This changes the caller's polygon object, which keeps SRID 4326 after the method
		// returns.
		polygon.setSrid(SRID);
		Monitor.out(polygon.toString());
		ArrayList<Integer> lids = new ArrayList<Integer>();
		DatabaseReader db = new DatabaseReader();
		String ps = "get model graph links from polygon";
		db.psCreate(ps, query);
		db.psSetPostGISGeometry(ps, 1, polygon);
		// t is taken once. The first duration covers only the query, and the second covers the
		// query plus reading every row.
		long t = System.nanoTime();
		db.psQuery(ps);
		Monitor.duration("Done with query part",System.nanoTime() - t);
		while (db.psRSNext(ps)){
			lids.add(db.psRSGetInteger(ps,"fk_lid"));
		}
		Monitor.duration("Finished with query to get model graph links within polygon",System.nanoTime() - t);
		// The reader is closed before the network is written, so this connection takes no part in
		// the write transaction.
		db.close();
		return lids;
	}
	
	/**
	 * ST_INTERSECTS keeps links whose streets only touch or cross the polygon edge, so the network
	 * can reach outside the polygon. The Within variant below keeps a lid only if one of its
	 * streets lies entirely inside.
	 */
	public static int createNetworkFromPolygonIntersects(MultiPolygon polygon, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name) throws DatabaseException, SQLException{
		return createNetworkFromPolygon(polygon,type,disc_type,timeStep,network_name,"ST_INTERSECTS");
	}
	
	public static int createNetworkFromPolygonWithin(MultiPolygon polygon, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name) throws DatabaseException, SQLException{
		return createNetworkFromPolygon(polygon,type,disc_type,timeStep,network_name,"ST_WITHIN");
	}
	
	/**
	 * Shared body of the two polygon entry points; they differ only in the predicate name they
	 * pass.
	 */
	private static int createNetworkFromPolygon(MultiPolygon polygon, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name, String geom_command) throws DatabaseException, SQLException{
		ArrayList<Integer> lids = getLidsFromPolygon(polygon, type, geom_command);
		return createNetworkFromModelGraphLinks(lids, type, disc_type, timeStep, network_name); 
	}

	/**
	 * Maps a comma-separated list of street link ids to the distinct lids they belong to, then
	 * builds the network from those lids. Repeated ids in the list are harmless because of
	 * DISTINCT, and ids without a mapping row add nothing.
	 */
	public static int createNetworkFromNavteqLinkList(String link_list, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name) throws DatabaseException{
		ArrayList<Integer> lids = new ArrayList<Integer>();
		DatabaseReader db = new DatabaseReader();
		String ps = "get model graph links from navteq link list";
		// only numeric link ids may reach the SQL text
		String safe_link_list = link_list == null ? null : link_list.replaceAll("[^0-9,\\s-]", "");
		// The filtered list is spliced into the SQL text instead of being bound, so it must still
		// hold at least one id for the IN clause to parse.
		db.psCreate(ps, "SELECT DISTINCT(fk_lid) FROM model_graph.link_navteq_link WHERE fk_link_id IN ("+safe_link_list+")");
		// No parameters are bound, so the statement runs as built; the order of the returned lids
		// only decides the order of the network_links inserts.
		db.psQuery(ps);
		while (db.psRSNext(ps)){
			lids.add(db.psRSGetInteger(ps,"fk_lid"));
		}
		db.close();
		return createNetworkFromModelGraphLinks(lids, type, disc_type, timeStep, network_name);		
	}

	/**
	 * Defaults usehull to true, so the stored bounding polygon is the convex hull of the streets.
	 */
	public static int createNetworkFromModelGraphLinkList(String lid_list, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name) throws DatabaseException{
		return createNetworkFromModelGraphLinkList(lid_list,type,disc_type,timeStep,network_name,true);
	}
	
	/**
	 * lid_list must be bare integers separated by commas. Integer.parseInt does not trim, so '1,
	 * 2' throws NumberFormatException on ' 2' before any database work. Repeated ids are kept as
	 * given and each produces its own network_links insert.
	 */
	public static int createNetworkFromModelGraphLinkList(String lid_list, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name,boolean usehull) throws DatabaseException{
		String[] list_entries = lid_list.split(",");
		ArrayList<Integer> lids = new ArrayList<Integer>();
		for (String s : list_entries) lids.add(Integer.parseInt(s));
		return createNetworkFromModelGraphLinks(lids, type, disc_type, timeStep, network_name,usehull); 		
	}

	/**
	 * Convex-hull default for callers that already hold a lid list.
	 */
	public static int createNetworkFromModelGraphLinks(ArrayList<Integer> lids, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name) throws DatabaseException{
		return createNetworkFromModelGraphLinks(lids,type,disc_type,timeStep,network_name,true);
	}
	
	/**
	 * Writes the whole network through one DatabaseWriter transaction and returns the new nid.
	 * Sources, sinks and per-link street data are read through separate DatabaseReader
	 * connections, which touch only tables this method does not write. The bounding-polygon update
	 * at the end reads the network_links rows inserted earlier in the same transaction. When
	 * disc_type is null no street data is read, nb_cells is stored as NULL and timeStep plays no
	 * part in any cell count.
	 */
	public static int createNetworkFromModelGraphLinks(ArrayList<Integer> lids, NetworkType type,DiscretizationType disc_type, Float timeStep, String network_name, boolean useConvexHull) throws DatabaseException{
		// get sources and sinks
		HashMap<Integer,Source> sources = new HashMap<Integer,Source>();
		// Both maps stay empty unless the type is HIGHWAY or HYBRID. For ARTERIAL or a null type
		// the flow-writing block below is skipped as well.
		HashMap<Integer,Sink> sinks = new HashMap<Integer,Sink>();
		// Sources and sinks depend only on the lid list passed in, so they are computed before the
		// transaction opens.
		if (type == NetworkType.HIGHWAY || type == NetworkType.HYBRID){
			sources = getSourcesFromLinkList(lids);
			sinks = getSinksFromLinkList(lids);
		}

		// run under the model_graph program name, restored at the end
		String currentprogname = Monitor.get_prog_name();
		// The saved name is put back only after the commit succeeds and db is closed.
		Monitor.set_prog_name("model_graph");
		
		DatabaseWriter db = new DatabaseWriter();
		// Everything written below goes through db between this begin and the commit, so other
		// connections see the network, its links, flows and polygon together at the commit.
		db.transactionBegin();
		
		String network_insert = "network insert statement";
		
		int nid;
		// HIGHWAY rows also record the time step, 150 ensembles, the three data-source flags set
		// to false and a data-assimilation time step of 30. Parameter 1, the name, is bound after
		// the branch because both statements put it in that position.
		if (NetworkType.HIGHWAY == type){
			db.psCreate(network_insert,"INSERT INTO model_graph.network (name,highway_timestep,highway_num_ensembles, highway_useradar, highway_usepems, highway_usevtl, highway_dataassimilation_timestep) VALUES(?,?,?,?,?,?,?) RETURNING nid");
			db.psSetReal(network_insert,2,timeStep);
			db.psSetSmallInt(network_insert,3,(short) 150);
			db.psSetBoolean(network_insert,4,Boolean.FALSE);
			db.psSetBoolean(network_insert,5,Boolean.FALSE);
			db.psSetBoolean(network_insert,6,Boolean.FALSE);
			db.psSetReal(network_insert,7,30F);
		}
		else
			db.psCreate(network_insert,"INSERT INTO model_graph.network (name) VALUES(?) RETURNING nid");
		db.psSetVarChar(network_insert,1,network_name);
		// RETURNING nid gives back the generated key from the insert itself, and that nid ties
		// every later row to this network.
		nid = db.psUpdateReturningInteger(network_insert);
		
		// A second connection reads street data for each lid. It reads only the streets and
		// mapping tables, none of the rows this transaction has written.
		DatabaseReader readDB = new DatabaseReader();
		String query = "get link data";
		// The query yields one row per street mapped to the lid. isfromrefnode selects fr_spd_lim
		// when true and to_spd_lim otherwise, so each street contributes one speed limit.
		readDB.psCreate(query,"SELECT l.isfromrefnode,s.link_length, s.fr_spd_lim, s.to_spd_lim, s.speed_cat FROM dca.streets s, model_graph.link_navteq_link l WHERE s.link_id=l.fk_link_id AND l.fk_lid = ?");
		
		String network_link_insert = "network link insert statement";
		db.psCreate(network_link_insert, "INSERT INTO model_graph.network_links (fk_nid,fk_lid,nb_cells) VALUES(?,?,?)");
		
		for (int lid: lids){
			// The accumulators are reset for every lid, so values never carry over from the
			// previous link.
			float length = 0F;
			float spd_lim = 0F;
			short speed_cat = 0;
			// Street data feeds only the cell count, so it is read only when a discretization is
			// requested.
			if (disc_type != null){
				readDB.psSetInteger(query,1,lid);
				readDB.psQuery(query);
				// Street lengths add up, while the speed limit and the speed category take the
				// maximum over all streets of the lid. Example: streets of 120 m at 13.4 m/s and
				// 80 m at 15.6 m/s give length 200 and limit 15.6.
				while (readDB.psRSNext(query)){
					length += readDB.psRSGetReal(query,"link_length");
					boolean isfromrefnode = readDB.psRSGetBoolean(query,"isfromrefnode");
					// The stored limit is converted to meters per second, the unit discretizeLink
					// expects together with a length in meters.
					float speed_lim = NavteqDatabaseConversions.dbSpeed2MetersPerSecond(readDB.psRSGetReal(query, isfromrefnode ? "fr_spd_lim":"to_spd_lim"));
					short spd_cat = readDB.psRSGetSmallInt(query, "speed_cat");
					if (speed_lim > spd_lim)
						spd_lim = speed_lim;
					if (spd_cat > speed_cat)
						speed_cat = spd_cat;
				}
				// When no street carries a positive limit, the highest speed category seen
				// supplies a speed instead. A lid with no street rows at all keeps length 0, and
				// that zero length makes discretizeLink throw.
				if (spd_lim <= 0F)
					spd_lim = NavteqDatabaseConversions.getSpeedFromCategory(speed_cat);				
			}
			
			// Parameters are cleared before each row so no value bound for the previous lid can
			// leak into this insert.
			db.psClearParams(network_link_insert);
			db.psSetInteger(network_link_insert,1,nid);
			db.psSetInteger(network_link_insert,2,lid);
			// A null disc_type stores SQL NULL in nb_cells instead of a count. It also avoids
			// calling discretizeLink with the zero length and speed left by the skipped read.
			db.psSetSmallInt(network_link_insert,3,disc_type == null ? null : disc_type.discretizeLink(timeStep,length,spd_lim));
			db.psUpdate(network_link_insert);
		}
		// The street-data reader is no longer needed once every network_links row is written.
		readDB.close();
		
		// Runs only for the types whose maps were filled at the top of the method.
		if (type == NetworkType.HIGHWAY || type == NetworkType.HYBRID) {
			String source_insert = "source insert statement";
			// Each source is a link outside the network that feeds a network link at a node. It
			// gets one traffic_flow row at that node and one traffic_flow_links row for each
			// network link it feeds.
			db.psCreate(source_insert,"INSERT INTO model_graph.traffic_flow (fk_lid,fk_nid,fk_nodeid,flow_type) VALUES(?,?,?,'source')");
			String source_links_insert = "source links insert";
			db.psCreate(source_links_insert,"INSERT INTO model_graph.traffic_flow_links (fk_lid,fk_nid,fk_flow_type,fk_connected_lid) VALUES(?,?,'source',?)");
			// HashMap iteration order is unspecified, so sources are inserted in no particular
			// order; nothing below depends on that order.
			for (int lid : sources.keySet()) {
				db.psClearParams(source_insert);
				Source src = sources.get(lid);
				db.psSetInteger(source_insert, 1, lid);
				db.psSetInteger(source_insert, 2, nid);
				// nodeid is the node stored when the source was first found in
				// getSourcesFromLinkList.
				db.psSetInteger(source_insert, 3, src.nodeid);
				db.psUpdate(source_insert);
				// One link row per entry in nextLinks ties the source to every network link it
				// enters.
				for (int lid2: src.nextLinks){
					db.psClearParams(source_links_insert);
					db.psSetInteger(source_links_insert, 1, lid);
					db.psSetInteger(source_links_insert, 2, nid);
					db.psSetInteger(source_links_insert, 3, lid2);
					db.psUpdate(source_links_insert);					
				}
			}
			String sink_insert = "sink insert statement";
			// Sinks mirror sources: each is a link outside the network that is fed by network
			// links, with one traffic_flow_links row per entry in prevLinks.
			db.psCreate(sink_insert,"INSERT INTO model_graph.traffic_flow (fk_lid,fk_nid,fk_nodeid,flow_type) VALUES(?,?,?,'sink')");
			String sink_links_insert = "sink links insert";
			db.psCreate(sink_links_insert,"INSERT INTO model_graph.traffic_flow_links (fk_lid,fk_nid,fk_flow_type,fk_connected_lid) VALUES(?,?,'sink',?)");
			for (int lid : sinks.keySet()) {
				db.psClearParams(sink_insert);
				Sink snk = sinks.get(lid);
				db.psSetInteger(sink_insert, 1, lid);
				db.psSetInteger(sink_insert, 2, nid);
				db.psSetInteger(sink_insert, 3, snk.nodeid);
				db.psUpdate(sink_insert);
				// prevLinks holds the network links that flow into this sink.
				for (int lid2: snk.prevLinks){
					db.psClearParams(sink_links_insert);
					db.psSetInteger(sink_links_insert, 1, lid);
					db.psSetInteger(sink_links_insert, 2, nid);
					db.psSetInteger(sink_links_insert, 3, lid2);
					db.psUpdate(sink_links_insert);					
				}
			}
			
			// setup capacities for sources and sinks
			String set_init_source_capacity_query = "init source capacities";
			// Every source of this network starts at capacity 0 and every sink at 5. The third
			// update then raises the sources whose own link is a highway to 0.8. The order
			// matters: the 0.8 would be overwritten by 0 if the initial updates ran after it.
			db.psCreate(set_init_source_capacity_query,"UPDATE model_graph.traffic_flow SET capacity = ? WHERE fk_nid = ? AND flow_type='source'");
			db.psSetReal(set_init_source_capacity_query, 1, 0F);
			db.psSetInteger(set_init_source_capacity_query, 2, nid);
			db.psUpdate(set_init_source_capacity_query);
			String set_init_sink_capacity_query = "init sink capacities";
			db.psCreate(set_init_sink_capacity_query,"UPDATE model_graph.traffic_flow SET capacity = ? WHERE fk_nid = ? AND flow_type='sink'");
			db.psSetReal(set_init_sink_capacity_query, 1, 5F);
			db.psSetInteger(set_init_sink_capacity_query, 2, nid);
			db.psUpdate(set_init_sink_capacity_query);
			
			String set_capacity_query = "update capacities";
			// The join on fk_lid = lid limits this update to source rows whose link has link_type
			// 'highway'. Sources on other link types keep capacity 0.
			db.psCreate(set_capacity_query,"UPDATE model_graph.traffic_flow SET capacity = ? FROM model_graph.link WHERE fk_nid = ? AND fk_lid=lid AND link_type = 'highway' AND flow_type='source'");
			db.psSetReal(set_capacity_query, 1, 0.8F);
			db.psSetInteger(set_capacity_query, 2, nid);
			db.psUpdate(set_capacity_query);			
		}
		
		String set_bounding_polygon_query = "set bounding polygon";
		// Collects the street geometries of every link now stored in network_links for this nid
		// and optionally wraps them in their convex hull. It then pads the shape by 0.001 in the
		// geometry's coordinate units and stores the result as a multi-geometry. With
		// useConvexHull true the text is
		// ST_Multi(ST_Buffer(ST_ConvexHull(ST_Collect(s.the_geom)),.001)). False drops the
		// ST_ConvexHull wrapper, so the shape follows the streets themselves.
		db.psCreate(set_bounding_polygon_query,"UPDATE model_graph.network SET bounding_polygon = "+
				"(SELECT ST_Multi(ST_Buffer("+String.format("%sST_Collect(s.the_geom)%s", useConvexHull?"ST_ConvexHull(":"",useConvexHull?")":"")+",.001)) AS geom "+
				"FROM model_graph.network_links nl, "+
				"model_graph.link_navteq_link l, dca.streets s "+
				"WHERE nl.fk_lid=l.fk_lid AND l.fk_link_id = s.link_id AND nl.fk_nid=?) "+
				"WHERE nid = ?");
		// Both placeholders take the same nid: the first filters the links in the subquery, the
		// second picks the network row to update.
		db.psSetInteger(set_bounding_polygon_query, 1, nid);
		db.psSetInteger(set_bounding_polygon_query, 2, nid);
		db.psUpdate(set_bounding_polygon_query);

		// The commit comes after every write, including the polygon that depends on the inserted
		// links.
		db.transactionCommit();
		db.close();

		// Restores the caller's program name only after the transaction has committed and db is
		// closed.
		Monitor.set_prog_name(currentprogname);
		return nid;
	}
	
	/**
	 * For each network lid, finds the links that enter it at a node (node_links rows naming it as
	 * the outgoing link) and keeps those that are not in the network. Each kept outside link
	 * becomes a Source keyed by its own lid, collecting every network link it feeds. Example:
	 * outside link 7 feeding network links 3 and 4 gives one Source for 7, created with 3 on first
	 * sight, with 4 then added to nextLinks.
	 */
	private static HashMap<Integer,Source> getSourcesFromLinkList(ArrayList<Integer> lids) throws DatabaseException{
		HashMap<Integer,Source> sources = new HashMap<Integer,Source>();
		DatabaseReader db = new DatabaseReader();
		String ps = "get sources query";
		db.psCreate(ps,"SELECT l.lid, nl.fk_nodeid, l.link_type FROM model_graph.link l, model_graph.node_links nl WHERE l.lid = nl.fk_incoming_link AND nl.fk_outgoing_link = ?");
		for (int lid : lids){
			// Clearing between lids keeps each query bound to the current lid only.
			db.psClearParams(ps);
			db.psSetInteger(ps, 1, lid);
			db.psQuery(ps);				
			while (db.psRSNext(ps)) {
				int nodeid = db.psRSGetInteger(ps, "fk_nodeid");
				int source_lid = db.psRSGetInteger(ps, "lid");
				if (lids.contains(source_lid)) continue; // links inside the network are not sources
				// The nodeid comes from the first row that introduces a source. Later rows for the
				// same source only extend nextLinks, even if they arrive through a different node.
				if (sources.containsKey(source_lid)){
					Source src = sources.get(source_lid);
					src.nextLinks.add(lid);
				} else {
					Source src = new Source(source_lid,nodeid,lid);
					sources.put(source_lid,src);
				}
			}
		}
		db.close();
		return sources;		
	}
	
	/**
	 * Mirror of getSourcesFromLinkList with direction reversed. It queries node_links rows that
	 * name a network lid as the incoming link, and each outside link found there becomes a Sink.
	 * Each Sink collects the network links that feed it in prevLinks.
	 */
	private static HashMap<Integer,Sink> getSinksFromLinkList(ArrayList<Integer> lids) throws DatabaseException{
		HashMap<Integer,Sink> sinks = new HashMap<Integer,Sink>();
		DatabaseReader db = new DatabaseReader();
		String ps = "get sinks query";
		db.psCreate(ps,"SELECT l.lid, nl.fk_nodeid FROM model_graph.link l, model_graph.node_links nl WHERE l.lid = nl.fk_outgoing_link AND nl.fk_incoming_link = ?");
		for (int lid : lids){
			// Parameters are reset per lid, as in the source query.
			db.psClearParams(ps);
			db.psSetInteger(ps, 1, lid);
			db.psQuery(ps);				
			while (db.psRSNext(ps)) {
				int nodeid = db.psRSGetInteger(ps, "fk_nodeid");
				int sink_lid = db.psRSGetInteger(ps, "lid");
				if (lids.contains(sink_lid)) continue; // links inside the network are not sinks
				// As with sources, the first row fixes nodeid, and repeats only add to prevLinks.
				if (sinks.containsKey(sink_lid)){
					Sink snk = sinks.get(sink_lid);
					snk.prevLinks.add(lid);
				} else {
					Sink snk = new Sink(sink_lid,nodeid,lid);
					sinks.put(sink_lid,snk);
				}
			}
		}
		db.close();
		return sinks;		
	}
	
	/**
	 * Builds one preset network chosen by the number given as the only argument. Any other
	 * argument count, or an unknown number, throws CreateNetworkException, and a non-numeric
	 * argument throws NumberFormatException. Each case sets the name, type, discretization and
	 * time step, then calls exactly one entry point, which returns the new nid.
	 */
	public static void main(String args[]) throws DatabaseException, ModelGraphException, NetconfigException, IOException, SQLException {
		int network = -1;
		if (args.length == 1) {
			network = Integer.parseInt(args[0]);
		} else {
			throw new CreateNetworkException("To run the main function of create network you must specify one argument.  First argument is the saved network number in this main function that we wish to build.");
		}
		String network_name;
		NetworkType type;
		// These defaults mean polygon and both lists stay null unless a case sets them, and
		// disc_type and timeStep stay null for cases that need no cell count.
		DiscretizationType disc_type = null;
		Float timeStep = null;
		MultiPolygon polygon = null;
		String navteq_link_list = null;
		String mg_link_list = null;
		int nid;
		
		// Used only by the presets that read their query region from an earlier network's stored
		// bounding polygon.
		int bounding_polygon_nid;
		// The arterial presets here pass a null disc_type, so their links get no cell count. The
		// highway presets pick OP_DAN or BAE with a time step, and one case passes a null type to
		// skip every type-specific step.
		switch (network) {
			// Arterial links whose streets touch or cross an inline polygon.
			case 1:
				/* San Francisco County Arterials */

				network_name = "San Francisco County Arterials";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				// Every inline ring in these presets ends on the same coordinate it starts with,
				// the closed form getMultiPolygonFromString is given throughout this class.
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.462 37.70827,-122.46231 37.70796,-122.46244 37.70811,-122.46271 37.70828,-122.46282 37.70828,-122.46409 37.70826,-122.46443 37.70827,-122.4649 37.70829,-122.46576 37.70826,-122.46662 37.70827,-122.46695 37.70827,-122.46857 37.70829,-122.46887 37.70829,-122.46914 37.70829,-122.47093 37.70826,-122.47104 37.70826,-122.47132 37.70826,-122.4714 37.70826,-122.4718 37.70826,-122.48395 37.70797,-122.4856 37.70794,-122.4858 37.70795,-122.48605 37.70796,-122.49426 37.70789,-122.49449 37.70789,-122.4946 37.70789,-122.49814 37.70786,-122.49835 37.70786,-122.50195 37.70798,-122.50279 37.70801,-122.5031 37.70876,-122.50331 37.70978,-122.50435 37.71382,-122.50527 37.71648,-122.50644 37.71994,-122.50648 37.72066,-122.50644 37.72585,-122.50667 37.72722,-122.50698 37.72899,-122.50706 37.72924,-122.50739 37.72998,-122.50752 37.73061,-122.50747 37.73114,-122.50764 37.73202,-122.50783 37.7326,-122.50788 37.73288,-122.50782 37.73315,-122.50781 37.73372,-122.50788 37.73418,-122.5081 37.73514,-122.50814 37.7354,-122.50831 37.737,-122.50849 37.73772,-122.50848 37.73826,-122.50849 37.73912,-122.50879 37.74082,-122.50898 37.74122,-122.50909 37.74168,-122.50909 37.74305,-122.5091 37.74347,-122.50897 37.74401,-122.50901 37.74427,-122.50918 37.74486,-122.50957 37.74581,-122.5097 37.746,-122.50975 37.74631,-122.50975 37.74673,-122.50977 37.74757,-122.51013 37.75085,-122.51029 37.75152,-122.51069 37.7531,-122.51195 37.7601,-122.51215 37.76098,-122.5123 37.76169,-122.51246 37.7625,-122.51261 37.763,-122.51259 37.76347,-122.5126 37.76403,-122.51263 37.76483,-122.51335 37.77109,-122.51347 37.77287,-122.51353 37.77427,-122.51353 37.7745,-122.51349 37.77477,-122.51329 37.77522,-122.5132 37.77577,-122.51327 37.77646,-122.51344 37.77722,-122.51365 37.77759,-122.51424 37.77825,-122.51441 37.77844,-122.51442 37.77854,-122.5144 37.77872,-122.51439 37.77921,-122.51408 37.77953,-122.51422 37.77983,-122.5141 37.78006,-122.51418 37.78033,-122.51463 37.78098,-122.53011 37.81543,-122.52979 37.81543,-122.52963 37.81551,-122.52933 37.81531,-122.52902 37.8157,-122.52844 37.81564,-122.52797 37.81548,-122.52802 37.81586,-122.52821 37.81595,-122.52831 37.81606,-122.52831 37.81622,-122.52855 37.81628,-122.52856 37.81648,-122.5289 37.81696,-122.52908 37.81709,-122.52882 37.81735,-122.52875 37.81749,-122.52901 37.81767,-122.52904 37.81799,-122.52922 37.81813,-122.52924 37.81844,-122.52956 37.81865,-122.5296 37.81894,-122.52925 37.81949,-122.52919 37.81975,-122.52921 37.81993,-122.52896 37.82001,-122.52895 37.82021,-122.52879 37.8204,-122.52847 37.82053,-122.52832 37.82076,-122.52737 37.82114,-122.52704 37.82123,-122.52654 37.82111,-122.52646 37.82114,-122.52647 37.82133,-122.52635 37.82137,-122.52586 37.82114,-122.52574 37.8212,-122.52583 37.82129,-122.52571 37.8215,-122.52571 37.82162,-122.52588 37.82181,-122.5258 37.82211,-122.52556 37.82216,-122.52536 37.8223,-122.52559 37.82248,-122.5255 37.82262,-122.52487 37.82254,-122.52446 37.82272,-122.52473 37.82297,-122.5248 37.8231,-122.52452 37.82362,-122.52435 37.82387,-122.52415 37.82399,-122.52388 37.82405,-122.52382 37.8242,-122.52386 37.82478,-122.52377 37.82491,-122.52356 37.82483,-122.5235 37.82506,-122.52333 37.82503,-122.52307 37.82521,-122.52284 37.82529,-122.52231 37.82529,-122.52191 37.82536,-122.5215 37.82532,-122.52072 37.82542,-122.52014 37.82544,-122.51932 37.8253,-122.51921 37.82542,-122.51898 37.82555,-122.51839 37.8255,-122.51802 37.82558,-122.51765 37.82538,-122.51707 37.82532,-122.51689 37.82513,-122.51669 37.8251,-122.5166 37.82526,-122.51611 37.82552,-122.51561 37.82553,-122.51462 37.82545,-122.5141 37.82532,-122.51349 37.82523,-122.51286 37.82486,-122.5125 37.82481,-122.51216 37.82458,-122.51192 37.82477,-122.51126 37.82486,-122.51048 37.82478,-122.50987 37.82458,-122.50853 37.8243,-122.50801 37.82405,-122.5072 37.82391,-122.50627 37.82359,-122.50571 37.82333,-122.50531 37.82307,-122.50511 37.82285,-122.50514 37.82263,-122.50551 37.82251,-122.5051 37.8221,-122.50444 37.82195,-122.50444 37.82184,-122.50468 37.82146,-122.50439 37.82117,-122.50421 37.82111,-122.50372 37.82124,-122.50331 37.82129,-122.50285 37.82109,-122.50218 37.82137,-122.50203 37.82156,-122.50174 37.82169,-122.50139 37.82153,-122.50145 37.82138,-122.50174 37.82124,-122.50163 37.82111,-122.50122 37.82076,-122.50125 37.82059,-122.50107 37.82039,-122.50064 37.82008,-122.5002 37.81995,-122.49968 37.81998,-122.49945 37.81992,-122.49921 37.82004,-122.49908 37.82018,-122.49931 37.82042,-122.4996 37.82059,-122.49965 37.82079,-122.49989 37.82111,-122.49983 37.82135,-122.49997 37.82155,-122.49988 37.82182,-122.49922 37.82225,-122.4989 37.82236,-122.49635 37.8224,-122.49625 37.8223,-122.4962 37.82214,-122.49608 37.82204,-122.49492 37.82272,-122.49466 37.82329,-122.4935 37.82399,-122.49345 37.82426,-122.4933 37.82434,-122.49336 37.82458,-122.49286 37.82471,-122.49269 37.82484,-122.49248 37.8248,-122.49208 37.82494,-122.49199 37.82521,-122.49207 37.82545,-122.49158 37.8257,-122.4915 37.82588,-122.49156 37.82626,-122.49141 37.82645,-122.49092 37.82663,-122.48947 37.82681,-122.48819 37.82675,-122.48755 37.82655,-122.48703 37.82648,-122.48643 37.82626,-122.48605 37.82625,-122.48564 37.8264,-122.48541 37.8264,-122.4852 37.82661,-122.4848 37.82664,-122.48463 37.82697,-122.48436 37.82697,-122.48341 37.82651,-122.48334 37.82619,-122.48306 37.82571,-122.48253 37.82576,-122.48233 37.82573,-122.48189 37.82605,-122.48137 37.8261,-122.48105 37.82605,-122.48082 37.8259,-122.48044 37.82579,-122.48033 37.82568,-122.48012 37.82559,-122.4799 37.82561,-122.47959 37.82552,-122.47928 37.82559,-122.47918 37.82559,-122.47916 37.82559,-122.47821 37.82533,-122.47824 37.82567,-122.47833 37.82597,-122.4783 37.82652,-122.47853 37.82668,-122.47876 37.82788,-122.47864 37.82806,-122.47876 37.82819,-122.47882 37.82835,-122.47865 37.82861,-122.47867 37.82919,-122.47899 37.8297,-122.47899 37.82998,-122.47896 37.83018,-122.47882 37.83038,-122.47853 37.83086,-122.47846 37.83107,-122.47835 37.83124,-122.47817 37.83139,-122.47787 37.83161,-122.47777 37.83171,-122.47773 37.83182,-122.47774 37.8319,-122.47708 37.83155,-122.47723 37.83135,-122.47689 37.83115,-122.47668 37.83142,-122.47766 37.83196,-122.47753 37.83214,-122.47734 37.83225,-122.47689 37.83248,-122.47687 37.83253,-122.47693 37.83257,-122.47709 37.83251,-122.47747 37.83243,-122.47775 37.83244,-122.47789 37.83244,-122.47813 37.83272,-122.47815 37.83291,-122.47812 37.83307,-122.47787 37.83339,-122.47766 37.83351,-122.47688 37.83371,-122.4765 37.83378,-122.47589 37.83379,-122.47493 37.83377,-122.4746 37.83372,-122.47434 37.83363,-122.47419 37.83355,-122.4741 37.83326,-122.47382 37.83273,-122.47349 37.83217,-122.4735 37.83208,-122.47372 37.83199,-122.4739 37.83194,-122.47525 37.83181,-122.47535 37.83189,-122.4756 37.83219,-122.47566 37.83221,-122.47573 37.83219,-122.47573 37.83211,-122.47559 37.83192,-122.47551 37.8318,-122.47543 37.8317,-122.47532 37.83168,-122.47376 37.83177,-122.47352 37.8319,-122.47334 37.83205,-122.47314 37.83206,-122.47297 37.83207,-122.47282 37.83197,-122.47272 37.83197,-122.46846 37.83363,-122.41913 37.85246,-122.41879 37.85242,-122.41847 37.85249,-122.41829 37.853,-122.41841 37.8533,-122.4187 37.85352,-122.41916 37.85367,-122.41934 37.85381,-122.41957 37.85416,-122.41963 37.85463,-122.41977 37.85506,-122.41982 37.85612,-122.41971 37.85658,-122.42003 37.85693,-122.42044 37.85786,-122.4207 37.85822,-122.42094 37.85844,-122.42102 37.85893,-122.4209 37.85945,-122.42024 37.86028,-122.41971 37.86082,-122.41939 37.86084,-122.41876 37.86137,-122.41859 37.86205,-122.41879 37.86247,-122.41879 37.86258,-122.41985 37.86307,-122.41962 37.86327,-122.41992 37.8636,-122.4312 37.92941,-122.37842 37.88377,-122.36093 37.83711,-122.34887 37.81744,-122.34777 37.8077,-122.34282 37.79865,-122.332 37.78432,-122.32965 37.78119,-122.30392 37.74693,-122.27405 37.70757,-122.39336 37.70824,-122.39366 37.70825,-122.39482 37.70824,-122.39507 37.70824,-122.39533 37.70823,-122.39623 37.70818,-122.39658 37.70816,-122.39931 37.70824,-122.40131 37.70824,-122.40166 37.70824,-122.40526 37.70825,-122.40548 37.70825,-122.40726 37.70824,-122.40833 37.70824,-122.41205 37.70824,-122.4125 37.70801,-122.41258 37.70824,-122.41324 37.70824,-122.41417 37.70822,-122.41526 37.70827,-122.41624 37.70828,-122.41723 37.70827,-122.41819 37.70829,-122.41917 37.70807,-122.42008 37.70832,-122.4238 37.70832,-122.42534 37.70846,-122.42578 37.70814,-122.42621 37.70829,-122.42693 37.70859,-122.4272 37.70828,-122.42837 37.7083,-122.42932 37.7083,-122.43056 37.70831,-122.43219 37.7083,-122.43233 37.7083,-122.43379 37.70829,-122.43415 37.70829,-122.43498 37.7083,-122.43627 37.70831,-122.4385 37.70821,-122.43885 37.70834,-122.44048 37.70833,-122.44079 37.70833,-122.44133 37.7083,-122.44212 37.70829,-122.44317 37.70829,-122.44466 37.70828,-122.44568 37.70828,-122.44732 37.70839,-122.44986 37.70833,-122.45116 37.70788,-122.45202 37.70831,-122.45241 37.70829,-122.45416 37.70828,-122.45436 37.70828,-122.45593 37.70834,-122.45728 37.70829,-122.45862 37.7083,-122.45899 37.7083,-122.45999 37.70827,-122.46135 37.70827,-122.462 37.70827)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon, type, disc_type, timeStep, network_name);
				break;
			// Arterial network from a short street-id list; with disc_type null no street data is
			// read.
			case 2:
				/* Small Berkeley Test */
				network_name = "Small Berkeley Test";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23680527,23680528,23680529,23680530,24578145,24579661,732236255,732236769,732236770";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list, type, disc_type, timeStep, network_name);
				break;
			// Highway network with OP_DAN at 6 s steps. Example: a link at 29 m/s needs 348 m (2 *
			// 6 * 29) before it is split into 2 cells.
			case 3:
				/* I880 test network testing sinks */
				network_name = "I880 test network testing sinks";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				navteq_link_list = "23751971,28409333,28409334,28409335,28409349,120899626,120899636,120902323,120902324,120902327,717178252,717178253";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list, type, disc_type, timeStep, network_name);
				break;
			// Arterial network from an explicit street-id list, with no cell counts.
			case 4:
				/* San Pablo DOT Test Network */
				network_name = "San Pablo DOT Test Network";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23674234,23674235,23674237,23674238,23674239,23674240,23674242,23674243,23674244,23674246,23674248,23674249,23674251,23674253,23674254,23674258,23674260,23674262,23674266,23674268,23674270,23674274,23674280,23674282,23674283,23674285,23674289,23674291,23674294,23674296,23674298,23674304,23674305,23674306,23674308,23674309,23674310,23674311,23674314,23674315,23674316,23674319,23674368,23674369,23674370,23674371,23674372,23674373,23674374,23674375,23688929,23691668,24579659,24579660,127800731,127800732";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list, type, disc_type, timeStep, network_name);
				break;
			// The id list holds some ids twice. The DISTINCT lookup turns each mapped street into
			// one lid.
			case 5:
				/* ITSC San Francisco sub network */
				network_name = "ITSC San Francisco sub network";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23593849,23593851,23593931,23593932,23593933,23593934,23593935,23593937,23593938,23593941,23593984,23593985,23593986,23593988,23593989,23593990,23593992,23593993,23593994,23593996,23594041,23594044,23594045,23594047,23594048,23594093,23594094,23594095,23594096,23594097,23594098,23594100,23594101,23594102,23594157,23594159,23594160,23594161,23594163,23594164,23594165,23594209,23594210,23594211,23594212,23594213,23594214,23598794,23598796,23598797,23598799,23598800,23598801,23598805,23598806,23598807,23598809,23598812,23598815,23598817,23598820,23598822,23598824,23598826,23598828,23598830,23598831,23599182,23599183,23599184,23599185,23599186,23599187,23599189,23599190,23599191,23599192,23599193,23599196,23599197,23599198,23599199,23599200,23599201,23599202,23599203,23599204,23599205,23599207,23599208,23599390,23599391,23599392,23599395,23599396,23599397,23599398,23599399,23599400,23599401,23599402,23599403,23599404,23599405,23599406,23599407,23599956,23602164,23602165,23602166,23602167,23602168,23602169,23602170,23602171,23602172,23602173,23602174,23602175,23602177,23602178,23602179,23602180,23602181,23602182,23602183,23602184,23602185,23602186,23602187,23602188,23602189,23602190,23602191,23602419,23602420,23602421,23602422,23602423,23602424,23603850,23603851,23603852,23603853,23603854,23603855,23603856,23603857,23603858,23603859,23603860,23603861,23604003,23604004,23604005,23604006,23604007,23604009,23604010,23604011,23604012,23604013,23604014,23604015,23604016,23604017,23604018,23604019,23604020,23604021,23604022,23604023,23604024,23604025,23604026,23604027,23604028,23604029,23604030,23604031,23604032,23604033,23604034,23604196,23604197,23604198,23604199,23604200,23604201,23604202,23604203,23604204,23604205,23604206,23604207,23604208,23604209,23604450,23604451,23604452,23604453,23604454,23604456,23604457,23604460,23604461,23604462,23604464,23604466,23604468,23604470,23604471,23604473,23604474,23604475,23604476,23604477,23604478,23604479,23604480,23604481,23604482,23604483,23604484,23604485,23604486,23604487,23604488,23604489,23604490,23604491,23604492,23604493,23604494,23604820,23604821,23604822,23604823,23604824,23604825,23604829,23604830,23604890,23604893,23604894,23604895,23604896,23604900,23605183,23605184,23605185,23605186,23605187,23605188,23605189,23605194,23605196,23605197,23605198,23605199,23605200,23605267,23605268,23605269,23605270,23605271,23605272,23605273,23605274,23605275,23605276,23605277,23605278,23605279,23605280,23605281,23605282,23605283,23605284,23605285,23605287,23605288,23605289,23605290,23605291,23605292,23605293,23605294,23605295,23605296,23605298,23605299,23605300,23605301,23605302,23605303,23606178,23606363,23606364,23606365,23606366,23607008,23607010,23607011,23607012,23607013,23607015,23607016,23607017,23607019,23607020,23607021,23607022,23607173,23607174,23607176,23607177,23607178,23607180,23607181,23607182,23607183,23607184,23607185,23607186,23607187,23607188,23607189,23607190,23607191,23607192,23607193,23607194,23607195,23607196,23607197,23607198,23607726,23607727,23608992,23608993,23608996,23608997,23608998,23608999,23609000,23609001,23609002,23609003,23609004,23609005,23609006,23609007,23609008,23609009,23609010,23609011,23609012,23609013,23609253,23609254,23609255,23609256,23609257,23609258,23609260,23609261,23609262,23609263,23610510,23610514,23610517,23610518,23610519,23610520,23610521,23610522,23610523,23610524,23610529,23611387,23611388,23611389,23611390,23611391,23611392,23611393,23611394,23611395,23611396,23611397,23611399,23611400,23612539,23612541,23612542,23612543,23612544,23612546,23612547,23612548,23612549,23612550,23612552,23612634,23612635,23612636,23612637,23612639,23612640,23612641,23612642,23612644,23612922,23614173,23614176,23614178,23614179,23614180,23614181,23614182,23614183,23614187,23614189,23614190,23614192,23614194,23614195,23614196,23614197,23614198,23614200,23614202,23614203,23618166,23618168,23618169,23618170,23618171,23618172,23618173,23618174,23618175,23618176,23618177,23618178,23618179,23619085,23619086,23619087,23619088,23619089,23619090,23619091,23619092,23619095,23619096,23619097,23619099,23619100,23619101,23619102,23619103,23619104,23619762,23619763,23619764,23619766,23619767,23619768,23619769,23619770,23619771,23619773,23619774,23619775,23619776,23619777,23619778,23619779,23619781,23619782,23619783,23619784,23619785,23619786,23619787,23619789,23619790,23619791,23619792,23619793,23619794,23619795,23619796,23619797,23619807,23619808,23619809,23620739,23620740,23620928,23621106,23621107,23621517,23621642,23621643,23621645,23621646,23621751,23621752,23621754,23737767,23737862,23737973,23738424,23738427,23738428,23738429,23738433,23738545,23738579,23748133,23797886,23799280,23803268,23803269,24519383,24519387,24519388,24519389,24520226,24533024,24533064,24579080,24579081,24579082,24579083,24579171,24579172,24579174,24579175,28400265,28400294,28400295,28400296,28400390,28400391,28401556,28401557,28403432,28411919,28411920,28411924,28411925,28411926,28470252,28470253,28470267,28470268,28474588,28474589,28474590,28474591,28493731,28493734,28504455,37831921,37831922,120887055,120887224,120887225,120887245,120887246,120887766,120906085,127801215,127804374,127806986,127806987,127806988,127806990,127807015,127807037,127807039,127807040,127807041,127807042,127807043,127807044,127811433,127811647,127811648,127811691,127811692,127811693,127811694,127811695,127811696,127811697,127811698,127811699,127811700,127811880,127811881,127812119,127812120,127812122,127815431,127829395,127829396,127829605,127829606,127829624,127829627,127829628,127829645,127829646,127829650,127829651,127829652,127833038,127833039,127833225,127833226,127833343,127833346,127833347,127833355,127833356,127833379,127833380,127833489,127833490,127833491,127833492,127833504,127833505,127833608,127833609,127833610,127833611,127833647,127833648,127833649,127833652,127833653,127833654,127833674,127833675,127833676,708480346,708480347,711536540,711570217,711570218,721700213,721700214,724770304,724790960,724790961,724790963,724939147,724939148,724939149,724939150,724939151,724944540,724944543,724944544,725010743,725010744,725010745,725010746,725010747,725010748,725010749,725010750,725010751,725010752,725010753,725010754,725010755,725010756,725010757,725010758,725011055,725011056,725011246,725011247,725011646,725011647,725011709,725011710,726117909,726117910,726117934,726117935,726117936,726118642,726118643,726118644,726118645,726118647,726118648,726118649,726118769,726118770,726118771,726118939,726118940,726118941,726118942,726118943,726118944,726118945,726118946,726119161,726119162,726119163,726119164,726119548,726119549,726122209,726122210,726167678,726167679,726167680,726168763,726168764,726168765,727284192,727284193,727284194,727286379,727288448,727288449,727351169,727351170,727458431,727458432,727463726,727463727,727463728,727463729,727463730,727545952,727545953,727545954,727545955,727545956,727545957,727562050,727562051,727566523,727566524,728011074,728011075,728175151,728175152,728175153,728175159,728175160,728175161,728175179,728175180,728185141,728185142,728186450,728186451,728186452,728200145,728200146,728200147,728216711,728216712,733044984,733044985,738213437,738213438,753943137,753943138,753943139,753943140,753943157,753943158,753968319,753968320,753968322,753970054,753970055,753970064,753970065,753999342,753999343,753999344,754923298,754923299,23599380,23599381,23599382,23599383,23599384,23599385,23599386,23599388,23599389,23599393,23599394,23604588,23604589,23604590,23604593,23604596,23604597,23604602,23604603,23604604,23605201,23605202,23605674,23605676,23605677,23605679,23605682,23605683,23605685,23605690,23605691,23606183,23606184,23606185,23606186,23606187,23606191,23606192,23610845,23610846,23610847,23610848,23610850,23610851,23610852,23610855,23610856,23610857,23610858,23610859,23610860,23610861,23610862,23612922,23620469,23620470,23620471,23620472,23620473,23620475,23620476,23620477,23620479,23620480,23620481,23620482,23620484,23620485,23620486,23620487,23620488,23620489,23620490,23620491,23620492,23620493,23621105,23621753,23738619,24579161,24579166,24579168,24579173,24579176,24579177,24579178,24579180,24579181,24579182,24579183,24579184,24579185,24579186,24579187,24579188,28488867,28488868,28504454,127806978,127806980,127806983,127806985,127829600,127829645,711571361,711571362,716498818,716498819,724776201,724776205,724776206,724776207,724776208,724776209,724776214,724776215,724776216,724776217,724942507,724942508,724945437,724945438,726117919,726117920,726117921,726117926,726167681,726167682,726168766,726168767,726168768,726176763,726176764,728175157,728175158,728175162,728175163,728175164,728175198,728175202,733049259,733049260,733049261,733049262,733049367,733049368,753963428,753963429";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list, type, disc_type, timeStep, network_name);
				break;
			// A larger arterial street-id list than preset 5, built the same way.
			case 6:
				/* NIPS San Francisco network */
				network_name = "NIPS San Francisco network";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23593849,23593851,23593931,23593932,23593933,23593934,23593935,23593937,23593938,23593941,23593984,23593985,23593986,23593988,23593989,23593990,23593992,23593993,23593994,23593996,23594041,23594044,23594045,23594047,23594048,23594093,23594094,23594095,23594096,23594097,23594098,23594100,23594101,23594102,23594157,23594159,23594160,23594161,23594163,23594164,23594165,23594209,23594210,23594211,23594212,23594213,23594214,23597771,23597772,23597773,23597774,23597775,23598794,23598796,23598797,23598799,23598800,23598801,23598805,23598806,23598807,23598809,23598812,23598815,23598817,23598820,23598822,23598824,23598826,23598828,23598830,23598831,23599182,23599183,23599184,23599185,23599186,23599187,23599189,23599190,23599191,23599192,23599193,23599196,23599197,23599198,23599199,23599200,23599201,23599202,23599203,23599204,23599205,23599207,23599208,23599380,23599381,23599382,23599383,23599384,23599385,23599386,23599388,23599389,23599390,23599391,23599392,23599393,23599394,23599395,23599396,23599397,23599398,23599399,23599400,23599401,23599402,23599403,23599404,23599405,23599406,23599407,23599956,23602164,23602165,23602166,23602167,23602168,23602169,23602170,23602171,23602172,23602173,23602174,23602175,23602177,23602178,23602179,23602180,23602181,23602182,23602183,23602184,23602185,23602186,23602187,23602188,23602189,23602190,23602191,23602419,23602420,23602421,23602422,23602423,23602424,23603850,23603851,23603852,23603853,23603854,23603855,23603856,23603857,23603858,23603859,23603860,23603861,23604003,23604004,23604005,23604006,23604007,23604009,23604010,23604011,23604012,23604013,23604014,23604015,23604016,23604017,23604018,23604019,23604020,23604021,23604022,23604023,23604024,23604025,23604026,23604027,23604028,23604029,23604030,23604031,23604032,23604033,23604034,23604035,23604036,23604037,23604038,23604039,23604040,23604041,23604042,23604043,23604044,23604045,23604196,23604197,23604198,23604199,23604200,23604201,23604202,23604203,23604204,23604205,23604206,23604207,23604208,23604209,23604450,23604451,23604452,23604453,23604454,23604456,23604457,23604460,23604461,23604462,23604464,23604466,23604468,23604470,23604471,23604473,23604474,23604475,23604476,23604477,23604478,23604479,23604480,23604481,23604482,23604483,23604484,23604485,23604486,23604487,23604488,23604489,23604490,23604491,23604492,23604493,23604494,23604495,23604496,23604497,23604498,23604499,23604500,23604501,23604588,23604589,23604590,23604593,23604596,23604597,23604602,23604603,23604604,23604820,23604821,23604822,23604823,23604824,23604825,23604829,23604830,23604890,23604893,23604894,23604895,23604896,23604900,23605183,23605184,23605185,23605186,23605187,23605188,23605189,23605194,23605196,23605197,23605198,23605199,23605200,23605201,23605202,23605267,23605268,23605269,23605270,23605271,23605272,23605273,23605274,23605275,23605276,23605277,23605278,23605279,23605280,23605281,23605282,23605283,23605284,23605285,23605287,23605288,23605289,23605290,23605291,23605292,23605293,23605294,23605295,23605296,23605298,23605299,23605300,23605301,23605302,23605303,23605304,23605305,23605307,23605308,23605309,23605674,23605676,23605677,23605679,23605682,23605683,23605685,23605690,23605691,23606178,23606183,23606184,23606185,23606186,23606187,23606191,23606192,23606363,23606364,23606365,23606366,23607008,23607010,23607011,23607012,23607013,23607015,23607016,23607017,23607019,23607020,23607021,23607022,23607173,23607174,23607176,23607177,23607178,23607180,23607181,23607182,23607183,23607184,23607185,23607186,23607187,23607188,23607189,23607190,23607191,23607192,23607193,23607194,23607195,23607196,23607197,23607198,23607199,23607200,23607201,23607202,23607203,23607204,23607205,23607208,23607726,23607727,23608773,23608992,23608993,23608996,23608997,23608998,23608999,23609000,23609001,23609002,23609003,23609004,23609005,23609006,23609007,23609008,23609009,23609010,23609011,23609012,23609013,23609253,23609254,23609255,23609256,23609257,23609258,23609260,23609261,23609262,23609263,23609690,23609691,23609692,23609693,23609694,23609695,23610408,23610409,23610510,23610514,23610517,23610518,23610519,23610520,23610521,23610522,23610523,23610524,23610529,23610845,23610846,23610847,23610848,23610850,23610851,23610852,23610855,23610856,23610857,23610858,23610859,23610860,23610861,23610862,23611387,23611388,23611389,23611390,23611391,23611392,23611393,23611394,23611395,23611396,23611397,23611399,23611400,23612539,23612541,23612542,23612543,23612544,23612546,23612547,23612548,23612549,23612550,23612552,23612634,23612635,23612636,23612637,23612639,23612640,23612641,23612642,23612644,23612922,23614173,23614176,23614178,23614179,23614180,23614181,23614182,23614183,23614187,23614189,23614190,23614192,23614194,23614195,23614196,23614197,23614198,23614200,23614202,23614203,23618166,23618168,23618169,23618170,23618171,23618172,23618173,23618174,23618175,23618176,23618177,23618178,23618179,23619085,23619086,23619087,23619088,23619089,23619090,23619091,23619092,23619095,23619096,23619097,23619099,23619100,23619101,23619102,23619103,23619104,23619762,23619763,23619764,23619766,23619767,23619768,23619769,23619770,23619771,23619773,23619774,23619775,23619776,23619777,23619778,23619779,23619781,23619782,23619783,23619784,23619785,23619786,23619787,23619789,23619790,23619791,23619792,23619793,23619794,23619795,23619796,23619797,23619798,23619799,23619801,23619803,23619804,23619807,23619808,23619809,23620469,23620470,23620471,23620472,23620473,23620475,23620476,23620477,23620479,23620480,23620481,23620482,23620484,23620485,23620486,23620487,23620488,23620489,23620490,23620491,23620492,23620493,23620494,23620495,23620496,23620497,23620498,23620499,23620500,23620501,23620502,23620503,23620504,23620505,23620506,23620507,23620508,23620739,23620740,23620928,23621105,23621106,23621107,23621517,23621642,23621643,23621645,23621646,23621751,23621752,23621753,23621754,23737767,23737834,23737859,23737862,23737973,23738424,23738427,23738428,23738429,23738433,23738545,23738579,23738619,23747797,23747801,23747803,23747806,23747807,23748038,23748133,23797886,23799280,23803268,23803269,23841491,24519383,24519387,24519388,24519389,24520226,24533024,24533064,24579080,24579081,24579082,24579083,24579161,24579166,24579168,24579171,24579172,24579173,24579174,24579175,24579176,24579177,24579178,24579180,24579181,24579182,24579183,24579184,24579185,24579186,24579187,24579188,28400265,28400294,28400295,28400296,28400390,28400391,28401556,28401557,28403432,28411919,28411920,28411924,28411925,28411926,28470252,28470253,28470267,28470268,28474588,28474589,28474590,28474591,28488867,28488868,28493731,28493734,28500811,28500812,28504454,28504455,37831921,37831922,120887055,120887224,120887225,120887245,120887246,120887472,120887766,120905845,120905846,120905866,120905867,120906030,120906033,120906035,120906085,127801215,127804374,127806978,127806980,127806983,127806985,127806986,127806987,127806988,127806990,127807015,127807037,127807039,127807040,127807041,127807042,127807043,127807044,127811433,127811647,127811648,127811691,127811692,127811693,127811694,127811695,127811696,127811697,127811698,127811699,127811700,127811880,127811881,127812119,127812120,127812122,127815431,127829395,127829396,127829600,127829605,127829606,127829624,127829627,127829628,127829645,127829646,127829650,127829651,127829652,127833038,127833039,127833225,127833226,127833343,127833344,127833345,127833346,127833347,127833355,127833356,127833379,127833380,127833489,127833490,127833491,127833492,127833504,127833505,127833608,127833609,127833610,127833611,127833624,127833625,127833627,127833647,127833648,127833649,127833652,127833653,127833654,127833674,127833675,127833676,708480346,708480347,711423548,711423549,711438576,711438577,711440783,711440784,711536540,711570217,711570218,711570219,711570220,711571361,711571362,716498818,716498819,721700213,721700214,724770304,724776201,724776205,724776206,724776207,724776208,724776209,724776214,724776215,724776216,724776217,724790960,724790961,724790963,724939147,724939148,724939149,724939150,724939151,724942507,724942508,724944540,724944543,724944544,724945437,724945438,725010743,725010744,725010745,725010746,725010747,725010748,725010749,725010750,725010751,725010752,725010753,725010754,725010755,725010756,725010757,725010758,725011055,725011056,725011246,725011247,725011646,725011647,725011709,725011710,726117909,726117910,726117919,726117920,726117921,726117926,726117934,726117935,726117936,726118642,726118643,726118644,726118645,726118647,726118648,726118649,726118769,726118770,726118771,726118939,726118940,726118941,726118942,726118943,726118944,726118945,726118946,726119161,726119162,726119163,726119164,726119548,726119549,726120961,726120962,726120970,726121359,726121360,726122192,726122193,726122197,726122198,726122201,726122202,726122209,726122210,726122420,726122421,726122424,726122425,726122431,726122432,726167678,726167679,726167680,726167681,726167682,726168763,726168764,726168765,726168766,726168767,726168768,726176763,726176764,727284192,727284193,727284194,727286379,727288448,727288449,727351169,727351170,727458431,727458432,727463726,727463727,727463728,727463729,727463730,727545952,727545953,727545954,727545955,727545956,727545957,727562050,727562051,727566523,727566524,728011074,728011075,728175151,728175152,728175153,728175157,728175158,728175159,728175160,728175161,728175162,728175163,728175164,728175179,728175180,728175198,728175202,728185141,728185142,728186450,728186451,728186452,728200145,728200146,728200147,728216711,728216712,733044984,733044985,733049259,733049260,733049261,733049262,733049367,733049368,738213437,738213438,753943137,753943138,753943139,753943140,753943157,753943158,753963428,753963429,753968319,753968320,753968322,753970054,753970055,753970064,753970065,753999342,753999343,753999344,754923298,754923299";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list,type,disc_type,timeStep,network_name);
				break;
			// The list runs through a sequence of ids and then repeats the same ids in reverse
			// order. DISTINCT in the lookup still leaves one lid per mapping row.
			case 7:
				/* Van Ness Ave */
				network_name = "Van Ness Avenue";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list =  "23619767,23619768,23619769,23619770,23619771,725010755,725010756,23619773,23619774,23619775,23619776,23619777,23619778,23619779,725010743,725010744,23619781,23619782,23619783,23619784,23619785,23619786,23619787,725010752,23619789,23619790,23619791,23619792,23619793,23619794,23619795,23619796,23619797,23619798,23619799,711440783,711440784,23619801,127833625,127833624,23619803,23619804,120906033,120906035,711438577,711438576,127833627,23619801,711440784,711440783,23619799,23619798,23619797,23619796,23619795,23619794,23619793,23619792,23619791,23619790,23619789,725010752,23619787,23619786,23619785,23619784,23619783,23619782,23619781,725010744,725010743,23619779,23619778,23619777,23619776,23619775,23619774,23619773,725010756,725010755,23619771,23619770,23619769,23619768,23619767";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list,type,disc_type,timeStep,network_name);
				break;
			// Highway links with a street wholly inside the polygon, discretized with OP_DAN at 6
			// s.
			case 8:
				/*** Bay Area highways ***/
				network_name = "Bay Area highways";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.7164234371427 38.13254874072056, -122.491759953257 37.53203033592812, -122.3402560846805 37.32502693369481, -121.8073886181746 37.08132503251351, -121.4024849158092 37.23794263812622, -121.6813180633673 37.84872315164434, -121.8289456434813 38.03123958832788, -122.0249114084595 38.23101953854813, -122.7164234371427 38.13254874072056)");
				nid = createNetworkFromPolygonWithin(polygon,type,disc_type,timeStep,network_name);
				break;
			// A 1 s step makes OP_DAN cells much shorter. At 30 m/s a link gets 2 cells from 60 m
			// on, against 360 m with a 6 s step.
			case 9:
				/*** I-580 super dense ***/
				network_name = "I-580 super dense";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 1F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.1687599026118 37.78494222834785, -122.1771129387852 37.77553780341175, -122.1642138789879 37.75950482048351, -122.147260892523 37.73219479387261, -122.1292648986822 37.70885920319159, -122.1131431709126 37.69742825944866, -122.1069380097521 37.69347932002857, -122.0999681461316 37.70010290771492, -122.1314917400246 37.75064774235685, -122.1687599026118 37.78494222834785)");
				nid = createNetworkFromPolygonWithin(polygon,type,disc_type,timeStep,network_name);
				break;
			// Highway network from a street-id list, discretized with OP_DAN at 6 s.
			case 10:
				/*** Mobile Century Site from Navteq links ***/
				network_name = "Mobile Century Site from Navteq links";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				navteq_link_list = "105638330,105638331,120901248,120901288,120901289,120901211,120901212,120901336,127825455,127825456,120901284,120901285,120901281,23677559,120901279,120899616,28493872,28409318,23751959,707039163,120901330,717176664,707037975,120901334,28409349,717178252,717178253,105638608,105638609,28410393,120899646,105638615,105638058,105638066,105638067,105638072,105638073,105638328,105638329,28410464,120899649,28410459,28410460,28409334,28409335,120899626,28409333,707039164,120899636,120902321,120902322,120902323,120902324,105638055,717178251,717178250,717176667,717176666,707037974,120902327,120901280,23751971,23677560,28410468,120901216,23839605,23751956";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list, type, disc_type, timeStep, network_name);
				break;
			// Same highway settings as preset 10, with a four-id list.
			case 11:
				/*** Olli-Pekka test ***/
				network_name = "Olli-Pekka test";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				navteq_link_list = "28409349,717178252,717178253,23751971";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list,type,disc_type,timeStep,network_name);
				break;
			// A null type adds no link_type filter, builds no sources or sinks and gives the
			// network row only a name. Every link type with a street inside the polygon is stored
			// as a bare link set.
			case 12:
				/*** Bay Area model graph for changing the ramps to highways ***/
				network_name = "Bay Area model graph for changing the ramps to highways";
				type = null;
				disc_type = null;
				timeStep = null;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.7430735925503 38.14494872667017,-122.4952686622874 37.54116384056245, -122.3542836414674 37.32908197301765, -121.8117047939748 37.08978793206032,-121.3955658638741 37.24034594051344, -121.6684338282654 37.82436102377535, -121.8567468402349 38.26153047362655,-122.7430735925503 38.14494872667017)");
				nid = createNetworkFromPolygonWithin(polygon,type,disc_type,timeStep,network_name);
				break;
			// Arterial network from an explicit street-id list, with no cell counts.
			case 13:
				/*** SF DOT Evaluation Test Network ***/
				network_name = "SF DOT Evaluation Test Network";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23619768,23619769,23619770,23619771,725010755,725010756,23619773,23619774,23619775,23619776,23619777,23619778,23619779,725010743,725010744,23619781,23619782,23619783,23619784,23619785,23619786,23619787,725010751,725010752,23619789,23605294,23605293,23605292,23605291,23605290,23605289,23737862,23605287,28403432,23605285,23605284,23605283,23605282,23605281,23605280,23604461,23604462,23604464,24533024,23604466,24520226,23604468,23604470,23604471,23604473,23604474,23604475,23604476,23604477,23604478,23604479,23604480,23604481,23604482,23604483,23604484,23604485";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list,type,disc_type,timeStep,network_name);
				break;
			// Lists lids directly and skips the street-id lookup. The list has no spaces, which
			// parseInt requires, and passes true to keep the convex-hull bounding polygon.
			case 14:
				/*** Powell St to Carq Bridge ***/
				network_name = "Powell St to Carq Bridge";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "148787,259912,85248,148791,19050,81548,182938,85123,148929,75121,85265,258459,314615,98418,98429,89228,12527,12530,18720,89649,148765,89665,98303,89413,258910,158391,148753,148780,277333,89365,1820,192936,88410,257823,148752,150675,317986,317987,317988,257836,17203,88071,291972,291962,86914,298757,298769,87813";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;
			// Highway network from a literal lid list, in the same form as preset 14.
			case 15:
				/*** I-580/680 junction to I-580/HWY13 junction WB ***/
				network_name = "I-580/680 junction to I-580/HWY13 junction WB";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "148122,148123,324122,324119,259739,259532,322064,322065,150939,92464,199655,199654,98360,108459,9770,314836,314829,150972,259803,150960,259533,81022,314807,81760,81870,81858,81926,266855,92246,150514,92257,322118,322117,147772,92291,147773,9903";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;
			// Highway network from a literal lid list, OP_DAN at 6 s.
			case 16:
				/*** I-580 WB N Livermore Ave to I-580 WB/I-680 NB ramp ***/
				network_name = "I-580 WB N Livermore Ave to I-580 WB/I-680 NB ramp";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "258580,64907,293930,293933,56910,88230,323959,323958,324037,150054,281962,150051,88234,283234,53876,5713,92102,92105";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;
			// Highway network from a literal lid list, OP_DAN at 6 s.
			case 17:
				/*** I-80 WB Cutting Blvd to I-80 WB Powell St exit ***/
				network_name = "I-80 WB Cutting Blvd to I-80 WB Powell St exit";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "12534,89233,277411,98421,98417,258462,85266,152048,142898,85124,259907,39120,81546,19140,148788,40588,81547";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;
			// Highway network from a literal lid list, OP_DAN at 6 s.
			case 18:
				/*** SR-24E at Old Tunnel Rd to SR-24E @ Lafayette ***/
				network_name = "SR-24E at Old Tunnel Rd to SR-24E @ Lafayette";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "316255,84278,266867,84279,320576,320575,259222,82728,149435,82818,149434,91367,149415,258879,90876,98918,149204,11020";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;				
			// Highway network from a literal lid list, OP_DAN at 6 s.
			case 19:
				/*** SR-24W @ Lafayette to SR-24W at Old Tunnel Rd ***/
				network_name = "SR-24W @ Lafayette to SR-24W at Old Tunnel Rd";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "90177,180260,149205,149203,258901,322420,322424,149416,91225,91372,258931,266473,266472,82655,82647,83736,84277,84289,259685,259990";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);
				break;
			// Highway links with a street wholly inside the polygon, OP_DAN at 6 s.
			case 20:
				/*** Bay around berkeley ***/
				network_name = "Bay around berkeley";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.237307893219 37.99857448488275, -122.358345526651 38.0054780133461, -122.3855885293943 37.8601371241022, -122.2822675604922 37.73561179977226, -122.0616430114215 37.76886706166717, -122.0267007786593 37.91267074948865, -122.237307893219 37.99857448488275)");
				nid = createNetworkFromPolygonWithin(polygon,type,disc_type,timeStep,network_name);
				break;
			// HYBRID takes every link type touching the polygon yet still gets sources and sinks.
			// With disc_type null its cell counts stay NULL.
			case 21:
				/*** Bay Area Highways and Arterials ***/
				network_name = "Bay Area Highways and Arterials";
				type = NetworkType.HYBRID;
				disc_type = null;
				timeStep = null;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.629926 37.861891,-122.586000 37.277971,-121.709614 37.282291,-121.900301 37.909150,-122.265401 37.900686,-122.629926 37.861891)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Arterial network from an explicit street-id list.
			case 22:
				/*** SF DOT Test Routes ***/
				network_name = "SF DOT Test Routes";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				navteq_link_list = "23604452,23604453,23604454,23604456,23604457,23604460,23604461,23604462,23604464,23604466,23604468,23604470,23604471,23604473,23604474,23604475,23604476,23604477,23604478,23604479,23604480,23604481,23604482,23604483,23604484,23604485,23604486,23604487,23604488,23604489,23604490,23604491,23605274,23605275,23605276,23605277,23605278,23605279,23605280,23605281,23605282,23605283,23605284,23605285,23605287,23605288,23605289,23605290,23605291,23605292,23605293,23605294,23605295,23605296,23605298,23605299,23605300,23619762,23619763,23619764,23619766,23619767,23619768,23619769,23619770,23619771,23619773,23619774,23619775,23619776,23619777,23619778,23619779,23619781,23619782,23619783,23619784,23619785,23619786,23619787,23619789,23619790,23619791,23619792,23619793,23619794,23619795,23737862,24520226,24533024,28403432,725010743,725010744,725010751,725010752,725010755,725010756,725011646,725011647,726118769,726118770,726118771";
				nid = CreateNetwork.createNetworkFromNavteqLinkList(navteq_link_list,type,disc_type,timeStep,network_name);
				break;
			// Arterial links whose streets intersect a small inline polygon.
			case 23:
				/*** Small SF network for testing ***/
				network_name = "Small SF network for testing";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-122.422545000585 37.7740210129867,-122.422745996627 37.7740322424122,-122.422940670827 37.7740835012167,-122.423121133913 37.774172712111,-122.423280072526 37.7742962597783,-122.4234110456 37.7744491373865,-122.423508745382 37.7746251494927,-122.42356921254 37.7748171631167,-122.42385921254 37.7762171631167,-122.423859635379 37.7762192152282,-122.425099635379 37.7822692152282,-122.425100433674 37.7822731502819,-122.427680433674 37.7951231502819,-122.427699973082 37.7953273372249,-122.427677439527 37.7955312154608,-122.427613781087 37.7957262069971,-122.427511676134 37.7959041077412,-122.427375420641 37.7960574326799,-122.427210747435 37.7961797308052,-122.427024584993 37.7962658565338,-122.42682476593 37.7963121862037,-122.42515476593 37.7965221862037,-122.425153276076 37.7965223724145,-122.423543276076 37.7967223724145,-122.423357255183 37.7967280296027,-122.423173407505 37.7966991192606,-122.422998100749 37.7966366427202,-122.422837406802 37.7965427639051,-122.422696891422 37.7964207343809,-122.42258142147 37.796274780735,-122.422494996336 37.7961099581852,-122.422440609423 37.7959319754886,-122.420850609423 37.7882219754886,-122.420849987157 37.7882189342309,-122.419899987157 37.7835389342309,-122.419899284119 37.7835354388919,-122.418789284119 37.7779654388919,-122.41841921704 37.7761051019867,-122.418417844808 37.7760980722708,-122.418327844808 37.7756280722708,-122.418326717995 37.7756220892602,-122.418276717995 37.7753520892602,-122.41826002289 37.7751632339213,-122.418279272028 37.7749746217896,-122.418333773497 37.7747930325404,-122.418421568239 37.7746249934113,-122.418539500465 37.7744765445797,-122.418683331094 37.7743530220487,-122.418847890125 37.7742588658437,-122.419027262472 37.7741974604157,-122.419215000585 37.7741710129867,-122.422545000585 37.7740210129867)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Highway links with a street wholly inside the polygon, OP_DAN at 6 s.
			case 24:
				/*** Southern Cali I-15 ***/
				network_name = "Southern Cali I-15";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-115.3322 35.7791,-115.364 35.7476,-116.0517 35.2849,-116.076 35.2694,-116.1018 35.2532,-116.429 35.0974,-116.8362 34.9231,-116.9797 34.9248,-117.0633 34.8864,-117.0775 34.8743,-117.0805 34.8717,-117.1259 34.8172,-117.2324 34.6976,-117.3175 34.5428,-117.3219 34.5225,-117.3222 34.52,-117.3257 34.5059,-117.3832 34.4282,-117.3841 34.4257,-117.3986 34.4079,-117.3999 34.40487,-117.4021 34.40459,-117.4823 34.3514,-117.4936 34.3372,-117.4802 34.3135,-117.4778 34.3105,-117.711 34.1397,-117.654 33.9969,-117.6004 33.8556,-117.4988 33.7221,-117.2324 33.4864,-117.1761 33.195,-117.112 33.1351,-117.0997 33.1331,-117.0854 33.172,-117.1225 33.3856,-117.0923 33.4693,-117.1404 33.9229,-117.231 34.0538,-117.2475 34.1766,-116.9934 34.7788,-116.2532 34.6953,-116.2106 34.7529,-116.6693 34.8837,-116.1777 35.057,-115.5899 35.4114,-115.4333 35.4389,-115.3159 35.7415,-115.3243 35.7696,-115.3322 35.7791)");
				nid = CreateNetwork.createNetworkFromPolygonWithin(polygon,type,disc_type,timeStep,network_name);
				break;
			// The polygon and the exclusions come from the POLYFILE and BLACKLIST files, so the
			// resulting links depend on the JVM properties at launch.
			case 25:
				/*** I-15 and I-215 ***/
				network_name = "I-15 and I-215";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				nid = createNetworkFromInputFiles(type, disc_type, timeStep, network_name, "ST_WITHIN");
				break;
			// Uses the stored bounding_polygon of network 48 as the query region.
			// createNetworkFromModelGraphLinks writes that column through ST_Multi, which is why
			// the cast to MultiPolygon matches networks built by this class.
			case 26:
				/*** Alameda County Arterials ***/
				network_name = "Alameda County Arterials";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				bounding_polygon_nid = 48;
				// A DatabaseException is printed and rethrown as CreateNetworkException, and a
				// missing row raises the same exception. Either way no network is created without
				// a region.
				try {
					DatabaseReader readDB = new DatabaseReader();
					String polygon_query = "get bounding polygon";
					readDB.psCreate(polygon_query, "SELECT bounding_polygon FROM model_graph.network WHERE nid = ?");
					readDB.psSetInteger(polygon_query, 1, bounding_polygon_nid);
					readDB.psQuery(polygon_query);
					// One row is expected for the nid; only the first row is read.
					if (readDB.psRSNext(polygon_query)) {
						polygon = (MultiPolygon) readDB.psRSGetPostGISGeometry(polygon_query, "bounding_polygon");
					} else {
						throw new CreateNetworkException("Could not get bounding polygon to create network because query returned no results");
					}
				} catch (DatabaseException ex) {
					ex.printStackTrace();
					throw new CreateNetworkException("Could not get bounding polygon to create network because query failed to execute");
				}
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Same pattern as preset 26, with network 56 supplying the region.
			case 27:
				/*** San Mateo County Arterials ***/
				network_name = "San Mateo County Arterials";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				bounding_polygon_nid = 56;
				try {
					DatabaseReader readDB = new DatabaseReader();
					String polygon_query = "get bounding polygon";
					readDB.psCreate(polygon_query, "SELECT bounding_polygon FROM model_graph.network WHERE nid = ?");
					readDB.psSetInteger(polygon_query, 1, bounding_polygon_nid);
					readDB.psQuery(polygon_query);
					if (readDB.psRSNext(polygon_query)) {
						polygon = (MultiPolygon) readDB.psRSGetPostGISGeometry(polygon_query, "bounding_polygon");
					} else {
						throw new CreateNetworkException("Could not get bounding polygon to create network because query returned no results");
					}
				} catch (DatabaseException ex) {
					ex.printStackTrace();
					throw new CreateNetworkException("Could not get bounding polygon to create network because query failed to execute");
				}
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Same pattern as preset 26, with network 57 supplying the region.
			case 28:
				/*** Santa Clara County Arterials ***/
				network_name = "Santa Clara County Arterials";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				bounding_polygon_nid = 57;
				try {
					DatabaseReader readDB = new DatabaseReader();
					String polygon_query = "get bounding polygon";
					readDB.psCreate(polygon_query, "SELECT bounding_polygon FROM model_graph.network WHERE nid = ?");
					readDB.psSetInteger(polygon_query, 1, bounding_polygon_nid);
					readDB.psQuery(polygon_query);
					if (readDB.psRSNext(polygon_query)) {
						polygon = (MultiPolygon) readDB.psRSGetPostGISGeometry(polygon_query, "bounding_polygon");
					} else {
						throw new CreateNetworkException("Could not get bounding polygon to create network because query returned no results");
					}
				} catch (DatabaseException ex) {
					ex.printStackTrace();
					throw new CreateNetworkException("Could not get bounding polygon to create network because query failed to execute");
				}
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Same pattern as preset 26, with network 106 supplying the region.
			case 29:
				/*** Contra Costa County Arterials ***/
				network_name = "Contra Costa County Arterials";
				type = NetworkType.ARTERIAL;
				disc_type = null;
				timeStep = null;
				bounding_polygon_nid = 106;
				try {
					DatabaseReader readDB = new DatabaseReader();
					String polygon_query = "get bounding polygon";
					readDB.psCreate(polygon_query, "SELECT bounding_polygon FROM model_graph.network WHERE nid = ?");
					readDB.psSetInteger(polygon_query, 1, bounding_polygon_nid);
					readDB.psQuery(polygon_query);
					if (readDB.psRSNext(polygon_query)) {
						polygon = (MultiPolygon) readDB.psRSGetPostGISGeometry(polygon_query, "bounding_polygon");
					} else {
						throw new CreateNetworkException("Could not get bounding polygon to create network because query returned no results");
					}
				} catch (DatabaseException ex) {
					ex.printStackTrace();
					throw new CreateNetworkException("Could not get bounding polygon to create network because query failed to execute");
				}
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Unions the stored polygons of seven networks into one region for a HYBRID network.
			// The aggregate returns a single row, read as one MultiPolygon.
			case 30:
				/*** Large Bay Area Hybrid Network ***/
				network_name = "Large Bay Area Hybrid Network";
				type = NetworkType.HYBRID;
				disc_type = null;
				timeStep = null;
				try {
					DatabaseReader readDB = new DatabaseReader();
					String polygon_query = "get bounding polygon";
					// The statement has no placeholders, so it runs without bound parameters.
					readDB.psCreate(polygon_query, 
							"SELECT ST_Union(bounding_polygon) AS bounding_polygon "+
							"FROM network "+
							"WHERE nid in (48,50,54,56,57,58,106)");
					readDB.psQuery(polygon_query);
					if (readDB.psRSNext(polygon_query)) {
						polygon = (MultiPolygon) readDB.psRSGetPostGISGeometry(polygon_query, "bounding_polygon");
					} else {
						throw new CreateNetworkException("Could not get bounding polygon to create network because query returned no results");
					}
				} catch (DatabaseException ex) {
					ex.printStackTrace();
					throw new CreateNetworkException("Could not get bounding polygon to create network because query failed to execute");
				}
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// BAE at 0.5 s: a 25 m/s link has a 25 m cell, so a 100 m link gets 4 cells.
			case 31:
				/*** Small BAE Test Network ***/
				network_name = "Small BAE Test Network";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.BAE;
				timeStep = 0.5F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-121.438500 38.550224,-121.428673 38.550224,-121.428673 38.554128,-121.438500 38.554128,-121.438500 38.550224)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Builds the street-id list in code. It unions two stored network polygons and selects
			// streets inside that union whose names match the two patterns. It then drops the ids
			// in exclude_list and joins the rest with commas for the usual street-id path.
			case 32:
				/*** Highway 101 in SF and San Mateo ***/
				network_name = "Highway 101 in San Francisco and San Mateo";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				StringBuilder st = new StringBuilder();
				DatabaseReader db_read = new DatabaseReader();
				String query = "get polygon for sf and san mateo";
				db_read.psCreate(query,"SELECT ST_Union(bounding_polygon) AS poly FROM model_graph.network WHERE nid IN (54,56) ");
				db_read.psQuery(query);
				// Positions query on its single union row. The geometry is read from that row
				// below, after query2 has been prepared.
				db_read.psRSNext(query);
				String query2 = "get highway 101 links";
				// LIKE 'US-101%' matches any name starting with that prefix, while the second
				// condition needs an exact name.
				db_read.psCreate(query2,"SELECT link_id FROM dca.streets WHERE ST_Within(the_geom,?) AND (st_name LIKE 'US-101%' OR st_name = 'JAMES LICK FWY')");
				Geometry geom = db_read.psRSGetPostGISGeometry(query,"poly");
				db_read.psSetPostGISGeometry(query2, 1, geom);
				db_read.psQuery(query2);
				boolean first = true;
				// Street ids left out even though they pass the name and region filters; a HashSet
				// keeps each lookup in the loop constant-time.
				HashSet<Long> exclude_list = new HashSet<Long>();
				exclude_list.add(37847228L);
				exclude_list.add(37847229L);
				exclude_list.add(37847227L);
				exclude_list.add(120885885L);
				exclude_list.add(37814852L);
				exclude_list.add(37814851L);
				exclude_list.add(734462423L);
				exclude_list.add(734462422L);
				exclude_list.add(120885907L);
				exclude_list.add(37826529L);
				exclude_list.add(120905462L);
				exclude_list.add(127817818L);
				exclude_list.add(735410466L);
				exclude_list.add(23621648L);
				exclude_list.add(23747818L);
				exclude_list.add(120885968L);
				exclude_list.add(721087123L);
				exclude_list.add(721087122L);
				exclude_list.add(120905465L);
				exclude_list.add(37826531L);
				exclude_list.add(753707774L);
				exclude_list.add(753707775L);
				exclude_list.add(120885966L);
				exclude_list.add(120885956L);
				exclude_list.add(37814854L);
				exclude_list.add(120885903L);
				exclude_list.add(743876770L);
				exclude_list.add(743876769L);
				exclude_list.add(743876772L);
				exclude_list.add(743876771L);
				exclude_list.add(23747285L);
				exclude_list.add(748780142L);
				exclude_list.add(748780141L);
				exclude_list.add(23799450L);
				exclude_list.add(23747286L);
				// first suppresses the comma before the first kept id, so the text has no leading
				// comma. Ids 5, 6 and 7 with 6 excluded give '5,7'.
				while (db_read.psRSNext(query2)){
					long link_id = db_read.psRSGetBigInt(query2,"link_id");
					if (!exclude_list.contains(link_id)){
						if (first) first = false; else st.append(",");
						st.append(link_id);
					}
				}
				// Both statements used the same reader, so one close covers them.
				db_read.close();
				// The joined text holds only digits and commas, so the filter in
				// createNetworkFromNavteqLinkList leaves it unchanged.
				nid = CreateNetwork.createNetworkFromNavteqLinkList(st.toString(),type,disc_type,timeStep,network_name);
				break;
			// HYBRID with BAE at 0.5 s. Every link here has street data read, since disc_type is
			// set.
			case 33:
				/*** BAE Network 1 ***/
				network_name = "BAE Network 1";
				type = NetworkType.HYBRID;
				disc_type = DiscretizationType.BAE;
				timeStep = 0.5F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-121.439614 38.545762,-121.427265 38.545762,-121.427265 38.554485,-121.439614 38.554485,-121.439614 38.545762)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Highway links intersecting a larger rectangle, BAE at 0.5 s.
			case 34:
				/*** BAE Large Network ***/
				network_name = "BAE Large Network";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.BAE;
				timeStep = 0.5F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-121.475 38.5374,-121.404 38.5374,-121.404 38.5797,-121.475 38.5797,-121.475 38.5374)");
				nid = CreateNetwork.createNetworkFromPolygonIntersects(polygon,type,disc_type,timeStep,network_name);
				break;
			// Region and exclusions come from the POLYFILE and BLACKLIST files.
			case 35:
				/*** I-880 for RFP 3 ***/
				network_name = "I-880 for RFP 3";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				nid = createNetworkFromInputFiles(type, disc_type, timeStep, network_name, "ST_WITHIN");
				break;
			// Region and exclusions come from the POLYFILE and BLACKLIST files.
			case 36:
				/*** Victorville Test ***/
				network_name = "Victorville Test";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				nid = createNetworkFromInputFiles(type, disc_type, timeStep, network_name, "ST_WITHIN");
				break;
			// Highway links intersecting an inline polygon, OP_DAN at 6 s.
			case 37:
				/*** TO1 TO2 I15 Ontario 3 ***/
				network_name = "TO1 TO2 I15 Ontario 3";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				polygon = NavteqDatabaseConversions.getMultiPolygonFromString("(-117.440 34.179,-117.421 34.136,-117.475 33.996,-117.550 33.960,-117.635 34.000,-117.589 34.135,-117.440 34.179)");
				nid = createNetworkFromPolygonIntersects(polygon, type, disc_type, timeStep, network_name);
				break;
			// Highway network from a literal lid list with the convex-hull default.
			case 38:
				/*** Practice Calibration 880 near 92 Small 4 ***/
				network_name = "Practice Calibration 880 near 92 Small 4";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				mg_link_list = "278401,150937,150944,155637,259138,155633,317443,317455";
				nid = CreateNetwork.createNetworkFromModelGraphLinkList(mg_link_list,type,disc_type,timeStep,network_name,true);				
				break;
			// Region and exclusions come from the POLYFILE and BLACKLIST files.
			case 50:
				/*** 101 and 280 jdr 6 ***/
				network_name = "101 and 280 jdr 6";
				type = NetworkType.HIGHWAY;
				disc_type = DiscretizationType.OP_DAN;
				timeStep = 6F;
				nid = createNetworkFromInputFiles(type, disc_type, timeStep, network_name, "ST_WITHIN");
				break;
			// Numbers 39 to 49 and anything above 50 have no preset and land here.
			default:
				throw new CreateNetworkException("Network number "+network+" is not defined.");
		}
		// Reached only when a case has finished; every failure above throws before this output.
		Monitor.out("New network created with (nid,name) = ("+nid+","+network_name+")");
	}
}
