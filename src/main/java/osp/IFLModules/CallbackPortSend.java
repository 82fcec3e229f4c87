/*
 * Handles a port send event: it makes a message of a drawn length, picks a port owned by another
 * task and starts a PortThread that sends the message for the current OSP thread. As with receive,
 * the engine lock is left held only when a PortThread has been started.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;
import osp.ports.Message;
import osp.ports.Port;

/**
 * Registers the PortSend event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackPortSend extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        Message m;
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

        if (thread == null || !((IflThreadCB)thread).eventStack.empty()) {
            eventDriver.engineLock.release();
            return;
        }

        // The message is built before a port is chosen, so when no port is found it is simply
        // dropped.
        m = new Message(IflPortCB.drawMessageLength());

        p = IflPortCB.selectForeignPort(task, true);

        // Returning without releasing the lock leaves the engine waiting until the started thread
        // finishes its work.
        if (p != null) {
            t = new PortThread(p, m);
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
