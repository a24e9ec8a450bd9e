/*
 * A GregorianCalendar fixed to the America/Los_Angeles zone, so field reads, construction from
 * date parts and toString all use that zone whatever the machine's default.
 */
package core;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A calendar in Berkeley's time zone, whatever the machine's default.
 */
public class Time extends GregorianCalendar
{
    public static final TimeZone BERKELEY = TimeZone.getTimeZone("America/Los_Angeles");

    /** Now. */
    public Time()
    {
        super(BERKELEY);
    }

    /**
     * month is 1 to 12.
     */
    public static Time newTimeFromBerkeleyDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond)
    {
        Time t = new Time();
        // clear drops the current instant, so no field left unset here carries over from now.
        t.clear();
        // Calendar months start at 0, so month 3 becomes MONTH 2.
        t.set(year, month - 1, day, hour, minute, second);
        t.set(MILLISECOND, millisecond);
        return t;
    }

    public static Time newTimeFromTime(Time time)
    {
        Time t = new Time();
        // Copies by instant, so changing the copy leaves the original unchanged.
        t.setTimeInMillis(time.getTimeInMillis());
        return t;
    }

    public int getYear()
    {
        return get(YEAR);
    }

    /** 1 to 12. */
    public int getMonth()
    {
        return get(MONTH) + 1;
    }

    public int getDayOfMonth()
    {
        return get(DAY_OF_MONTH);
    }

    public int getHour()
    {
        return get(HOUR_OF_DAY);
    }

    public int getMinute()
    {
        return get(MINUTE);
    }

    public int getSecond()
    {
        return get(SECOND);
    }

    /**
     * This time minus the other, in seconds.
     */
    public float secondsSince(Time other)
    {
        // Example: two times 1500 ms apart give 1.5; the result is negative when other is later.
        return (getTimeInMillis() - other.getTimeInMillis()) / 1000f;
    }

    @Override
    public String toString()
    {
        // A new formatter is made on each call with the Berkeley zone set, since SimpleDateFormat
        // otherwise uses the machine's default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(BERKELEY);
        return format.format(getTime());
    }

    private static final long serialVersionUID = 1L;
}
