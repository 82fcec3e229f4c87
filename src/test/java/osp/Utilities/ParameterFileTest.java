package osp.Utilities;

import static org.junit.Assert.*;
import java.nio.file.*;
import org.junit.Test;

public class ParameterFileTest {

    private static ParameterFile load(String text) throws Exception {
        Path p = Files.createTempFile("params", ".osp");
        Files.write(p, text.getBytes());
        return new ParameterFile(p.toString());
    }

    /** Keys split at the first blank or '=', values untrimmed, comments and lines before a header dropped. */
    @Test
    public void parsesKeysValuesAndSections() throws Exception {
        ParameterFile f = load("Early 1\n[General]\n# Skipped 2\nSimulationLength 5000\n"
            + "Ratio=3.9\nSpaced = 7\nFlag yes\nOff no\n[Memory]\nPageAddressBits 6\n");
        assertEquals(5000, f.getInt("General", "SimulationLength"));
        assertEquals(3, f.getInt("General", "Ratio"));
        assertTrue(f.getBoolean("General", "Flag"));
        assertFalse(f.getBoolean("General", "Off"));
        assertEquals(6, f.getInt("Memory", "PageAddressBits"));
        assertEquals("= 7", f.getString("General", "Spaced"));
        for (String[] missing : new String[][] {{"General", "Spaced"}, {"General", "Skipped"},
                {"General", "Early"}, {"Memory", "SimulationLength"}, {"Tasks", "MaxTasks"}}) {
            try {
                f.getInt(missing[0], missing[1]);
                fail(missing[1] + " should be missing");
            } catch (ParamNotFoundException e) { }
        }
    }

    @Test(expected = ParameterFileException.class)
    public void missingFileIsReported() throws Exception {
        new ParameterFile("no/such/params.osp");
    }
}
