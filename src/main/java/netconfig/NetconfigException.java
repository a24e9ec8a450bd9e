package netconfig;

/**
 * Checked exception of the netconfig package. The cause may be null.
 */
public class NetconfigException extends Exception
{
    public NetconfigException(Throwable cause, String message)
    {
        super(message, cause);
    }

    private static final long serialVersionUID = 1L;
}
