package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Tasks.TaskCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Registers the TaskCreate event with the EventEngine and handles
 * any IFLModule operations associated with it.
 * <p>
 * This event sets IflTaskCB.constructionAllowed and
 * IflThreadCB.creationAllowed to false and then creates a new task.
 * <p>
 * This class also provides a method called scheduleTaskCreate()
 * which allows other IFLModule classes to schedule future task
 * creation events.
 */

class CallbackTaskCreate extends Simulation
    implements CallbackInterface
{

    public void voidCallback()
    {
        DebugOut.print(this, "Create task event occurs");

        // Both flags are cleared before createTask runs.
        IflTaskCB.constructionAllowed = false;
        IflThreadCB.creationAllowed = false;

        TaskCB.createTask();

        // Released after the task is created.
        eventDriver.engineLock.release();
    }

    /**
     * Schedules a Task create event.
     *
     * @param delay the delay until event creation
     */
    static void scheduleTaskCreate(int delay)
    {
        // A fresh instance per call, so every scheduled create is its own event.
        CallbackTaskCreate cbc = new CallbackTaskCreate();
        eventDriver.addSingleEvent(cbc, "One-shot task create event", delay);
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
