/*
 * Writes a CSV with one row per network link to a fixed file path. Each row holds the link id, the
 * direction flag of its first Navteq link, and the lat and lon of the first and last points of its
 * geometry. It also echoes each start point's lon and lat to Monitor.
 */
package util;

import core.Coordinate;
import core.Monitor;

import java.io.FileWriter;
import java.io.IOException;

import netconfig.ModelGraphLink;
import netconfig.NavteqLink;
import netconfig.NetconfigException;
import netconfig.Network;

public class PrintLinkLatLons {

    public static void main(String[] args) throws NetconfigException, IOException {
        Network net = new Network();

        ModelGraphLink[] links = net.getLinks();
        // Columns put lat before lon, the reverse of the comma layout in NetworkExtraction.
        FileWriter writer = new FileWriter("C:\\berkeley_link_coords.csv");
        
        writer.append("linkId");
        writer.append(',');
        writer.append("direction");
        writer.append(',');
        writer.append("start_lat");
        writer.append(',');
        writer.append("start_lon");
        writer.append(',');
        writer.append("end_lat");
        writer.append(',');
        writer.append("end_lon");
        writer.append('\n');
        
        for(ModelGraphLink link : links) {
            // nlinks[0] is read below, so each link needs at least one Navteq link; an empty array
            // throws ArrayIndexOutOfBoundsException.
            NavteqLink[] nlinks = link.getNavteqLinks();
            Coordinate startC = link.getGeoMultiLine().getFirstCoordinate();
            Coordinate endC = link.getGeoMultiLine().getLastCoordinate();
            Monitor.out(startC.lon);
            Monitor.out(startC.lat);
            
            writer.append(Integer.toString(link.id));
            writer.append(',');
            writer.append(Boolean.toString(nlinks[0].direction));
            writer.append(',');
            writer.append(Double.toString(startC.lat));
            writer.append(',');
            writer.append(Double.toString(startC.lon));
            writer.append(',');
            writer.append(Double.toString(endC.lat));
            writer.append(',');
            writer.append(Double.toString(endC.lon));
            writer.append('\n');
        }
        
        writer.flush();
        writer.close();
    }

}
