package netconfig;

import core.Coordinate;

import java.io.Serializable;

/**
 * A place on a link: an offset in meters from the link's start, and a lane.
 */
public class Spot<L extends Link> implements Serializable
{
    /**
     * How far past the link length an offset may lie, in meters.
     */
    private static final float OFFSET_TOLERANCE = 1e-3f;

    public final L link;
    public final float offset;
    public final short lane;

    public Spot(L link, float offset, short lane) throws NetconfigException
    {
        if (offset < 0 || offset > link.getLength() + OFFSET_TOLERANCE)
        {
            throw new NetconfigException(null, "Offset " + offset + " is outside " + link
                                               + " of length " + link.getLength());
        }
        this.link = link;
        this.offset = offset;
        this.lane = lane;
    }

    /**
     * @return the point of the link's geometry at this offset
     */
    public Coordinate toCoordinate() throws NetconfigException
    {
        return Link.coordinateAt(link.getGeoMultiLine(), offset);
    }

    @Override
    public String toString()
    {
        return "Spot[" + link + ", offset " + offset + ", lane " + lane + "]";
    }

    private static final long serialVersionUID = 1L;
}
