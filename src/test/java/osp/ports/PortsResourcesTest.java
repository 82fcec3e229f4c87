/*
 * Starts three no-GUI runs before the tests: a port-heavy workload with a 20-byte port buffer, and
 * a resource-heavy workload run twice with only the deadlock method changed. The tests match the
 * logs against regular expressions and check numbers captured from them: buffer limits, the timing
 * of detection passes, which threads get killed, and whether each resource's instances add up
 * across the snapshots. assertResourceTablesAddUp and row parse the RESOURCES snapshot tables into
 * integer rows for those sums.
 */
package osp.ports;

import static org.junit.Assert.*;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

import osp.OspRun;

/** Ports and messages; resources with deadlock avoidance and with detection, run as a user runs them. */
public class PortsResourcesTest {

    /**
     * Shared by all tests, each filled once in runWorkloads.
     */
    static OspRun ports, avoidance, detection;

    @BeforeClass
    public static void runWorkloads() throws Exception {
        ports = OspRun.noGUI("General.SimulationLength 30000", "General.PortEventPercentage 45",
                             "General.FileSysEventPercentage 5", "Ports.PortBufferLength 20");
        // The same array serves both resource runs; only element 4 changes, so the two runs differ
        // in the deadlock method alone.
        String[] res = {"General.SimulationLength 40000", "General.ResourceEventPercentage 80",
                        "General.PortEventPercentage 5", "General.FileSysEventPercentage 5",
                        "Resources.DeadlockMethod 0", "Resources.DetectionInterval 2000"};
        avoidance = OspRun.noGUI(res);
        res[4] = "Resources.DeadlockMethod 1";
        detection = OspRun.noGUI(res);
    }

    /**
     * A finished run must print the success line and log no error marker.
     */
    static void assertClean(OspRun r) {
        assertTrue(r.out, r.out.contains("Simulation ended successfully!"));
        assertFalse(r.log.contains("<<Error!>>"));
    }

    @Test
    public void portsAreCreatedDestroyedAndCarryMessages() {
        assertClean(ports);
        String log = ports.log;
        assertTrue(log.contains("Creating new Port("));
        assertTrue(log.contains("Destroying Port("));
        assertTrue(OspRun.has(log, "Sending to Port\\([^)]*\\) by Thread\\([^)]*\\) suceeded, as expected"));
        assertTrue(OspRun.has(log, "Receiving from Port\\([^)]*\\) by Thread\\([^)]*\\) suceeded, as expected"));
        // a sender waits while the buffer is full, a receiver while it is empty
        assertTrue(OspRun.has(log, "doesn't fit in port buffer; [^\n]*\n(Sim|Mod): \\d+ \\[[^\n]*\n\tEntering suspend\\(Thread\\([^)]*\\),Port\\("));
        assertTrue(log.contains("port's buffer is empty; suspending thread"));
        assertTrue(OspRun.has(log, "PORTS:\n  Number of Live Ports: \t\\d+\n  Number of Ports Created: \t\\d+\n"
                   + "  Number of Ports Destroyed: \t\\d+\n  Number of Messages Sent: \t\\d+\n"
                   + "  Number of Messages Received: \t\\d+"));
    }

    /** The buffer holds at most PortBufferLength bytes: a message that would overflow it waits. */
    @Test
    public void portBufferNeverOverflowsAndReceiveChecksTheMessage() throws Exception {
        // The groups are the message length, the bytes already used and the buffer size; e.g.
        // Len(8) with 15 bytes used needs 23 > 20, so the sender must wait.
        Matcher m = Pattern.compile("Len\\((\\d+)\\)\\) doesn't fit in port buffer; bytes used: (\\d+); total buffer size (\\d+)")
            .matcher(ports.log);
        int n = 0;
        for (; m.find(); n++) {
            assertEquals("20", m.group(3));
            assertTrue(m.group(), Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) > 20);
        }
        assertTrue(n > 0);
        // Every buffer length reported in the snapshots stays within the 20-byte limit.
        m = Pattern.compile("Port\\([^)]*\\)\tBuffer length: (\\d+);").matcher(ports.log);
        for (n = 0; m.find(); n++)
            assertTrue(m.group(), Integer.parseInt(m.group(1)) <= 20);
        assertTrue(n > 0);
        // Each row pairs a -test fault name with the Port error marker expected for it, and is run
        // under the port-heavy workload.
        OspRun.assertFaultsCaught(new String[][] {{"portCBbogusMessage", "<<Error!>> [ports.Port]"},
            {"portCBsuccessWithoutDestroying", "<<Error!>> [ports.Port]"}},
            "General.PortEventPercentage 45", "General.FileSysEventPercentage 5", "Ports.PortBufferLength 20");
    }

    @Test
    public void resourcesWithDeadlockAvoidance() {
        assertClean(avoidance);
        String log = avoidance.log;
        assertTrue(log.contains("Deadlock handling mode: Avoidance"));
        assertTrue(log.contains("Entering deadlock avoidance algorithm"));
        // the banker's safe-state test grants safe requests and suspends unsafe ones
        assertTrue(OspRun.has(log, "RRB\\([^\n]*\\) is safe -- granting"));
        assertTrue(OspRun.has(log, "Request\\([^\n]*\\) is UNSAFE"));
        assertTrue(log.contains("Leaving do_acquire() with RRB status Granted, as expected"));
        assertTrue(log.contains("Leaving do_acquire() with RRB status Suspended, as expected"));
        assertTrue(log.contains("In do_release(): Found RRB to grant: RRB("));
        // In avoidance mode, detection is never entered.
        assertFalse(log.contains("Entering deadlock detection method"));
        assertResourceTablesAddUp(log);
    }

    @Test
    public void resourcesWithDeadlockDetection() {
        assertClean(detection);
        String log = detection.log;
        assertTrue(log.contains("Deadlock handling mode: Detection"));
        assertFalse(log.contains("Entering deadlock avoidance algorithm"));
        // detection runs every DetectionInterval ticks
        Matcher m = Pattern.compile("Sim: (\\d+) \\[IFLModules.ResourceCB\\]  \n\tEntering deadlock detection method").matcher(log);
        int n = 0;
        for (; m.find(); n++)
            assertEquals(0, Long.parseLong(m.group(1)) % 2000);
        assertTrue(n >= 10);
        assertTrue(log.contains("After do_deadlockDetection(): No deadlocks found"));
        assertTrue(log.contains("After do_deadlockDetection(): Deadlock detected -- should do recovery"));
        assertResourceTablesAddUp(log);
    }

    /** Each thread killed to end a deadlock is one OSP found deadlocked; its instances go to the waiting threads. */
    @Test
    public void detectionKillsOnlyDeadlockedThreadsUntilTheRestCanGoOn() {
        // Group 1 is a list of deadlocked threads, and the tempered part skips text only until
        // another list would begin, so each killed thread is matched with the latest list printed
        // before it.
        Matcher m = Pattern.compile("List of deadlocked threads in OSP:\n\t([^\n]*)\n(?:(?!List of deadlocked threads in OSP)[\\s\\S])*?"
                                    + "Killing Thread\\((\\d+:\\d+)/").matcher(detection.log);
        int n = 0;
        for (; m.find(); n++)
            assertTrue(m.group(), m.group(1).contains("Thread(" + m.group(2) + "/"));
        assertTrue(n > 0);
        // A killed thread, shown with status KL, gives up its instances, and some waiting request
        // is then granted.
        assertTrue(Pattern.compile("Thread\\([^)]*/KL\\): Giving up \\d+ instances of ResourceCB").matcher(detection.log).find());
        assertTrue(Pattern.compile("was granted after the killed Thread\\([^)]*\\) released its resources").matcher(detection.log).find());
    }

    /** In every RESOURCES snapshot, Available plus all allocations of a resource equals its Total. */
    static void assertResourceTablesAddUp(String log) {
        // Each match runs from a RESOURCES: heading lazily to the next "The suspended", covering
        // one snapshot's table.
        Matcher sec = Pattern.compile("RESOURCES:\n[\\s\\S]*?The suspended").matcher(log);
        int n = 0;
        for (; sec.find(); n++) {
            String s = sec.group();
            // left starts as the Available row and has every thread's allocation added into it,
            // e.g. Total 5 = Available 2 + 1 + 2; this assumes the rows list the resource types in
            // the same column order.
            int[] total = row(s, "\\|  Total +\\|([^|]*)\\|").get(0);
            int[] left = row(s, "\\|  Available +\\|([^|]*)\\|").get(0);
            for (int[] a : row(s, "\\|Thread ID: [^|]*\\|([^|]*)\\|"))
                for (int i = 0; i < a.length; i++)
                    left[i] += a[i];
            assertArrayEquals(s, total, left);
        }
        // At least one snapshot must have been checked.
        assertTrue(n > 0);
    }

    static List<int[]> row(String s, String regex) {
        List<int[]> rows = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(s);
        while (m.find())
            rows.add(Arrays.stream(m.group(1).trim().split(" +")).mapToInt(Integer::parseInt).toArray());
        return rows;
    }
}
