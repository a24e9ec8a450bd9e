package util;

import core.DatabaseException;
import core.DatabaseReader;

import java.util.HashMap;

/**
 * Spatial look-ups in the database, kept once read.
 */
public class SpatialDatabaseQueries {

    private static final HashMap<Integer, String> spheroids = new HashMap<Integer, String>();

    /**
     * The quoted spheroid string of an SRID, read from spatial_ref_sys on the first call, to be
     * spliced as a literal into st_length_spheroid.
     */
    public static String getSpheroidStringCached(DatabaseReader db, int srid) throws DatabaseException {
        String spheroid = spheroids.get(srid);
        if (spheroid == null) {
            final String query = "spheroid query";
            db.psCreate(query, "SELECT substring(srtext FROM position('SPHEROID' in srtext) FOR position(',AUTHORITY' in srtext)-position('SPHEROID' in srtext))||']' AS spheroid FROM spatial_ref_sys WHERE srid = ?");
            db.psSetInteger(query, 1, srid);
            db.psQuery(query);
            if (!db.psRSNext(query)) {
                throw new DatabaseException(null, "No spheroid for SRID " + srid, db, query);
            }
            spheroid = "'" + db.psRSGetVarChar(query, "spheroid") + "'";
            db.psDestroy(query);
            spheroids.put(srid, spheroid);
        }
        return spheroid;
    }
}
