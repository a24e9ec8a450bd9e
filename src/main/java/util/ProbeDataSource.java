package util;

/**
 * Data sources that provide probe data for traffic estimation.
 */
public enum ProbeDataSource {

	/**
	 * Navteq mobile probes.
	 */
	NAVTEQ,
	
	/**
	 * Cabspotting taxi tracks.
	 */
	CABSPOTTING,

}
