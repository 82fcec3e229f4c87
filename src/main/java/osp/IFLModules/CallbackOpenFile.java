package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Registers the OpenFile event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackOpenFile extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        ThreadCB thread = null;
        try {
            // Both a missing page table and a task with no current thread surface as a
            // NullPointerException here, leaving thread null.
            thread = MMU.getPTBR().getTask().getCurrentThread();
        } catch (NullPointerException e) {
            // no current task or thread
        }
            
        if (thread != null) {
            // The 0.9 is handed to pickRandomPath as its only argument; the name it returns is
            // opened.
            String filename = IflFileSys.pickRandomPath(0.9);
            DebugOut.print(this, "Open file event occurs for file " + 
                           filename);
            IflOpenFile.openFile(filename, MMU.getPTBR().getTask());
        }

        // The engine lock is released on every path, including when no thread is current.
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
