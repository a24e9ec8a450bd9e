/*
 * Reads NAVTEQ street links from the dca tables, groups them by feature id and writes one road
 * type per feature into model_graph.feature_id_class. The first two passes collect the directional
 * keys of links that carry a traffic-signal condition and a stop-sign condition. The third pass
 * streams links in feat_id order, fills in missing lane counts and speed limits, and builds one
 * netconfig.NavteqLink per allowed travel direction. Whenever the feature id changes, it hands the
 * accumulated list to classifySetOfNavteqLinks. Both sets must be complete before the third pass,
 * because each built link looks itself up in them.
 */
package model_graph;

import core.DatabaseException;
import core.DatabaseReader;
import core.DatabaseWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import netconfig.NavteqLinkKey;

import util.NavteqDatabaseConversions;
import util.SpatialDatabaseQueries;

/**
 * Classifies each NAVTEQ feature as highway or arterial and stores the result in
 * model_graph.feature_id_class.
 */
public class FeatureIDClassification {

    public static void main(String[] args) throws DatabaseException {
        // A key pairs a link id with a boolean that picks one end of the link, and the same
        // pairing is rebuilt for the directional links below.
        HashSet<NavteqLinkKey> signalMap = new HashSet<NavteqLinkKey>();
        HashSet<NavteqLinkKey> stopsignMap = new HashSet<NavteqLinkKey>();

        DatabaseReader db = new DatabaseReader();
        String signal_query = "get traffic signal info";
        db.psCreate(signal_query,
                "SELECT c.link_id, c.end_of_lk FROM dca.cdms c, dca.streets s " +
                "WHERE c.link_id = s.link_id AND c.cond_type = 16");
        db.psQuery(signal_query);
        while (db.psRSNext(signal_query)) {
            long link_id = db.psRSGetBigInt(signal_query, "link_id");
            String end_of_lk = db.psRSGetVarChar(signal_query, "end_of_lk");
            if (end_of_lk == null) {
                // skip links without end information
                continue;
            }
            NavteqLinkKey key;
            // An end of "R" gives false and any other value gives true. Below, false keys are
            // matched by entries built for 'T' travel and true keys by entries built for 'F'
            // travel, so this choice decides which direction is flagged.
            if (end_of_lk.equalsIgnoreCase("R")) {
                // the condition is at the reference node of the link
                key = new NavteqLinkKey(link_id, false);
            } else {
                // the condition is at the non-reference node of the link
                key = new NavteqLinkKey(link_id, true);
            }
            signalMap.add(key);
        }
        db.psDestroy(signal_query);

        String stopsign_query = "get stop sign info";
        // Uses the same per-end keying as the signal pass, but joins dca.cndmod to keep only
        // conditions whose modifier value is '20'.
        db.psCreate(stopsign_query,
                "SELECT c.link_id, c.end_of_lk FROM dca.streets s, dca.cdms c, dca.cndmod m " +
                "WHERE s.link_id = c.link_id AND c.cond_id=m.cond_id AND c.cond_type = 17 AND m.mod_val = '20'");
        db.psQuery(stopsign_query);
        while (db.psRSNext(stopsign_query)) {
            long link_id = db.psRSGetBigInt(stopsign_query, "link_id");
            String end_of_lk = db.psRSGetVarChar(stopsign_query, "end_of_lk");
            if (end_of_lk == null) {
                // skip links without end information
                continue;
            }
            NavteqLinkKey key;
            if (end_of_lk.equalsIgnoreCase("R")) {
                // the condition is at the reference node of the link
                key = new NavteqLinkKey(link_id, false);
            } else {
                // the condition is at the non-reference node of the link
                key = new NavteqLinkKey(link_id, true);
            }
            stopsignMap.add(key);
        }
        db.psDestroy(stopsign_query);

        DatabaseWriter writeDB = new DatabaseWriter();
        String query = "get links query";
        // The loop below relies on rows arriving grouped by feat_id; a feature id that reappeared
        // later would start a second group and a second insert.
        db.psCreate(query,
                "SELECT link_id,feat_id,st_length_spheroid(the_geom," +
                              SpatialDatabaseQueries.getSpheroidStringCached(db, 4326) + ")"+
                        " AS length,lane_cat,speed_cat,"+
                        "to_lanes,from_lanes,to_spd_lim,fr_spd_lim,dir_travel," +
                        "func_class,ramp " +
                        "FROM dca.streets " +
                        "WHERE feat_id > 0 " +
                        // important for being able to group links correctly
                        "ORDER BY feat_id ASC");

        String insert = "insert feature id classification";
        writeDB.psCreate(insert, "INSERT INTO model_graph.feature_id_class " +
                "(feature_id,road_type) VALUES(?,?::model_graph.link_type)");

        db.psQuery(query);

        ArrayList<netconfig.NavteqLink> links = new ArrayList<netconfig.NavteqLink>();
        // The value -1 means no feature has been seen yet; the query only returns positive
        // feat_ids, so it never collides with a real one.
        long cur_feat_id = -1;
        while (db.psRSNext(query)) {
            long feat_id = db.psRSGetBigInt(query, "feat_id");
            // A changed id closes the previous feature, but the first row only sets cur_feat_id.
            // Example: feat_ids 5,5,7 write feature 5 when the 7 row arrives, and feature 7 is
            // written after the loop.
            if (cur_feat_id != feat_id) {
                // classify the links of the previous feature and store the result
                if (cur_feat_id != -1 && !links.isEmpty()) {
                    Link.link_type type = classifySetOfNavteqLinks(links);

                    writeDB.psClearParams(insert);
                    writeDB.psSetBigInt(insert, 1, cur_feat_id);
                    writeDB.psSetVarChar(insert, 2, type.name());
                    writeDB.psUpdate(insert);

                    links.clear();
                }
                cur_feat_id = feat_id;
            }
            // read in all of the information
            long link_id = db.psRSGetBigInt(query, "link_id");
            float length = db.psRSGetReal(query, "length");
            short to_lanes = db.psRSGetSmallInt(query, "to_lanes");
            short from_lanes = db.psRSGetSmallInt(query, "from_lanes");
            short lane_cat = db.psRSGetSmallInt(query, "lane_cat");
            float to_spd_lim = NavteqDatabaseConversions.dbSpeed2MetersPerSecond(db.psRSGetReal(query, "to_spd_lim"));
            float fr_spd_lim = NavteqDatabaseConversions.dbSpeed2MetersPerSecond(db.psRSGetReal(query, "fr_spd_lim"));
            short speed_cat = db.psRSGetSmallInt(query, "speed_cat");
            char dir_travel = db.psRSGetVarChar(query, "dir_travel").charAt(0);

            // fill in missing lane counts from the lane category
            if (to_lanes == 0 && from_lanes == 0) {
                short new_lanes = NavteqDatabaseConversions.getLanesFromCategory(lane_cat);
                if (dir_travel == 'T') {
                    to_lanes = new_lanes;
                } else if (dir_travel == 'F') {
                    from_lanes = new_lanes;
                } else {
                    to_lanes = new_lanes;
                    from_lanes = new_lanes;
                }
            }
            // fill in missing speed limits from the speed category
            if (to_spd_lim <= 0 && fr_spd_lim <= 0) {
                float new_speed = NavteqDatabaseConversions.getSpeedFromCategory(speed_cat);
                if (dir_travel == 'T') {
                    to_spd_lim = new_speed;
                } else if (dir_travel == 'F') {
                    fr_spd_lim = new_speed;
                } else {
                    to_spd_lim = new_speed;
                    fr_spd_lim = new_speed;
                }
            }
            short func_class = db.psRSGetSmallInt(query, "func_class");
            boolean ramp = db.psRSGetVarChar(query, "ramp").equals("Y");
            // A 'B' link yields two entries, so it weighs twice in the feature's average speed and
            // in the entry count used by the intersection rule.
            if (dir_travel == 'F' || dir_travel == 'B') {
                NavteqLinkKey key = new NavteqLinkKey(link_id, true);
                links.add(new netconfig.NavteqLink(link_id, true, null, null, length, from_lanes,
                        fr_spd_lim, func_class, ramp, signalMap.contains(key), stopsignMap.contains(key),
                                                    null, null));
            }
            if (dir_travel == 'T' || dir_travel == 'B') {
                NavteqLinkKey key = new NavteqLinkKey(link_id, false);
                links.add(new netconfig.NavteqLink(link_id, false, null, null, length, to_lanes,
                        to_spd_lim, func_class, ramp, signalMap.contains(key), stopsignMap.contains(key),
                                                    null, null));
            }
        }
        // store the last feature read
        if (!links.isEmpty()) {
            writeDB.psClearParams(insert);
            writeDB.psSetBigInt(insert, 1, cur_feat_id);
            writeDB.psSetVarChar(insert, 2, classifySetOfNavteqLinks(links).name());
            writeDB.psUpdate(insert);
        }
    }

    /**
     * Averages speed_limit over the entries and counts those flagged with a signal or a stop sign.
     * The list must not be empty, because the average divides by its size; main only calls it with
     * a non-empty list.
     */
    public static Link.link_type classifySetOfNavteqLinks(List<netconfig.NavteqLink> links) {
        int nb_signals = 0;
        int nb_stop_signs = 0;
        float speed = 0;

        for (netconfig.NavteqLink l : links) {
            if (l.signal) {
                nb_signals++;
            }
            if (l.stopsign) {
                nb_stop_signs++;
            }
            speed += l.speed_limit;
        }

        speed = speed / links.size();
        // if the speed is less than 50 mph (22.352 m/s) or there are a lot of intersections, consider it an arterial
        if (speed < 22.352f || nb_signals + nb_stop_signs > (links.size()) / 5) {
            return Link.link_type.arterial;
        } else { // otherwise we classify it as a highway
            return Link.link_type.highway;
        }
    }
}
