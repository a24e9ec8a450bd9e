package netconfig;

import java.io.Serializable;

/**
 * A traffic flow sink of a network (a model_graph.traffic_flow row): a link outside the network
 * that is fed by network links entering its node.
 */
public class TrafficFlowSink implements Serializable
{
    /**
     * The id of the outside model graph link.
     */
    public final int lid;
    public final ModelGraphNode node;
    public final float capacity;

    TrafficFlowSink(int lid, ModelGraphNode node, float capacity)
    {
        this.lid = lid;
        this.node = node;
        this.capacity = capacity;
    }

    private static final long serialVersionUID = 1L;
}
