package netconfig;

import core.Coordinate;
import core.GeoMultiLine;

import java.io.Serializable;

/**
 * A directed link of a network graph, with a length in meters and a geometry.
 */
public abstract class Link implements Serializable
{
    /**
     * @return the length in meters
     */
    public abstract float getLength();

    /**
     * @return the geometry, longitude first, in the driving direction
     */
    public abstract GeoMultiLine getGeoMultiLine() throws NetconfigException;

    /**
     * @return the part of the geometry between two offsets (meters from the start)
     */
    public abstract GeoMultiLine getGeoMultiLinePartial(double start_offset, double end_offset) throws NetconfigException;

    /**
     * @return the number of lanes at an offset (meters from the start)
     */
    public abstract short getNumLanesAtOffset(float offset) throws NetconfigException;

    public abstract Node getStartNode();

    public abstract Node getEndNode();

    /**
     * @return the links that can be driven into this one
     */
    public abstract Link[] getInLinks() throws NetconfigException;

    /**
     * @return the links that can be driven to from this one
     */
    public abstract Link[] getOutLinks() throws NetconfigException;

    /**
     * @return true if the other link runs on the same road geometry, in either direction
     */
    public abstract boolean sameGeometryAs(Link link);

    /**
     * The point of a geometry at an offset in meters from its start. Offsets past the geometry's
     * own length give its last point.
     */
    static Coordinate coordinateAt(GeoMultiLine geom, double offset)
    {
        if (offset <= 0)
        {
            return geom.getFirstCoordinate();
        }
        return geom.getPartialGeometry(0, Math.min(offset, geom.getLength())).getLastCoordinate();
    }

    private static final long serialVersionUID = 1L;
}
