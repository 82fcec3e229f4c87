package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
  This callback kills old tasks; it does nothing if there is no
  currently running thread.
*/
class KillOldTasksCallback extends Simulation implements CallbackInterface {

    /** This is invoked by the real callback mechanism */
    
    public void voidCallback() {
        DebugOut.print(this,"Kill old tasks event");
        ThreadCB current = null;
        try {
            // A null anywhere in the PTBR -> task -> thread chain means nothing is running, and
            // old tasks are then left alone.
            current = MMU.getPTBR().getTask().getCurrentThread(); 
        } catch (NullPointerException e) {
        }

        if (current!= null) IflTaskCB.killOldTasks();
        // engineLock is released on every path, including when no task check ran.
        eventDriver.engineLock.release();
    }

    public double usrEvalFunc(EventEngObj obj, long value, String text) { return 0.0;}
    public void usrActivateFunc(EventEngObj obj, long value, String text) {}
    public int switchCallback(EventEngObj obj, long value, String text) { return 0;}
}
