package netconfig;

/**
 * A Spot created for mapmatching.  Stores additional infromation about how close the
 * point was to the road it gets matched to.
 */
@Deprecated
public class NavteqMapMatchedSpot extends Spot<NavteqLink>
{
    /**
     * Distance in meters from the matched point to the road. It is kept as given and is not
     * checked.
     */
    public final float distanceFromRoad;
    public NavteqMapMatchedSpot(NavteqLink navteqLink, float offset, short lane,float distanceFromRoad) throws NetconfigException
    {
        super(navteqLink, offset, lane);
        this.distanceFromRoad = distanceFromRoad;
    }

    @Override
	public String toString()
	{
        // Appends the distance to the base text with six decimals, e.g. ", 3.500000 meters away."
        return String.format("%s, %f meters away.", super.toString(),distanceFromRoad);
	}
    public static final long serialVersionUID = 0L;
}
