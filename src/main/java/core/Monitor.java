package core;

/**
 * Static logging and settings. The settings are Java system properties: DB_ENV (the database
 * name, default "navteq") and NID (the network id, default 1).
 */
public class Monitor
{
    /** debug(String) prints only while this is true. */
    public static boolean debug = false;
    public static boolean debug2 = false;

    private static String prog_name = "traffic";

    public static void out(Object message)
    {
        System.out.println(message);
    }

    /**
     * An exception is printed with its stack trace.
     */
    public static void err(Object message)
    {
        if (message instanceof Throwable)
            ((Throwable) message).printStackTrace();
        else
            System.err.println(message);
    }

    public static void debug(String message)
    {
        if (debug)
            out(message);
    }

    public static void duration(String label, long nanoseconds)
    {
        out(label + ": " + (nanoseconds / 1E9) + " s");
    }

    public static void count(String label, long number)
    {
        out(label + ": " + number);
    }

    public static String get_prog_name()
    {
        return prog_name;
    }

    public static void set_prog_name(String name)
    {
        prog_name = name;
    }

    public static int get_nid()
    {
        return Integer.getInteger("NID", 1);
    }

    public static String get_db_env()
    {
        return System.getProperty("DB_ENV", "navteq");
    }
}
