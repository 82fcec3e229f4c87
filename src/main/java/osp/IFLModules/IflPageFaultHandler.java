package osp.IFLModules;

import osp.Interrupts.InterruptInterface;
import osp.Interrupts.InterruptVector;
import osp.Memory.FrameTableEntry;
import osp.Memory.MMU;
import osp.Memory.PageFaultHandler;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GlobalVariables;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/**
   The PageFaultHandler class.
   Interprets the interrupt vector, invokes the student's pagefault
   handler and verifies the result it returns.
*/
public class IflPageFaultHandler extends GlobalVariables implements InterruptInterface
{

    // Metadata taken from the InterruptVector

    protected ThreadCB  thread        = null;
    protected int       referenceType = NONE;
    protected PageTableEntry page     = null;

    /**
       Interprets the interrupt vector and invokes the pagefault handler
       with the thread, reference type and page found there.
    */
    public final void handleInterrupt()
	{
        thread        = InterruptVector.getThread();
        referenceType = InterruptVector.getReferenceType();
        page          = InterruptVector.getPage();

        if(thread == null)
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "Thread to be interrupted not specified in the interrupt vector");
        if(referenceType == NONE)
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "ReferenceType parameter not specified in the interrupt vector");
        if(page == null)
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "Page number parameter not specified in the interrupt vector");

        handlePageFault(thread, referenceType, page);
	}


    /**
       Checks the pagefault, calls the student's pagefault handler
       and verifies its return code and the resulting memory state.
    */
    public static final int handlePageFault( ThreadCB thread,
                                              int referenceType,
                                              PageTableEntry page)
	{
        // Stop if the simulation has ended
        if(Simulation.isFinished())
        {
            // In GUI mode or in applet mode the JVM must stay up, so the call returns 101
            // instead of ending the process.
            if(Simulation.guiMode || Simulation.appletMode)
                return FAILURE;
            else
                System.exit(0);
        }

        SimulationLogger.logSimMessage("osp.IFLModules.PageFaultHandler", "Pagefault handler entered for: "+
                                                 page+","+printableRequest(referenceType)+","+thread);

        // Nested pagefaults make no sense
        if(((IflThreadCB)thread).inPageFault)
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", thread+" is already inside the pagefault handler: "+
                                                  "Nested pagefaults don't make sense");

        boolean clear_snapshot = false;

        // Counted before the handler runs, because the frame-choice check after it must know
        // whether free frames existed at entry.
        int nFree = IflMMU.countFreeFrames();     // see whether free frames are available

        // SANITY CHECK THE INPUT
        // The page must be expecting to get a pagefault
        if(!page.pagefaultNeeded)
        {
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "Pagefault happened for "+
                                                  page+","+printableRequest(referenceType)+","+thread+
                                                  "\n\t  but wasn't expected");
            // An unexpected pagefault is rejected with 101 before any thread or page state is
            // changed.
            return FAILURE;
        }
        // when locking, the reference type must be MemoryLock
        if(page.pagefaultExpected && referenceType!=MemoryLock)
        {
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "After lock("+page+"): " +
                                                  "When locking, memory reference type" +
                                                  " must be MemoryLock");
            return FAILURE;
        }
        // A page already being swapped in for a live thread keeps its validating thread; only a
        // missing or dead one (status 22) is replaced by this thread.
        if(((IflPageTableEntry)page).getLiveValidatingThread()!=null &&
           ((IflPageTableEntry)page).getLiveValidatingThread().getStatus() != ThreadKill)
        {
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "Duplicate pagefault: "
                    +page+"\n\t  has already "+
                    "been pagefaulted by "+thread+", and is being swapped in");
        }
        else
            ((IflPageTableEntry)page).updateValidatingThread(thread);

        // RACE CHECK:
        //  to avoid possible race of related requests, remember where
        //  the request is coming from and what it is for until the request
        //  is processed
        if(((IflThreadCB)thread).mmuSnapshot == null)
        {
            // Only the call that created the snapshot may clear it, so that an outer request's
            // snapshot survives inner calls.
            clear_snapshot = true;
            ((IflThreadCB)thread).mmuSnapshot = new MMUSnapshot(page, referenceType, thread);
        }

        // Did the previous lock operation on the same page not finish?
        if(page.pagefaultOccurred)
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "The previous call to lock() for "+page+" did not finish: the thread was probably killed");

        // The resume check after the handler is made against this thread.
        ThreadCB allowed_thread = thread;
        int return_code;
        // 100 is expected unless a later check finds a reason for 102, 101 or 103.
        int desired_return_code = SUCCESS;
        String desired_return_reason = null;

        // Determine the return code expected from the student's handler

        // check if physical memory is available, else the swap in is DENIED
        if(IflMMU.allFramesUnavailable() )
        {
            // With no frame available the handler is expected to deny the request with 102.
            desired_return_code = NotEnoughMemory;
            desired_return_reason = "insufficient OSP memory to satisfy the pagefault";
        }

        // the thread and the page must belong to the same task
        if(thread.getTask() != page.getTask())
        {
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "Request to handle pagefault for "+page+" and "+
                                                  thread+", which belong to different tasks");
            // This return comes after the validating thread and snapshot may already have been
            // set, and nothing here undoes them.
            return FAILURE;
        }

        // set a flag on the thread so that later we can detect
        // that the thread attempts to pagefault while
        // do_handlePageFault() is executing
        ((IflThreadCB)thread).inPageFault = true;

        // CALL the student's pagefault handler
        return_code = PageFaultHandler.do_handlePageFault(thread, referenceType, page);

        ((IflThreadCB)thread).inPageFault = false;

        // Post-mortem verification of the frame table
        IflMMU.checkFrameTable();

        // ensure that the thread has been swapped in properly
        // i.e. it is scheduled for execution if it
        // was swapping in a pagefaulted page
        if(return_code == SUCCESS && allowed_thread.getStatus()!=ThreadReady && allowed_thread.getStatus()!=ThreadWaiting && allowed_thread.getStatus()!=ThreadKill)
        {
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", allowed_thread+" hasn't been resumed after pagefault\n\t  "+
                               "Possible reason:\n\t\t "+
                               "- Swap in wasn't done or didn't finish for "+page+"\n\t  " +
                               "- Forgot to signal the appropriate "+
                               "SystemEvent object after pagefault");
            return FAILURE;
        }

        DebugOut.print( "osp.IFLModules.PageFaultHandler", "Student's page fault code returns for "+page+", "+
                (thread==null ? "null": thread.toString()) + " with return code "+
                printableRetCode(return_code));

        // Records that this page completed a pagefault, which the check for an unfinished previous
        // lock reads on the next call.
        page.pagefaultOccurred = true;

        // mark the pagefault of the remembered request as handled
        ((IflThreadCB)thread).mmuSnapshot.pagefaultOccurred = true;

        // A thread killed during handling (status 22) makes 101 the expected result, overriding
        // 102.
        if(thread.getStatus() == ThreadKill)
        {
            // was the thread killed?... If so, remember to forget
            // all earlier state of it
            DebugOut.print( "osp.IFLModules.PageFaultHandler", thread.toString()+" is dead -- do_handlePageFault "+
                                      "should return FAILURE");
            // The snapshot is dropped here because the thread is dead; the same guard at the end
            // then finds it already null.
            if(clear_snapshot)
                ((IflThreadCB)thread).mmuSnapshot = null;

            desired_return_code = FAILURE;
            desired_return_reason = "thread that faulted on "+page+" has died";
        }

        // FINALLY: if page is being swapped-in for another thread,
        // then do_handlePageFault must have returned
        // this or that error
        if(((IflPageTableEntry)page).getLiveValidatingThread()!=thread &&                   // page should be accessible for this thread soon
           ((IflPageTableEntry)page).getLiveValidatingThread()!=null &&                     // swapper says that his thread is the one
           ((IflPageTableEntry)page).getLiveValidatingThread().getStatus() != ThreadKill)           //  and that thread is alive
        {
            desired_return_code = DuplicatePageFault;
            desired_return_reason = page+" is being swaped in for another thread: "+((IflPageTableEntry)page).getLiveValidatingThread();
        }

        // ensure that code returned is the desired one
        if(return_code != desired_return_code)
        {
            // A wrong return code is only logged; the checks below still run and the method
            // continues.
            SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "The pagefault handler do_handlePageFault() "+
                               "returned "+printableRetCode(return_code)+" when "+
                               printableRetCode(desired_return_code)+" was expected "+
                               (desired_return_reason==null ? "" :
                                " because "+desired_return_reason ));
        }

        // if the page got valid, the frame that it got associated with
        // must have valid data from IFL simulation
        ((IflPageTableEntry)page).checkFrameConsistency( ((IflPageTableEntry)page).getValidatingThreadOrLast() == null,
                "After pagefault");

        // validate the task's page table
        ((IflPageTable)page.getTask().getPageTable()).checkAllPages();

        // On failure the page must not be valid; the thread's claim on the page is released
        // below, and the handler's code is passed back to the caller.
        if(return_code == NotEnoughMemory || return_code == FAILURE)
        {
            if(page.isValid())
                SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", page+" remained valid, although pagefault handling failed");
        }
        else if(return_code == SUCCESS && desired_return_code==SUCCESS)
        {
            DebugOut.print( "osp.IFLModules.PageFaultHandler", "Making the IFL copy of "+page+" valid");
            ((IflPageTableEntry)page).setLoaded(true);
            // Status 1 is the terminated-task status, whose pages need not be valid.
            if( !page.isValid() && page.getTask().getStatus()!=TaskTerm)
                SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", page+" should have become valid after pagefault "+
                        "(for "+thread+")");
            FrameTableEntry frame = page.getFrame();
            if(frame!=null && MMU.getFrame(frame.getID()) != frame)
                SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", "After do_handlePageFault(): "+
                        "The object "+frame+" assigned to "+page+" " +
                        "is not a frame from the machine frame table"+
                        "\n\t  If you created a new frame object "+
                        "during pagefault --- then it makes no sense");
            // The handler may evict an occupied frame only when no free frame existed at entry,
            // since nFree was measured then.
            if(frame!=null && frame.lastPage!=page && frame.lastPage!=null &&
                    nFree>0)   // check only if there were free frames
                // in the beginning
            {
                SimulationLogger.logSimWarning("osp.IFLModules.PageFaultHandler", frame+" selected to satisfy pagefault on "+page+" wasn't free,\n\t"+
                        "(it was holding "+frame.lastPage+")\n\t  but free frames "+
                        "were available before the pagefault");
            }
            // Refreshes the remembered holders so the next pagefault compares against the state
            // left by this one.
            resetFrameHolders();
            // A frame the faulting thread reserved must be released before the handler returns.
            if(frame!=null && frame.getReservingTask()!=null && frame.thread==thread)
            {
                SimulationLogger.logSimInfo("osp.IFLModules.PageFaultHandler", frame+" wasn't unreserved by "+thread+" "+
                        "after a pagefault on "+page);
                return FAILURE;
            }
        }
        // Only this thread's claim on the page is released; another thread's swap-in stays
        // recorded.
        if(((IflPageTableEntry)page).getLiveValidatingThread()==thread)
            ((IflPageTableEntry)page).updateValidatingThread(null);
        if(clear_snapshot)
            ((IflThreadCB)thread).mmuSnapshot = null;
        SimulationLogger.logSimMessage("osp.IFLModules.PageFaultHandler", "Leaving handlePageFault("+thread+

                        ","+printableRequest(referenceType)+
                        ","+page+")");
        // The handler's own code is reported, e.g. 103 for a page swapped in for another thread.
        return return_code;
	}
    //////////////////////////////
    // remember the page currently held by every frame
    private static void resetFrameHolders()
    {
        // Records each frame's current page for the next check of whether an occupied frame was
        // evicted.
        for(int i=0; i<MMU.getFrameCount(); i++)
            MMU.getFrame(i).lastPage = MMU.getFrame(i).getPage();
    }

}
