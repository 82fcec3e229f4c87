/*
 * Runs osp.OSP in a child JVM through OspRun and checks its console output, exit code and log. It
 * covers a full -noGUI run, the handling of command-line options, and the -test option, which
 * reads a fault name from standard input.
 */
package osp;

import static org.junit.Assert.*;
import org.junit.Test;

/** The start of the program, run as a user runs it. */
public class OSPTest {

    @Test
    public void noGUIRunReadsParametersRunsToTheEndAndWritesTheLog() throws Exception {
        // Twenty thousand ticks with two snapshots, so the last snapshot falls at tick 20000.
        OspRun r = OspRun.noGUI("General.SimulationLength 20000", "General.NumberOfSnapshots 2");
        assertTrue(r.out, r.out.contains("Reading parameters..."));
        assertTrue(r.out, r.out.contains("Simulation progress: 20000/20000"));
        assertTrue(r.out, r.out.contains("Simulation ended successfully!"));
        assertTrue(r.out, r.out.contains("Details are in the log file OSP.log"));
        assertEquals(0, r.exitCode);
        assertTrue(r.log.contains("[Snapshot at 20000]"));
        assertTrue(r.log.contains("Simulation End Time"));
        assertFalse(r.log.contains("<<Error!>>"));
    }

    @Test
    public void optionsAreCheckedBeforeAnyRun() throws Exception {
        OspRun help = new OspRun().run("", "-help");
        assertEquals(0, help.exitCode);
        assertTrue(help.out, help.out.contains("-paramFile - use next argument as the simulation parameter file"));
        // An unknown option ends with exit code 1 even after a valid -noGUI.
        OspRun unknown = new OspRun().run("", "-noGUI", "-bogus");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.out, unknown.out.contains("*** Unknown") && unknown.out.contains("parameter: -bogus"));
        // A parameter file that does not exist ends with exit code 1 before any simulation runs.
        OspRun missing = new OspRun().run("", "-noGUI", "-paramFile", "no/such/params.osp");
        assertEquals(1, missing.exitCode);
        assertTrue(missing.out, missing.out.contains("no/such/params.osp"));
        assertFalse(missing.out, missing.out.contains("Simulation ended"));
        OspRun debug = new OspRun();
        // A short 2000-tick run is enough to show whether -debugOn adds "Dbg: " records to the
        // log.
        debug.run("", "-noGUI", "-debugOn", "-paramFile", debug.params("General.SimulationLength 2000").toString());
        assertTrue(debug.out, debug.log.contains("Dbg: "));
    }

    /** -test switches one deliberate module fault on by name; the run's checks then report it. */
    @Test
    public void testOptionSwitchesOnANamedFault() throws Exception {
        // No overrides are passed, so Misc/params.osp is used as it stands.
        OspRun.assertFaultsCaught(new String[][] {{"taskCBcreateSwapFile", "Tst: "}});
        // The fault name is fed on standard input, ending in a newline; an unknown name ends the
        // run with code 1.
        OspRun unknown = new OspRun().run("noSuchTest\n", "-noGUI", "-test");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.out, unknown.out.contains("No test with such name exists"));
    }
}
