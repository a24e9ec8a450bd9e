package netconfig;

import java.io.Serializable;

/**
 * This is an abstract class to represent a node in a network graph.
 */
public abstract class Node implements Serializable
{    
    /**
     * Checks if the node is the same as another node.
     * @param obj the other object to check against
     * @return true if the objects represent the same node
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * Gets the hashcode for this object.
     * @return the hashcode
     */
    @Override
    public abstract int hashCode();

    /**
     * Returns a string representation of this object.
     * @return the string
     */
    @Override
    public abstract String toString();

    /**
     * Cloning is not supported for nodes.
     * @return never returns
     * @throws CloneNotSupportedException always
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // Always throws, so no subclass can be cloned through this method unless it overrides it.
        throw new CloneNotSupportedException("Cloning nodes not supported.");
    }

    //////SerializationTag/////////
    private static final long serialVersionUID = 2L;
    ///////////////////////////


}
