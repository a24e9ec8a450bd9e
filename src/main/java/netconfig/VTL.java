package netconfig;

import core.Coordinate;

/**
 * A virtual trip line: the segment from first_point to last_point, across the road at a spot.
 */
public class VTL<L extends Link>
{
    /**
     * Identifies a VTL.
     */
    public static class VTLKey
    {
        public final long id;

        public VTLKey(long id, boolean flag)
        {
            this.id = id;
        }
    }

    public final VTLKey key;
    public final Coordinate first_point;
    public final Coordinate last_point;

    /**
     * @param spot where the VTL crosses the road; not kept
     */
    public VTL(VTLKey key, Spot<L> spot, Coordinate first_point, Coordinate last_point)
    {
        this.key = key;
        this.first_point = first_point;
        this.last_point = last_point;
    }
}
