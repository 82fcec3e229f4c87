package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/**
 * Registers the CheckKilledThreadEvent event with the EventEngine and
 * handles any IFLModule operations associated with it.
 * <p>
 * This callback checks the task of the given killed thread: a task
 * left with no threads must have been terminated.  If the number of
 * threads in the system is low, a new thread creation is scheduled.
 */

class CheckKilledThreadEvent extends Simulation
    implements CallbackInterface
{
    IflThreadCB thread;

    public CheckKilledThreadEvent(IflThreadCB killedThread)
    {
        thread = killedThread;
    }

    public void voidCallback()
    {
        DebugOut.print(this, "Check killed thread event: " + thread);

        // A task with no threads that is not being killed is reported as an error.
        if(((IflTaskCB)thread.getTask()).countThreads() == 0 &&
           !thread.getTask().killing) {

            SimulationLogger.logSimInfo(thread, "After killing " + thread + ": " +
                                        thread.getTask() + " remained without " + 
                                        "threads, but wasn't terminated");
            eventDriver.engineLock.release();
            return;
        }

        int threadCount = IflThreadCB.getNumberOfThreads();
        int threshold = (int) IflThreadCB.averageThreadCount.getValue();

        // Dividing by 0.7 raises the bar; threshold 7 allows a create while the count is at most
        // 10.
        if(threadCount <= (threshold / 0.7) ) {
            CallbackThreadCreate.scheduleCreate(100);
        }


        eventDriver.engineLock.release();
    }

    public final static void scheduleCheck(IflThreadCB thread)
    {
        CheckKilledThreadEvent checkEvent = new CheckKilledThreadEvent(thread);
        // Delay 0 schedules the check immediately after the kill.
        eventDriver.addSingleEvent(checkEvent, "Check killed " + thread, 0);

        DebugOut.print(thread, "Putting " + checkEvent +
                       " on the event queue");
    }

    public String toString()
    {
        return "CheckKilledThreadEvent(" + thread + ")";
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
