package netconfig;

import core.Coordinate;
import core.Time;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Probe data records.
 */
public class Datum
{
    /**
     * A position of a probe at a time.
     */
    public static class ProbeCoordinate
    {
        public final Coordinate point;
        public final Time time;

        /**
         * The probe (trip) the position belongs to.
         */
        public final String id;

        /**
         * @param spots spots the point may lie on; not kept
         * @param heading heading of the probe; not kept
         */
        public ProbeCoordinate(Coordinate point, Time time, String id, Spot<?>[] spots, Object unused1,
                               Short heading, Object unused2, Object unused3)
        {
            this.point = point;
            this.time = time;
            this.id = id;
        }
    }

    /**
     * The routes a probe may have driven between two times, each with its probability.
     */
    public static class PathInference<L extends Link>
    {
        public final String id;
        public final Time startTime;
        public final Time endTime;
        public final Route<L>[] routes;

        /**
         * One per route, in the same order.
         */
        public final double[] probabilities;

        public PathInference(String id, Time startTime, Time endTime, Route<L>[] routes, double[] probabilities,
                             Object unused)
        {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
            this.routes = routes;
            this.probabilities = probabilities;
        }

        /**
         * The same record with each route (of Navteq links) re-expressed on the network's model
         * graph links: a run of Navteq links lying in one model graph link becomes that link, and
         * the offsets are carried over. A Navteq link inside an intersection node of the network is
         * passed over; a route that starts (ends) with one starts at 0 of the next link (ends at the
         * end of the previous link).
         * @throws NetconfigException if a Navteq link (or a null one) lies in no link or node of the network,
         * or if a route has no model graph link left (it lies wholly inside intersection nodes)
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public PathInference<ModelGraphLink> toModelGraphPathInference(Network network) throws NetconfigException
        {
            Route<ModelGraphLink>[] mgRoutes = new Route[routes.length];
            for (int i = 0; i < routes.length; i++)
            {
                mgRoutes[i] = toModelGraphRoute(routes[i], network);
            }
            return new PathInference<ModelGraphLink>(id, startTime, endTime, mgRoutes, probabilities, null);
        }

        private static Route<ModelGraphLink> toModelGraphRoute(Route<?> route, Network network) throws NetconfigException
        {
            ArrayList<ModelGraphLink> links = new ArrayList<ModelGraphLink>();
            float startOffset = 0f;
            float endOffset = 0f;
            for (int i = 0; i < route.links.length; i++)
            {
                NavteqLink navteqLink = (NavteqLink) route.links[i];
                ModelGraphLink link = navteqLink == null ? null : network.getModelGraphLink(navteqLink);
                if (link == null && isInternalIntersectionLink(navteqLink, network))
                {
                    // passed over: the node joins the links before and after it
                    if (i == route.links.length - 1 && !links.isEmpty())
                    {
                        endOffset = links.get(links.size() - 1).length;
                    }
                    continue;
                }
                if (link == null)
                {
                    throw new NetconfigException(null, navteqLink + " lies in no link of the network");
                }
                boolean first = links.isEmpty();
                if (first || !links.get(links.size() - 1).equals(link))
                {
                    links.add(link);
                }
                // offset of the Navteq link inside its model graph link
                float offset = 0f;
                for (NavteqLink l : link.getNavteqLinks())
                {
                    if (l.equals(navteqLink))
                    {
                        break;
                    }
                    offset += l.length;
                }
                if (first)
                {
                    startOffset = offset + (i == 0 ? route.getBeginningOffset() : 0f);
                }
                if (i == route.links.length - 1)
                {
                    endOffset = offset + route.getEndingOffset();
                }
            }
            if (links.isEmpty())
            {
                throw new NetconfigException(null, "the route lies wholly inside intersection nodes of the network");
            }
            return new Route<ModelGraphLink>(links.toArray(new ModelGraphLink[0]), startOffset, endOffset);
        }

        private static boolean isInternalIntersectionLink(NavteqLink navteqLink, Network network)
        {
            for (ModelGraphNode node : network.getNodes())
            {
                if (Arrays.asList(node.getInternalIntersectionLinks()).contains(navteqLink))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The time a probe took to drive a route.
     */
    public static class RouteTT<L extends Link>
    {
        public final String id;
        public final Time startTime;
        public final Time endTime;
        public final Route<L> route;

        public RouteTT(String id, Time startTime, Time endTime, Route<L> route)
        {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
            this.route = route;
        }
    }
}
