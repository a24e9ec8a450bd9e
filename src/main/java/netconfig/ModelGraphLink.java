package netconfig;

import core.Coordinate;
import core.GeoMultiLine;

import java.util.ArrayList;

/**
 * A link of the model graph (one row of model_graph.link), made of Navteq links in driving order.
 */
public class ModelGraphLink extends Link
{
    public final int id;
    public final ModelGraphNode startNode;
    public final ModelGraphNode endNode;

    /**
     * Meters, the sum of the Navteq link lengths.
     */
    public final float length;

    private final NavteqLink[] navteqLinks;

    ModelGraphLink(int id, ModelGraphNode startNode, ModelGraphNode endNode, NavteqLink[] navteqLinks)
    {
        this.id = id;
        this.startNode = startNode;
        this.endNode = endNode;
        this.navteqLinks = navteqLinks;
        float sum = 0f;
        for (NavteqLink l : navteqLinks)
        {
            sum += l.length;
        }
        this.length = sum;
    }

    /**
     * @return the Navteq links in driving order
     */
    public NavteqLink[] getNavteqLinks()
    {
        return navteqLinks;
    }

    /**
     * @return a spot at the end of each Navteq link that has a signal, in driving order
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Spot<ModelGraphLink>[] getSignalLocations() throws NetconfigException
    {
        ArrayList<Spot<ModelGraphLink>> spots = new ArrayList<Spot<ModelGraphLink>>();
        float offset = 0f;
        for (NavteqLink l : navteqLinks)
        {
            offset += l.length;
            if (l.signal)
            {
                spots.add(new Spot<ModelGraphLink>(this, offset, (short) 0));
            }
        }
        return spots.toArray(new Spot[0]);
    }

    /**
     * @return the highest speed limit of the Navteq links, in m/s
     */
    public float getMax_speed_limit()
    {
        float max = navteqLinks[0].speed_limit;
        for (NavteqLink l : navteqLinks)
        {
            max = Math.max(max, l.speed_limit);
        }
        return max;
    }

    /**
     * @return the lowest speed limit of the Navteq links, in m/s
     */
    public float getMin_speed_limit()
    {
        float min = navteqLinks[0].speed_limit;
        for (NavteqLink l : navteqLinks)
        {
            min = Math.min(min, l.speed_limit);
        }
        return min;
    }

    /**
     * @return the highest lane count of the Navteq links
     */
    public Short getMax_num_lanes()
    {
        short max = navteqLinks[0].lanes;
        for (NavteqLink l : navteqLinks)
        {
            max = (short) Math.max(max, l.lanes);
        }
        return max;
    }

    /**
     * @return the point of the geometry at an offset in meters from the start
     */
    public Coordinate getCoordinate(double offset) throws NetconfigException
    {
        return coordinateAt(getGeoMultiLine(), offset);
    }

    @Override
    public float getLength()
    {
        return length;
    }

    /**
     * The Navteq geometries joined in order; a point repeating the previous one is dropped.
     */
    @Override
    public GeoMultiLine getGeoMultiLine() throws NetconfigException
    {
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        for (NavteqLink l : navteqLinks)
        {
            for (Coordinate c : l.getGeoMultiLine().getCoordinates())
            {
                Coordinate last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (last == null || last.lat != c.lat || last.lon != c.lon)
                {
                    points.add(c);
                }
            }
        }
        return new GeoMultiLine(points.toArray(new Coordinate[0]));
    }

    @Override
    public GeoMultiLine getGeoMultiLinePartial(double start_offset, double end_offset) throws NetconfigException
    {
        if (start_offset < 0 || end_offset > length || start_offset >= end_offset)
        {
            throw new NetconfigException(null, "Invalid offsets " + start_offset + ", " + end_offset + " on " + this);
        }
        GeoMultiLine geom = getGeoMultiLine();
        return geom.getPartialGeometry(start_offset, Math.min(end_offset, geom.getLength()));
    }

    /**
     * @return the lane count of the Navteq link at that offset
     */
    @Override
    public short getNumLanesAtOffset(float offset) throws NetconfigException
    {
        if (offset < 0)
        {
            throw new NetconfigException(null, "Offset invalid.");
        }
        for (int i = 0; i < navteqLinks.length; i++)
        {
            if (offset <= navteqLinks[i].length || i == navteqLinks.length - 1)
            {
                return navteqLinks[i].getNumLanesAtOffset(offset);
            }
            offset -= navteqLinks[i].length;
        }
        throw new NetconfigException(null, "Offset invalid.");
    }

    @Override
    public Node getStartNode()
    {
        return startNode;
    }

    @Override
    public Node getEndNode()
    {
        return endNode;
    }

    /**
     * @return the links from which a vehicle can turn into this one
     */
    @Override
    public ModelGraphLink[] getInLinks() throws NetconfigException
    {
        return startNode.getInLinks(this);
    }

    /**
     * @return the links this one can turn into
     */
    @Override
    public ModelGraphLink[] getOutLinks() throws NetconfigException
    {
        return endNode.getOutLinks(this);
    }

    /**
     * True when the other link runs the same Navteq link ids, in the same or the reverse order.
     */
    @Override
    public boolean sameGeometryAs(Link link)
    {
        NavteqLink[] other = ((ModelGraphLink) link).navteqLinks;
        if (other.length != navteqLinks.length)
        {
            return false;
        }
        boolean same = true;
        boolean reversed = true;
        for (int i = 0; i < navteqLinks.length; i++)
        {
            same &= navteqLinks[i].id == other[i].id;
            reversed &= navteqLinks[i].id == other[other.length - 1 - i].id;
        }
        return same || reversed;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        return this.id == ((ModelGraphLink) obj).id;
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "ModelGraphLink # " + id;
    }

    private static final long serialVersionUID = 1L;
}
