package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Registers the ReadFile event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackReadFile extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        ThreadCB thread = null;
        
        try {
            thread = MMU.getPTBR().getTask().getCurrentThread();
        } catch (NullPointerException e) {
            // no current task or thread
        }

        // With no current thread there is nothing to read for, so the lock is released here.
        if (thread == null) {
            eventDriver.engineLock.release();
            return;
        }

        // Spawn a new Java thread
        ReadFileThread rft = new ReadFileThread(thread);
        ((IflThreadCB) thread).setRealThread(rft);
        DebugOut.print(this, "Starting new Java thread for read(): " + 
                       rft.getName() + " (OSP thread " + thread + ")");
        // The lock is not released after start; the lock stays held while the started
        // ReadFileThread runs.
        rft.start();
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
