/*
 * A one-shot, zero-delay event that kills a given task when the event engine runs it. scheduleKill
 * creates the event, stores the task and queues it. voidCallback then calls killTask and releases
 * engineLock after the kill.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

//==================================================================
// Event that kills a task when it is pulled off the event queue.
class TaskKillEvent extends Simulation implements CallbackInterface
{
    private IflTaskCB task;

    public void voidCallback(){
        DebugOut.print(this,"Task kill event occurs");
        IflTaskCB.killTask(task);
        eventDriver.engineLock.release();
    }

    static void scheduleKill(IflTaskCB task){
        TaskKillEvent killer = new TaskKillEvent();
        killer.task = task;
        eventDriver.addSingleEvent(killer, "Task kill event", 0L);
    }

    public double usrEvalFunc(EventEngObj obj, long value, String text) {
        return 0;
    }

    public void   usrActivateFunc(EventEngObj obj, long value, String text) {}

    public int    switchCallback(EventEngObj obj, long value, String text) {
        return 0;
    }
}
