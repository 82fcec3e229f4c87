package osp.Memory;

import osp.Devices.IORB;
import osp.IFLModules.IflPageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.Utilities.Simulation;

/**
 * The PageTableEntry object contains information about a specific virtual
 * page in memory, including the page frame in which it resides.
 *
 * @OSPProject Memory
 */

public class PageTableEntry extends IflPageTableEntry
{
    /**
     * This is true while the page is being prepaged. It is treated like having a validating
     * thread: other threads wait instead of faulting.
     */
    boolean prepaging;

    /**
     * The constructor. Calls
     * <CODE> super(ownerPageTable,pageNumber); </CODE>
	 * as its first statement.
	 * @OSPProject Memory
     */
    public PageTableEntry(PageTable ownerPageTable, int pageNumber)
	{
		super(ownerPageTable, pageNumber);
        prepaging = false;
		
	}

    /** 
	 * Locks the page into memory.
	 * If the page is invalid, a page fault is handled first.
	 * If another thread is already bringing the page in, waits for it.
     * @param iorb  the I/O request that wants to lock the page
     * @return 100 if the lock is established; 101 otherwise
     * @OSPProject Memory
	 */

	public int do_lock(IORB iorb)
	{
		/* Lock the specified page into memory */
		ModOut.print(this, "Entering do_lock(" + this + "," + iorb +")");

		ThreadCB thread = iorb.getThread();
		
		if(getValidatingThread() == null && !prepaging) {

			// A fault is raised only for an invalid page whose I/O is on a device other than 0.
			boolean invalidDuringIO = !isValid() && (getValidatingThread() == null) 
				&& (iorb.getDeviceID() != SwapDeviceID);

			if(invalidDuringIO && OspErrors.pgTblEntryMissedPageFault.isPassed()) {
				OspErrors.pgTblEntryMissedPageFault.logMessage("Pagefault expected, but isn't generated");
				return FAILURE;
			}

			boolean ranPageFaultHandler = invalidDuringIO || 
				OspErrors.pgTblEntryForcePageFault.isPassed();

			// Initialize result
			int result = SUCCESS;

			if(ranPageFaultHandler) {
				
				if(isValid() || hasReservedFrame()) 
					OspErrors.pgTblEntryForcePageFault.logMessage("Pagefault not expected, but is generated");
				
				ModOut.print(this, "In do_lock(" + this + "," + iorb + ")"
					+ ": Before pagefault handler");
				
				result = PageFaultHandler.handlePageFault(thread, MemoryLock, this);
				
				ModOut.print(this, "In do_lock(" + this + ")"
						+ ": After pagefault handler\n\t" + "The page is now " 
						+ (isValid() ? "locked" : "unlocked"));
				
				ModOut.checkCondition(isValid() || result != SUCCESS
						|| thread.getStatus() == ThreadKill, this, "LockedPageInvalid");
				
				if(OspErrors.pgTblEntryLockedPageInvalid.isPassed()) {
					OspErrors.pgTblEntryLockedPageInvalid.logMessage("Making locked page invalid");
					setValid(false);
				}
			}
			
			ModOut.print(this, "Leaving do_lock(" + this + ")");
			
			// Any non-success handler code collapses to 101.
			if(result != SUCCESS) 
				result = FAILURE;

			// The lock count is raised only when the page is known to be resident.
			if(result == SUCCESS) 
				lockFrame();

			return result;
		}
			

		// The thread that is already validating the page locks it directly. Waiting here would
		// suspend it on its own fault.
		if(getValidatingThread() == thread) {
			
			ModOut.print(this, "Locking " + this + " by " + thread
					+ "\n\t  This thread has already caused " + this + " to pagefault"
					+ "\n\t  No need to create a pagefault again -- " + "returning immediately");
			
			ModOut.print(this, "Leaving do_lock(" + this + "," + iorb + ")");
			lockFrame();
			return SUCCESS;
		}
			
		ModOut.print(this, thread + " has requested " + this 
				+ " which is being brought in by (another) " + getValidatingThread() 
				+ "\n\t  Suspending " + thread + " on " + this + " until the page fault is finished");
		
		// After waking, the page may still be invalid if the fault failed, and then the lock fails
		// with 101.
		thread.suspendOn(this);

		if(Simulation.isFinished()) {
			if(!Simulation.guiMode && !Simulation.appletMode)
				System.exit(0);
			return FAILURE;
		}
		
		if(thread.getStatus() == ThreadKill) 
			return FAILURE;
		
		if(isValid()) {
			lockFrame();
			return SUCCESS;
		}

		return FAILURE;
	}

	
	/** Unlocks the page from memory
     * @OSPProject Memory
	 */

	public void do_unlock()
	{
		// This is a test hook that returns without decrementing, so the frame stays locked.
		if(OspErrors.pgTblEntryUnlockNoUpdateCount.isPassed()) {
			OspErrors.pgTblEntryUnlockNoUpdateCount.logMessage("Not updating lock count");
			return;
		}
		
		FrameTableEntry frame = getFrame();
		
		if(frame == null)
            ModOut.error(this, "In do_unlock(): " + this + " has no frame");

		//Only decrement the lock count in the corresponding frame	
		frame.decrementLockCount();
	
		if(frame.getLockCount() < 0)
            ModOut.error(this, "Lock count < 0");
	}


	private void lockFrame() 
	{
		FrameTableEntry frame = getFrame();
		
		if(frame == null)
            ModOut.error(this, "Something wrong: " + this + " is in pagefault but doesn't have a frame");
        
		// A frame with a nonzero lock count is never chosen by findFreeFrame.
		frame.incrementLockCount();
	}	
}
