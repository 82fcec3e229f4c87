package osp.Memory;

import static org.junit.Assert.*;
import java.util.*;
import java.util.regex.*;
import org.junit.BeforeClass;
import org.junit.Test;
import osp.OspRun;

/** Memory references, page faults, eviction, the swap-out daemon and the MEMORY snapshot. */
public class MemoryTest {

    /**
     * One run is shared by all the tests of this class.
     */
    private static OspRun run;

    @BeforeClass
    public static void runOnce() throws Exception {
        // 32 pages a task (not 64): more threads meet on a page another one is bringing in
        run = OspRun.noGUI("Memory.PageAddressBits 5");
    }

    @Test
    public void referencesFaultEvictAndSwap() {
        String log = run.log;
        assertTrue(run.out, run.out.contains("Simulation ended successfully!"));
        // Both reads and writes must reach MMU.refer.
        assertTrue(OspRun.has(log, "Call: MMU.refer\\(Address\\(\\d+\\),MemoryRead,Thread\\("));
        assertTrue(OspRun.has(log, "Call: MMU.refer\\(Address\\(\\d+\\),MemoryWrite,Thread\\("));
        assertTrue(OspRun.has(log, "Page\\(\\d+:\\d+/\\d+\\) is in memory"));
        // faults: a free frame first, later a victim whose dirty page is written back
        assertTrue(log.contains("Pagefault handler entered for: Page("));
        assertTrue(OspRun.has(log, "Found free Frame\\(\\d+\\), which is unlocked, not reserved"));
        assertTrue(log.contains("No free and clean frames - looking for a page to evict"));
        assertTrue(OspRun.has(log, "Page\\(\\d+:\\d+/\\d+\\) is chosen for eviction"));
        assertTrue(OspRun.has(log, "Swap out of victim Page\\(\\d+:\\d+/\\d+\\) completes"));
        assertTrue(OspRun.has(log, "Swap-in completes for Thread\\(\\d+:\\d+/W\\d+\\)"));
        assertTrue(log.contains("Leaving do_handlePageFault(Page("));
        // a thread waits for a page another thread is bringing in
        assertTrue(log.contains("which is being brought in by (another) Thread("));
        // the swap-out daemon runs every 10000 ticks
        Matcher m = Pattern.compile("Mod: (\\d+) \\[Memory.PageFaultHandler\\]  \n\tTest: Looking for dirty frame")
            .matcher(log);
        List<String> ticks = new ArrayList<>();
        while (m.find())
            ticks.add(m.group(1));
        // Exactly these five passes, in this order: one every 10000 ticks and no others.
        assertEquals(Arrays.asList("10000", "20000", "30000", "40000", "50000"), ticks);
        assertTrue(log.contains("is proactively cleaning up page Page("));
        // the MEMORY section of the snapshots, and the swap device's counts
        assertTrue(OspRun.has(log, "MEMORY:\n  Free frames: \\d+\\(\\d+%\\) out of 32\n  Locked frames: \\d+ out of 32\n"));
        assertTrue(log.contains("Memory map:\n"));
        assertTrue(OspRun.has(log, "Page table for Task \\d+:\n  Valid pages: \\d+ out of 32\n"));
        m = Pattern.compile("Swap Device   \\(mount point: /vm/\\)\n\t    Number of pages read = (\\d+)\n"
            + "\t    Number of pages written = (\\d+)").matcher(log);
        // Each match overwrites the counts, so the last snapshot's figures are the ones tested.
        int read = 0, written = 0;
        while (m.find()) {
            read = Integer.parseInt(m.group(1));
            written = Integer.parseInt(m.group(2));
        }
        assertTrue(read > 0 && written > 0);
    }

    /**
     * Threads are killed while their page fault waits for a swap-out or swap-in; the frame the
     * fault reserved goes back, so no frame stays reserved from one snapshot to the next.
     */
    @Test
    public void killedFaultsReleaseTheirFrames() throws Exception {
        // Eight frames, short thread lives and 80% memory events make kills during a pending fault
        // frequent.
        OspRun r = OspRun.noGUI("Memory.PageAddressBits 5", "Memory.FramesOfPhysicalMemory 8",
            "Threads.ThreadLifeExpectancy 300", "General.MemoryEventPercentage 80");
        assertTrue(r.out, r.out.contains("Simulation ended successfully!"));
        assertTrue(r.log.contains("terminated before pagefault finished"));
        Map<String, Integer> reservedAt = new HashMap<>();
        int tick = 0, snapshots = 0;
        // Group 1 is the tick at the head of a record, group 2 a frame being reserved, group 3 a
        // frame released, and no group a snapshot.
        Matcher m = Pattern.compile("^\\w+: (\\d+) |is reserving (?:non)?free (Frame\\(\\d+\\))"
            + "|is unreserving (Frame\\(\\d+\\))|Reserved frames: ", Pattern.MULTILINE).matcher(r.log);
        while (m.find()) {
            if (m.group(1) != null)
                tick = Integer.parseInt(m.group(1));
            else if (m.group(2) != null)
                reservedAt.put(m.group(2), tick);
            else if (m.group(3) != null)
                reservedAt.remove(m.group(3));
            else {
                // A frame still reserved at a snapshot fails the test if it was reserved 10000 or
                // more ticks earlier.
                snapshots++;
                for (Map.Entry<String, Integer> e : reservedAt.entrySet())
                    assertTrue(e.getKey() + " reserved at " + e.getValue() + ", still at " + tick,
                        tick - e.getValue() < 10000);
            }
        }
        // The run must produce exactly five snapshots, or the check above ran too few times.
        assertEquals(5, snapshots);
    }

    /**
     * Each deliberate fault breaks one rule of the MMU, the page fault handler, page locking
     * or a dying task's frames; the check for that rule must end the run with its error.
     */
    @Test
    public void brokenMemoryRulesAreCaught() throws Exception {
        // Each row is {fault name, record its check writes to the log}.
        String[][] cases = {
            {"mmuPageFaultMissed", "No pagefault happened in do_refer("},
            {"mmuFrameNotDirtyOnWrite", "was not set dirty after MemoryWrite"},
            {"mmuDirtyFrameOnRead", "was set dirty on memory read"},
            {"pfHandlerReturnsBogusFrame", "The frame table has already been initialized"},
            {"pfHandlerForgotToReserveFrame", "failed to reserve this page's frame"},
            {"pgTblEntryUnlockNoUpdateCount", "Discrepancy in lock counts for Frame("},
            {"taskCBfailedSetFrameFree", "is still owned by dead Task("},
        };
        OspRun.assertFaultsCaught(cases, "General.SimulationLength 20000",
            "Threads.MaxThreadsPerTask 1", "Threads.ThreadLifeExpectancy 300");
    }
}
