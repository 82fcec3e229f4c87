package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Registers the ThreadKill event with the EventEngine and handles
 * any IFLModule operations associated with it (see the class comment
 * for CallbackTaskCreate for more details).
 * <p>
 * The ThreadKill event is the simplest of all the IFLModule
 * Callbacks - all it does is call IflThreadCB.killOldThreads().
 */

class CallbackThreadKill extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        DebugOut.print(this, "Thread kill event occurs");
        // The lock is released only after killOldThreads returns.
        IflThreadCB.killOldThreads();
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
