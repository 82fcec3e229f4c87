package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.ports.Port;

/**
 * Registers the PortDestroy event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackPortDestroy extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        DebugOut.print(this, "Destroy port event");
        
        ThreadCB thread = null;
        TaskCB task = null;
        
        try
        {
            task = MMU.getPTBR().getTask();
            // Both lookups stay in the try, so a null page table or task leaves thread null; task
            // may be set while thread is still null.
            thread = task.getCurrentThread();
        }
        catch (NullPointerException e)
        {
            // no current task or thread
        }
            
        if (thread != null) 
        {
            // Only ports owned by the current task are considered; a null result means there is
            // nothing to destroy.
            Port p = IflPortCB.selectOwnedPort(task, false);
            if (p != null)
                p.destroyPort();
        }

        // The engine lock is released on every path, whether or not a port was destroyed.
        eventDriver.engineLock.release();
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
