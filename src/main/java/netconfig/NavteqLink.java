package netconfig;

import core.DatabaseException;
import core.DatabaseReader;
import core.GeoMultiLine;

import java.io.Serializable;

    /**
     * Represents a Navteq link
     *
     **/


public class NavteqLink extends Link implements Serializable, Comparable<Link> {

    /**
     * Tolerance in meters, used when checking offsets against the geometry and when comparing
     * lengths in sanityChecks().
     */
    public final static double LENGTH_PRECISION = 0.1; // meter

    //NOTE, THE GEOMETRY IS SHIFTED BY THIS MANY METERS
    private final static double GEOM_SHIFT_METERS = -2.0;

    //#############################
    //# FIELDS
    //#############################
    public final long id;
    /**
     * Together with id, this forms the key used for equality and hashing.
     */
    public final boolean direction; //true means positive direction
    
    /**
     * the start node
     */
    public transient NavteqNode startNode;

    /**
     * the index of the start node
     */
    public final Long startNodeIndex;

    /**
     * the end node
     */
    public transient NavteqNode endNode;

    /**
     * the index of the end node
     */
    public final Long endNodeIndex;

    /**
     * the length in meters
     */
    public final float length;

    /**
     * the number of lanes
     */
    public final short lanes;

    /**
     * the speed limit
     */
    public final float speed_limit; // meters per second

    /**
     * the function class (1 is highway, higher is lower classification)
     */
    public final short function_class;

    /**
     * ramp is true iff this link is a ramp.
     * Note that a ramp isn't necessarily a restricted access road
     */
    public final boolean ramp;

    /**
     * signal is true iff this link has a traffic signal at its start node
     */
    public final boolean signal;

    /**
     * stopsign is true iff this link has a stop sign at its start node
     */
    public final boolean stopsign;

    /**
     * TMC code, if one exists
     */
    public final String tmc_code;

    /**
     * Built from id and direction. equals() and hashCode() use only this key.
     */
    private final NavteqLinkKey key;

    /**
     * an (invisible) decimal longitude-first geometry, potentially null
     */
    private final GeoMultiLine geom;

	public NavteqLink(long id,
                      boolean direction,
                      NavteqNode startNode,
                      NavteqNode endNode,
                      float length,
                      short lanes,
                      float speed_limit,
                      short function_class,
                      boolean ramp,
                      boolean signal,
                      boolean stopsign,
                      String tmc_code,
                      GeoMultiLine geom) {
        this.id = id;
        this.direction = direction;
        this.startNode = startNode;
        // startNode and endNode may be null (FeatureIDClassification builds links without nodes),
        // and so are their indexes then. The ids are stored separately because the node fields
        // are transient and are null after deserialization until the setters are called.
        this.startNodeIndex = startNode == null ? null : startNode.node_id;
        this.endNode = endNode;
        this.endNodeIndex = endNode == null ? null : endNode.node_id;
        // The stored geometry is the shifted one. When a geometry exists, its length replaces the
        // length argument.
        this.geom = geom != null ? geom.shifted(GEOM_SHIFT_METERS) : null;
        this.length = this.geom != null ? (float) this.geom.getLength() : length;
        this.lanes = lanes;

		// Speeds above 100 m/s are replaced by 55 mph converted to m/s: 55 * 0.44704 ≈ 24.59 m/s.
		if (speed_limit > 100.0f)
			this.speed_limit = (float) (55 * 0.44704);
        else
			this.speed_limit = speed_limit;

        this.function_class = function_class;
        this.ramp = ramp;
        this.signal = signal;
        this.stopsign = stopsign;
        this.tmc_code = tmc_code;
        this.key = new NavteqLinkKey(id, direction);
    }

	@Override
	public float getLength() {
		return length;
    }

	@Override
	public GeoMultiLine getGeoMultiLine() throws NetconfigException {
        return geom;
    }

    /**
     * gets the part of the geometry between two offsets
     * @param start_offset the meters from the start where the partial geometry starts
     * @param end_offset the meters from the start where the partial geometry stops
     * @return the partial geometry of this line between the offsets
     * @throws NetconfigException if the offsets are invalid or the link has no geometry
     */

    @Override
    public GeoMultiLine getGeoMultiLinePartial(double start_offset, double end_offset) throws NetconfigException{
        // Offsets must satisfy 0 ≤ start < end ≤ getLength(). A start at or beyond geometry length
        // + LENGTH_PRECISION is rejected.
        if(start_offset<0)
            throw new NetconfigException(null,"start offset must be non negative");
        else if(end_offset > this.getLength())
            throw new NetconfigException(null,"end offset must be no more than the link length");
        else if(start_offset >= end_offset)
            throw new NetconfigException(null,"start offset must be less than end offset");
        else if(geom==null)
            throw new NetconfigException(null,"the link has no geometry");
        else if(start_offset >= geom.getLength()+LENGTH_PRECISION) {
            throw new NetconfigException(null,"Singular geometry");
        }

        // A start inside the precision band past the geometry end is pulled back by the length
        // difference, and the end is clamped to the geometry length. Example: geometry 50.0,
        // length 50.05, start 50.02 gives start 49.97 and end 50.0.
        if(start_offset >= geom.getLength())
            start_offset -= Math.abs(this.getLength()-geom.getLength());

        if(end_offset > geom.getLength())
            return geom.getPartialGeometry(start_offset, geom.getLength());
        else
            return geom.getPartialGeometry(start_offset, end_offset);

    }
    public NavteqLinkKey getKey() {
		return key;
	}

    @Override
    public short getNumLanesAtOffset(float offset) throws NetconfigException {
        // The lane count is constant along the link. Offsets may exceed the length by up to 1e-3
        // m.
        if (offset < 0 || offset > length + 1E-3)
            throw new NetconfigException(null, "Offset invalid.");
        return lanes;
    }

    @Override
    public Node getEndNode() {
        return endNode;
    }

    public void setEndNode(NavteqNode inNode){
    	this.endNode=inNode;
    }
    
    @Override
    public Node getStartNode() {
        return startNode;
    }

    public void setStartNode(NavteqNode inNode){
    	this.startNode=inNode;
    }

	@Override
	public NavteqLink[] getInLinks() {
		// The result is null until the start node is finalized.
		return startNode.getInLinks();
    }

	@Override
	public NavteqLink[] getOutLinks() {
		return endNode.getOutLinks();
    }

    // Methods for containers
    @Override
	public boolean sameGeometryAs(Link link) {
        // Compares ids only, so both directions of the same link share geometry. Any other Link
        // type throws ClassCastException.
        NavteqLink other = (NavteqLink) link;
        return id == other.id;
    }

    @Override
    public String toString() {
        return "NavLink[" + id + "," + direction + "]";
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NavteqLink other = (NavteqLink) obj;
        if (this.key != other.key && (this.key == null || !this.key.equals(other.key))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public int compareTo(final Link link) {
        // Orders by id, then puts false before true, matching equals().
        NavteqLink that = (NavteqLink) link;
        if (this.id < that.id)
            return -1;
        if (this.id > that.id)
            return 1;
        if (this.direction == that.direction)
            return 0;
        if (false == this.direction)
            return -1;
        return 1;
    }
     
    public void sanityChecks(DatabaseReader dbr) throws NetconfigException {

        // A link without geometry passes without any checks.
        if (geom == null) {
            return;
        }

        final double vinc_length = geom.getLength();
        final double pgis_length;
        try {
            pgis_length = geom.getLengthFromDB(dbr);
        } catch (DatabaseException dbe) {
            throw new NetconfigException(dbe, "sanity failed, time to hold a rally");
        }

        // The database length must match the computed geometry length within 0.0001, and the
        // stored length must match it within LENGTH_PRECISION.
        if (Math.abs(pgis_length - vinc_length) > 0.0001) {
            throw new NetconfigException(null, "Mismatch between pgis = " + pgis_length + " and vinc = " + vinc_length + " (" + Math.abs(pgis_length - vinc_length) + ") for navteq link" + this);
        }

        if (Math.abs(length - vinc_length) > LENGTH_PRECISION) {
            throw new NetconfigException(null, "Computed length is " + vinc_length + " for this NT link: " + this);
        }
    }

    public static final long serialVersionUID = 4L;
}
