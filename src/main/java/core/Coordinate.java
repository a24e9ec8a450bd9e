package core;

import java.io.Serializable;

/**
 * A point in a spatial reference system; for SRID 4326, lat and lon in degrees.
 */
public class Coordinate implements Serializable
{
    public final int srid;
    public final double lat;
    public final double lon;

    public Coordinate(int srid, double lat, double lon)
    {
        this.srid = srid;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Plain Euclidean distance in the units of the reference system (degrees for 4326).
     */
    public double distanceCartesianInSRUnits(Coordinate other)
    {
        return Math.hypot(lat - other.lat, lon - other.lon);
    }

    @Override
    public String toString()
    {
        return "Coordinate(srid=" + srid + ", lat=" + lat + ", lon=" + lon + ")";
    }

    private static final long serialVersionUID = 1L;
}
