package netconfig;

/**
 * Two VTLs and the route a vehicle drives from the first to the second.
 */
public class VTLPair<L extends Link>
{
    public final VTL<L> first;
    public final VTL<L> second;
    public final Route<L> route;

    public VTLPair(VTL<L> first, VTL<L> second, Route<L> route)
    {
        this.first = first;
        this.second = second;
        this.route = route;
    }

    @Override
    public String toString()
    {
        return "VTLPair[" + first.key.id + " -> " + second.key.id + "]";
    }
}
