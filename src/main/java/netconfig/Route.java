package netconfig;

/**
 * Links in driving order, from an offset into the first link to an offset into the last.
 */
public class Route<L extends Link>
{
    public final L[] links;
    private final float startOffset;
    private final float endOffset;

    /**
     * A route that covers its links whole.
     */
    public Route(L[] links)
    {
        this(links, 0f, links[links.length - 1].getLength());
    }

    /**
     * @param startOffset meters into the first link where the route starts
     * @param endOffset meters into the last link where the route ends
     */
    public Route(L[] links, float startOffset, float endOffset)
    {
        this.links = links;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Spot<L> getFirstSpot() throws NetconfigException
    {
        return new Spot<L>(links[0], startOffset, (short) 0);
    }

    public Spot<L> getLastSpot() throws NetconfigException
    {
        return new Spot<L>(links[links.length - 1], endOffset, (short) 0);
    }

    /**
     * @return meters into the first link where the route starts
     */
    public float getBeginningOffset()
    {
        return startOffset;
    }

    /**
     * @return meters into the last link where the route ends
     */
    public float getEndingOffset()
    {
        return endOffset;
    }
}
