package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.ports.Port;

/**
 * Registers the PortCreate event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackPortCreate extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        DebugOut.print(this, "Create port event");

        ThreadCB thread = null;
        try {
            // A missing page table or task surfaces as a NullPointerException and leaves thread
            // null.
            thread = MMU.getPTBR().getTask().getCurrentThread();
        } catch (NullPointerException e) {
            // no current task or thread
        }

        if (thread != null) {
            // The flag is cleared just before createPort, so the port is made while creation is
            // flagged as disallowed.
            IflPortCB.creationLocked = false;
            Port.createPort();
        }

        // Released whether or not a port was created.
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
