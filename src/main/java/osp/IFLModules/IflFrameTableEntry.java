/*
 * Tracks one physical page frame: the task that reserves it, the page it holds and the page it
 * last held, the student-kept dirty, referenced and lock-count values, and a separate OSP dirty
 * flag. Each mutator compares the requested change with the frame's current state and reports
 * anything inconsistent through SimulationLogger.logSimInfo, yet in many cases still applies the
 * change. reserve, unreserve and setPage return early in specific cases. reserve links the calling
 * IflRealThread's control block to this frame through its faultFrame, and unreserve clears that
 * link.
 */
package osp.IFLModules;

import osp.Memory.FrameTableEntry;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GlobalVariables;
import osp.Utilities.SimulationLogger;

/**
   This class defines one entry in the FrameTable.  It holds the
   dirty bit, a reference to the task reserving this page frame
   ("TaskCB task") and a reference to the page located in this page
   frame ("PageTableEntry page").

   The method "int getID()" returns the frame ID.

*/
public class IflFrameTableEntry extends GlobalVariables
{

    /**
     * dirty is what setDirty was last given; ospDirty is set only through setOspDirty and is
     * compared with dirty each time setDirty clears the flag.
     */
    private boolean dirty, ospDirty;
    private TaskCB	task;        // the task that reserves this frame

    /**
     * getLockCount reports this counter, not lockCount; reserve refuses a new reservation while it
     * is above zero.
     */
    private int studentLockCount;      // # threads that have this frame locked
    protected int lockCount;           // OSP's count, kept by lock/unlock
    int swapCount;

    // The IflThreadCB that reserved this page frame.
    protected IflThreadCB thread;

    private PageTableEntry page;// the page currently held in this frame
    /**
     * Updated only when setPage receives a non-null page, so it keeps the previous page after the
     * frame is emptied with null; setPage and decrementLockCount check locked or dirty state
     * against it while its task is not terminated.
     */
    protected IflPageTableEntry lastPage;// the page this frame last held

    private int lastIndex;
    private int pendingIndex;
    private boolean referenced;
    private int frameId;

    /** Flags
     */
    static boolean initializing = true;

    /** FrameTableEntry constructor.
     *@param my_frame_id the frame ID
     */
    public IflFrameTableEntry(int my_frame_id)
    {
	// An entry created after initialization is still built normally; the only effect is the logged
	// message.
	if(!initializing) {
	    SimulationLogger.logSimInfo(this,
	    "Illegal invocation of the constructor FrameTableEntry():\n\t  The frame table has already been initialized");
	}
	dirty = false;
	ospDirty = false;
	task = null;
	referenced = false;
	page = null;
	lastPage = null;
	lastIndex = -1;
	pendingIndex = -1;
	frameId = my_frame_id;
    }

    /**
     * Free means no page is held; reservation is tracked separately in task, so a frame can be
     * free and reserved at once.
     */
    final boolean isFree()
    {
	return (page==null);
    }

    public final boolean isReserved()
    {
	return (task!=null);
    }

    public final TaskCB getReservingTask()
    {
	return task;
    }

    public final void reserve(TaskCB my_task)
    {
	if(my_task==null)
	    {
		SimulationLogger.logSimInfo(this, "Null task is trying to reserve "+this);
		return;
	    }
	// A terminated task is only reported; its reservation still goes ahead.
	if(my_task.getStatus()==TaskTerm)
	    SimulationLogger.logSimInfo(this, "Terminated task is trying to reserve "+this);
	if(my_task==task)
	    {
		SimulationLogger.logSimInfo(this, my_task+" is trying to reserve "+this+", but "+
					    my_task+" has already reserved this frame");
		return;
	    }
	// A reservation held by another task is reported but then overwritten at the end of the
	// method, unless the lock check below refuses it.
	if(task!=null)
	    SimulationLogger.logSimInfo(this, my_task+" is trying to reserve "+this+
					" but this frame is already reserved by "+task);
	SimulationLogger.logSimMessage(this, my_task+" is reserving "+(isFree() ? "free ": "nonfree ")+this);

	// The cast throws when the current thread is not an IflRealThread; the catch clears faultFrame
	// on any previously recorded thread and forgets it.
	try {
	    thread = ((IflRealThread) Thread.currentThread()).threadCB;
	    thread.faultFrame = (FrameTableEntry) this;
	}
	catch(Exception e) {
	    // the running thread is not an IflRealThread
	    if(thread!=null)
		thread.faultFrame = null;
	    thread = null;
	}

	// This check runs after the thread link above is recorded, so a refused reservation still
	// leaves thread and its faultFrame pointing at this frame.
	if (getLockCount() > 0)
	    {
		SimulationLogger.logSimInfo(this,
		(thread!=null ? thread.toString() : my_task.toString())+" is trying to reserve "+
		"a frame that holds a locked "+page);
		return;
	    }
	this.task = my_task;
    }


    public final void unreserve(TaskCB my_task)
    {
	if(my_task==null)
		SimulationLogger.logSimInfo(this, "Null task passed to setUnreserved() for "+this);
	if(task==null)
	    {
		SimulationLogger.logSimInfo(this, my_task+" tries to unreserve unreserved "+this);
	    }
	// Only the reserving task may unreserve. A null task on an unreserved frame logs twice but
	// passes this test (null equals null) and runs the rest.
	if(my_task!=task)
	    {
		SimulationLogger.logSimInfo(this, my_task+" tries to unreserve "+this+
					    ", which is reserved by "+task);
		return;
	    }
	// Skipped while the recorded thread is being killed, so frames of dying threads can be
	// unreserved before their page is valid.
	if(thread!=null && !thread.killing && getPage()!=null && !getPage().isValid())
	    {
		SimulationLogger.logSimInfo(this, my_task+" tries to unreserve "+this+
					    " before the frame is loaded with a valid page");
	    }
	SimulationLogger.logSimMessage(this, my_task+" is unreserving "+this);
	this.task = null;
	if(thread!=null)
	    thread.faultFrame = null;
	thread = null;
    }


    public final boolean isReferenced()
    {
	return referenced;
    }

    public final void setReferenced(boolean my_valid)
    {
	referenced = my_valid;
	DebugOut.print(this,
		       "Setting "+this+(my_valid?" ":" not ")+"referenced");
	// The flag is already stored, so this warning does not stop a reference being recorded on an
	// empty frame.
	if(my_valid && (page==null || !page.isValid()))
	    SimulationLogger.logSimInfo(this, "Setting the reference flag for "+this+
					", but the frame doesn't hold a valid page");
    }

    public final int getID()
    {
	return frameId;
    }


    public final boolean isDirty()
    {
	return dirty;
    }


    public final void setDirty(boolean my_valid)
    {
	if(my_valid && isFree())
	    {
		SimulationLogger.logSimInfo(this, "Setting free "+this+" dirty makes no sense");
	    }
	dirty = my_valid;
	DebugOut.print(this, this+" becomes "+(my_valid?"dirty":"clean"));
	// This is checked only when clearing, so dirty is already false and a mismatch means OSP still
	// sees the page as modified. Pages of tasks being killed skip the check.
	if(!my_valid && dirty!=ospDirty && page!=null && !page.getTask().killing)
	    SimulationLogger.logSimInfo(this, "Discrepancy in the dirty flag for "+this+
				    ": Student value = "+dirty+"; OSP value = "+ospDirty+
				    "\n\t  Possible reasons:"+
				    "\n\t\t - failed to swap out the frame's page"+
				    "\n\t\t - used nonblocking write() to swap out the page"+
				    "\n\t\t - failed to mark "+this+" as clean after a swapout"+
				    "\n\t\t - failed to mark "+this+" as dirty after a memory reference");
    }


    final boolean getOspDirty()
    {
	return ospDirty;
    }


    final void setOspDirty(boolean my_value)
    {
	ospDirty = my_value;
    }


    /**
     * Returns the owner of the held page, which can differ from the task given by
     * getReservingTask.
     */
    TaskCB getTask()
    {
	if(page==null)
	    return null;
	return page.getTask();
    }


    public final void setPage(PageTableEntry my_page)
    {
	// Setting the same page again, including null to null, returns before any logging or checks.
	if(page==my_page)
	    return;
	SimulationLogger.logSimMessage(this, "Setting page of "+this+" to "+my_page);
	Thread thread = Thread.currentThread();
	// When a ReferThread makes the call, a terminated task cannot change a frame whose current
	// page belongs to a different task.
	if(thread instanceof ReferThread)
	    {
		TaskCB task = ((ReferThread)thread).thread.getTask();
		if(task.getStatus()==TaskTerm &&
		   page!=null && page.getTask()!=task)
		    {
			SimulationLogger.logSimInfo(this, "Dead "+task+
						    " attempts to "+(my_page==null ? "release " : "set ")+
						    this+", which is owned by "+
						    page.getTask());
			return;
		    }
	    }
	// A page still claiming this frame is reported, but the replacement continues.
	if(my_page!=null && page!=null && page.getFrame()!=null)
	    SimulationLogger.logSimInfo(this, "Attempt to put "+my_page+" in "+this+
					" but "+page+", which\n\t  previously was in "+
					this+", still claims that it resides in "+this);
	if(getLockCount()>0 && lastPage!=null && lastPage.getTask().getStatus()!=TaskTerm)
	    {
		SimulationLogger.logSimInfo(this, "Attempt to replace the page resident in "+this+
					    " to "+my_page+" while "+this+
					    " is still locked and holds "+lastPage);
	    }
	if(lastPage!=null && lastPage.getTask().getStatus()!=TaskTerm && isDirty() )
	    {
		SimulationLogger.logSimInfo(this, "Attempt to replace the page resident in "+this+
					    " to "+my_page+" while "+this+
					    " is still dirty and holds "+lastPage);
	    }
	// None of the locked or dirty checks above prevents this assignment; they only log.
	page = my_page;
	if(my_page!=null)
	    lastPage = my_page;
    }


    public final PageTableEntry getPage()
    {
	return page;
    }


    public final int getLockCount()
    {
	return studentLockCount;
    }

    /**
     * synchronized on this entry so concurrent increments and decrements do not lose updates.
     */
    public final synchronized void incrementLockCount()
    {
	studentLockCount++;
	if(page==null)
	    SimulationLogger.logSimInfo(this, "In incrementLockCount("+this+"): "+
					" Invalid operation for frames that hold no pages");
    }

    public final synchronized void decrementLockCount()
    {
	studentLockCount--;
	// A negative count is kept as is and only reported.
	if(studentLockCount<0)
	    SimulationLogger.logSimInfo(this, "Decrementing the lock count for "+this+" to a negative value");
	// Releasing a lock on an empty frame is reported unless the last page's task has terminated.
	if(page==null && lastPage!=null && lastPage.getTask().getStatus()!=TaskTerm)
	    SimulationLogger.logSimInfo(this, "Decrementing the lock count for a free "+this);
    }


    public String toString()
    {
	return "Frame("+getID()+")";
    }

}
