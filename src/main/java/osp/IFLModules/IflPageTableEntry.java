package osp.IFLModules;

import osp.Devices.IORB;
import osp.Memory.FrameTableEntry;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/**
 * Page table entry.
 */
public class IflPageTableEntry extends Event {
    private IflFrameTableEntry frame = null; /* the frame where this page is loaded */
    private IflFrameTableEntry iflFrame = null;
    private int pageNumber = -1; /* this page's ordinal number */
    private boolean valid = false; /* valid page? */
    private boolean loaded = false;

    protected boolean pagefaultNeeded = false;
    protected boolean pagefaultExpected = false;
    protected boolean pagefaultOccurred = false;
    protected boolean reservedFlag = false;
    protected boolean dirtyFlag = false;

    private ThreadCB validatingThread = null;
    private ThreadCB lastValidatingThread = null;

    private IORB iorb = null;
    private IflPageTable pageTable = null;

    /**
     * Constructor for this class
     */
    public IflPageTableEntry(IflPageTable ownerPageTable, int pageNumber) {
        if (ownerPageTable == null)
            SimulationLogger.logSimInfo(this, "In PageTableEntry() constructor: Null page table passed as a parameter");
        if (ownerPageTable.entries == null)
            SimulationLogger.logSimInfo(this, "In PageTableEntry() constructor: Uninitialized page table passed as a parameter\n\t\t  (PageTable.pages == null)");

        // Overwriting an existing entry is only logged. The constructor continues either way.
        if (ownerPageTable.entries[pageNumber] != null)
            SimulationLogger.logSimInfo(this, "Attempt to override " + ownerPageTable.entries[pageNumber] + " of " + ownerPageTable);

        // Initialize this page's flags
        this.pagefaultNeeded = false;
        this.pagefaultExpected = false;
        this.pagefaultOccurred = false;

        this.pageNumber = pageNumber;
        this.frame = null;
        this.valid = false;
        this.iorb = null;
        this.pageTable = ownerPageTable;
    }

    /**
     * Sets the frame holding this page.
     */
    public final void setFrame(FrameTableEntry frame) {
        // Unlike setIflFrame(), this method is public and must do some checks
        if (Simulation.isFinished()) {
            // Once the run has finished the entry is left unchanged. In GUI or applet mode it just
            // returns; otherwise the process exits.
            if (Simulation.guiMode || Simulation.appletMode)
                return;
            else
                System.exit(0);
        }

        DebugOut.print(this, "Setting frame of " + this + " to " + frame);

        // This message indicates that the page's frame is being taken away while the page is in memory. This may be OK, or it may be a bug.
        if (isLoaded() && getTask().getStatus() != TaskTerm)
            SimulationLogger.logSimInfo(this, "Attempt to reset frame of a valid " + this + " to " + frame);

        if (getFrame() != null && frame != null && isValid())
            SimulationLogger.logSimInfo(this, "Attempt to put " + this + " in " + frame + " when it is already in " + getFrame() +
                    "\n\t  You must have forgotten to set this page's frame to null the last time the page became invalid");

        if (frame != null && frame.isDirty())
            SimulationLogger.logSimInfo(this, "Attempt to allocate dirty frame " + frame + " to page " + this);

        if (frame == null && getFrame() != null && getTask().getStatus() != TaskTerm && getFrame().getLockCount() > 0)
            SimulationLogger.logSimInfo(this, "Attempt to remove " + this + " from " + getFrame() + " when the frame is still locked");

        // The checks above only log. The frame is always assigned, including null, and the frame
        // gets a back-pointer only when it is non-null.
        this.frame = frame;

        // Let the frame point back to this page
        if (frame != null)
            this.frame.setPage((PageTableEntry) this);

        // This keeps the frame and the frame reference used by setLoaded() in step.
        // setLoaded(false) clears only the latter.
        setIflFrame(frame);

    }

    final void setIflFrame(IflFrameTableEntry iflFrame) {
        this.iflFrame = iflFrame;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    final void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Unloading clears the frame reference but leaves the frame field as it is.
        if (!loaded)
            setIflFrame(null);
    }

    public final FrameTableEntry getFrame() {
        return (FrameTableEntry) frame;
    }

    public final TaskCB getTask() {
        return pageTable.getTask();
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final String getPageId() {
        // A page without a task prints as "null:<page>". Note the order: with a task, the page
        // number comes first, as "<page>:<task id>".
        if (getTask() == null)
            return "null" + ":" + pageNumber;
        else
            return pageNumber + ":" + getTask().getID();
    }

    public final boolean isValid() {
        return valid;
    }

    public final void setValid(boolean mode) {
        IflFrameTableEntry frame = getFrame();
        if (Simulation.isFinished()) {
            if (Simulation.guiMode || Simulation.appletMode)
                return;
            else
                System.exit(0);
        }

        // The task status 1 exclusions here and below keep pages of dead tasks from being
        // reported. Their pages are torn down in any order.
        if (!mode && frame != null && frame.isDirty() && getTask().getStatus() != TaskTerm)
            SimulationLogger.logSimInfo(this, "Attempt to invalidate " + this + " whose frame is marked dirty");

        // Log page's valid status changes
        if (mode)
            SimulationLogger.logSimMessage(this, this + " becomes valid");
        else
            SimulationLogger.logSimMessage(this, this + " becomes invalid");


        if (mode && frame == null)
            SimulationLogger.logSimInfo(this, "Setting page " + this + " valid before setting the page's frame");
        if (!mode && frame == null && getTask().getStatus() != TaskTerm)
            SimulationLogger.logSimInfo(this, "Invalidating " + this + " after this page's frame has been set to null" +
                    "\n\t  A page's frame can be set to null only " +
                    "AFTER the page has been made invalid");
        if (mode && frame != null && frame.isFree())
            SimulationLogger.logSimInfo(this, "Setting page " + this + " valid but its " + frame + " is marked free");
        if (!mode && frame != null && frame.isReferenced() && getTask().getStatus() != TaskTerm)
            SimulationLogger.logSimInfo(this, "Setting " + this + " invalid before the reference flag " +
                    "of the page's frame is cleared");

        // Finally, let the valid flag of the page be set accordingly
        valid = mode;

        if (mode && frame != null && frame.isDirty())
            SimulationLogger.logSimInfo(this, this + " was swapped into a dirty " + frame);

        // Make sure SwapIn succeeded
        if (mode && !isLoaded())
            SimulationLogger.logSimInfo(this, "Setting " + this + " valid in an inconsistent manner:\n\t  " +
                    "Perhaps setValid() is called before " + this + " has been swapped in\n\t  " +
                    "or used nonblocking read() to swap in " + this);

        // An invalidated page whose frame is not dirty is no longer loaded
        if (!mode && getFrame() != null && !getFrame().isDirty())
            setLoaded(false);
    }

    synchronized boolean checkFrameConsistency(boolean mustBeConsistent, String userMessage) {
        boolean status = true;

        // Check that a page that claims to have a frame is marked valid
        if (!isValid() && getFrame() != null && getTask().getStatus() != TaskTerm && mustBeConsistent) {
            SimulationLogger.logSimInfo(this, userMessage + ": " + this + " is marked invalid, yet claims to be residing in " + getFrame());
            status = false;
        }

        return status;
    }

    final void updateValidatingThread(ThreadCB threadToLock) {
        if (validatingThread == null || validatingThread.getStatus() == ThreadKill || threadToLock == null) {

            if (threadToLock == null) {

                // Clearing requires that some validating thread, current or last, was recorded.
                // Otherwise there would be no thread whose hasValidatingPages flag can be reset.
                SimulationLogger.assertSim(validatingThread != null || lastValidatingThread != null, this, "ValidatingThreadBug");

                if (validatingThread == null)
                    ((IflThreadCB) lastValidatingThread).hasValidatingPages = false;
                else
                    ((IflThreadCB) validatingThread).hasValidatingPages = false;
            } else
                ((IflThreadCB) threadToLock).hasValidatingPages = true;

            DebugOut.print(this, "Validating thread for " + this + " is now " + threadToLock);
            this.lastValidatingThread = threadToLock;

            // The field is only overwritten when clearing. A non-null thread is stored through
            // setValidatingThread(), not here.
            if (threadToLock == null)
                this.validatingThread = threadToLock;
            return;
        }

        // Now validatingThread != null and it is alive, threadToLock != null
        if (validatingThread == null || validatingThread.getStatus() == ThreadKill || threadToLock == null || validatingThread == threadToLock)
            ;
        else
            SimulationLogger.logSimInfo(this, "Validating thread for " + this + " is " + validatingThread + " while it should be " + threadToLock);

        // The current thread is copied into lastValidatingThread, so getValidatingThreadOrLast()
        // and getLiveValidatingThread() still find it after the field is cleared.
        lastValidatingThread = validatingThread;
    }

    public final void setValidatingThread(ThreadCB thread) {
        SimulationLogger.logSimMessage(this, "Setting validating thread for " + this + " to " + thread);

        // A live validating thread is never replaced by another thread. It can only be cleared
        // with null or taken over once it is dead.
        if (this.validatingThread == null || this.validatingThread.getStatus() == ThreadKill || thread == null)
            this.validatingThread = thread;
        else { // Now this.validatingThread is alive
            if (thread != this.validatingThread)
                SimulationLogger.logSimInfo(this, "Setting validating thread for " + this + " to " + thread + " while it should be " +
                        this.validatingThread);
        }
    }

    /**
     * Unlike getValidatingThread(), this falls back to the last thread when none is current. It
     * returns null when the current thread is dead.
     */
    final ThreadCB getLiveValidatingThread() {
        ThreadCB tmp = getValidatingThread();
        if (tmp == null)
            return lastValidatingThread;
        else if (tmp.getStatus() == ThreadKill)
            return null;
        return tmp;
    }

    final ThreadCB getValidatingThreadOrLast() {
        if (validatingThread == null)
            return lastValidatingThread;
        else
            return validatingThread;
    }

    public final ThreadCB getValidatingThread() {
        if (validatingThread == null)
            return null;
        if (validatingThread.getStatus() == ThreadKill)
            return null;
        return validatingThread;
    }

    void setIORB(IORB iorbToSet) {
        // The IORB is always stored, even when one of the checks below logs a problem.
        if (iorbToSet != null && iorbToSet.getThread().getStatus() == ThreadKill)
            SimulationLogger.logSimInfo(this, "Attempt to associate " + this + " with " + iorbToSet + " whose creator thread is dead");

        if (iorbToSet != null && this.iorb != null && this.iorb.getThread().getStatus() != ThreadKill)
            SimulationLogger.logSimInfo(this, "Attempt to set IORB for " + this + " which is already associated with an IORB" +
                    "\n\t Previous: " + this.iorb +
                    "\n\t New:      " + iorbToSet);

        // Clearing an unfinished IORB is only reported while its creator is alive. An IORB left by
        // a dead thread may be dropped silently.
        if (iorbToSet == null && this.iorb != null && !this.iorb.done && this.iorb.getThread().getStatus() != ThreadKill) {
            SimulationLogger.logSimInfo(this, "Attempt to nullify IORB for " + this + "\n\t  when " + this.iorb +
                    " hasn't finished and its creator " +
                    this.iorb.getThread() + " is alive ");
        }

        DebugOut.print(this, "Setting the IORB of " + this + " to " + iorbToSet);
        iorb = iorbToSet;
    }

    IORB getIORB() {
        return iorb;
    }

    /**
     * Locks this page on behalf of the given IORB's thread and checks the
     * result of do_lock() for consistency.
     *
     * @return 100 on success, 101 otherwise
     */
    public final int lock(IORB iorb) {
        if (Simulation.isFinished()) {
            if (Simulation.guiMode || Simulation.appletMode)
                return FAILURE;
            else
                System.exit(0);
        }

        SimulationLogger.logSimMessage(this, "Entering lock(" + this + "," + iorb + ")");

        ThreadCB requestingThread = iorb.getThread();

        // Locking is only accepted while no I/O has been performed through IflOpenFile; otherwise
        // it fails with 101.
        if (IflOpenFile.ioPerformed) {
            SimulationLogger.logSimInfo(this, "In lock(" + this + "," + iorb + "):\n\t" +
                    "  Trying to lock outside of do_enqueueIORB()?");
            return FAILURE;
        }

        if (requestingThread == null) {
            SimulationLogger.logSimInfo(this, "Trying to lock " + this + " on behalf of a null thread");
            return FAILURE;
        }

        // Task status 1 is treated as a dead task here, and no lock is taken for it.
        if (getTask().getStatus() == TaskTerm) {
            SimulationLogger.logSimInfo(this, "Attempt to lock " + this + " but the page's task is dead." +
                    "\n\t  Possible cause: attempt to use lock() " +
                    "in do_read() or do_write()\n\t  " +
                    "without checking for the page's task status");
            return FAILURE;

        }

        // Was a page fault needed?
        if (!valid) {

            // If no thread is associated with the page, or that thread is dead, then the page needs a pagefault
            if (getLiveValidatingThread() == null || getLiveValidatingThread().getStatus() == ThreadKill) {
                DebugOut.print(this, "Pagefault is needed for " + this);
                pagefaultNeeded = true;

                // A pagefault is expected unless the IORB is for device 0
                if (iorb.getDeviceID() == SwapDeviceID)
                    pagefaultExpected = false;
                else
                    pagefaultExpected = true;
            }
        }

        // The run check is repeated here because the flags above may already have been changed.
        // Returning 101 at this point leaves do_lock() uncalled.
        if (Simulation.isFinished()) {
            if (Simulation.guiMode || Simulation.appletMode)
                return FAILURE;
            else
                System.exit(0);
        }

        // Only 100 counts as success. Any other code from do_lock() becomes 101, so callers see just
        // two values.
        int status = ((PageTableEntry) this).do_lock(iorb);

        // Any status other than 100 is reported as 101
        if (status != SUCCESS)
            status = FAILURE;

        // When the thread running this simulation is dead (status 22) after do_lock(), all three
        // pagefault flags are cleared and the status is returned at once. This skips the
        // consistency checks and the lock count increment below.
        if (((IflRealThread) Thread.currentThread()).threadCB.getStatus() == ThreadKill) {
            pagefaultNeeded = false;
            pagefaultExpected = false;
            pagefaultOccurred = false;
            SimulationLogger.logSimMessage(this, "Leaving lock(" + this + ")");
            return status;
        }

        // Exclusive-or: the check reports only when exactly one of expected and occurred is set.
        // For example, expected true and occurred false reports a missed pagefault. A reserved
        // frame suppresses the report, since the fault may still be in progress.
        if (!hasReservedFrame() && pagefaultExpected ^ pagefaultOccurred) {
            SimulationLogger.logSimInfo(this, (pagefaultOccurred ? "Pagefault" : "No pagefault") + " happened in do_lock(" + this +
                    "), but was" + (pagefaultExpected ? "" : " not") + " expected");
        }

        if (status == SUCCESS && !valid && !hasReservedFrame())
            SimulationLogger.logSimInfo(this, "Failed to set the frame for " + this + "\n\t before swapping it in; or failed to reserve this page's frame");

        if (status == SUCCESS && !valid && getLiveValidatingThread() == null && iorb.getDeviceID() != SwapDeviceID)
            SimulationLogger.logSimInfo(this, "After do_lock(" + this + "," + iorb + "): The page is still invalid");

        // This count is kept next to the frame's own getLockCount(). It is incremented here and
        // decremented in unlock(), so the two can be compared after every lock and unlock.
        FrameTableEntry frame = getFrame();
        if (valid && frame == null)
            SimulationLogger.logSimInfo(this, "After do_lock(): " + this + "doesn't have an associated frame");
        else if (frame != null)
            frame.lockCount++;

        // A mismatch means do_lock() and this wrapper changed the count by different amounts.
        if (frame != null && frame.getLockCount() != frame.lockCount) {
            SimulationLogger.logSimInfo(this, "After do_lock(" + this + "): Discrepancy in lock counts.\n\t" +
                    "Student's module lock count: " +
                    frame.getLockCount() +
                    " OSP count: " +
                    frame.lockCount);
        }

        // Reset the pagefault flags unless the frame is reserved
        if (!this.hasReservedFrame()) {
            this.pagefaultNeeded = false;
            this.pagefaultExpected = false;
            this.pagefaultOccurred = false;
        }

        SimulationLogger.logSimMessage(this, "Leaving lock(" + this + "," + iorb + ")");
        return status;
    }

    /**
     * Decreases the lock count of this page's frame by one and checks it
     * against the count kept by do_unlock().
     */
    public final void unlock() {
        FrameTableEntry frame = getFrame();
        if (frame == null) {
            SimulationLogger.logSimInfo(this, "Attempt to unlock " + this + ", which doesn't have an associated frame");
            return;
        }

        // The count is decremented before do_unlock() runs, so afterwards both counts should agree
        // again.
        frame.lockCount--;
        SimulationLogger.logSimMessage(this, "Unlocking " + this + ". New lock count: " + frame.lockCount);

        ((PageTableEntry) this).do_unlock();

        if (frame.getLockCount() != frame.lockCount) {
            DebugOut.error(this, "After unlock(" + this + "): Discrepancy in lock counts.\n\t" +
                    "Student's module lock count: " +
                    frame.getLockCount() +
                    " OSP count: " +
                    frame.lockCount);
        }
    }

    /**
     * Returns true if the page has a reserved frame.
     */
    public final boolean hasReservedFrame() {
        if (frame == null)
            return false;

        return frame.isReserved();
    }

    /**
     * Return a decriptive string
     */
    @Override
    public final String toString() {
        return "Page(" + getPageId() + "/" + (frame == null ? "null" : "" + frame.getID()) + ")";
    }
}
