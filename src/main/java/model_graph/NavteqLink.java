package model_graph;

/**
 *
 * This class represents a NAVTEQ link in the NAVTEQ database (and encodes some of the information about the link)
 */
public class NavteqLink
{
    /** the link_id */
    public final long link_id;
    /** the feature id */
    public final long feat_id;
    /** the start node of the link */
    public final NavteqNode refNode;
    /** the end node of the link */
    public final NavteqNode nrefNode;
    /** the length of the link (in meters) */
    public final float length;
    /** the number of lanes going in the TO direction */
    public final short to_lanes;
    /** the number of lanes going in the FROM direction */
    public final short from_lanes;
    /** the average speed limit going in the TO direction */
    public final float to_spd_lim;
    /** the average speed limit going in the FROM direction */
    public final float fr_spd_lim;
    /** the direction of travel encoded as a char ('F', 'T' or 'B') */
    public final char dirTravel;
    /** whether or not the link is classified as a highway */
    public final boolean highwayLink;
    /** whether or not the link is classified as a ramp */
    public final boolean ramp;
    /** whether or not the link is an internal intersection */
    public boolean internalIntersection;
    /** The link type of the link */
    public final Link.link_type linktype;
    /** The functional class of the link */
    public final short func_class;

    /**
     * linktype is derived here, not passed in: ramp takes precedence over highwayLink, and
     * anything else is arterial. internalIntersection is the only field that can change after
     * construction.
     */
    public NavteqLink(long link_id, long feat_id, NavteqNode refNode, NavteqNode nrefNode, float length,
            short to_lanes, short from_lanes, float to_spd_lim, float fr_spd_lim, char dirTravel,
            boolean internalIntersection, boolean highwayLink, boolean ramp, short func_class)
    {
        this.link_id = link_id;
        this.feat_id = feat_id;
        this.refNode = refNode;
        this.nrefNode = nrefNode;
        this.length = length;
        this.to_lanes = to_lanes;
        this.from_lanes = from_lanes;
        this.to_spd_lim = to_spd_lim;
        this.fr_spd_lim = fr_spd_lim;
        this.dirTravel = dirTravel;
        this.internalIntersection = internalIntersection;
        this.highwayLink = highwayLink;
        this.ramp = ramp;
        this.func_class = func_class;
        if (ramp) {
            linktype = Link.link_type.ramp;
        } else {
            if (highwayLink) {
                linktype = Link.link_type.highway;
            } else {
                linktype = Link.link_type.arterial;
            }
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality uses link_id only. Instances with the same id are interchangeable in lists and
        // maps, which NavteqLinkGroup relies on in its contains checks.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NavteqLink other = (NavteqLink) obj;
        if (this.link_id != other.link_id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does.
        hash = 37 * hash + (int) (this.link_id ^ (this.link_id >>> 32));
        return hash;
    }

    public String toString()
    {
        return ""+link_id;
    }
}
