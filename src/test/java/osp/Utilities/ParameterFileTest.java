package osp.Utilities;

import static org.junit.Assert.*;
import java.nio.file.*;
import org.junit.Test;

public class ParameterFileTest {

    /**
     * The text is written to a fresh temp file for each call.
     */
    private static ParameterFile load(String text) throws Exception {
        Path p = Files.createTempFile("params", ".osp");
        Files.write(p, text.getBytes());
        return new ParameterFile(p.toString());
    }

    /** Keys split at the first blank or '=', values trimmed, comments and lines before a header dropped. */
    @Test
    public void parsesKeysValuesAndSections() throws Exception {
        // "Early" comes before any header and "# Skipped" is a comment, so both are dropped.
        // "Ratio=3.9" reads as the int 3, and "Spaced = 7" reads as "7".
        ParameterFile f = load("Early 1\n[General]\n# Skipped 2\nSimulationLength 5000\n"
            + "Ratio=3.9\nSpaced = 7\nFlag yes\nOff no\n[Memory]\nPageAddressBits 6\n");
        assertEquals(5000, f.getInt("General", "SimulationLength"));
        assertEquals(3, f.getInt("General", "Ratio"));
        assertTrue(f.getBoolean("General", "Flag"));
        assertFalse(f.getBoolean("General", "Off"));
        assertEquals(6, f.getInt("Memory", "PageAddressBits"));
        assertEquals("7", f.getString("General", "Spaced"));
        // Each lookup must throw ParamNotFoundException.
        for (String[] missing : new String[][] {{"General", "Skipped"},
                {"General", "Early"}, {"Memory", "SimulationLength"}, {"Tasks", "MaxTasks"}}) {
            try {
                f.getInt(missing[0], missing[1]);
                fail(missing[1] + " should be missing");
            } catch (ParamNotFoundException e) { }
        }
    }

    /** Blanks after the key, a repeated header and a header without its "]" keep keys where they were written. */
    @Test
    public void blanksRepeatedAndOpenHeadersKeepKeysInPlace() throws Exception {
        // "Disks  1 2" gives the list [1, 2]. "[Memory" without "]" still opens Memory. The second
        // [General] adds Late to General. The bare "[" at the end must not break loading.
        ParameterFile f = load("[General]\nDisks  1 2\n[Memory\nPageAddressBits 6\n[General]\nLate 3\n[\n");
        assertEquals("[1, 2]", f.getStringList("General", "Disks").toString());
        assertEquals(6, f.getInt("Memory", "PageAddressBits"));
        assertEquals(3, f.getInt("General", "Late"));
    }

    /** The statistics report names the log file, not the writer that holds the log. */
    @Test
    public void statisticsReportNamesTheLogFile() throws Exception {
        // The writer holds the log text; the report must name the file instead.
        Simulation.logWriter = new java.io.StringWriter();
        Simulation.logWriter.write("whole log");
        Simulation.logFileName = "run.log";
        assertTrue(Simulation.buildStatisticsReport().contains("logFile  run.log\n"));
    }

    @Test(expected = ParameterFileException.class)
    public void missingFileIsReported() throws Exception {
        // A missing file is reported as soon as it is loaded.
        new ParameterFile("no/such/params.osp");
    }
}
