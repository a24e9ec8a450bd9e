package core;

import java.io.Serializable;
import java.util.ArrayList;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import net.sf.geographiclib.GeodesicMask;

import org.postgis.Geometry;
import org.postgis.LineString;
import org.postgis.Point;

/**
 * A line of coordinates, the points of a PostGIS line or multi-line in order. Lengths and offsets
 * are geodesic meters on the WGS 84 ellipsoid.
 */
public class GeoMultiLine implements Serializable
{
    private static final String WGS84_SPHEROID = "SPHEROID[\"WGS 84\",6378137,298.257223563]";

    private final Coordinate[] coordinates;

    public GeoMultiLine(Coordinate[] coordinates)
    {
        this.coordinates = coordinates;
    }

    public GeoMultiLine(Geometry geometry)
    {
        coordinates = new Coordinate[geometry.numPoints()];
        for (int i = 0; i < coordinates.length; i++) {
            Point p = geometry.getPoint(i);
            coordinates[i] = new Coordinate(geometry.getSrid(), p.y, p.x);
        }
    }

    public Coordinate[] getCoordinates()
    {
        return coordinates;
    }

    public Coordinate getFirstCoordinate()
    {
        return coordinates[0];
    }

    public Coordinate getLastCoordinate()
    {
        return coordinates[coordinates.length - 1];
    }

    private static GeodesicData inverse(Coordinate a, Coordinate b)
    {
        return Geodesic.WGS84.Inverse(a.lat, a.lon, b.lat, b.lon, GeodesicMask.DISTANCE | GeodesicMask.AZIMUTH);
    }

    public double getLength()
    {
        double length = 0;
        for (int i = 1; i < coordinates.length; i++)
            length += inverse(coordinates[i - 1], coordinates[i]).s12;
        return length;
    }

    /**
     * The same length computed by the database with ST_LengthSpheroid.
     */
    public double getLengthFromDB(DatabaseReader db) throws DatabaseException
    {
        final String query = "line length from database";
        Point[] points = new Point[coordinates.length];
        for (int i = 0; i < points.length; i++)
            points[i] = new Point(coordinates[i].lon, coordinates[i].lat);
        LineString line = new LineString(points);
        line.setSrid(coordinates[0].srid);
        db.psCreate(query, "SELECT ST_LengthSpheroid(?, ?::spheroid) AS length");
        db.psSetPostGISGeometry(query, 1, line);
        db.psSetVarChar(query, 2, WGS84_SPHEROID);
        db.psQuery(query);
        db.psRSNext(query);
        double length = db.psRSGetDouble(query, "length");
        db.psDestroy(query);
        return length;
    }

    /**
     * The point at a distance from the start of segment i, along the geodesic of that segment.
     */
    private Coordinate pointOnSegment(int i, double distance)
    {
        Coordinate a = coordinates[i], b = coordinates[i + 1];
        GeodesicData d = Geodesic.WGS84.InverseLine(a.lat, a.lon, b.lat, b.lon).Position(distance);
        return new Coordinate(a.srid, d.lat2, d.lon2);
    }

    /**
     * The part of the line between two distances in meters from its start, the cut points
     * interpolated. Offsets outside the line are clamped to its ends.
     */
    public GeoMultiLine getPartialGeometry(double startOffset, double endOffset)
    {
        ArrayList<Coordinate> part = new ArrayList<Coordinate>();
        double from = 0;
        for (int i = 0; i + 1 < coordinates.length; i++) {
            double to = from + inverse(coordinates[i], coordinates[i + 1]).s12;
            if (part.isEmpty() && startOffset <= to)
                part.add(pointOnSegment(i, Math.max(0, startOffset - from)));
            if (!part.isEmpty() && endOffset <= to) {
                part.add(pointOnSegment(i, Math.max(0, endOffset - from)));
                return new GeoMultiLine(part.toArray(new Coordinate[0]));
            }
            if (!part.isEmpty())
                part.add(coordinates[i + 1]);
            from = to;
        }
        if (part.isEmpty())
            part.add(getLastCoordinate());
        if (part.size() == 1)
            part.add(getLastCoordinate());
        return new GeoMultiLine(part.toArray(new Coordinate[0]));
    }

    /**
     * The same line moved sideways by that many meters: a positive value moves it to the left of
     * its direction, a negative one to the right. Each point moves square to the direction of
     * the line there (at an inner point, the mean of the directions of its two segments).
     */
    public GeoMultiLine shifted(double meters)
    {
        int n = coordinates.length;
        if (n < 2)
            return this;
        double[] azimuths = new double[n - 1];
        double[] endAzimuths = new double[n - 1];
        for (int i = 0; i + 1 < n; i++) {
            GeodesicData d = inverse(coordinates[i], coordinates[i + 1]);
            azimuths[i] = d.azi1;
            endAzimuths[i] = d.azi2;
        }
        Coordinate[] moved = new Coordinate[n];
        for (int i = 0; i < n; i++) {
            double azimuth;
            if (i == 0)
                azimuth = azimuths[0];
            else if (i == n - 1)
                azimuth = endAzimuths[n - 2];
            else {
                double a = Math.toRadians(endAzimuths[i - 1]), b = Math.toRadians(azimuths[i]);
                azimuth = Math.toDegrees(Math.atan2(Math.sin(a) + Math.sin(b), Math.cos(a) + Math.cos(b)));
            }
            GeodesicData d = Geodesic.WGS84.Direct(coordinates[i].lat, coordinates[i].lon, azimuth - 90, meters);
            moved[i] = new Coordinate(coordinates[i].srid, d.lat2, d.lon2);
        }
        return new GeoMultiLine(moved);
    }

    private static final long serialVersionUID = 1L;
}
