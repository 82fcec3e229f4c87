package osp.Memory;

import osp.IFLModules.Daemon;
import osp.IFLModules.IflPageFaultHandler;
import osp.IFLModules.SystemEvent;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.Utilities.Simulation;

/**
 *	The page fault handler is responsible for handling a page
 *	fault.  It finds a frame for the referenced page, evicting a
 *	victim page if necessary, and reads the page in from swap.
 */
public class PageFaultHandler extends IflPageFaultHandler
{
	/** 
	 *	Registers the SwapoutDaemon, which cleans dirty frames
	 *	in preparation for paging.
     *	@OSPProject Memory
	 */
	public static void startSwapoutDaemon(){
		// The daemon runs every 10000 simulation ticks and writes back one dirty frame per run.
		Daemon.register("Swapout daemon", new SwapoutDaemon(), 10000);
	}

	/** 
	 * Brings the referenced invalid page into memory if possible:
	 *    - Find a free frame, else a clean frame, else any unlocked
	 *      and unreserved frame.
	 *    - If the chosen frame is dirty, write it back to swap.
	 *    - Read the referenced page from swap.
	 *    - Try to prepage one more page of the task.
	 *    If the thread is killed along the way, the page fault is aborted.
	 * @param thread - the thread that caused the page fault exception
	 * @param referenceType - type of reference to memory
     * @param page - the invalid page referenced by thread
     * @return 100 on success, 101 on failure, 102 if no frame is available
     * @OSPProject Memory
	 */
	
	public static int do_handlePageFault(ThreadCB thread, int referenceType, PageTableEntry page)
	{
		ModOut.print("osp.Memory.PageFaultHandler",  "Entering do_handlePageFault(): " 
				+ thread + "," + printableRequest(referenceType) + "," + page 
				+ "; validating thread=" + (page.getValidatingThread() == null ? thread : page.getValidatingThread()));

		TaskCB task = page.getTask();

		// A fault on a valid page is answered with 101 after waking the waiters, so that they
		// re-check the page.
		if(page.isValid()) {
			ModOut.warning("osp.Memory.PageFaultHandler", "Unnecessary pagefault: " + page + " is valid");
			page.notifyThreads();
			ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" + page + "): FAILURE");
			ThreadCB.dispatch();
			return FAILURE;
		}

		FrameTableEntry freeFrame = null;

		SystemEvent systemEvent = new SystemEvent("PageFault");
		// The faulting thread is suspended on this event for the whole fault. Every exit path
		// after this point must call notifyThreads on it, or the thread stays blocked.
		thread.suspendOn(systemEvent);
		
		if(Simulation.isFinished()) {
			if(!Simulation.guiMode && !Simulation.appletMode)
				System.exit(0);
			return FAILURE;
		}

		if((freeFrame = findFreeFrame()) == null) {
			
			ModOut.print("osp.Memory.PageFaultHandler", "Not enough free OSP memory. "
					+ thread + " -- aborting page fault");
		
			// Waiters on the page are woken with the page still invalid, so they see the failure.
			page.notifyThreads();

			ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" 
					+ page + "): NotEnoughMemory");

			systemEvent.notifyThreads();
			ThreadCB.dispatch();
			return NotEnoughMemory;
		}

		if(OspErrors.pfHandlerForgotToReserveFrame.isPassed()) {
			OspErrors.pfHandlerForgotToReserveFrame.logMessage("Should have reserved the frame "
					+ freeFrame + " but didn't");
		} else {
			ModOut.print("osp.Memory.PageFaultHandler", thread + " is reserving " + freeFrame);
			// The frame is reserved before any swap I/O, because the I/O can block and another
			// fault could otherwise claim the same frame.
			freeFrame.reserve(thread.getTask());
		}

		// Setting the validating thread makes later references to this page wait instead of
		// faulting again.
		page.setValidatingThread(thread);

		if(freeFrame.getPage() != null) {
			
			PageTableEntry pageEviction = freeFrame.getPage();

			/* Swap out the page to make some space */
			if(freeFrame.isDirty()) {
				
				ModOut.print("osp.Memory.PageFaultHandler", pageEviction + " is chosen for eviction");
				
				swapOut(freeFrame, thread);
				
				if(thread.getStatus() == ThreadKill) {
					ModOut.print("osp.Memory.PageFaultHandler", thread + " terminated before pagefault finished "
							+ "-- aborting page fault");
					page.notifyThreads();
					ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" + page + "): FAILURE");
					page.setValidatingThread(null);
					if(freeFrame.getReservingTask() == task)
						freeFrame.unreserve(task);
					systemEvent.notifyThreads();
					ThreadCB.dispatch();
					return FAILURE;
				}
				// The frame is marked clean only after a completed write, so an aborted write
				// leaves the dirty bit set.
				freeFrame.setDirty(false);
			}
		
			ModOut.checkCondition(pageEviction.getFrame() == freeFrame, 
					"osp.Memory.PageFaultHandler", "WrongVictimFrame ");
			freeFrame.setReferenced(false);
			// The victim is unmapped before reuse, so it faults on its next reference.
			pageEviction.setValid(false);
			pageEviction.setFrame(null);
		
			// Status 1 appears to mark a task whose frames were already released. In that case
			// setPage(null) is skipped.
			if(pageEviction.getTask().getStatus() != TaskTerm) {
				ModOut.checkCondition(freeFrame.getPage() == pageEviction, "osp.Memory.PageFaultHandler", "WrongVictimPage ");
				freeFrame.setPage(null);
			}

		}
	
		if(thread.getStatus() == ThreadKill) {
			ModOut.print("osp.Memory.PageFaultHandler", thread + " terminated before pagefault finished "
					+ "-- aborting page fault");
			page.notifyThreads();
			ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" + page + "): FAILURE");
			page.setValidatingThread(null);
			page.setFrame(null);
			if(freeFrame.getReservingTask() == task)
				freeFrame.unreserve(task);
			systemEvent.notifyThreads();
			ThreadCB.dispatch();
			return FAILURE;
		}

		// The frame is linked to the page before the read, but the page becomes valid only after
		// the read succeeds.
		page.setFrame(freeFrame);
		
		swapIn(thread, page);

		if(thread.getStatus() == ThreadKill) {
			
			// If the thread died during the read, the frame is cleared only when it still belongs
			// to this task.
			if(freeFrame.getPage() != null 
				&& freeFrame.getPage().getTask() == thread.getTask()){
				freeFrame.setPage(null);
			}

			ModOut.print("osp.Memory.PageFaultHandler", thread + " terminated before pagefault finished "
						+ "-- aborting page fault");
			
			DebugOut.print("osp.Memory.PageFaultHandler", Simulation.eventDriver.engineLock.toString());
			page.notifyThreads();
			ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" + page + "): FAILURE");
			page.setValidatingThread(null);
			page.setFrame(null);
			if(freeFrame.getReservingTask() == task)
				freeFrame.unreserve(task);
			systemEvent.notifyThreads();
			ThreadCB.dispatch();
		
			return FAILURE;
		}

		// The frame-to-page link and the valid bit are set only after a successful read.
		freeFrame.setPage(page);
		page.setValid(true);
		
		/* Debug check statements */
		
		ModOut.checkCondition(freeFrame.getPage() == page, 
				"osp.Memory.PageFaultHandler", "WrongPage ");
		ModOut.checkCondition(page.getFrame()  == freeFrame,
				"osp.Memory.PageFaultHandler", "WrongFrame ");
		
		// One more page of the same task is prepaged while the fault still holds the thread.
		PageFaultHandler.prepage(thread);
		
		if(thread.getStatus() == ThreadKill) {
			
			systemEvent.notifyThreads();
			
			// If the thread died during prepaging, the page just loaded is unmapped again.
			if(thread.getTask().getStatus() != TaskTerm) {
				freeFrame.setPage(null);
				freeFrame.setReferenced(false);
			}

			page.setValid(false);
			page.setFrame(null);
			if(freeFrame.getReservingTask() == task)
				freeFrame.unreserve(task);
			page.setValidatingThread(null);
			page.notifyThreads();
			
			ThreadCB.dispatch();
			
			return FAILURE;
		}

		ModOut.print("osp.Memory.PageFaultHandler", "Unreserving frame " + freeFrame);
		
		// Unreserve only if this task still holds the reservation. Releasing the task's frames may
		// already have dropped it.
		if(freeFrame.getReservingTask() == task) 
			freeFrame.unreserve(task);

		// The validating thread is cleared before notifyThreads, so that woken waiters see a
		// finished fault.
		page.setValidatingThread(null);

        ModOut.print("osp.Memory.PageFaultHandler", "Notifying threads that pagefault for " + page + " is finished");
        page.notifyThreads();

		ModOut.print("osp.Memory.PageFaultHandler", "Leaving do_handlePageFault(" + page + "): SUCCESS");
		
		systemEvent.notifyThreads();
		ThreadCB.dispatch();
		
		return SUCCESS;
	}

	
	/**
	 * Iterate over the frame table. 
	 * Attempt to find a free, unlocked, unreserved frame. If found, return it.
	 * If not, attempt to find a clean frame. If found, return clean frame.
	 * If all frames are not clean, attempt to find any unlocked, unreserved frame.
	 * Returns null if every frame is locked or reserved.
	 */
	
	private static FrameTableEntry findFreeFrame() {
		
		ModOut.print("osp.Memory.PageFaultHandler", "Looking for free frame");
		
		/* Test Case */
		if(OspErrors.pfHandlerReturnsBogusFrame.isPassed()) {
			OspErrors.pfHandlerReturnsBogusFrame.logMessage("Returning bogus frame");
			// This is a test hook. The frame it returns is not in the frame table.
			return new FrameTableEntry(13);
		}

		// Pass 1 looks for an empty frame, pass 2 for a clean occupied frame (no write-back
		// needed), and pass 3 for any frame. All passes skip locked and reserved frames.
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {

			FrameTableEntry frame = MMU.getFrame(i);
			
			if(OspErrors.pfHandlerUsingReservedFrame.isPassed() &&
					frame.getPage() == null && (frame.getLockCount() != 0 || frame.isReserved() == true)) 	
			{
				OspErrors.pfHandlerUsingReservedFrame.logMessage("Returning free frame " +
						frame + " that is locked or reserved. " + "Should cause an error");
				return frame;
			}

			/* Find the free, unlocked, unreserved frame */
			if(frame.getPage() == null && frame.getLockCount() == 0 && frame.isReserved() == false) {
				ModOut.print("osp.Memory.PageFaultHandler", "Found free " + frame + ", which is unlocked, not reserved, and " + (frame.isDirty() ? "dirty" : "clean"));
				return frame;
			}
		}

		ModOut.print("osp.Memory.PageFaultHandler", "No free frames, looking for clean frame");

		/* Find the clean, unlocked, unreserved frame*/
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {
			
			FrameTableEntry frame = MMU.getFrame(i);

			if(frame.isDirty() == false && frame.getLockCount() == 0 && frame.isReserved() == false) {
				ModOut.print("osp.Memory.PageFaultHandler", "Found clean " + frame + ", which is unlocked and not reserved");
				return frame;
			}
		}

		ModOut.print("osp.Memory.PageFaultHandler", "No free and clean frames - looking for a page to evict");

		/* Find the unreserved page */
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {

			FrameTableEntry frame = MMU.getFrame(i);

			if(frame.isReserved() == false && frame.getLockCount() == 0) {
				ModOut.print("osp.Memory.PageFaultHandler", "Found " + frame + ", which is unlocked and not reserved");
				return frame;
			}
		}

		ModOut.print("osp.Memory.PageFaultHandler", "All frames are either locked or reserved");

		if(OspErrors.pfHandlerReturningFrameWhenNoneAvailable.isPassed()) {
			OspErrors.pfHandlerReturningFrameWhenNoneAvailable.logMessage("No frame is available for replacement, " 
					+ "but returns frame 0 instead of null anyway");
			return MMU.getFrame(0);
		} else
			return null;
	}

	/**
	 * This method would swap in the page into its frame
	 * param thread
	 * param page
	 */
	private static void swapIn(ThreadCB thread, PageTableEntry page) {
		
		TaskCB task = page.getTask();

		/* Read it from the disk into the frame */ 
		ModOut.print("osp.Memory.PageFaultHandler", "Swapping in " + page + " for " + thread);

		task.getSwapFile().read(page.getPageNumber(), page, thread);

		ModOut.print("osp.Memory.PageFaultHandler", "Swap-in completes for " + thread + ", " + page);
	}
	
	/**
	 * This method would swap out the page in the frame - write back to disk
	 * param freeFrame - frame to be swapped out
	 */
	 
	private static void swapOut(FrameTableEntry freeFrame, ThreadCB thread) {
		
		PageTableEntry pageEviction = freeFrame.getPage();
		
		if(pageEviction == null) {
			ModOut.error("osp.Memory.PageFaultHandler", "Page is null in frame " + freeFrame.getID());
		}

		TaskCB task = pageEviction.getTask();

		if(task == null) {
			ModOut.error("osp.Memory.PageFaultHandler", "Owner task == null in " + pageEviction);
		}

		if(pageEviction.isValid() == false) {
            ModOut.error("osp.Memory.PageFaultHandler", "Trying to swap out invalid page " + pageEviction);
		}

        /* Write the pageEviction to the disk where it came from */ 
		ModOut.print("osp.Memory.PageFaultHandler", "Swapping out " + pageEviction + " for thread " + thread);
		
		task.getSwapFile().write(pageEviction.getPageNumber(), pageEviction, thread);

		ModOut.print("osp.Memory.PageFaultHandler", "Swap out of victim " + pageEviction + " completes");
	}

	/* Test Cases */
	
	private static FrameTableEntry findDirtyFrame() {
		
		ModOut.print("osp.Memory.PageFaultHandler", "Test: Looking for dirty frame");

		/* Find the dirty, unlocked, unreserved frame */
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {
			
			FrameTableEntry frame = MMU.getFrame(i);

			if(frame.isDirty() && frame.getLockCount() == 0 && frame.isReserved() == false) {
				ModOut.print("osp.Memory.PageFaultHandler", "Found dirty " + frame + ", which is unlocked and not reserved");
				return frame;
			}
		}

		return null;
	}
	
	private static FrameTableEntry findUnlockedFreeFrame() {
		
		ModOut.print("osp.Memory.PageFaultHandler", "Test: Looking for free frame");

		/* Find the free, unlocked frame */
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {
			
			FrameTableEntry frame = MMU.getFrame(i);

			if(frame.getPage() == null && frame.getLockCount() == 0 && frame.isReserved() == false) {
				ModOut.print("osp.Memory.PageFaultHandler", "Found free " + frame + ", which is unlocked and not reserved");
				return frame;
			} 
		}

		return null; 
	}
	

	/**
	 * Choose an invalid candidate page for prepaging and bring it into an available frame
	 * Mark it prepaging and valid and swap into the new frame
	 * Set prepaging and validating thread to null to indicate they don't exist
	 * (Notify threads that may be suspended)
	 */
	
	private static void prepage(ThreadCB thread) {

		if(Simulation.isFinished()) {
			if(!Simulation.guiMode && !Simulation.appletMode)
				System.exit(0);
			return;
		}

		PageTableEntry candidate = findPageCandidate(false, thread.getTask().getPageTable());

		// Prepaging is skipped if the candidate is already valid, already being brought in, or
		// already being prepaged.
		if(candidate == null || candidate.isValid() || candidate.getValidatingThread() != null || candidate.prepaging)
			return;

		FrameTableEntry frame;

		ModOut.print("osp.Memory.PageFaultHandler", "Prepaging " + candidate + " for " + thread);

		if((frame = findFreeFrame()) == null) {
			ModOut.print("osp.Memory.PageFaultHandler", "Can't find frame to prepage into");
			return;
		}

		candidate.setValidatingThread(thread);
		// The prepaging flag makes MMU references and do_lock on this page wait instead of faulting.
		candidate.prepaging = true;

		frame.reserve(thread.getTask());

		if(frame.getPage() != null) {
			PageTableEntry victimPage = frame.getPage();
			if(frame.isDirty()) {
				swapOut(frame, thread);
				if(thread.getStatus() == ThreadKill) {
					candidate.notifyThreads();
					candidate.setValidatingThread(null);
					candidate.prepaging = false;
					if(frame.getReservingTask() == thread.getTask())
						frame.unreserve(thread.getTask());
					return;
				}
				frame.setDirty(false);
			}

			frame.setReferenced(false);
			victimPage.setValid(false);
			victimPage.setFrame(null);
			frame.setPage(null);
		}
	
		candidate.setFrame(frame);

		swapIn(thread, candidate);

		if(thread.getStatus() == ThreadKill) {
			if(frame.getPage() != null &&
					frame.getPage().getTask() == thread.getTask())
				frame.setPage(null);

			candidate.setValidatingThread(null);
			candidate.setFrame(null);
			candidate.prepaging = false;
			candidate.notifyThreads();
			if(frame.getReservingTask() == thread.getTask())
				frame.unreserve(thread.getTask());
			return;
		}

		frame.setPage(candidate);
		// The freshly read page matches its swap copy, so the frame starts clean.
		frame.setDirty(false);
		candidate.setValid(true);

		if(frame.getReservingTask() == candidate.getTask())
			frame.unreserve(candidate.getTask());

		candidate.prepaging = false;
		candidate.setValidatingThread(null);
		candidate.notifyThreads();
    }
	
	static void proactiveCleanup(ThreadCB thread) {

		FrameTableEntry dirtyFrame = null;

		// At most one dirty, unlocked, unreserved frame is written back per call.
		if((dirtyFrame = findDirtyFrame()) != null) {
		
			TaskCB task = dirtyFrame.getPage().getTask();

			ModOut.print("osp.Memory.PageFaultHandler", thread + "is proactively cleaning up page " + dirtyFrame.getPage());

			task.getSwapFile().write(dirtyFrame.getPage().getPageNumber(), dirtyFrame.getPage(), thread);

			// Clearing the dirty bit lets findFreeFrame pick this frame in its clean pass without
			// another write.
			dirtyFrame.setDirty(false);
		}
	}

	/**
	 * With valid=false this returns the first invalid page without a reserved frame. With
	 * valid=true it returns the first valid page whose frame is unlocked.
	 */
	private static PageTableEntry findPageCandidate(boolean valid, PageTable pageTable) {

		// Number of pages in the page table
		int numberOfPages = (int)Math.pow(2, MMU.getPageAddressBits());

		for(int i = 0 ; i < numberOfPages; i++) {

			PageTableEntry pageEntry = pageTable.entries[i];

			if(!pageEntry.hasReservedFrame() && (!valid || pageEntry.isValid()) && 
				(valid || !pageEntry.isValid()) && (!pageEntry.isValid() || 
				pageEntry.getFrame().getLockCount() == 0)) 
			{
				return pageEntry;
			}

		}

		return null;
	}
}
