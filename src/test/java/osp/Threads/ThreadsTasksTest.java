package osp.Threads;

import static org.junit.Assert.*;
import java.util.regex.*;
import org.junit.BeforeClass;
import org.junit.Test;
import osp.OspRun;

/** Tasks and threads: creation, round robin scheduling, suspension, resumption and death. */
public class ThreadsTasksTest {

    private static OspRun run;

    @BeforeClass
    public static void runOnce() throws Exception {
        // Longer, with fewer page faults than the default, so that threads are often ready together
        run = OspRun.noGUI("General.SimulationLength 100000", "Memory.FramesOfPhysicalMemory 64");
    }

    @Test
    public void tasksAndThreadsAreCreatedScheduledAndKilled() {
        String log = run.log;
        assertTrue(run.out, run.out.contains("Simulation ended successfully!"));
        // a task gets its swap file and a first thread
        assertTrue(log.contains("System call create(`/vm/1')  succeeded, as expected"));
        assertTrue(log.contains("System call open(`/vm/1')  succeeded, as expected"));
        assertTrue(OspRun.has(log, "Created new thread Thread\\(\\d+:1/RD\\)"));
        assertTrue(OspRun.has(log, "Killed Thread\\(\\d+:\\d+/KL\\)"));
        // threads suspend on events and resume
        assertTrue(OspRun.has(log, "Entering suspend\\(Thread\\(\\d+:\\d+/RU\\),SystemEvent\\(PageFault\\)\\)"));
        assertTrue(OspRun.has(log, "Resumed Thread\\(\\d+:\\d+/RD\\)"));
        // a timer interrupt hands the CPU from the running thread to another one
        Matcher m = Pattern.compile("Timer interrupt\n.*\n\tEntering dispatch\\(\\); current running thread is "
            + "Thread\\((\\d+:\\d+)/RU\\)\n.*\n\tDispatched Thread\\((\\d+:\\d+)/RU\\)").matcher(log);
        boolean handedOn = false;
        // One match with two different threads is enough.
        while (m.find())
            handedOn |= !m.group(1).equals(m.group(2));
        assertTrue(handedOn);
        // The idle path must be reached at least once.
        assertTrue(log.contains("Ready queue is empty; CPU is idle"));
        // No check reported a path that skipped dispatch().
        assertFalse(log.contains("dispatch() should have been called"));
        assertFalse(log.contains("<<Warning!>>"));
        // the snapshots
        assertTrue(OspRun.has(log, "TASKS and THREADS:\n  CPU Utilization: \\d+\\.\\d+%\n"));
        assertTrue(OspRun.has(log, "  Total number of tasks: \\d+\n"));
        assertTrue(OspRun.has(log, "  Threads summary: \\d+ alive\n  Among live threads: \\d+ running\n"));
        assertTrue(OspRun.has(log, "  killed thread\\(s\\) = \\(\\d+:\\d+"));
    }

    /**
     * With one thread per task and short thread lives: a second thread for a task is refused,
     * a task whose only thread dies is killed, and running threads are killed and leave the
     * CPU. The checking layer ends the run with an error if any of these rules is broken.
     */
    @Test
    public void schedulerRulesHoldUnderManyKills() throws Exception {
        // One thread per task with lives of 300 ticks forces refused creations and frequent
        // deaths.
        OspRun r = OspRun.noGUI("Threads.MaxThreadsPerTask 1", "Threads.ThreadLifeExpectancy 300");
        assertTrue(r.out, r.out.contains("Simulation ended successfully!"));
        assertFalse(r.log, r.log.contains("<<Error!>>"));
        assertTrue(OspRun.has(r.log, "Task\\(\\d+/L\\) already has 1 threads"));
        assertTrue(OspRun.has(r.log, "Failed to create new thread for Task\\(\\d+/L\\), as expected"));
        assertTrue(OspRun.has(r.log, "Entering kill\\(Thread\\(\\d+:\\d+/RU\\)\\)"));
        // A thread killed while waiting, at any waiting level.
        assertTrue(OspRun.has(r.log, "Entering kill\\(Thread\\(\\d+:\\d+/WN?\\d*\\)\\)"));
        assertTrue(OspRun.has(r.log, "Entering kill\\(Task\\(\\d+/L\\)\\)"));
        // the task's frames and swap file go with it
        assertTrue(OspRun.has(r.log, "Task\\(\\d+/T\\) is now killed"));
        assertTrue(OspRun.has(r.log, "Dying task Task\\(\\d+/T\\) frees Frame\\(\\d+\\)"));
        assertTrue(OspRun.has(r.log, "System call delete\\(`/vm/\\d+'\\)  succeeded, as expected"));
        assertFalse(r.log.contains("remained without threads, but wasn't terminated"));
    }

    /** Switched-off steps of task and thread creation, dispatch, suspension and death are caught by the checks. */
    @Test
    public void brokenTaskAndThreadStepsAreCaught() throws Exception {
        String[][] cases = {
            {"taskCBshouldCloseSwapFile", "Failed to close swap file for Task("},
            {"taskCBshouldDeleteSwapFile", "Failed to delete swap file "},
            {"taskCBcreateWrongRetCode", "has called the TaskCB constructor even though"},
            {"threadCBdispatchNotSettingStatus", "has status ThreadReady; should be ThreadRunning"},
            {"threadCBsuspendWrongStatus", "Thread status is ThreadReady; should be ThreadWaiting"},
            {"threadCBforgotChangeStatus", "wasn't changed to ThreadKill"},
        };
        OspRun.assertFaultsCaught(cases, "General.SimulationLength 20000",
            "Threads.MaxThreadsPerTask 1", "Threads.ThreadLifeExpectancy 300");
    }
}
