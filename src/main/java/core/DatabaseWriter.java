/*
 * Adds writing to DatabaseReader on the same connection: transactions by switching auto-commit,
 * single and batched updates, inserts that return a value, and a driver-specific prepare setting.
 * Each operation runs through withStatement or transaction, so SQLException surfaces as
 * DatabaseException.
 */
package core;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.postgresql.PGStatement;

/**
 * A DatabaseReader that also writes. It auto-commits unless a transaction is open.
 */
public class DatabaseWriter extends DatabaseReader
{
    public DatabaseWriter() throws DatabaseException
    {
        super();
    }

    private interface Step
    {
        void run() throws SQLException;
    }

    private void transaction(String what, Step step) throws DatabaseException
    {
        try {
            step.run();
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not " + what + " the transaction", this, null);
        }
    }

    public void transactionBegin() throws DatabaseException
    {
        // With auto-commit off, every statement until commit or rollback belongs to one
        // transaction.
        transaction("begin", () -> con.setAutoCommit(false));
    }

    public void transactionCommit() throws DatabaseException
    {
        transaction("commit", () -> {
            con.commit();
            // Auto-commit comes back only if commit succeeds; if commit throws, the connection
            // stays in manual mode.
            con.setAutoCommit(true);
        });
    }

    public void transactionRollback() throws DatabaseException
    {
        transaction("roll back", () -> {
            con.rollback();
            con.setAutoCommit(true);
        });
    }

    /** Returns the number of rows changed. */
    public int psUpdate(String name) throws DatabaseException
    {
        return withStatement(name, "run the update", ps -> ps.executeUpdate());
    }

    public void psAddBatch(String name) throws DatabaseException
    {
        withStatement(name, "add to the batch", ps -> {
            // Captures the parameters as they are set now; later psSet calls prepare the next
            // entry.
            ps.addBatch();
            return null;
        });
    }

    public int[] psUpdateBatch(String name) throws DatabaseException
    {
        // Sends all queued entries at once; the array holds one update count per entry.
        return withStatement(name, "run the batch", ps -> ps.executeBatch());
    }

    /**
     * Runs an INSERT ... RETURNING and gives the integer of its first row.
     */
    public int psUpdateReturningInteger(String name) throws DatabaseException
    {
        return withStatement(name, "run the insert", ps -> {
            // executeQuery is used instead of executeUpdate because RETURNING yields a row;
            // try-with-resources closes it after the first value is read.
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    throw new SQLException("The statement returned no row");
                return rs.getInt(1);
            }
        });
    }

    /**
     * Sets the driver's server-side prepare threshold for that statement.
     */
    public void psSetServerPSThreshold(String name, int threshold) throws DatabaseException
    {
        withStatement(name, "set the prepare threshold", ps -> {
            // unwrap reaches the PostgreSQL driver's statement and fails with SQLException if the
            // statement is not one.
            ps.unwrap(PGStatement.class).setPrepareThreshold(threshold);
            return null;
        });
    }
}
