/*
 * Wraps one JDBC connection and a registry of prepared statements kept under caller-chosen names.
 * A caller creates a statement with psCreate, sets its parameters with the psSet methods and runs
 * psQuery. It then walks the rows with psRSNext and reads columns with the psRSGet methods, all
 * under the same name, and psDestroy closes the statement. Each operation goes through
 * withStatement or get, which look up the name and turn SQLException into DatabaseException.
 * Timestamps pass through a calendar in Time.BERKELEY in both directions.
 */
package core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.postgis.Geometry;
import org.postgis.PGgeometry;
import org.postgis.Point;

/**
 * One JDBC connection to the PostgreSQL database of the settings (DB_HOST, default localhost;
 * DB_PORT, default 5432; database Monitor.get_db_env(); DB_USER and DB_PASSWORD, default
 * navteq). Prepared statements are kept by name, each with its current result set. Timestamps
 * are read and written as Berkeley local times.
 */
public class DatabaseReader
{
    /**
     * Protected so DatabaseWriter can switch auto-commit and run transactions on this same
     * connection.
     */
    protected final Connection con;
    /**
     * At most one statement per name; psCreate closes and replaces an existing one.
     */
    private final HashMap<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();
    /**
     * The latest result set of each statement name; psQuery replaces it, and the psRSGet methods
     * read its current row.
     */
    private final HashMap<String, ResultSet> results = new HashMap<String, ResultSet>();

    public DatabaseReader() throws DatabaseException
    {
        String url = "jdbc:postgresql://" + System.getProperty("DB_HOST", "localhost") + ":"
                + System.getProperty("DB_PORT", "5432") + "/" + Monitor.get_db_env();
        try {
            con = DriverManager.getConnection(url, System.getProperty("DB_USER", "navteq"),
                    System.getProperty("DB_PASSWORD", "navteq"));
        } catch (SQLException ex) {
            // DatabaseException does not use its reader argument, so passing this before con is
            // assigned has no effect; the null statement name shows as "statement: null" in the
            // message.
            throw new DatabaseException(ex, "Could not connect to " + url, this, null);
        }
    }

    /**
     * Reads one column by name; get passes a null column when the step only advances the cursor.
     */
    private interface Getter<T>
    {
        T get(ResultSet rs, String column) throws SQLException;
    }

    /**
     * Protected so DatabaseWriter can run its own statement operations through withStatement and
     * get the same error wrapping.
     */
    protected interface Action<T>
    {
        T run(PreparedStatement ps) throws SQLException;
    }

    /**
     * Runs an action on the named statement, turning every failure into a DatabaseException.
     */
    protected <T> T withStatement(String name, String what, Action<T> action) throws DatabaseException
    {
        // An unknown name fails here with no cause, before the action runs.
        PreparedStatement ps = statements.get(name);
        if (ps == null)
            throw new DatabaseException(null, "No prepared statement with this name", this, name);
        try {
            // Only SQLException is converted; runtime exceptions thrown by the action propagate
            // unchanged.
            return action.run(ps);
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not " + what, this, name);
        }
    }

    public void psCreate(String name, String sql) throws DatabaseException
    {
        // Re-creating a name closes the old statement and drops its result set, so any rows not
        // yet read are lost.
        if (statements.containsKey(name))
            psDestroy(name);
        try {
            statements.put(name, con.prepareStatement(sql));
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not prepare " + sql, this, name);
        }
    }

    public void psDestroy(String name) throws DatabaseException
    {
        withStatement(name, "close the statement", ps -> {
            ps.close();
            return null;
        });
        // The name is removed only after close succeeds; if close fails, it stays registered.
        statements.remove(name);
        results.remove(name);
    }

    public void psClearParams(String name) throws DatabaseException
    {
        withStatement(name, "clear the parameters", ps -> {
            ps.clearParameters();
            return null;
        });
    }

    public void psQuery(String name) throws DatabaseException
    {
        // If the query fails, the previous result set stays registered and open.
        ResultSet rs = withStatement(name, "run the query", ps -> ps.executeQuery());
        // The new result is registered before the old one is closed, so a failure while closing
        // still leaves the new rows readable.
        ResultSet old = results.put(name, rs);
        try {
            if (old != null)
                old.close();
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not close the previous result", this, name);
        }
    }

    public boolean psRSNext(String name) throws DatabaseException
    {
        // A null column makes get skip wasNull, so the boolean from next comes back unchanged:
        // false after the last row. This must follow psQuery, or get throws for lack of a result.
        return get(name, null, (rs, column) -> rs.next());
    }

    /**
     * Only the connection is closed; the statement and result maps keep their entries.
     */
    public void close() throws DatabaseException
    {
        try {
            con.close();
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not close the connection", this, null);
        }
    }

    private void set(String name, int index, Object value, int sqlType) throws DatabaseException
    {
        withStatement(name, "set parameter " + index, ps -> {
            // Boxed parameter types let callers pass null, which is sent as a typed NULL of
            // sqlType instead of going through setObject.
            if (value == null)
                ps.setNull(index, sqlType);
            else
                ps.setObject(index, value, sqlType);
            return null;
        });
    }

    public void psSetInteger(String name, int index, Integer value) throws DatabaseException
    {
        set(name, index, value, Types.INTEGER);
    }

    public void psSetBigInt(String name, int index, Long value) throws DatabaseException
    {
        set(name, index, value, Types.BIGINT);
    }

    public void psSetSmallInt(String name, int index, Short value) throws DatabaseException
    {
        set(name, index, value, Types.SMALLINT);
    }

    public void psSetReal(String name, int index, Float value) throws DatabaseException
    {
        set(name, index, value, Types.REAL);
    }

    public void psSetBoolean(String name, int index, Boolean value) throws DatabaseException
    {
        set(name, index, value, Types.BOOLEAN);
    }

    public void psSetVarChar(String name, int index, String value) throws DatabaseException
    {
        set(name, index, value, Types.VARCHAR);
    }

    /**
     * value must not be null: unlike the boxed setters there is no NULL branch, and
     * getTimeInMillis on null throws a NullPointerException that withStatement does not wrap.
     */
    public void psSetTimestamp(String name, int index, Time value) throws DatabaseException
    {
        withStatement(name, "set parameter " + index, ps -> {
            // The calendar makes the driver write the instant as a Berkeley wall-clock time.
            ps.setTimestamp(index, new Timestamp(value.getTimeInMillis()), new GregorianCalendar(Time.BERKELEY));
            return null;
        });
    }

    public void psSetPostGISGeometry(String name, int index, Geometry value) throws DatabaseException
    {
        withStatement(name, "set parameter " + index, ps -> {
            // Wrapping the value in PGgeometry lets the driver send it as a PostGIS geometry.
            ps.setObject(index, new PGgeometry(value));
            return null;
        });
    }

    /**
     * Reads a column of the current row; SQL NULL gives null.
     */
    private <T> T get(String name, String column, Getter<T> getter) throws DatabaseException
    {
        ResultSet rs = results.get(name);
        // Reading before psQuery, or after psDestroy, fails here.
        if (rs == null)
            throw new DatabaseException(null, "No result for this statement", this, name);
        try {
            T value = getter.get(rs, column);
            // wasNull must be checked after the read, because getInt and the like return 0 or
            // false for SQL NULL; a NULL integer column therefore comes back as null here, not 0.
            return column != null && rs.wasNull() ? null : value;
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not read " + (column == null ? "the next row" : column), this, name);
        }
    }

    public Integer psRSGetInteger(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getInt);
    }

    public Long psRSGetBigInt(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getLong);
    }

    public Short psRSGetSmallInt(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getShort);
    }

    public Float psRSGetReal(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getFloat);
    }

    public Double psRSGetDouble(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getDouble);
    }

    public Boolean psRSGetBoolean(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getBoolean);
    }

    public String psRSGetVarChar(String name, String column) throws DatabaseException
    {
        return get(name, column, ResultSet::getString);
    }

    public Time psRSGetTimestamp(String name, String column) throws DatabaseException
    {
        // The Berkeley calendar reads the stored time as Berkeley local time, matching
        // psSetTimestamp.
        Timestamp ts = get(name, column, (rs, c) -> rs.getTimestamp(c, new GregorianCalendar(Time.BERKELEY)));
        if (ts == null)
            return null;
        // The new Time starts at now and is then set to the instant that was read.
        Time t = new Time();
        t.setTimeInMillis(ts.getTime());
        return t;
    }

    public Geometry psRSGetPostGISGeometry(String name, String column) throws DatabaseException
    {
        // The geometry column is read in its text form and parsed by PGgeometry; a parse error is
        // wrapped with the column name.
        String value = psRSGetVarChar(name, column);
        try {
            return value == null ? null : new PGgeometry(value).getGeometry();
        } catch (SQLException ex) {
            throw new DatabaseException(ex, "Could not parse the geometry in " + column, this, name);
        }
    }

    public Coordinate psRSGetPostGISPoint(String name, String column) throws DatabaseException
    {
        // A geometry that is not a point makes this cast throw ClassCastException, which is not
        // wrapped.
        Point p = (Point) psRSGetPostGISGeometry(name, column);
        // PostGIS x is longitude and y is latitude, so they are swapped into Coordinate's lat, lon
        // order.
        return p == null ? null : new Coordinate(p.srid, p.y, p.x);
    }
}
