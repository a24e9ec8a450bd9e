/*
 * Handles probe data in three ways. GPS_VTL_TT_Calculator groups GPS points into trips by probe
 * id, finds where each trip's steps cross the VTL segments, and pairs those crossings into travel
 * times per VTL pair. GPSLoggerLinkTravelTimes and GPSLoggerRouteTravelTimes both hand records to
 * writePathInferences, which inserts one row per link in a single batch and transaction on a fresh
 * DatabaseWriter. CabspottingPathInference reads rows in a time window through the network's
 * shared reader and rebuilds records from runs of consecutive rows.
 */
package netconfig;

import core.Coordinate;
import core.DatabaseException;
import core.DatabaseReader;
import core.DatabaseWriter;
import core.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Sources and sinks of probe data.
 */
public class DataType
{
    /**
     * Travel times between the two VTLs of each pair, from raw GPS points.
     */
    public static class GPS_VTL_TT_Calculator<L extends Link>
    {
        /**
         * Per probe id, in time order, a VTL is crossed where the straight step between two
         * consecutive points crosses the VTL's segment (in lon/lat), at a time interpolated along
         * the step. A crossing of a pair's first VTL followed by the trip's next crossing of its
         * second VTL gives one travel time, from the latest first-VTL crossing before it.
         * @return every pair, with its travel times (possibly none)
         */
        public HashMap<VTLPair<L>,ArrayList<Datum.RouteTT<L>>> getRouteTTFromGPSPoints(Collection<VTLPair<L>> pairs,
                                                                                       Datum.ProbeCoordinate[] probes)
        {
            // Every pair gets a list up front, so pairs with no travel time still appear.
            HashMap<VTLPair<L>,ArrayList<Datum.RouteTT<L>>> ret = new HashMap<VTLPair<L>,ArrayList<Datum.RouteTT<L>>>();
            // A VTL shared by several pairs is tested only once per step.
            LinkedHashSet<VTL<L>> vtls = new LinkedHashSet<VTL<L>>();
            for (VTLPair<L> pair : pairs)
            {
                ret.put(pair, new ArrayList<Datum.RouteTT<L>>());
                vtls.add(pair.first);
                vtls.add(pair.second);
            }

            // Trips keep the order in which each probe id first appears.
            LinkedHashMap<String,ArrayList<Datum.ProbeCoordinate>> trips = new LinkedHashMap<String,ArrayList<Datum.ProbeCoordinate>>();
            for (Datum.ProbeCoordinate p : probes)
            {
                ArrayList<Datum.ProbeCoordinate> trip = trips.get(p.id);
                if (trip == null)
                {
                    trip = new ArrayList<Datum.ProbeCoordinate>();
                    trips.put(p.id, trip);
                }
                trip.add(p);
            }

            for (ArrayList<Datum.ProbeCoordinate> trip : trips.values())
            {
                // Points may arrive out of order; sorting by instant makes each step go forward in
                // time, and the stable sort keeps the input order for equal times.
                trip.sort((a, b) -> a.time.compareTo(b.time));
                ArrayList<Crossing<L>> crossings = new ArrayList<Crossing<L>>();
                // A trip with a single point has no step and yields no crossing.
                for (int i = 0; i + 1 < trip.size(); i++)
                {
                    Datum.ProbeCoordinate a = trip.get(i);
                    Datum.ProbeCoordinate b = trip.get(i + 1);
                    ArrayList<Crossing<L>> step = new ArrayList<Crossing<L>>();
                    for (VTL<L> vtl : vtls)
                    {
                        double s = crossingFraction(a.point, b.point, vtl.first_point, vtl.last_point);
                        if (s >= 0)
                        {
                            // The copy only provides a Time object; its instant is replaced on the
                            // next line.
                            Time t = Time.newTimeFromTime(a.time);
                            long ms = a.time.getTimeInMillis();
                            // Linear in time along the step: a at 1000 ms, b at 11000 ms and s =
                            // 0.25 give 1000 + round(0.25 × 10000) = 3500 ms.
                            t.setTimeInMillis(ms + Math.round(s * (b.time.getTimeInMillis() - ms)));
                            step.add(new Crossing<L>(vtl, s, t));
                        }
                    }
                    // Several VTLs crossed within one step are ordered by their position along it,
                    // so the list stays in travel order.
                    step.sort((c, d) -> Double.compare(c.fraction, d.fraction));
                    crossings.addAll(step);
                }

                for (VTLPair<L> pair : ret.keySet())
                {
                    Time start = null;
                    for (Crossing<L> c : crossings)
                    {
                        if (c.vtl == pair.first)
                        {
                            // A later first-VTL crossing replaces the start, so crossings first,
                            // first, second at times 10, 20, 30 give one travel time, from 20 to
                            // 30.
                            start = c.time;
                        }
                        else if (c.vtl == pair.second && start != null)
                        {
                            // All points of a trip share one id, so the first point's id names the
                            // trip.
                            ret.get(pair).add(new Datum.RouteTT<L>(trip.get(0).id, start, c.time, pair.route));
                            start = null;
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * @return where along the step a-b it crosses the segment q1-q2, in [0,1), or -1 if it
         * does not
         */
        private static double crossingFraction(Coordinate a, Coordinate b, Coordinate q1, Coordinate q2)
        {
            // Solves a + t·r = q1 + u·s in the lon/lat plane, with r the step and s the VTL
            // segment; denom is the 2D cross product r × s.
            double rx = b.lon - a.lon;
            double ry = b.lat - a.lat;
            double sx = q2.lon - q1.lon;
            double sy = q2.lat - q1.lat;
            double denom = rx * sy - ry * sx;
            // Zero for parallel or collinear lines, or for a zero-length step or segment; these
            // count as no crossing.
            if (denom == 0)
            {
                return -1;
            }
            double qx = q1.lon - a.lon;
            double qy = q1.lat - a.lat;
            double t = (qx * sy - qy * sx) / denom;
            double u = (qx * ry - qy * rx) / denom;
            // t < 1 leaves a crossing exactly at b to the next step, where it has t = 0, so it is
            // not counted twice. Example: a (0,0), b (2,0), q1 (1,-1) and q2 (1,1) as lon, lat
            // give denom 4, t 0.5 and u 0.5, so the result is 0.5.
            return (t >= 0 && t < 1 && u >= 0 && u <= 1) ? t : -1;
        }

        /**
         * One crossing of a VTL: its position along the step as a fraction, and its interpolated
         * time.
         */
        private static class Crossing<L extends Link>
        {
            final VTL<L> vtl;
            final double fraction;
            final Time time;

            Crossing(VTL<L> vtl, double fraction, Time time)
            {
                this.vtl = vtl;
                this.fraction = fraction;
                this.time = time;
            }
        }
    }

    /**
     * Writes path inference records to gps_logger.link_travel_times.
     */
    public static class GPSLoggerLinkTravelTimes
    {
        /**
         * @param network not needed for writing; not kept
         */
        public GPSLoggerLinkTravelTimes(Network network, boolean flag)
        {
        }

        /**
         * The constructor keeps nothing, so this depends only on the records passed in.
         */
        public void writeData(Datum.PathInference<?>[] data) throws NetconfigException
        {
            writePathInferences("gps_logger.link_travel_times", data);
        }
    }

    /**
     * Writes path inference records to gps_logger.route_travel_times.
     */
    public static class GPSLoggerRouteTravelTimes
    {
        /**
         * @param network not needed for writing; not kept
         */
        public GPSLoggerRouteTravelTimes(Network network, boolean flag)
        {
        }

        public void writeData(Datum.PathInference<?>[] data) throws NetconfigException
        {
            writePathInferences("gps_logger.route_travel_times", data);
        }
    }

    /**
     * Writes one row per Navteq link of each route of each record, in one transaction.
     */
    private static void writePathInferences(String table, Datum.PathInference<?>[] data) throws NetconfigException
    {
        try
        {
            // Each call opens a connection of its own, separate from any network reader.
            DatabaseWriter db = new DatabaseWriter();
            String q = "write path inference to " + table;
            // The transaction starts before any insert, so the batch commits as a whole.
            db.transactionBegin();
            db.psCreate(q, "INSERT INTO " + table + " (id, start_time, end_time, route_ndx, probability, "
                    + "start_offset, end_offset, ndx, link_id, direction) VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (Datum.PathInference<?> d : data)
            {
                for (int r = 0; r < d.routes.length; r++)
                {
                    Route<?> route = d.routes[r];
                    for (int k = 0; k < route.links.length; k++)
                    {
                        // Each link must be a NavteqLink; any other Link type throws
                        // ClassCastException, which the catch below does not handle.
                        NavteqLink l = (NavteqLink) route.links[k];
                        // All ten parameters are set for every link, so values from the previous
                        // batch entry never carry into the next.
                        db.psSetVarChar(q, 1, d.id);
                        db.psSetTimestamp(q, 2, d.startTime);
                        db.psSetTimestamp(q, 3, d.endTime);
                        // route_ndx is the route's position in the record and ndx is the link's
                        // position in the route; the reader regroups rows by these.
                        db.psSetInteger(q, 4, r);
                        // The double probability is narrowed to float for the REAL column.
                        db.psSetReal(q, 5, (float) d.probabilities[r]);
                        db.psSetReal(q, 6, route.getBeginningOffset());
                        db.psSetReal(q, 7, route.getEndingOffset());
                        db.psSetInteger(q, 8, k);
                        db.psSetBigInt(q, 9, l.id);
                        db.psSetBoolean(q, 10, l.direction);
                        db.psAddBatch(q);
                    }
                }
            }
            // One executeBatch sends every row; with no records or no links the batch is empty.
            db.psUpdateBatch(q);
            db.transactionCommit();
            db.close();
        }
        catch (DatabaseException e)
        {
            throw new NetconfigException(e, "Could not write path inference data to " + table);
        }
    }

    /**
     * The taxi path inference records of cabspotting.path_inference that start in [start, end).
     */
    public static class CabspottingPathInference
    {
        /**
         * Only the network and the time window are kept; the other constructor arguments are not
         * used.
         */
        private final Network network;
        private final Time start;
        private final Time end;

        public CabspottingPathInference(Network network, Time start, Time end, Object clusterParams, float resolution,
                                        int order, Object filename)
        {
            this.network = network;
            this.start = start;
            this.end = end;
        }

        /**
         * @return the records in order of id and time, their routes over network.getNavteqLink
         * (null for a link that the network lacks)
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ArrayList<Datum.PathInference<NavteqLink>> getRealTimeData() throws NetconfigException
        {
            ArrayList<Row> rows = new ArrayList<Row>();
            // This is the network's shared reader, so psCreate replaces any statement of the same
            // name on it.
            DatabaseReader db = network.readDB;
            String q = "get cabspotting path inference";
            try
            {
                // The ordering makes the rows of a record, and within a record the rows of a
                // route, consecutive, which the grouping below depends on; the window includes
                // start and excludes end.
                db.psCreate(q, "SELECT id, start_time, end_time, route_ndx, probability, start_offset, end_offset, "
                        + "ndx, link_id, direction FROM cabspotting.path_inference "
                        + "WHERE start_time >= ? AND start_time < ? ORDER BY id, start_time, end_time, route_ndx, ndx");
                db.psSetTimestamp(q, 1, start);
                db.psSetTimestamp(q, 2, end);
                db.psQuery(q);
                while (db.psRSNext(q))
                {
                    // route_ndx, probability and the offsets are unboxed into Row's primitive
                    // fields, so a NULL in any of them throws NullPointerException.
                    rows.add(new Row(db.psRSGetVarChar(q, "id"),
                                     db.psRSGetTimestamp(q, "start_time"),
                                     db.psRSGetTimestamp(q, "end_time"),
                                     db.psRSGetInteger(q, "route_ndx"),
                                     db.psRSGetReal(q, "probability"),
                                     db.psRSGetReal(q, "start_offset"),
                                     db.psRSGetReal(q, "end_offset"),
                                     network.getNavteqLink(db.psRSGetBigInt(q, "link_id"),
                                                           db.psRSGetBoolean(q, "direction"))));
                }
                db.psDestroy(q);
            }
            catch (DatabaseException e)
            {
                throw new NetconfigException(e, "Could not read cabspotting path inference data");
            }

            ArrayList<Datum.PathInference<NavteqLink>> ret = new ArrayList<Datum.PathInference<NavteqLink>>();
            int i = 0;
            // Runs of rows form records, and runs within those form routes. Example: rows (A, r0,
            // ndx 0), (A, r0, ndx 1) and (A, r1, ndx 0) of one record give routes of 2 and 1
            // links, with two probabilities.
            while (i < rows.size())
            {
                Row record = rows.get(i);
                ArrayList<Route<NavteqLink>> routes = new ArrayList<Route<NavteqLink>>();
                ArrayList<Double> probabilities = new ArrayList<Double>();
                while (i < rows.size() && rows.get(i).sameRecordAs(record))
                {
                    Row route = rows.get(i);
                    ArrayList<NavteqLink> links = new ArrayList<NavteqLink>();
                    // A route ends when route_ndx changes or the record changes.
                    while (i < rows.size() && rows.get(i).sameRecordAs(record) && rows.get(i).route_ndx == route.route_ndx)
                    {
                        links.add(rows.get(i).link);
                        i++;
                    }
                    // A route's offsets and probability come from its first row; its other rows
                    // only add links.
                    routes.add(new Route<NavteqLink>(links.toArray(new NavteqLink[0]), route.start_offset, route.end_offset));
                    probabilities.add((double) route.probability);
                }
                double[] p = new double[probabilities.size()];
                for (int k = 0; k < p.length; k++)
                {
                    p[k] = probabilities.get(k);
                }
                // A raw Route array is used because generic arrays cannot be created, hence the
                // suppressed warnings; the last argument is passed as null.
                ret.add(new Datum.PathInference<NavteqLink>(record.id, record.start_time, record.end_time,
                                                             routes.toArray(new Route[0]), p, null));
            }
            return ret;
        }

        /**
         * One row of cabspotting.path_inference.
         */
        private static class Row
        {
            final String id;
            final Time start_time;
            final Time end_time;
            final int route_ndx;
            final float probability;
            final float start_offset;
            final float end_offset;
            final NavteqLink link;

            Row(String id, Time start_time, Time end_time, int route_ndx, float probability, float start_offset,
                float end_offset, NavteqLink link)
            {
                this.id = id;
                this.start_time = start_time;
                this.end_time = end_time;
                this.route_ndx = route_ndx;
                this.probability = probability;
                this.start_offset = start_offset;
                this.end_offset = end_offset;
                this.link = link;
            }

            /**
             * Compares instants in milliseconds instead of using Calendar.equals, which would also
             * compare calendar settings.
             */
            boolean sameRecordAs(Row other)
            {
                return id.equals(other.id)
                    && start_time.getTimeInMillis() == other.start_time.getTimeInMillis()
                    && end_time.getTimeInMillis() == other.end_time.getTimeInMillis();
            }
        }
    }
}
