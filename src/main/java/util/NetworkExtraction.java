/*
 * Static writers that dump the loaded Network into plain text files in four layouts: a link table
 * with signal offsets, a comma layout with endpoint coordinates and neighbour lists, a MATLAB cell
 * literal with Navteq segment details, and per-day path inference records. Each writer opens its
 * own PrintWriter on the given file name and walks the links in the order getLinks returns them.
 * It closes the file once every line is written. main runs only the comma layout.
 */
package util;

import core.Coordinate;
import core.GeoMultiLine;
import core.Monitor;
import core.Time;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import netconfig.DataType;
import netconfig.Datum;
import netconfig.ModelGraphLink;
import netconfig.NavteqLink;
import netconfig.NetconfigException;
import netconfig.Network;
import netconfig.Route;
import netconfig.Spot;

/**
 * 
 * Logic to extract the network object of the database into other formats.
 */
public class NetworkExtraction {

	public static void main(final String[] args) {
		final String filename = "network_data.txt";

		try {
			Network network = new Network();
			Monitor.out("Network loaded.");
			// Writes only the coordinate-and-neighbour layout, to network_data.txt in the working
			// directory.
			writeNetworkToFrenchGroupFormat(filename, network);
			
			Monitor.out("Finished.");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (NetconfigException nex) {
			nex.printStackTrace();
		}
	}

	/**
	 * Writes one line per link as "id | length | offsets", with the link's signal offsets joined
	 * by commas without spaces. A link with no signals ends with "| ".
	 */
	public static void writeNetworkToFile(final String filename, final Network network) throws FileNotFoundException, NetconfigException {
		PrintWriter w = new PrintWriter(filename);

		w.println("link_id | link_length | signal offsets");
		for (ModelGraphLink l : network.getLinks()) {

			w.print(l.id + " | " + l.length + " | ");
			Spot<ModelGraphLink>[] offsets = l.getSignalLocations();
			for (int i = 0; i < offsets.length; i++) {
				w.print(offsets[i].offset);
				// A comma goes only between items, so none follows the last offset.
				if (i < offsets.length - 1) {
					w.print(",");
				}
			}
			w.println();
		}

		w.close();
	}

	/**
	 * Writes one comma-separated line per link: the id, the lon and lat of the first and last
	 * geometry points, the bracketed out-link ids and in-link ids, then the length. Example: link
	 * 5 with out-links 6 and 7, where 7 is among its reverse links, gets "[6]" for its out-links.
	 */
	public static void writeNetworkToFrenchGroupFormat(final String filename, final Network network) throws FileNotFoundException, NetconfigException {
		PrintWriter w = new PrintWriter(filename);

		w.println("lid, start_lon, start_lat, end_lon, "
				+ "end_lat, outgoing_links, incoming_links, length");
		for (ModelGraphLink l : network.getLinks()) {
			w.print(l.id + ",");
			
			GeoMultiLine geom = l.getGeoMultiLine();
			Coordinate start = geom.getFirstCoordinate();
			Coordinate end = geom.getLastCoordinate();
			w.print(start.lon + ",");
			w.print(start.lat + ",");
			w.print(end.lon + ",");
			w.print(end.lat + ",");
			
			w.print("[");
			// Links listed as reverse of this one are left out of both neighbour lists; they are
			// matched by id.
			ModelGraphLink[] reverse_links = network.getReverseLinks(l);
			// Tracks whether a comma is needed before the next kept id; the loop index cannot be
			// used because dropped links leave gaps.
			boolean first = true;
			for (ModelGraphLink out : l.getOutLinks()) {
				boolean keep = true;
				for (ModelGraphLink rev : reverse_links) {
					if (out.id == rev.id) {
						keep = false;
						break;
					}
				}
				if (keep) {
					if (first) {
						w.print(out.id);
						first = false;
					} else {
						w.print("," + out.id);
					}
				}
			}
			w.print("],[");
			first = true;
			for (ModelGraphLink in : l.getInLinks()) {
				boolean keep = true;
				for (ModelGraphLink rev : reverse_links) {
					if (in.id == rev.id) {
						keep = false;
						break;
					}
				}
				if (keep) {
					if (first) {
						w.print(in.id);
						first = false;
					} else {
						w.print("," + in.id);
					}
				}
			}
			w.print("],");
			
			w.println(l.length);
		}

		w.close();
	}

	/**
	 * Writes a MATLAB cell array with one row per link: the id, [in-link ids], [out-link ids], the
	 * length, and a matrix with one row per Navteq segment. Each segment row holds length, speed
	 * limit, lanes, and then signal and stop sign as 1 or 0. Example row:
	 * 12,[3,4],[13],250.0,[120.0,15.0,2,1,0; 130.0,15.0,2,0,0].
	 */
	public static void writeNetworkToMatlabFile(final String filename, final Network network) throws FileNotFoundException, NetconfigException {
		PrintWriter w = new PrintWriter(filename);

		w.println("network = {");
		for (ModelGraphLink l : network.getLinks()) {
			w.print(l.id + ",[");

			ModelGraphLink[] inlinks = l.getInLinks();
			for (int i = 0; i < inlinks.length; i++) {
				w.print(inlinks[i].id);
				if (i < inlinks.length - 1) {
					w.print(",");
				}
			}

			w.print("],[");
			ModelGraphLink[] outlinks = l.getOutLinks();
			for (int i = 0; i < outlinks.length; i++) {
				w.print(outlinks[i].id);
				if (i < outlinks.length - 1) {
					w.print(",");
				}
			}

			w.print("]," + l.length + ",[");

			NavteqLink[] offsets = l.getNavteqLinks();
			for (int i = 0; i < offsets.length; i++) {
				w.print(offsets[i].length + ",");
				w.print(offsets[i].speed_limit + ",");
				w.print(offsets[i].lanes + ",");
				w.print((offsets[i].signal ? 1 : 0) + ",");
				w.print(offsets[i].stopsign ? 1 : 0);
				if (i < offsets.length - 1) {
					// "; " separates rows of the segment matrix, so none follows the last segment.
					w.print("; ");
				}
			}

			w.println("]");
		}
		w.println("};");

		w.close();
	}
	
	/**
	 * Loops over whole days from start; each day it loads cabspotting path inference data, maps it
	 * onto model graph links and writes one line per record. Each line holds the date, seconds
	 * since midnight of the start day, travel time, the candidate routes and their probabilities.
	 */
	public static void writePathInferenceData(final String filename, final Network network, final Time start, final Time end) throws FileNotFoundException, NetconfigException {
		PrintWriter w = new PrintWriter(filename);

		w.println("date | time of day | travel time | paths | probability vector");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(Time.BERKELEY);
		Time endInterval;
		// Each interval is one day long. The loop only checks that the interval's start is before
		// end, so the last day may run past end.
		for (Time curTime = Time.newTimeFromTime(start); curTime.before(end); curTime = endInterval) {
			long t = System.nanoTime();
			endInterval = Time.newTimeFromTime(curTime);
			endInterval.add(Calendar.DAY_OF_YEAR, 1);		// one day later
			final DataType.CabspottingPathInference cab_data = new DataType.CabspottingPathInference(
				network,
				curTime,
				endInterval,
				null,		// default cluster params
				0.5f,		// resolution
				1,			// order
				null);		// default filename
			
			ArrayList<Datum.PathInference<NavteqLink>> data = cab_data.getRealTimeData();
			// restructure on model graph links instead of navteq links
			ArrayList<Datum.PathInference<ModelGraphLink>> map = new ArrayList<Datum.PathInference<ModelGraphLink>>();
			for (Datum.PathInference<NavteqLink> d : data) {
				try {
					// Records whose routes cannot be mapped onto model graph links are skipped and
					// appear in no output line.
					map.add(d.toModelGraphPathInference(network));
				} catch (NetconfigException ex) {
					// skip data that cannot be mapped to model graph links
				}
			}
			
			for (Datum.PathInference<ModelGraphLink> d : map) {
				// midnight of the start day
				final Time midnight = Time.newTimeFromTime(d.startTime);
				midnight.set(Calendar.HOUR_OF_DAY, 0);
				midnight.set(Calendar.MINUTE, 0);
				midnight.set(Calendar.SECOND, 0);
				midnight.set(Calendar.MILLISECOND, 0);
				
				w.print(sdf.format(d.startTime.getTime()) + "|");						// date
				w.print(d.startTime.secondsSince(midnight) + "|");						// time of day
				w.print(d.endTime.secondsSince(d.startTime) + "|");						// travel time (end - start)
				// Each route becomes "id from to" triples joined by " , ", and routes are joined
				// by "; ". Example: links 10, 11 and 12, where the first two have lengths 100 and
				// 80, with beginning offset 20 and ending offset 5, print "10 20.000000 100.000000
				// , 11 0.000000 80.000000 , 12 0.000000 5.000000".
				for (int j = 0; j < d.routes.length; j++) {								// print out each path
					Route<ModelGraphLink> path = d.routes[j];
					// A one-link route is cut at both ends on the same link, so both offsets go
					// into one triple.
					if (path.links.length == 1) {
						w.print(String.format("%d %f %f", path.links[0].id, path.getBeginningOffset(), path.getEndingOffset()));
					} else {
						w.print(String.format("%d %f %f , ", path.links[0].id, path.getBeginningOffset(), path.links[0].length));
						for (int k = 1; k < path.links.length - 1; k++) {
							w.print(String.format("%d %f %f , ", path.links[k].id, 0f, path.links[k].length));
						}
						w.print(String.format("%d %f %f", path.links[path.links.length - 1].id, 0f, path.getEndingOffset()));
					}
					if (j < d.routes.length - 1) {
						w.print("; ");
					}
				}
				w.print(" | ");
				for (int j = 0; j < d.routes.length; j++) {								// print out each probability
					// probabilities[j] belongs to routes[j]; the loop reads both arrays with the
					// same index over routes.length.
					w.print(String.format("%f", d.probabilities[j]));
					if (j < d.routes.length - 1) {
						w.print(", ");
					}
				}
				w.println();
			}
			// Logs the time spent on this day, measured in nanoseconds with System.nanoTime.
			Monitor.duration("finished day " + curTime, System.nanoTime() - t);
		}

		w.close();
	}
}
