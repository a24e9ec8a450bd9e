package netconfig;

import java.io.Serializable;

/**
 * A traffic flow source of a network (a model_graph.traffic_flow row): a link outside the network
 * that feeds network links leaving its node.
 */
public class TrafficFlowSource implements Serializable
{
    /**
     * The id of the outside model graph link.
     */
    public final int lid;
    public final ModelGraphNode node;
    public final float capacity;

    TrafficFlowSource(int lid, ModelGraphNode node, float capacity)
    {
        this.lid = lid;
        this.node = node;
        this.capacity = capacity;
    }

    private static final long serialVersionUID = 1L;
}
