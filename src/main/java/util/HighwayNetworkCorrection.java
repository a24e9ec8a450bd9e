/*
 * Corrects the link types and sink capacities of a road network's model graph in the database.
 * getRampIdsToBeChanged loads every link type for the current network, finds ramps that leave a
 * highway and ramps that join one, and hands each leaving ramp to getNextRampIds. That method runs
 * a layered downstream search and returns the ramp chains that lead to a ramp rejoining a highway.
 * changeLinkTypesToHighways turns such ids into highways in one transaction, after writing a file
 * of statements that undo the change. The remaining methods apply fixed lists of ids, all through
 * the reader and writer opened in the constructor.
 */
package util;

import core.Coordinate;
import core.DatabaseException;
import core.DatabaseReader;
import core.DatabaseWriter;
import core.Monitor;
import core.Time;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.Set;

import model_graph.Link.link_type;

import netconfig.ModelGraphLink;
import netconfig.NetconfigException;
import netconfig.Network;

public class HighwayNetworkCorrection {

    private final Network network;
    /**
     * Reader and writer are shared by every database step below and stay null if opening them
     * fails in the constructor.
     */
    private DatabaseReader dbr;
    private DatabaseWriter dbw;

    public static void main(String[] args) {
        Network net = null;
        try {
            net = new Network();
        } catch (NetconfigException nce) {
            Monitor.err(nce);
        }
        HighwayNetworkCorrection corr = new HighwayNetworkCorrection(net);

        // nces can be thrown from these functions
        try {
            // Only the fixed to-ramps list is applied from main; the search-based and other fixes
            // are not run here.
            corr.manuallyChangeModelGraphLinksToRamps();
        } catch (NetconfigException ex) {
            Monitor.err(ex);
        }
    }

    public HighwayNetworkCorrection(Network network) {
        this.network = network;
        try {
            dbr = new DatabaseReader();
            dbw = new DatabaseWriter();
        } catch (DatabaseException ex) {
            Monitor.err(ex);
        }
    }

    /**
     * Returns the ids of ramp links on paths that leave a highway and rejoin one, for the network
     * id held by Monitor. The result comes from a set, so it has no duplicates and no defined
     * order.
     */
    public ArrayList<Integer> getRampIdsToBeChanged() throws NetconfigException {

        HashMap<Integer, link_type> rampTypeMap = new HashMap<>();
        HashMap<Integer, link_type> arterialTypeMap = new HashMap<>();
        HashMap<Integer, link_type> highwayTypeMap = new HashMap<>();
        // Name under which the reader keeps this prepared statement; every ps call for it must
        // pass the same string.
        String linkTypeQuery = "link type query";


        try {
            dbr.psCreate(linkTypeQuery, "SELECT links.lid,links.link_type FROM model_graph.link links, model_graph.network_links netlinks WHERE "
                    + "links.lid = netlinks.fk_lid AND netlinks.fk_nid=?");

            dbr.psSetInteger(linkTypeQuery, 1, Monitor.get_nid());
            dbr.psQuery(linkTypeQuery);
            // Rows whose type is none of ramp, arterial or highway fall into no map, so the search
            // below treats those links as neither.
            while (dbr.psRSNext(linkTypeQuery)) {
                String linkType = dbr.psRSGetVarChar(linkTypeQuery, "link_type");
                if (linkType.equals(link_type.ramp.toString())) {
                    rampTypeMap.put(dbr.psRSGetInteger(linkTypeQuery, "lid"), link_type.ramp);
                } else if (linkType.equals(link_type.arterial.toString())) {
                    arterialTypeMap.put(dbr.psRSGetInteger(linkTypeQuery, "lid"), link_type.arterial);
                } else if (linkType.equals(link_type.highway.toString())) {
                    highwayTypeMap.put(dbr.psRSGetInteger(linkTypeQuery, "lid"), link_type.highway);
                }
            }

        } catch (DatabaseException ex) {
            // Database errors are rethrown as NetconfigException, so callers handle a single
            // exception type.
            throw new NetconfigException(ex, "DatabaseException caught.");
        }

        //Make sets to store ids of links that will be changed to HW
        ModelGraphLink[] links = network.getLinks();

        HashSet<Integer> classOneOnRamps = new HashSet<>(); //on ramps to HW
        HashSet<Integer> classOneOffRamps = new HashSet<>(); //off ramps from HW

        //Get all HW on and off ramps
        for (ModelGraphLink link : links) {
            // A ramp with a highway both before and after it lands in both sets, which is how a
            // single ramp joining two highways is recognised later.
            if (rampTypeMap.containsKey(link.id)) {
                ModelGraphLink[] usLinks = link.getInLinks();
                ModelGraphLink[] dsLinks = link.getOutLinks();

                for (ModelGraphLink dsLink : dsLinks) {
                    if (highwayTypeMap.containsKey(dsLink.id)) {
                        classOneOnRamps.add(link.id);
                    }
                }
                for (ModelGraphLink usLink : usLinks) {
                    if (highwayTypeMap.containsKey(usLink.id)) {
                        classOneOffRamps.add(link.id);
                    }
                }
            }
        }

        HashSet<Integer> linksToBeChanged = new HashSet<>();
        // Only off-ramps start a search; on-ramps serve only as targets that end a path.
        for (Integer rampId : classOneOffRamps) {
            ArrayList<Integer> temp = getNextRampIds(network.getLinkWithID(rampId), rampTypeMap, highwayTypeMap, arterialTypeMap, classOneOnRamps);
            linksToBeChanged.addAll(temp);
            // An empty result means the search hit an arterial at once, found no on-ramp, or
            // dropped its result on a looping parent chain. The off-ramp is then changed only when
            // it is itself an on-ramp. Otherwise the off-ramp is added here, because
            // getNextRampIds puts it in its result only when it is an on-ramp.
            if (temp.isEmpty()) {
                if (classOneOnRamps.contains(rampId)) {
                    linksToBeChanged.add(rampId);
                }
            } else {
                linksToBeChanged.add(rampId);
            }
        }

        return new ArrayList<>(linksToBeChanged);
    }

    /*
     * Returns: all ramps that should be changed to highway
     */
    private ArrayList<Integer> getNextRampIds(ModelGraphLink link,
            HashMap<Integer, link_type> rampTypeMap,
            HashMap<Integer, link_type> highwayTypeMap,
            HashMap<Integer, link_type> arterialTypeMap,
            HashSet<Integer> classOneOnRamps) throws NetconfigException {

        // current links in a breadth-first graph search.
        ArrayList<ModelGraphLink> linkList = new ArrayList<>();
        // newLinks is the current frontier, seeded with the start ramp's direct successors;
        // linkList gathers the ramp successors that form the first searched layer.
        ArrayList<ModelGraphLink> newLinks = new ArrayList<>();
        newLinks.addAll(Arrays.asList(link.getOutLinks()));

        // build a parent map
        HashMap<Integer, Integer> linkToParentMap = new HashMap<>();
        // The parent map sends each ramp reached to the link it was reached from.
        // backtraceStartLinks collects on-ramps found two or more steps down, and reversePaths is
        // the result set.
        ArrayList<Integer> backtraceStartLinks = new ArrayList<>();
        HashSet<Integer> reversePaths = new HashSet<>();

        // A start ramp that also feeds a highway is part of the result even if the search finds
        // nothing else.
        if (classOneOnRamps.contains(link.id)) {
            reversePaths.add(link.id);
        }

        // don't follow if we find an arterial
        int arterialsCount = 0;
        // If any direct successor is arterial, no successor is followed: linkList stays empty, the
        // layered search is skipped, and at most the start ramp is returned.
        for (ModelGraphLink mglink : newLinks) {
            if (arterialTypeMap.containsKey(mglink.id)) {
                arterialsCount++;
            }
        }

        for (ModelGraphLink mglink : newLinks) {
            // reverse this path
            if (classOneOnRamps.contains(mglink.id) && (arterialsCount == 0)) {
                reversePaths.add(mglink.id);
                linkToParentMap.put(mglink.id, link.id);
            } else if (rampTypeMap.containsKey(mglink.id) && (arterialsCount == 0)) {
                linkList.add(mglink);
                linkToParentMap.put(mglink.id, link.id);
            }
        }
        newLinks = linkList;
        if (linkList.size() > 0) {

            // layersSearched reaches 9 on the ninth pass, which sets endSearch, so at most nine
            // layers are expanded.
            int maxLayersToSearch = 10;
            int layersSearched = 0;
            boolean endSearch = false;

            while (!endSearch) {
                layersSearched++;
                int size = 0;

                // Drop links that lead into an arterial
                ArrayList<ModelGraphLink> tempNewLinks = new ArrayList<>();
                // A frontier ramp with any arterial successor is dropped whole, so none of its
                // other successors are followed either.
                for (ModelGraphLink l : newLinks) {
                    boolean addThisLink = true;
                    for (ModelGraphLink ll : l.getOutLinks()) {
                        if (arterialTypeMap.containsKey(ll.id)) {
                            addThisLink = false;
                            break;
                        }
                    }
                    if (addThisLink) {
                        tempNewLinks.add(l);
                    }
                }

                newLinks = tempNewLinks;

                // Once every frontier ramp has been dropped, the search stops and only the
                // on-ramps already in backtraceStartLinks are walked back.
                if (newLinks.isEmpty()) {
                    Monitor.out("Ramp starting from LinkId: " + Integer.toString(link.id) + " finished");
                    break;

                }
                // sizes and list record, for each frontier ramp, how many ramp successors it has
                // and which ones, so they can be flattened into the next frontier.
                int[] sizes = new int[newLinks.size()];
                ArrayList<ModelGraphLink[]> list = new ArrayList<>();

                // First count how many outlinks there
                for (int jj = 0; jj < newLinks.size(); jj++) {

                    ModelGraphLink[] tmp = newLinks.get(jj).getOutLinks();
                    ArrayList<ModelGraphLink> tmpList = new ArrayList<>();

                    for (ModelGraphLink mglink : tmp) {
                        // only search through ramps
                        if (rampTypeMap.containsKey(mglink.id)) {
                            tmpList.add(mglink);
                            // Parent entries are written for every ramp seen, so a ramp reachable
                            // from two frontier ramps keeps the last parent written.
                            linkToParentMap.put(mglink.id, newLinks.get(jj).id);
                        }

                        // do we reach an on ramp to the highway?
                        if (classOneOnRamps.contains(mglink.id)) {
                            backtraceStartLinks.add(mglink.id);
                            // On-ramps are also ramps, so they are first added with a parent and
                            // then removed here. The parent entry is where the backtrace starts,
                            // and the removal stops the search past a ramp that already rejoins
                            // the highway.
                            tmpList.remove(mglink);
                        }
                    }
                    list.add(tmpList.toArray(new ModelGraphLink[0]));
                    size = size + tmpList.size();
                    sizes[jj] = tmpList.size();
                    // One frontier ramp with no ramp successors ends the whole search after this
                    // layer, even when other branches could still continue.
                    if(tmpList.isEmpty()) {
                        Monitor.out("Ramp starting from LinkId: " + Integer.toString(link.id) + " finished");
                        endSearch = true;
                    }
                }

                // Move all the newLinks to newLinksArray
                int newLinksPreviousSize = newLinks.size();

                // The per-ramp arrays are joined in frontier order, and size is their total, so
                // index ends exactly at size. For example, sizes {2, 0, 1} give a next frontier of
                // three links.
                ModelGraphLink[] newLinksArray = new ModelGraphLink[size];
                int index = 0;
                for (int j = 0; j < newLinksPreviousSize; j++) {
                    for (int k = 0; k < sizes[j]; k++) {
                        newLinksArray[index] = list.get(j)[k];
                        if (rampTypeMap.containsKey(newLinksArray[index].id)) {
                            linkList.add(newLinksArray[index]);
                        }
                        index++;
                    }
                }
                newLinks = new ArrayList<>(Arrays.asList(newLinksArray));


                // The start link's lanes and coordinate are printed so the place where the layer
                // limit was hit can be found.
                if (layersSearched == (maxLayersToSearch - 1)) {
                    Monitor.out("MaxLayersToSearch reached. Link id: " + Integer.toString(link.id));
                    endSearch = true;
                    printCoordinate(link.id);
                }

            }


            // Each reached on-ramp is walked back through the parent map, and every ancestor is
            // added. The walk ends after the start ramp, which has no parent entry unless the
            // search looped back to it.
            for (Integer linkId : backtraceStartLinks) {
                boolean pathNotComplete = true;
                Integer child = linkId;
                int loops = 0;
                while (pathNotComplete) {
                    child = linkToParentMap.get(child);
                    if (child == null) {
                        pathNotComplete = false;
                    } else {
                        reversePaths.add(child);
                    }
                    loops++;
                    // More than 100 steps means the parent chain cycles. The whole result for this
                    // start ramp is then discarded, including paths already added, and the caller
                    // sees an empty list.
                    if (loops > 100) {

                        printCoordinate(link.id);
                        Monitor.out("Skipping ramp starting from link id: " + Integer.toString(link.id) + " Too many connections within the ramp structure. Caught in an infinite loop.");

                        return new ArrayList<>();

                    }
                }
                // The on-ramp itself is added last, because the loop adds only its ancestors.
                reversePaths.add(linkId);
            }
        }

        return new ArrayList<>(reversePaths);
    }

    /**
     * Sets link_type to highway for each id in one transaction. It first writes a file under path
     * with one statement per id that sets the type back to ramp. With pretend true the file is
     * still written and the batch still runs, but the transaction is rolled back.
     */
    private void changeLinkTypesToHighways(ArrayList<Integer> changes, String path, boolean pretend) throws NetconfigException {


        if ((changes == null) || changes.isEmpty()) {
            Monitor.out("Nothing to do here.");
        } else {


            // Statement name shared by every dbw ps call in this method.
            String changeType = "linktype changes";



            try {

                dbw.transactionBegin();

                dbw.psCreate(changeType, "UPDATE model_graph.link set link_type='highway' WHERE lid=?");

                //Name of the file that keeps the rollback queries
                StringBuilder filename = new StringBuilder(path);
                // Both forms of path give exactly one separator before the file name.
                if (path.endsWith("/")) {
                    filename.append("rollback_linktypes_");
                } else {
                    filename.append("/rollback_linktypes_");
                }

                //Add timestamp to filename
                Time time = new Time();
                // The fields of the current time are appended with no separators or padding to
                // make the file name distinct per second.
                filename.append(time.getYear());
                filename.append(time.getMonth());
                filename.append(time.getDayOfMonth());
                filename.append(time.getHour());
                filename.append(time.getMinute());
                filename.append(time.getSecond());
                filename.append(".sql");

                Monitor.out("Rollback file stored in: " + filename.toString());

                FileWriter fileWriter = null;
                PrintWriter printWriter = null;
                try {
                    fileWriter = new FileWriter(filename.toString());
                    printWriter = new PrintWriter(fileWriter);
                } catch (IOException ex) {
                    // Nothing has been batched when the file fails to open, so the transaction is
                    // rolled back and the statement released before the error is rethrown.
                    dbw.transactionRollback();
                    dbw.psDestroy(changeType);
                    throw new NetconfigException(ex, "Could not write the rollback file");
                }

                for (Integer lid : changes) {

                    // The undo statement restores ramp whatever the link held before. Every id
                    // from getRampIdsToBeChanged is a ramp link, so for those ids this matches the
                    // earlier type.
                    String rollbackQuery = "UPDATE model_graph.link SET link_type='ramp' WHERE lid=" + Integer.toString(lid) + ";";
                    printWriter.println(rollbackQuery);
                    printWriter.println();

                    dbw.psSetInteger(changeType, 1, lid);
                    dbw.psAddBatch(changeType);

                }

                // The file is closed before the batch runs, so the undo statements are on disk
                // even if the update then fails.
                printWriter.close();
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    Monitor.err(ex);
                }


                // if pretend then don't, else do
                int[] updates = dbw.psUpdateBatch(changeType);

                if (pretend) {
                    dbw.transactionRollback();
                } else {
                    dbw.transactionCommit();
                }



                // Reports the length of the array returned for the batch.
                Monitor.out("Updated: " + Integer.toString(updates.length) + " rows.");
                dbw.psDestroy(changeType);


            } catch (DatabaseException ex) {
                throw new NetconfigException(ex, "DatabaseException was caught.");
            }
        }
    }

    /**
     * Sets a fixed list of link ids to highway in one committed transaction, with no undo file. An
     * id listed more than once is simply updated again to the same value.
     */
    private void manuallyChangeModelGraphLinksToHighways() throws NetconfigException {
        int[] toHighwaysArray = {144249,
            281909,
            281919,
            47189,
            281918,
            313812,
            47188,
            167865,
            167867,
            151026,
            82039,
            151204,
            266086,
            180351,
            142363,
            113358,
            147735,
            84837,
            315612,
            84832,
            59602,
            172404,
            259407,
            148634,
            40970,
            122311,
            172451,
            147950,
            172451,
            34231,
            34240,
            259401,
            34241,
            31510,
            31388,
            31377,
            84289,
            84278,
            266867,
            147879,
            84048,
            259982,
            259981,
            84599,
            89682,
            147877,
            84045,
            4071,
            83993,
            316161,
            259979,
            259980,
            258608,
            258607,
            154547,
            154951,
            14564,
            266069,
            123284,
            99556,
            175897,
            312326,
            172220,
            171893,
            313521,
            102030,
            266182,
            89527,
            290081,
            290083,
            290082,
            280591,
            275694,
            258412,
            313529,
            280812,
            275503,
            187637,
            2637,
            258619,
            151025,
            82030,
            283299,
            85497,
            81153,
            85522,
            38357,
            53978,
            25924,
            266632,
            183895,
            189529,
            149067,
            149084,
            151024,
            257964,
            15446,
            288081,
            84285,
            15446,
            257964};
        // Statement name shared by the create, set, batch and destroy calls below.
        String toHighways = "to highways";
        try {
            dbw.transactionBegin();
            dbw.psCreate(toHighways, "UPDATE model_graph.link SET link_type='highway' where lid=?");
            for (int ii : toHighwaysArray) {
                dbw.psSetInteger(toHighways, 1, ii);
                dbw.psAddBatch(toHighways);
            }
            dbw.psUpdateBatch(toHighways);
            dbw.transactionCommit();
            dbw.psDestroy(toHighways);
        } catch (DatabaseException ex) {
            throw new NetconfigException(ex, "Model graph fixing caught a DatbaseException");
        }
    }

    /**
     * Only network 24 under the matching database environment has fixes, namely capacities for the
     * listed sink links; any other network id or environment throws NetconfigException.
     */
    private void manuallyFixAnyHighwayNetwork(int nid) throws NetconfigException {

        // Fixing the sinks which are too high
        if (nid == 24 && Monitor.get_db_env().equalsIgnoreCase("swedish_dca")) {
            // Keyed by link id, so an id put twice keeps the last value; the ids put twice here
            // carry the same value both times.
            HashMap<Integer, Float> sinkCapacities = new HashMap<>();
            sinkCapacities.put(5879, 4.0f);
            sinkCapacities.put(64361, 4.0f);
            sinkCapacities.put(11490, 4.0f);
            sinkCapacities.put(21366, 4.0f);
            sinkCapacities.put(76312, 4.0f);
            sinkCapacities.put(12543, 4.0f);
            sinkCapacities.put(25514, 4.0f);
            sinkCapacities.put(42024, 4.0f);
            sinkCapacities.put(2278, 4.0f);
            sinkCapacities.put(16549, 4.0f);
            sinkCapacities.put(64040, 4.0f);
            sinkCapacities.put(25279, 4.0f);
            sinkCapacities.put(6447, 4.0f);
            sinkCapacities.put(6966, 4.0f);
            sinkCapacities.put(16565, 4.0f);
            sinkCapacities.put(5750, 4.0f);
            sinkCapacities.put(9552, 4.0f);

            sinkCapacities.put(61880, 4.0f);
            sinkCapacities.put(77800, 4.0f);
            sinkCapacities.put(69533, 4.0f);
            sinkCapacities.put(62261, 4.0f);
            sinkCapacities.put(9700, 4.0f);
            sinkCapacities.put(2278, 4.0f);
            sinkCapacities.put(77944, 4.0f);
            sinkCapacities.put(69226, 4.0f);
            sinkCapacities.put(20139, 4.0f);
            sinkCapacities.put(45608, 4.0f);
            sinkCapacities.put(54842, 4.0f);
            sinkCapacities.put(61148, 4.0f);
            sinkCapacities.put(60477, 4.0f);
            sinkCapacities.put(64913, 4.0f);
            sinkCapacities.put(56010, 4.0f);
            sinkCapacities.put(8519, 4.0f);
            sinkCapacities.put(53620, 4.0f);
            sinkCapacities.put(66126, 4.0f);
            sinkCapacities.put(26150, 4.0f);
            sinkCapacities.put(64481, 4.0f);
            sinkCapacities.put(46176, 4.0f);
            sinkCapacities.put(8466, 4.0f);

            sinkCapacities.put(69531, 4.0f);
            sinkCapacities.put(4533, 4.0f);
            sinkCapacities.put(70519, 4.0f);
            sinkCapacities.put(842, 5.0f);
            sinkCapacities.put(25279, 4.0f);




            String setSinks = "set sinks";
            try {
                // Parameter 2, the network id, is set once before the loop, which only changes the
                // capacity and link id. Each entry runs as its own update with no transaction
                // begun here, and a link with no sink row for this network changes nothing.
                dbw.psCreate(setSinks, "UPDATE model_graph.traffic_flow set capacity=? where fk_nid=? and fk_lid=? and flow_type='sink'");
                Set<Entry<Integer, Float>> entries = sinkCapacities.entrySet();
                dbw.psSetInteger(setSinks, 2, nid);
                for (Entry<Integer, Float> entry : entries) {
                    dbw.psSetInteger(setSinks, 3, entry.getKey());
                    dbw.psSetReal(setSinks, 1, entry.getValue());
                    dbw.psUpdate(setSinks);
                }
                dbw.psDestroy(setSinks);
            } catch (DatabaseException ex) {
                throw new NetconfigException(ex, "Something went wrong when updating sinks.");
            }
        } else {
            throw new NetconfigException(null, "Network id " + Integer.toString(nid) + " doesn't have any fixes");
        }
    }

    /**
     * Prints the lane count of a link and the coordinate that getCoordinate returns for 1.0, so
     * the place where a search stopped can be looked up.
     */
    private void printCoordinate(int lid) throws NetconfigException {
        ModelGraphLink link = network.getLinkWithID(lid);
        Coordinate coord = link.getCoordinate(1.0);
        Monitor.out("Link has " + Integer.toString(link.getMax_num_lanes().shortValue()) + " lanes");


        Monitor.out("Link id: " + Integer.toString(lid) + " " + coord.toString());

    }

    /**
     * Same pattern as the to-highways list, but sets link_type to ramp; this is the fix main runs.
     */
    private void manuallyChangeModelGraphLinksToRamps() throws NetconfigException {
        int[] toRampsArray = { 115122,26772,171189,171190,278363,279153,279098,279095,35923,35924,279150,279131,36378,238065,42191,279130,279128,279135,42213,279158,42194,257829,15920,315519,258932,315518,315521,315550,315553,315552,315548,315651,315556,258882,315551,278111,180262,31731,315655,315652,285051,238167,238162,317447,174072,317446,315650,314611,34017,272184,315631,49492,316261,259837,316262,317423,317422,259679,317438,316271,317427,317424,259683,316237,316236,316230,283465,283466,283467,283464,258703,258702,283468,283469,283470,316227,267005,267004,257868,266994,14221,280638,280640,280609,280637,280613,280639,280608,280607,280612,280611,5633,282279,5651,282280,282285,282286,282283,282284,280023,280016,2857,280015,280731,280753,275923,2851,280136,280032,274633,280766,258986,280767,280768,280770,275914,258985,280278,280762,317376,281336,259826,281338,281337,281341,281340,1453,281339,314576};
        String toRamps = "to ramps";
        try {
            dbw.transactionBegin();
            dbw.psCreate(toRamps, "UPDATE model_graph.link SET link_type='ramp' where lid=?");
            for (int ii : toRampsArray) {
                dbw.psSetInteger(toRamps, 1, ii);
                dbw.psAddBatch(toRamps);
            }
            dbw.psUpdateBatch(toRamps);
            dbw.transactionCommit();
            dbw.psDestroy(toRamps);
        } catch (DatabaseException ex) {
            throw new NetconfigException(ex, "Model graph fixing caught a DatbaseException");
        }
    }
}
