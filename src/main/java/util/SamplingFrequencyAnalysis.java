/*
 * Measures how often probes report, using one prepared query that lists each probe's timestamps
 * inside the network polygon, sorted by probe id and then time. The constructor picks the table
 * and id column for the data source and registers the statement under a name. Both vector methods
 * bind the time range and polygon, run the query, and turn the gaps between consecutive rows of
 * the same id into seconds. getSamplingFrequency reduces the raw gaps to a mean and standard
 * deviation. The aggregated method instead gives one mean and count per vehicle.
 */
package util;

import core.DatabaseException;
import core.DatabaseReader;
import core.Time;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import netconfig.NetconfigException;
import netconfig.Network;

/**
 * Calculates the time gaps between probe sampling events.
 */
public class SamplingFrequencyAnalysis {

	/**
	 * The network is loaded when the object is created. Its database reader runs the prepared
	 * statement, and its polygon bounds the query.
	 */
	public final Network network = new Network();
	public final DatabaseReader db = network.readDB;
	/**
	 * The name the statement is stored under in the reader; it includes the data source, so each
	 * source gets its own name.
	 */
	public final String query;

	public static void main(final String[] args) throws DatabaseException, FileNotFoundException, NetconfigException {
		SamplingFrequencyAnalysis s = new SamplingFrequencyAnalysis(ProbeDataSource.CABSPOTTING);
		// Reports one day of cabspotting data, writing one "mean,count" line per vehicle.
		Time start = Time.newTimeFromBerkeleyDateTime(2011, 8, 16, 0, 0, 0, 0);
		Time end = Time.newTimeFromBerkeleyDateTime(2011, 8, 17, 0, 0, 0, 0);
		List<SamplingCountPair> data = s.getSamplingFrequencyVectorAggregatedByVehicle(start, end);
		PrintWriter pw = new PrintWriter("cabspotting_sfa.txt");
		for (SamplingCountPair f : data) {
			pw.println(f);
		}
		pw.close();
	}
	
	public SamplingFrequencyAnalysis(final ProbeDataSource dataSource) throws DatabaseException, NetconfigException {
		query = "get sampling frequency " + dataSource.toString();
		
		final String tableName;
		final String dateColumn;
		final String idColumn;
		switch (dataSource) {
			case NAVTEQ:
				tableName = "navteq_probe_feed.raw";
				dateColumn = "date";
				idColumn = "id";
				break;
			case CABSPOTTING:
				tableName = "cabspotting.raw";
				dateColumn = "date";
				idColumn = "name";
				break;
			// Any other source falls back to the Navteq table.
			default:
				tableName = "navteq_probe_feed.raw";
				dateColumn = "date";
				idColumn = "id";
				break;
		}
		
		final StringBuilder st = new StringBuilder("SELECT ");
		st.append(dateColumn).append(" AS date,").append(idColumn).append(" AS id ");
		st.append("FROM ").append(tableName);
		st.append(" WHERE ").append(dateColumn).append(" BETWEEN ? AND ? AND ST_Within(geom,?) ");
		// Ordering by id and then date is required, because the gap loops only compare each row
		// with the one before it.
		st.append("ORDER BY id,date");
		db.psCreate(query, st.toString());
	}

	/**
	 * Returns mean and standard deviation of sampling frequency over the entire data set (all vehicles included).
	 * 
	 * @throws DatabaseException
	 */
	public MeanStdDev getSamplingFrequency(final Time start, final Time end) throws DatabaseException {
		final List<Float> time_gaps = getSamplingFrequencyVector(start, end);

		float sum = 0f;
		float sum_sq = 0f;
		for (float f : time_gaps) {
			sum += f;
			sum_sq += f*f;
		}
		// Computes population statistics, with variance as the mean of squares minus the squared
		// mean. Example: gaps 30 and 60 give mean 45 and mean of squares 2250, so the variance is
		// 225 and the stddev is 15. An empty list divides zero by zero and gives NaN for both.
		final float mean = sum / time_gaps.size();
		final float stddev = (float)Math.sqrt((sum_sq / time_gaps.size()) - (mean*mean));
		
		return new MeanStdDev(mean, stddev);
	}

	/**
	 * Returns raw list of sampling frequencies: the time gaps between consecutive events of the same vehicle.
	 * 
	 * @throws DatabaseException
	 */
	public List<Float> getSamplingFrequencyVector(final Time start, final Time end) throws DatabaseException {
		db.psSetTimestamp(query, 1, start);
		db.psSetTimestamp(query, 2, end);
		db.psSetPostGISGeometry(query, 3, network.polygon);

		db.psQuery(query);

		String cur_id = null;
		Time cur_time = null;
		ArrayList<Float> time_gaps = new ArrayList<>();
		while (db.psRSNext(query)) {
			final String id = db.psRSGetVarChar(query, "id");
			final Time date = db.psRSGetTimestamp(query, "date");

			// A gap is taken only between two rows of the same probe, so the first row of each
			// probe adds nothing. Example: probe A at 0, 30 and 90 seconds yields gaps 30 and 60.
			if (cur_id != null && cur_id.equals(id)) {
				time_gaps.add(date.secondsSince(cur_time));
			}
			
			cur_id = id;
			cur_time = date;
		}
		
		return time_gaps;
	}

	public List<SamplingCountPair> getSamplingFrequencyVectorAggregatedByVehicle(
			final Time start,
			final Time end) throws DatabaseException {
		db.psSetTimestamp(query, 1, start);
		db.psSetTimestamp(query, 2, end);
		db.psSetPostGISGeometry(query, 3, network.polygon);

		db.psQuery(query);

		String cur_id = null;
		Time cur_time = null;
		ArrayList<SamplingCountPair> time_gaps = new ArrayList<>();
		ArrayList<Float> cur_veh_gaps = new ArrayList<>();
		while (db.psRSNext(query)) {
			final String id = db.psRSGetVarChar(query, "id");
			final Time date = db.psRSGetTimestamp(query, "date");

			if (cur_id != null && cur_id.equals(id)) {
				Float gap = date.secondsSince(cur_time);
				// Gaps of 600 seconds or more are left out of the vehicle's mean and count.
				if (gap < 600f) {
					cur_veh_gaps.add(gap);
				}
			} else if (cur_id != null && !cur_veh_gaps.isEmpty()) {
				// New vehicle - "push" the current vehicles data to be aggregated
				float sum = 0f;
				for (Float f : cur_veh_gaps) {
					sum += f;
				}
				// Mean gap of the vehicle just finished; for example, kept gaps 30 and 60 give 45
				// with count 2. A vehicle with no kept gaps adds no pair.
				float mean = sum / cur_veh_gaps.size();
				time_gaps.add(new SamplingCountPair(mean, cur_veh_gaps.size()));
				cur_veh_gaps.clear();
			}
			
			cur_id = id;
			cur_time = date;
		}

		// push the data of the last vehicle
		if (!cur_veh_gaps.isEmpty()) {
			// The loop only pushes a vehicle when a different id follows, so without this step the
			// last vehicle would be lost.
			float sum = 0f;
			for (Float f : cur_veh_gaps) {
				sum += f;
			}
			float mean = sum / cur_veh_gaps.size();
			time_gaps.add(new SamplingCountPair(mean, cur_veh_gaps.size()));
			cur_veh_gaps.clear();
		}
		
		return time_gaps;
	}

	/**
	 * Stores simple statistics about the sampling frequency of vectors.
	 */
	public static class MeanStdDev {
		/**
		 * Mean and standard deviation of the gaps, in seconds.
		 */
		public final float mean;
		public final float stddev;

		public MeanStdDev(final float mean, final float stddev) {
			this.mean = mean;
			this.stddev = stddev;
		}
	}
	
	/**
	 * Stores a sampling frequency and associated number of observations for vehicles.
	 */
	public static class SamplingCountPair {
		/**
		 * Mean gap in seconds for one vehicle, and the number of gaps under 600 s it was built
		 * from.
		 */
		public final float sampling;
		public final int count;

		public SamplingCountPair(final float sampling, final int count) {
			this.sampling = sampling;
			this.count = count;
		}
		
		@Override
		public String toString() {
			// main writes each pair in this "sampling,count" form, one per line.
			return sampling + "," + count;
		}
	}
}
