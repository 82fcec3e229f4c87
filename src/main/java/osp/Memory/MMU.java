package osp.Memory;

import osp.Hardware.CPU;
import osp.IFLModules.IflMMU;
import osp.Interrupts.InterruptVector;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.Utilities.Simulation;

/**
 *	The MMU class performs the work of handling a memory reference.
 *	It is responsible for raising the page fault interrupt if a page
 *	fault is required
 */
public class MMU extends IflMMU 
{
    private static int pageSize;
	/** 
	 * Initializes the Frame Table first, then calculates the page size
     * by using getVirtualAddressBits() and getPageAddressBits(). 
     *
	 * @OSPProject Memory
	 */
    public static void init() 
	{
        
        // Every frame index from 0 to getFrameCount()-1 gets an entry before any reference can be
        // made. Without this, getFrame would return no entry for an unfilled index.
        for(int i = 0; i < getFrameCount() ; i++)
            setFrame(i, new FrameTableEntry(i));

        // Page size is 2 raised to the offset width. For example, 16 virtual address bits with 6
        // page bits gives 2^10 = 1024 bytes per page.
        pageSize = (int)Math.pow(2, getVirtualAddressBits()- getPageAddressBits());

        /* Start the swap-out daemon */
        PageFaultHandler.startSwapoutDaemon();  

	}

   /*
    * Simulates a hardware Memory Management Unit (MMU).
    * It checks if a memory reference can be immediately satisfied.
    * If so then that memory address is referenced.
    * Otherwise, a page fault interrupt is raised to bring the page in.
    * @param memoryAddress - A virtual memory address
    * @param referenceType - The type of memory reference to perform 
    * @param thread - that issued this memory reference
    * @return The referenced page.
    */
    public static PageTableEntry do_refer(int memoryAddress, int referenceType, ThreadCB thread) 
	{
		// First get the page number from the memory address
		int pageNo = memoryAddress / (int) Math.pow(2, getVirtualAddressBits() - getPageAddressBits());

		// Getting the page table entry of the address
        PageTableEntry pageTableEntry = getPTBR().entries[pageNo];
		// A fault is needed only when the page is invalid and no thread is already bringing it in.
		// An invalid page that has a validating thread is waited on below instead.
		boolean pageFaultNeeded = pageTableEntry.isValid() == false && pageTableEntry.getValidatingThread() == null;

		ModOut.print("osp.Memory.MMU",  "Referencing main memory address " + memoryAddress + ", "
				+ pageTableEntry + ", " + printableRequest(referenceType));
			
		// This is the normal path: no fault is in progress and the page is not being prepaged.
		// Otherwise the referencing thread has to wait for the page.
		if(pageTableEntry.getValidatingThread() == null && !pageTableEntry.prepaging) {

			// && binds tighter than ||, so a forced fault runs the handler even when no fault
			// occurred.
			boolean ranPageFaultHandler = pageFaultNeeded && 
				!OspErrors.mmuPageFaultMissed.isPassed() ||
					OspErrors.mmuForcePageFault.isPassed();

			if(ranPageFaultHandler) {
				if(pageTableEntry.isValid())
					OspErrors.mmuForcePageFault.logMessage(pageTableEntry+" is valid, yet page fault is generated");
				
				ModOut.print("osp.Memory.MMU", pageTableEntry + " is invalid");
				
				if(OspErrors.mmuNullPageFaulted.isPassed()) {
					OspErrors.mmuNullPageFaulted.logMessage("Setting null page for interrupt");
					InterruptVector.setPage(null);
				} else {
					InterruptVector.setPage(pageTableEntry);
					DebugOut.print("osp.Memory.MMU","Preparing for pagefault: " + pageTableEntry+"," + thread);
				}

				if(OspErrors.mmuWrongReferenceType.isPassed()) {
					OspErrors.mmuWrongReferenceType.logMessage("Setting NONE for reference type");
					InterruptVector.setReferenceType(NONE);
				} else {
					InterruptVector.setReferenceType(referenceType);
				}

				if(OspErrors.mmuInterruptingNullThread.isPassed()) {
					OspErrors.mmuInterruptingNullThread.logMessage("Setting null thread for interrupt");
					InterruptVector.setThread(null);
				} else {
					InterruptVector.setThread(thread);
				}

				CPU.interrupt(PageFault);

				// The simulation may have stopped while the interrupt ran. Outside GUI and applet
				// mode the process exits; otherwise null is returned and no frame
				// is touched.
				if(Simulation.isFinished()) {
					if(!Simulation.guiMode && !Simulation.appletMode)
						System.exit(0);
					return null;
				}

			} else {
                
				if(!pageTableEntry.isValid())
					OspErrors.mmuPageFaultMissed.logMessage("Page fault expected, but wasn't generated");
				
				ModOut.print("osp.Memory.MMU", pageTableEntry + " is in memory");
			}
       		
			// The page can still be invalid after the fault, for example when no frame was free or
			// the thread died. Reference and dirty bits are set only when a frame exists.
			if(pageTableEntry.isValid()) {
				
				if(ranPageFaultHandler)
					ModOut.print("osp.Memory.MMU", pageTableEntry+" is still valid after pagefault");
				
				if(OspErrors.mmuRefTypeSetFalse.isPassed()) {
					OspErrors.mmuRefTypeSetFalse.logMessage("Setting referenced bit FALSE instead of TRUE");
					pageTableEntry.getFrame().setReferenced(false);
            	} else {
					pageTableEntry.getFrame().setReferenced(true);
				}

                if(OspErrors.mmuFrameNotDirtyOnWrite.isPassed() && referenceType == MemoryWrite) {
					OspErrors.mmuFrameNotDirtyOnWrite.logMessage("Not setting frame dirty on write");
				} else if((referenceType == MemoryWrite) ||
                        OspErrors.mmuDirtyFrameOnRead.isPassed()) {
					if(referenceType != MemoryWrite)	{
						OspErrors.mmuDirtyFrameOnRead.logMessage("Setting frame dirty on read");
					}
					pageTableEntry.getFrame().setDirty(true);
				}
			}

			ModOut.print("osp.Memory.MMU", "Leaving do_refer()");
			
			return pageTableEntry;
		}
		
		/* Page Table Entry is already being worked on */
		if(pageTableEntry.getValidatingThread() == thread) {
			ModOut.error("osp.Memory.MMU",
				"Something wrong: " + pageTableEntry + " is referenced again by " + thread
					+ " that previously caused pagefault and before the page fault finished");
		}

		ModOut.print("osp.Memory.MMU", thread+" has requested " + pageTableEntry + ", which is being brought in by (another) "
				+ pageTableEntry.getValidatingThread() + "\n\t  Suspending " 
				+ thread + " on " + pageTableEntry + " until the page fault is finished");

		/* This will handle suspending the thread on the page in question */
		thread.suspendOn(pageTableEntry);
        // The page may still be invalid after waking, or the thread may have been killed (status
        // 22). In either case no frame bits are updated.
        if(pageTableEntry.isValid() && thread.getStatus() != ThreadKill ) {
			/* Refer to this event normally if valid */
			if(referenceType == MemoryWrite) {
				pageTableEntry.getFrame().setDirty(true);
			}
			
			pageTableEntry.getFrame().setReferenced(true);
		}

		ModOut.print("osp.Memory.MMU", pageTableEntry + " valid=" + pageTableEntry.isValid());
		
		return pageTableEntry;
	}

    public static void atError() {}


    public static void atWarning() {}
}
