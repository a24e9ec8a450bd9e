package core;

/**
 * A failed database operation; its message names the prepared statement involved.
 */
public class DatabaseException extends Exception
{
    public DatabaseException(Throwable cause, String message, DatabaseReader reader, String statementName)
    {
        super(message + " (statement: " + statementName + ")", cause);
    }

    private static final long serialVersionUID = 1L;
}
