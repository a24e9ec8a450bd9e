package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import core.Time;

/** Sampling gaps of the taxis (cab1, cab2 inside the San Pablo polygon, cab3 outside) and of the NAVTEQ feed. */
public class SamplingFrequencyAnalysisTest {

    private static final Time START = Time.newTimeFromBerkeleyDateTime(2011, 8, 16, 0, 0, 0, 0);
    private static final Time END = Time.newTimeFromBerkeleyDateTime(2011, 8, 17, 0, 0, 0, 0);

    @BeforeClass
    public static void buildNetwork() throws Exception {
        TestDatabase.loadAndBuild(true);
        model_graph.CreateNetwork.main(new String[] {"4"});
        System.setProperty("NID", "1");
    }

    /** cab1: gaps 60, 90 (1050 cut); cab2: 30, 60; cab3 is outside. */
    @Test
    public void mainWritesMeanGapAndCountPerTaxi() throws Exception {
        File file = new File("cabspotting_sfa.txt");
        file.delete();
        SamplingFrequencyAnalysis.main(new String[0]);
        List<String> lines = Files.readAllLines(file.toPath());
        file.delete();
        assertEquals(Arrays.asList("75.0,2", "45.0,2"), lines);
    }

    @Test
    public void vectorHoldsEveryGapAndStatisticsSummariseIt() throws Exception {
        assertEquals(Arrays.asList(60f, 90f, 1050f, 30f, 60f),
                new SamplingFrequencyAnalysis(ProbeDataSource.CABSPOTTING).getSamplingFrequencyVector(START, END));
        SamplingFrequencyAnalysis.MeanStdDev m =
                new SamplingFrequencyAnalysis(ProbeDataSource.NAVTEQ).getSamplingFrequency(START, END);
        assertEquals(30f, m.mean, 1e-4);   // nv1: gaps 20 and 40
        assertEquals(10f, m.stddev, 1e-3);
    }

    /**
     * On 2011-08-18: t1 has only a gap of exactly 600 s (cut, so no pair), t2 a gap of 599 s, t3 a gap of 10 s
     * at times before t2's: each taxi is flushed on its own, the last one too, and no gap spans two taxis.
     */
    @Test
    public void aggregationCutsGapsOf600sAndFlushesEachTaxi() throws Exception {
        String p = "'SRID=4326;POINT(-122.294204 37.875)'";
        TestDatabase.execute("INSERT INTO cabspotting.raw (name, date, geom) VALUES "
                + "('t1','2011-08-18 08:00:00'," + p + "), ('t1','2011-08-18 08:10:00'," + p + "), "
                + "('t2','2011-08-18 08:00:00'," + p + "), ('t2','2011-08-18 08:09:59'," + p + "), "
                + "('t3','2011-08-18 07:00:00'," + p + "), ('t3','2011-08-18 07:00:10'," + p + ")");
        try {
            List<String> pairs = new ArrayList<>();
            for (SamplingFrequencyAnalysis.SamplingCountPair pair : new SamplingFrequencyAnalysis(ProbeDataSource.CABSPOTTING)
                    .getSamplingFrequencyVectorAggregatedByVehicle(Time.newTimeFromBerkeleyDateTime(2011, 8, 18, 0, 0, 0, 0),
                            Time.newTimeFromBerkeleyDateTime(2011, 8, 19, 0, 0, 0, 0)))
                pairs.add(pair.toString());
            assertEquals(Arrays.asList("599.0,1", "10.0,1"), pairs);
        } finally {
            TestDatabase.execute("DELETE FROM cabspotting.raw WHERE date >= '2011-08-18'");
        }
    }
}
