package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Hardware.HClock;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/**
 * Registers the ThreadCreate event with the EventEngine and handles
 * any IFLModule operations associated with it (see the class comment
 * for CallbackTaskCreate for more details).
 * <p>
 * When an EventEngine.ThreadCreate event occurs:
 * <ul>
 * <li>If MMU.getPTBR() returns a page table, it is used to get to the
 * current task.  A current task without a current thread is reported
 * as an internal inconsistency.  Then a new thread is created in that
 * task.</li>
 *
 * <li>If the number of threads currently in the system is <= the
 * threshold, another ThreadCreate event is scheduled with a delay of
 * 300.</li>
 * </ul>
 */

class CallbackThreadCreate extends Simulation
    implements CallbackInterface
{
    /**
     * Simulated time of the last scheduled create; -1 until the first one.
     */
    private static long lastCreateTime = -1;

    /**
     * Sets lastCreateTime back to -1 so the next scheduleCreate is not suppressed by an old time.
     */
    final static void reset()
    {
        lastCreateTime = -1;
    }

    public void voidCallback()
    {
        DebugOut.print(this, "Thread create event occurs");

        TaskCB task = null;

        // Cleared before any creation, so a further create can be scheduled from now on.
        IflThreadCB.creationAllowed = false;

        if(MMU.getPTBR() != null) {
            task = MMU.getPTBR().getTask();
            // This inconsistency is only logged; createThread still runs for the task.
            if(task.getCurrentThread() == null) {
                SimulationLogger.logSimInfo(this, "PTBR says that " +
                                            task + " is the current task, "+
                                            "but this task has no current thread");
            }

            ThreadCB.createThread(task);
        }

        // Keeps creating while the thread count is at or below the threshold, every 300 ticks.
        if(IflThreadCB.getNumberOfThreads() <= IflThreadCB.averageThreadCount.getValue()) {
            scheduleCreate(300);
        }

        eventDriver.engineLock.release();
    }

    public final static void scheduleCreate(int delay)
    {
        // Don't bother rescheduling the thread creation event if the
        // time is too close to the time of the last scheduled create
        // event
        if(Math.abs( lastCreateTime - HClock.get() - delay ) < 200)
            return;

        CallbackThreadCreate thc = new CallbackThreadCreate();
        eventDriver.addSingleEvent(thc, "One-shot thread creation event", delay);

        // Stores the absolute time at which this create fires.
        lastCreateTime = HClock.get() + delay;
        
        DebugOut.print("osp.IFLModules.IflThreadCB",
                       "Putting " + thc + " on the event queue " +
                       "with delay " + delay);
    }

    public String toString()
    {
        return "ThreadCreateEvent";
    }

    public double usrEvalFunc(EventEngObj obj, long value, String text)
    {
        return 0.0;
    }

    public void usrActivateFunc(EventEngObj obj, long value, String text)
    {
    }

    public int switchCallback(EventEngObj obj, long value, String text)
    {
        return 0;
    }

}
