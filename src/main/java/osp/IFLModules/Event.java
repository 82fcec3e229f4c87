package osp.IFLModules;

import osp.Threads.ThreadCB;
import osp.Utilities.GenericList;
import osp.Utilities.GlobalVariables;
import osp.Utilities.DebugOut;
import osp.Utilities.SimulationLogger;

/**
 * An event which maintains the set of threads that are waiting for
 * its occurrence.
 * <p>
 *  @see osp.IFLModules.SystemEvent
 */
public class Event extends GlobalVariables
{
    /**
     * FIFO list of waiting threads; notifyThreads empties it from the head.
     */
    protected GenericList waitingThreads = null;
    static int idCount = 0;
    private int serialNumber;

    /**
     * Default constructor.  Initializes the waiting list and assigns a
     * serial number to the Event object.
     */
    public Event()
    {
        waitingThreads = new GenericList();
        // Serial numbers are unique only in the order constructors run; idCount is a static
        // counter.
        serialNumber = idCount;
        idCount++;
    }

    /**
     * Returns a string representation of the Event.  IORBs, ports and
     * page table entries are described by their own toString() methods.
     *
     * @return the "native" name of the Event.
     */
    public String toString()
    {
        // Subclasses' own toString override this one, so these branches serve for plain dispatch
        // naming.
        if(this instanceof IflIORB)
            return ((IflIORB)this).toString();
        else if(this instanceof IflPortCB)
            return ((IflPortCB)this).toString();
        else if(this instanceof IflPageTableEntry)
            return ((IflPageTableEntry)this).toString();
        else
            return "Event(" + serialNumber + ")";
    }

    /**
     * Enqueues a thread to the end of the waitingThreads queue.
     *
     * @param cb the ThreadCB thread that is being enqueued.
     */
    public void addThread(ThreadCB cb)
    {
        // A duplicate enqueue is only logged; the thread is still appended a second time.
        if(waitingThreads.contains(cb)) {
            SimulationLogger.logSimInfo(this, "Attempt to enqueue " + cb +
                                        " to " + this + ", but the thread has "+
                                        "already been enqueued to this event");
        }

        waitingThreads.append(cb);
    }

    /**
     * Deletes a ThreadCB in the waitingThreads GenericList indiscriminate to order.
     *
     * @param cb the ThreadCB thread that is being removed.
     */
    public void removeThread(ThreadCB cb)
    {
        waitingThreads.remove(cb);
    }

    /**
     * Returns a reference for the object's waitingThreads queue.
     *
     * @return the waitingThreads GenericList
     */
    public GenericList getThreadList() {
        return waitingThreads;
    }

    /**
     * Returns a reference for the object's waitingThreads queue's first ThreadCB.
     *
     * @return the head ThreadCB object in waitingThreads
     */
    public ThreadCB getHead() {
        return (ThreadCB) waitingThreads.getHead();
    }

    /**
     * Checks the object's waitingThreads queue if the parameter ThreadCB cb is stored
     * in the queue.
     *
     * @param cb the thread whose presence in the queue is in question
     * @return true if the ThreadCB cb is stored in the waitingThreads queue, otherwise
     *         false.
     */
    public boolean contains(ThreadCB cb)
    {
        return waitingThreads.contains(cb);
    }

    /**
     * Returns an int representing the total amount of ThreadCB objects stored in the
     * waitingThreads queue.
     *
     * @return the length of waitingThreads
     */
    public int getNumberOfThreadsWaiting() {
        return waitingThreads.length();
    }

    /**
     * Returns a String representing the object's waitingThreads queue.
     *
     * @return the String representation of waitingThreads
     */
    public String getWaitingListString() {
        return waitingThreads.toString();
    }

    /**
     * Resumes, in order, the threads waiting for this event.  Killed
     * threads are skipped.  Stops if a thread turns out to be waiting
     * on a different event.
     */
    public void notifyThreads()
    {
        ThreadCB thread = null;

        DebugOut.print(this, "Event " + this + " occurs, notifying threads");

        // Only events that are not SystemEvents must be allowed to dispatch during resume.
        if(!(this instanceof SystemEvent)) {
            IflThreadCB.enableDispatch(this, "In notifyThreads()",
                                              true, "allow dispatching after resume()");
        }

        if(this instanceof IflPortCB) {
            // Status 10 counts as a live port; notifying another port status is logged but still
            // goes on.
            if(((IflPortCB)this).expectedStatus != PortLive) {
                SimulationLogger.logSimInfo(this, "Attempt to notify threads waiting for "+
                                            "a destroyed port " + this);
            }
        }

        if(this instanceof IflRRB) {
            // Grant state 2 counts as granted; notifying an RRB in any other state is logged.
            if(((IflRRB)this).getGrantState() != Granted) {
                SimulationLogger.logSimInfo(this, "Attempt to notify a thread "+
                                            "waiting for " + this +
                                            ", which has not yet been granted");
            }
        }

        // Each thread is removed before any check, so on an out-of-order return that thread has
        // already left the queue.
        while( (thread = (ThreadCB)waitingThreads.removeHead()) != null) {
            // Threads with status ThreadKill are dropped without being resumed.
            if(thread.getStatus() != ThreadKill) {
                // A thread is resumed only when this event sits on top of its event stack;
                // otherwise the rest of the queue stays unnotified.
                if(this != ((IflThreadCB)thread).currentEvent()) {
                    SimulationLogger.logSimInfo(this, "Resuming " + thread +
                                                " after " + this +
                                                " out of order: \n\t  " + thread +
                                                " is currently waiting on " +
                                                ((IflThreadCB)thread).currentEvent());
                    return;
                }
                
                DebugOut.print(this, "Resuming " + thread + " after " + this);
                thread.resume();
            }
        }

    }

}
