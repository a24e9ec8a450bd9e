package util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import core.Monitor;

/**
 * Test helper: loads src/test/resources/testdata.sql into the database of the settings (DB_ENV,
 * DB_HOST, DB_PORT, DB_USER, DB_PASSWORD, with the defaults of core.DatabaseReader), builds the
 * model graph on it and reads rows back.
 */
public class TestDatabase {

    public static final String DATA = "src/test/resources/testdata.sql";

    public static Connection connect() throws Exception {
        String url = "jdbc:postgresql://" + System.getProperty("DB_HOST", "localhost") + ":"
                + System.getProperty("DB_PORT", "5432") + "/" + Monitor.get_db_env();
        return DriverManager.getConnection(url, System.getProperty("DB_USER", "navteq"),
                System.getProperty("DB_PASSWORD", "navteq"));
    }

    /** Empties every table and loads the synthetic extract. */
    public static void load() throws Exception {
        execute(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    /** Loads the extract, then runs BuildModelGraph (and FeatureIDClassification first if asked). */
    public static void loadAndBuild(boolean classifyFeatures) throws Exception {
        load();
        if (classifyFeatures)
            model_graph.FeatureIDClassification.main(new String[0]);
        model_graph.BuildModelGraph.main(new String[0]);
    }

    public static void execute(String sql) throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    /** All rows of a query, each as an array of its column values. */
    public static List<Object[]> rows(String sql) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++)
                    row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first column of the first row, or null when there is no row. */
    public static Object value(String sql) throws Exception {
        List<Object[]> rows = rows(sql);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /** The first column of every row, as longs. */
    public static List<Long> longs(String sql) throws Exception {
        List<Long> list = new ArrayList<>();
        for (Object[] row : rows(sql))
            list.add(((Number) row[0]).longValue());
        return list;
    }

    /** The lid(s) holding a Navteq link in the given direction. */
    public static List<Long> lids(long linkId, boolean isFromRefNode) throws Exception {
        return longs("SELECT fk_lid FROM model_graph.link_navteq_link WHERE fk_link_id = " + linkId
                + " AND isfromrefnode = " + isFromRefNode + " ORDER BY 1");
    }
}
