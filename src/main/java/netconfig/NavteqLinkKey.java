/*
 * Identifies a Navteq link by its id and direction. equals compares both fields, and the hash is
 * computed once in the constructor from the same fields, so equal keys always hash equally.
 */
package netconfig;

import java.io.Serializable;

public class NavteqLinkKey implements Serializable
{

	public final long id;
	public final boolean direction;

    private int privateHashCode;

	public NavteqLinkKey(long id, boolean direction)
	{
		this.id = id;
		this.direction = direction;
        this.privateHashCode = 5;
        // Folds the 64-bit id into an int by XORing its halves; for example, id 1 with direction
        // true gives 83*(83*5+1)+1 = 34529.
        this.privateHashCode = 83 * privateHashCode + (int) (id ^ (id >>> 32));
        this.privateHashCode = 83 * privateHashCode + (this.direction ? 1 : 0);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final NavteqLinkKey other = (NavteqLinkKey) obj;
		if (this.id != other.id)
		{
			return false;
		}
		if (this.direction != other.direction)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return privateHashCode;
	}
    public static final long serialVersionUID = 4L;
}
