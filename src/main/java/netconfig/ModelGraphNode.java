/*
 * Holds the routing state of one model graph node. While the network is being built, it collects
 * the links entering and leaving it, the turning pairs (incoming link to outgoing link) allowed
 * through it, and the traffic flow sources and sinks attached to those links.
 * finalizeNetworkConstruction then freezes the per-link lists into arrays and locks the node, so
 * construction calls must all come before it. Most getters throw until it has run; the no-argument
 * source and sink getters are the exceptions. The matching Navteq node is derived lazily from the
 * Navteq links of a connected link.
 */
package netconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ModelGraphNode extends Node
{
    /**
     * The internal tag of this model graph node.
     */
    public final int id;

    /**
     * Construction-time turning tables. outlinksMap is keyed by an incoming link and lists the
     * outgoing links reachable from it through this node; inlinksMap is keyed by an outgoing link
     * and lists the incoming links that feed it. Both are emptied by finalization.
     */
    private final transient HashMap<ModelGraphLink,ArrayList<ModelGraphLink>>  outlinksMap;
    private final transient HashMap<ModelGraphLink,ArrayList<ModelGraphLink>>  inlinksMap;

    /**
     * sourceMap is keyed by links that start at this node, and sinkMap by links that end here;
     * each list keeps duplicates in insertion order.
     */
    private final transient HashMap<ModelGraphLink,ArrayList<TrafficFlowSource>>  sourceMap;
    private final transient HashMap<ModelGraphLink,ArrayList<TrafficFlowSink>>  sinkMap;


    /**
     * Frozen array copies of the four construction maps, filled only by
     * finalizeNetworkConstruction; the per-link getters read only these.
     */
    private final HashMap<ModelGraphLink,ModelGraphLink[]> finalOutlinks;
    private final HashMap<ModelGraphLink,ModelGraphLink[]> finalInlinks;
    private final HashMap<ModelGraphLink,TrafficFlowSource[]> finalSources;
    private final HashMap<ModelGraphLink,TrafficFlowSink[]> finalSinks;


    /**
     * Set once at the very end of finalizeNetworkConstruction; it switches the node from accepting
     * additions to answering queries.
     */
    private boolean finalized=false;

    /**
     * Every link, source and sink registered with this node; being sets, they drop duplicate
     * registrations.
     */
    private final HashSet<ModelGraphLink> totalInlinksMap;
    private final HashSet<ModelGraphLink> totalOutlinksMap;
    private final HashSet<TrafficFlowSource> totalSourcesMap;
    private final HashSet<TrafficFlowSink> totalSinksMap;

    /**
     * Array caches of the total sets, null until the matching getter first builds them; later
     * calls return the same array.
     */
    private transient ModelGraphLink[] totalInlinks=null;
    private transient ModelGraphLink[] totalOutlinks=null;
    private transient TrafficFlowSource[] totalSources=null;
    private transient TrafficFlowSink[] totalSinks=null;

    /**
     * Filled on the first successful call to getNavteqNode and reused afterwards.
     */
    private NavteqNode navteqNode = null;

    private final ArrayList<NavteqLink> internal_intersection_links;

    /**
     * Package-private, so nodes are created only inside this package; id alone decides equals and
     * hashCode.
     */
    ModelGraphNode(int id)
    {
        //save the id
        this.id=id;

        //initialize the various arrays
	    outlinksMap     =new HashMap<ModelGraphLink,ArrayList<ModelGraphLink>>();
	    inlinksMap      =new HashMap<ModelGraphLink,ArrayList<ModelGraphLink>>();
	    sourceMap       =new HashMap<ModelGraphLink,ArrayList<TrafficFlowSource>>();
	    sinkMap         =new HashMap<ModelGraphLink,ArrayList<TrafficFlowSink>>();
	    finalOutlinks   =new HashMap<ModelGraphLink,ModelGraphLink[]>();
	    finalInlinks    =new HashMap<ModelGraphLink,ModelGraphLink[]>();
	    finalSources    =new HashMap<ModelGraphLink,TrafficFlowSource[]>();
	    finalSinks      =new HashMap<ModelGraphLink,TrafficFlowSink[]>();
	    totalInlinksMap =new HashSet<ModelGraphLink>();
	    totalOutlinksMap=new HashSet<ModelGraphLink>();
	    totalSourcesMap =new HashSet<TrafficFlowSource>();
	    totalSinksMap   =new HashSet<TrafficFlowSink>();
	    internal_intersection_links= new ArrayList<NavteqLink>();


    }
    
    /**
     * Has no finalized check, so it works before and after finalization; ArrayList.add always
     * returns true and keeps duplicates.
     */
    public boolean addInternalIntersectionLink(NavteqLink l){
    	return internal_intersection_links.add(l);
    }
    
    /**
     * Builds a new array on every call, in the order the links were added.
     */
    public NavteqLink [] getInternalIntersectionLinks(){
		return internal_intersection_links.toArray(new NavteqLink[] {});
    	
    }

    /**
     * Returns the outgoing links allowed after fromLink, which must end at this node. A link that
     * ends here but was never the incoming side of a pair gets an empty array rather than an
     * exception; otherwise the same stored array is returned on every call.
     */
    public ModelGraphLink[] getOutLinks(ModelGraphLink fromLink)throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get out links before the "+
                                                  "network is finalized.  see method finalizeNetworkConstruction().");
        }
        if(!fromLink.endNode.equals(this))
        {
            throw new NetconfigException(null,
                                         "Tried to get the outlinks from a link that is not connected to this node.");
        }
        ModelGraphLink[] ret=finalOutlinks.get(fromLink);
        if(ret==null){
        	return new ModelGraphLink[0];
        } else {
        	return ret;
        }
    }

    /**
     * Mirror of getOutLinks(fromLink): toLink must start here, and the result lists the incoming
     * links that may turn into it, or is empty when none were recorded.
     */
    public ModelGraphLink[] getInLinks(ModelGraphLink toLink) throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get in links before the "+
                                                  "network is finalized.  see method finalizeNetworkConstruction().");
        }
        if(!toLink.startNode.equals(this))
        {
            throw new NetconfigException(null,
                                         "Tried to get the inlinks from a link that is not connected to this node.");
        }
        ModelGraphLink[] ret=finalInlinks.get(toLink);
        if(ret==null){
        	return new ModelGraphLink[0];
        } else {
        	return ret;
        }
    }
    /**
     * Unlike the link getters, a link with no registered sources causes an exception rather than
     * an empty result, even when it does start at this node.
     */
    public TrafficFlowSource[] getTrafficFlowSources(ModelGraphLink link) throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get traffic flow "+
                                                  "sources before the "+
                                                  "network is finalized.  see method "+
                                                  "finalizeNetworkConstruction().");
        }
        TrafficFlowSource[] ret=finalSources.get(link);
        if(ret==null)
        {
            throw new NetconfigException(null,
                                         "Tried to get traffic flow sources to a link that is not connected to this node");
        }
        return ret;
    }

    /**
     * Has no finalized check; the array is built from the set on the first call and cached, in
     * HashSet iteration order rather than insertion order.
     */
    public TrafficFlowSource[] getTrafficFlowSources()
    {
        if(totalSources==null)
        {
            totalSources=totalSourcesMap.toArray(new TrafficFlowSource[0]);
        }
        return totalSources;
    }

    /**
     * Same caching as getTrafficFlowSources(): built once on first call, no finalized check.
     */
    public TrafficFlowSink[] getTrafficFlowSinks()
    {       
        if(totalSinks==null)
        {
            totalSinks=totalSinksMap.toArray(new TrafficFlowSink[0]);
        }
        return totalSinks;
    }

    /**
     * Throws both for links not ending here and for links ending here that never had a sink added.
     */
    public TrafficFlowSink[] getTrafficFlowSinks(ModelGraphLink link) throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get traffic flow sinks before the "+
                                                  "network is finalized.  see method finalizeNetworkConstruction().");
        }
        TrafficFlowSink[] ret=finalSinks.get(link);
        if(ret==null)
        {
            throw new NetconfigException(null,"Tried to get traffic flow sinks from a link that is not connected to this node");
        }
        return ret;
    }

    /**
     * Returns links registered through addInlink, cached after the first call; their order follows
     * HashSet iteration.
     */
    public ModelGraphLink[] getInLinks() throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get inlinks until network is finalized");
        }
        if(totalInlinks==null)
        {
            totalInlinks=totalInlinksMap.toArray(new ModelGraphLink[0]);
        }
        return totalInlinks;
    }

    public ModelGraphLink[] getOutLinks() throws NetconfigException
    {
        if(!finalized)
        {
            throw new NetconfigException(null,"Cannot get outlinks until network is finalized");
        }
        if(totalOutlinks==null)
        {
            totalOutlinks=totalOutlinksMap.toArray(new ModelGraphLink[0]);
        }
        return totalOutlinks;
    }

    
    /**
     * Uses the start node of the first Navteq link of the first out-link; if there are no
     * out-links, it uses the end node of the last Navteq link of the first in-link. For example, a
     * node with only an in-link whose Navteq links are [a,b,c] gets c.endNode. A node with no
     * links at all throws.
     */
    public NavteqNode getNavteqNode() throws NetconfigException
    {
    	if(!finalized)
    		throw new NetconfigException(null,"tried to get the NavteqNode corresponding to this node before finalizing network construction.");

        if(navteqNode==null)
        {
            if(getOutLinks().length>0)
                navteqNode = getOutLinks()[0].getNavteqLinks()[0].startNode;
            else if(getInLinks().length>0)
            {
               NavteqLink[] navLinks = getInLinks()[0].getNavteqLinks();
               navteqNode = navLinks[navLinks.length-1].endNode;
            }
            else
                throw new NetconfigException(null,"Cannot get the Navteq node because no Navteq links are connected to this model graph node.");
        }
        return navteqNode;
    }

    
    /**
     * Copies each construction list into an array keyed by the same link, clears the construction
     * maps, then checks that every link used in a turning pair was also registered as a whole
     * in-link or out-link.
     */
    void finalizeNetworkConstruction() throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Trying to finalize network construction when this has already been done");
        }

        for(ModelGraphLink in: inlinksMap.keySet())
        {
            finalInlinks.put(in, inlinksMap.get(in).toArray(new ModelGraphLink[0]));
        }
        // After clearing, only the final maps hold turning data; the finalized flag blocks any
        // further additions.
        inlinksMap.clear();

        for(ModelGraphLink out: outlinksMap.keySet())
        {
            finalOutlinks.put(out, outlinksMap.get(out).toArray(new ModelGraphLink[0]));
        }
        outlinksMap.clear();

        for(ModelGraphLink src: sourceMap.keySet())
        {

            finalSources.put(src, sourceMap.get(src).toArray(new TrafficFlowSource[0]));
        }
        sourceMap.clear();
        for(ModelGraphLink snk: sinkMap.keySet())
        {
            finalSinks.put(snk, sinkMap.get(snk).toArray(new TrafficFlowSink[0]));
        }
        sinkMap.clear();
        //check that the linked pairs are listed in the total link sets
        for(ModelGraphLink l: finalInlinks.keySet())
        {
            // Keys of finalInlinks are outgoing links of pairs, so each must be in the out-link
            // set. finalized is set only after both checks pass; if a check throws, the node stays
            // unfinalized and its getters keep throwing.
            if(!totalOutlinksMap.contains(l))
            {
                throw new NetconfigException(null, "There is a link that supposedly has incoming links "+
                                                   "to it through this node, but this link is not listed "+
                                                   "in the total outgoing links");
            }
        }
        for(ModelGraphLink l: finalOutlinks.keySet())
        {
            // Keys of finalOutlinks are incoming links of pairs, so each must be in the in-link
            // set.
            if(!totalInlinksMap.contains(l))
            {
                throw new NetconfigException(null, "There is a link that supposedly has outgoing links "+
                                                   "from it through this node, but this link is not listed "+
                                                   "in the total incoming links");
            }
        }
        finalized=true;
    }

    ///////////////////////////////////////////////////////////////////
    //Start of construction methods
    void addPossibleDrivingLinkPair(ModelGraphLink inlink, ModelGraphLink outlink) throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Trying to add link pairs when the network has "+
                                               "already been finalized.");
        }

        // inlink must end here and outlink must start here; otherwise the pair does not pass
        // through this node.
        if(!inlink.endNode.equals(this)||
           !outlink.startNode.equals(this))
        {
            throw new NetconfigException(null, "The incoming link or outgoing link does not have a "+
                                               "end or start node equal to this node");
        }

        // Records the pair in both directions. For example, adding (A,B) then (C,B) gives
        // inlinksMap B→[A,C] and outlinksMap A→[B], C→[B]. Adding the same pair twice stores it
        // twice.
        ArrayList<ModelGraphLink> in = inlinksMap.get(outlink);
        if(in==null)
        {
            in=new ArrayList<ModelGraphLink>();
            inlinksMap.put(outlink,in);
        }
        in.add(inlink);

        ArrayList<ModelGraphLink> out = outlinksMap.get(inlink);
        if(out==null)
        {
            out=new ArrayList<ModelGraphLink>();
            outlinksMap.put(inlink, out);
        }
        out.add(outlink);
    }

    /**
     * Sources attach to links leaving this node; the source goes into the per-link list, where
     * duplicates are kept, and into the total set, where they are not.
     */
    void addTrafficFlowSource(ModelGraphLink link, TrafficFlowSource source) throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Trying to add traffic flow sources when the network has "+
                                               "already been finalized.");
        }

        if(!link.startNode.equals(this))
        {
            throw new NetconfigException(null,"The link does not have the start node equal to this node.");
        }
        ArrayList<TrafficFlowSource> src = sourceMap.get(link);
        if(src==null)
        {
            src=new ArrayList<TrafficFlowSource>();
            sourceMap.put(link,src);
        }
        src.add(source);

        totalSourcesMap.add(source);
    }

    /**
     * Sinks attach to links entering this node, and are stored like sources in both a per-link
     * list and the total set.
     */
    void addTrafficFlowSink(ModelGraphLink link, TrafficFlowSink sink) throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Trying to add traffic flow sinks when the network has "+
                                               "already been finalized.");
        }

        if(!link.endNode.equals(this))
        {
            throw new NetconfigException(null,"The link does not have an end node equal to this node.");
        }
        ArrayList<TrafficFlowSink> snk = sinkMap.get(link);
        if(snk==null)
        {
            snk=new ArrayList<TrafficFlowSink>();
            sinkMap.put(link,snk);
        }
        snk.add(sink);

        totalSinksMap.add(sink);
    }

    /**
     * Each link used as the incoming side of a pair must be registered here before finalization,
     * or the finalization check throws.
     */
    void addInlink(ModelGraphLink link) throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Network has already been finalized.  Operation is not allowed.");
        }
        if(!link.endNode.equals(this))
        {
            throw new NetconfigException(null, "The end node of the link does not match this node");
        }
        totalInlinksMap.add(link);
    }

    /**
     * Each link used as the outgoing side of a pair must be registered here before finalization.
     */
    void addOutlink(ModelGraphLink link) throws NetconfigException
    {
        if(finalized)
        {
            throw new NetconfigException(null, "Network has already been finalized.  Operation is not allowed.");
        }
        if(!link.startNode.equals(this))
        {
            throw new NetconfigException(null, "The start node of the link does not match this node");
        }
        totalOutlinksMap.add(link);
    }
    //End of construction methods
    /////////////////////////////////////////////////////////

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
		final ModelGraphNode other = (ModelGraphNode) obj;
        // Nodes are equal exactly when their ids match; link lists and flags are ignored.
        if (this.id != other.id)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// Depends only on id, consistent with equals; for example, id 3 gives 17*7+3 = 122.
		hash = 17 * hash + this.id;
		return hash;
	}
    @Override
    public String toString()
    {
        return "ModelGraphNode # "+id;
    }
    /**
     * The construction maps and array caches are transient, so serialization writes the frozen
     * maps, total sets, flag, id and cached Navteq node.
     */
    private static final long serialVersionUID = 1L;
}
