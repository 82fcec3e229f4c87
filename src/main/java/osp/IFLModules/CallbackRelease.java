/*
 * On a resource release event, finds the first granted RRB that the current thread still holds and
 * releases its units, removing entries of killed threads from IflResourceCB.grantedRrbs along the
 * way. If no task or thread is current, or nothing matches, nothing is released, and the engine
 * lock is released on every path.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Resources.RRB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/**
 * Registers the Release event and handles any IFLModule operations
 * associated with it (see the class comment for CallbackTaskCreate
 * for more details).
 */

class CallbackRelease extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        ThreadCB currentThread = null;
        try {
            currentThread = MMU.getPTBR().getTask().getCurrentThread();
        } catch (NullPointerException e) {
            // no current task or thread
        }

        if (currentThread != null) {
            SimulationLogger.logSimMessage(this, "Resource Release Event occurs");

            boolean foundRT = false;
            RRB rrb = null;
            int i = 0;
            // The index moves forward only when an entry is kept, because removing one shifts the
            // later entries down. For example, with [A (killed), B], A is removed at index 0, and
            // B, now at index 0, is checked on the next pass.
            while (i < IflResourceCB.grantedRrbs.size())
            {
                rrb = (RRB) IflResourceCB.grantedRrbs.get(i);
                if (rrb.getThread().getStatus() == ThreadKill)
                    IflResourceCB.grantedRrbs.remove(rrb);
                else
                {
                    // A match needs a nonzero allocation of the resource to this thread, a live
                    // thread, a nonzero quantity and the same ID as the current thread.
                    ThreadCB checkThread = rrb.getThread();
                    
                    // The current thread still holds units of this resource
                    if( rrb.getResource().getAllocated(checkThread) != 0 && 
                        checkThread.getStatus() != ThreadKill && 
                        rrb.getQuantity() != 0 && 
                        checkThread.getID() == currentThread.getID() ) {
                        foundRT = true;
                        break;
                    }
                    ++i;
                }
            }
            // Only the first match is handled, so one event releases at most one RRB, with its
            // full quantity.
            if (foundRT) {
                IflResourceCB.grantedRrbs.remove( rrb );
                rrb.getResource().release(rrb.getQuantity());
            }
            else
            {
                DebugOut.print(this, currentThread + " does not own resources");
            }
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
