/*
 * Handles a port receive event: it finds the current thread through the page table base register,
 * picks a port and starts a PortThread that does the receive for that OSP thread. When no
 * PortThread is started, the engine lock is released here; once one is started, this method
 * returns with the lock still held.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;
import osp.ports.Port;

/**
 * Registers the PortReceive event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackPortReceive extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        Port p;
        PortThread t;
        ThreadCB thread = null;
        TaskCB task = null;

        try {
            task = MMU.getPTBR().getTask();
            thread = task.getCurrentThread();
        } catch (NullPointerException e) {
            // no current task or thread
        }

        // The event is skipped if there is no current thread or its eventStack is not empty, but
        // the lock must still be released so the engine can go on.
        if (thread == null || !((IflThreadCB)thread).eventStack.empty()) {
            eventDriver.engineLock.release();
            return;
        }

        // This draw decides whether a port owned by another task or one owned by this task is
        // chosen.
        if (random.uniformInt(100-30, 1) == 1)
            p = IflPortCB.selectForeignPort(task, false);
        else
            p = IflPortCB.selectOwnedPort(task, true);

        if (p != null) {
            t = new PortThread(p);
            ((IflThreadCB)thread).setRealThread(t);
            t.start();
            return;
        }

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
