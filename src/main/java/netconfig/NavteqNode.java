/*
 * Represents a Navteq node: an id, a coordinate, and the Navteq links entering and leaving it.
 * Links are added during construction; finalizeNetworkConstruction then copies them into arrays
 * and blocks further additions. Equality and hashing use only the node id.
 */
package netconfig;

import core.Coordinate;

import java.util.ArrayList;

/**
 * Represents a Navteq node
 *
 */
public class NavteqNode extends Node  {

    //#############################
    //# FIELDS
    //#############################
    public final long node_id;
    public final Coordinate geom;
    private final ArrayList<NavteqLink> incomingLinks;
    private final ArrayList<NavteqLink> outgoingLinks;
    /**
     * Null until finalizeNetworkConstruction runs, so the getters return null before that.
     */
    private NavteqLink[] inLinks;
    private NavteqLink[] outLinks;
    private boolean finalized=false;

    //#############################
    //# Constructor
    //#############################
    public NavteqNode(long node_id,Coordinate geom) {
        this.node_id = node_id;
        this.geom=geom;
        this.incomingLinks=new ArrayList<NavteqLink>();
        this.outgoingLinks=new ArrayList<NavteqLink>();
    }

    //#############################
    //# Add Links
    //############################
    public void addIncomingLink(NavteqLink link) throws NetconfigException{
        // Once finalized, additions are rejected because the arrays have already been built and
        // would not reflect them.
        if(finalized){
            throw new NetconfigException(null,"Cannot add an incoming link because this node has been finalized");
        }
        incomingLinks.add(link);
    }

    public void addOutgoingLink(NavteqLink link) throws NetconfigException{
        if(finalized){
             throw new NetconfigException(null,"Cannot add an outgoing link because this node has been finalized");
        }
        outgoingLinks.add(link);
    }

    public void finalizeNetworkConstruction()throws NetconfigException{
        if(finalized){
            throw new NetconfigException(null,"This node has already been finalized");
        }
        // The arrays keep insertion order and any duplicate links that were added.
        this.inLinks=this.incomingLinks.toArray(new NavteqLink[0]);
        this.outLinks=this.outgoingLinks.toArray(new NavteqLink[0]);
        finalized=true;
    }

    /**
     * Returns the stored array itself, or null before finalization; NavteqLink.getInLinks
     * delegates to this on its start node.
     */
    public NavteqLink[] getInLinks() {
        return inLinks;
    }

    public NavteqLink[] getOutLinks() {
        return outLinks;
    }

    //########################################
    //# GENERIC
    //########################################
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final NavteqNode other = (NavteqNode) obj;
        if (this.node_id != other.node_id)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
        // Folds the 64-bit id into the hash; for example, node_id 5 gives 17*7+5 = 124.
        hash = 17 * hash + (int) (this.node_id ^ (this.node_id >>> 32));
		return hash;
	}

    @Override
    public String toString()
    {
        return "NavteqNode with ID = "+this.node_id;
    }

    //Serialization tag
    public static final long serialVersionUID = 3L;
}
