/*
 * Converts raw category, day and polygon values from the map database into model units and types:
 * speed and lane categories become metres per second and lane counts, and day numbers and polygon
 * text become names and a PostGIS multi-polygon. Speed conversion depends on MetricSpeedCategory,
 * which is fixed once from the database environment name when the class is loaded.
 */
package util;

import core.Monitor;

import java.sql.SQLException;

import netconfig.NetconfigException;

import org.postgis.MultiPolygon;

public class NavteqDatabaseConversions {
    /**
     * One mile per hour is 1609.344 m per 3600 s, which is exactly 0.44704 m/s.
     */
    public static final float MilesPerHour2MetersPerSecond = 0.44704f;
    /**
     * One km/h is 1000/3600 m/s, rounded here to six digits.
     */
    public static final float kmPerHour2MetersPerSecond = 0.277778f;
    
    
    /**
     * For example, 50 gives 13.8889 m/s when MetricSpeedCategory is set and 22.352 m/s otherwise.
     */
    public static float dbSpeed2MetersPerSecond(float dbSpeed) {
        if (MetricSpeedCategory) {
            return dbSpeed*kmPerHour2MetersPerSecond;
        } else {
            return dbSpeed*MilesPerHour2MetersPerSecond;
        }
    }
    
    public static final boolean MetricSpeedCategory = Monitor.get_db_env().startsWith("kth");
    
    /**
     * Categories 1 to 8 map to falling limits, and any other value gets the category 6 limit.
     * Example: metric category 3 gives 100 × 0.277778 = 27.7778 m/s; otherwise category 2 gives 65
     * × 0.44704 = 29.0576 m/s.
     */
    public static float getSpeedFromCategory(short speed_cat) {
        if(MetricSpeedCategory) {
            float spd_lim;
            switch(speed_cat) {
                case 1: spd_lim = 120.00f; break;
                case 2: spd_lim = 110.00f; break;
                case 3: spd_lim = 100.00f; break;
                case 4: spd_lim = 90.00f; break;
                case 5: spd_lim = 70.00f; break;
                case 6: spd_lim = 50.00f; break;
                case 7: spd_lim = 30.00f; break;
                case 8: spd_lim = 10.00f; break;
                default: spd_lim = 50.00f; break;
            }
            // Convert to meter per second.
            return spd_lim*kmPerHour2MetersPerSecond;
        } else {
            float spd_lim;
            switch(speed_cat) {
                case 1: spd_lim = 80.00f; break;
                case 2: spd_lim = 65.00f; break;
                case 3: spd_lim = 55.00f; break;
                case 4: spd_lim = 45.00f; break;
                case 5: spd_lim = 35.00f; break;
                case 6: spd_lim = 25.00f; break;
                case 7: spd_lim = 15.00f; break;
                case 8: spd_lim = 5.00f; break;
                default: spd_lim = 25.00f; break;
            }
            // Convert to meter per second.
            return spd_lim*MilesPerHour2MetersPerSecond;
        }
    }

    /**
     * Category 2 gives two lanes and category 3 gives four; every other value, including 1, gives
     * one lane.
     */
    public static short getLanesFromCategory(short lane_cat) {
        short lanes;
        switch(lane_cat) {
                case 2: lanes = 2; break;
                case 3: lanes = 4; break;
                default: lanes = 1; break;
        }
        return lanes;
    }    
    
    /**
     * Numbers run from 1 for sunday to 7 for saturday, as in java.util.Calendar; any other value
     * throws.
     */
    public static String getDayOfWeekStringFromInteger(int day) throws NetconfigException
    {
        switch(day) 
        {
            case 1: return "sunday";
            case 2: return "monday";
            case 3: return "tuesday";
            case 4: return "wednesday";
            case 5: return "thursday";
            case 6: return "friday";
            case 7: return "saturday";
            default: throw new NetconfigException(null,"Day is out of range 1-7");
        }
    }
    
    /**
     * Inverse of getDayOfWeekStringFromInteger and ignores case; a null day throws
     * NullPointerException rather than NetconfigException.
     */
    public static int getIntegerDayOfWeekFromString(String day) throws NetconfigException
    {
        if(day.equalsIgnoreCase("sunday")) return 1;
        else if(day.equalsIgnoreCase("monday")) return 2;
        else if(day.equalsIgnoreCase("tuesday")) return 3;
        else if(day.equalsIgnoreCase("wednesday")) return 4;
        else if(day.equalsIgnoreCase("thursday")) return 5;
        else if(day.equalsIgnoreCase("friday")) return 6;
        else if(day.equalsIgnoreCase("saturday")) return 7;
        else throw new NetconfigException(null,"invalid day of week string: " + day);
    }
    
    public static MultiPolygon getMultiPolygonFromString(String polygon) throws NetconfigException {
        MultiPolygon ret;
        try {
            // The text is wrapped as one ring of one polygon, so "0 0,1 0,1 1,0 0" becomes "((0
            // 0,1 0,1 1,0 0))". A parse failure is rethrown as NetconfigException.
            ret = new MultiPolygon("((" + polygon + "))");
        } catch (SQLException ex) {
            throw new NetconfigException(ex, "could not create multi-polygon");
        }
        return ret;
    }
    
}
