package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Event that calls IflThreadCB.runDispatch() when it is pulled off the
 * event queue.  At most one such event is pending at any time.
 */
public class DispatchThreadEvent extends Simulation
    implements CallbackInterface
{
	
    /**
     * Guards against queuing a second dispatch event while one waits.
     */
    private static boolean pending = false;

    final static void clearPending()
    {
        pending = false;
    }

    /**
     * Clears the pending flag and calls IflThreadCB.runDispatch().
     */
    public synchronized void voidCallback()
    {
        DebugOut.print(this, this + " pulled off of the event queue");

        // Cleared before dispatch so that dispatch itself can schedule a new event.
        pending = false;

        IflThreadCB.runDispatch();
    }

    /**
     * Puts a dispatch event on the event queue with no delay, unless
     * one is already pending.
     */
    public final static synchronized void schedule()
    {
        // Only one dispatch event is queued at a time; later calls add nothing until it runs.
        if( pending )
            return;
	    
        pending = true;
	
        DispatchThreadEvent dte = new DispatchThreadEvent();
        eventDriver.addSingleEvent(dte, "Dispatch thread event", 0);

        DebugOut.print("osp.IFLModules.DispatchThreadEvent",
                       "Putting " + dte + " on the event queue");
    }

	/**
	 * Returns true if a thread dispatch is pending.
	 * 
	 * @return true if a thread dispatch is pending, as indicated by the DispatchThreadEvent's
	 * private variable "pending".
	 */
    public final static boolean isPending()
    {
        return pending;
    }

    public String toString()
    {
        return "DispatchThreadEvent";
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
