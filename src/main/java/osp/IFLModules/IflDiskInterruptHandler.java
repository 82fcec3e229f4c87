package osp.IFLModules;

import osp.Devices.Device;
import osp.Devices.DiskInterruptHandler;
import osp.Devices.IORB;
import osp.Hardware.Disk;
import osp.Interrupts.InterruptVector;
import osp.Memory.FrameTableEntry;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.SimulationLogger;
import osp.filesys.OpenFile;

/**
 * Wraps the student's do_handleInterrupt(). State that must not change is captured before the call
 * and cross-checked after it.
 */
public class IflDiskInterruptHandler extends osp.Utilities.GlobalVariables implements osp.Interrupts.InterruptInterface{

    public void handleInterrupt() {
	IORB iorb = (IORB)InterruptVector.getEvent();

        if (iorb == null){
	    SimulationLogger.logSimInfo(this, "Disk interrupt occurs, but the IORB field is null");
            return;
        }
	ThreadCB theThread = InterruptVector.getThread();

	/**
	 * The page of the IORB must not be null.
	 */
	PageTableEntry page =  iorb.getPage();
	OpenFile iorbClient = iorb.getHandler();
	// closePending is read before the student handler runs, so the later check sees its value from
	// the time of the interrupt.
	boolean closePendingBefore = iorbClient.closePending;
	// The IORB is marked done first, so startIO() rejects any attempt to restart it.
	iorb.done = true;
	
	DebugOut.checkCondition(page != null, this,"Null page in " + iorb);

	/**
	 * Dissociate the page from the IORB
	 */
	if(iorb.getDeviceID() == SwapDeviceID) {
	    ((IflPageTableEntry)page).setIORB(null);	    
	}	
	
	FrameTableEntry frame = page.getFrame();
	
	/**
	 * A check: the page of a live thread must still have a frame.
	 */
	if (frame == null && theThread.getStatus() != ThreadKill){
	    SimulationLogger.logSimInfo(this,page + " has null frame assigned to it:\n\t  " +
			       "Possible causes:\n\t\t" + 
			       "- A victim page's frame has been nullified before " + 
			       "the end of the I/O\n\t\t" + 
			       "  (possibly when the page's task was killed - an " +
			       "incorrect action in this context)\n\t\t" + 
			       "- A page being swapped-in wasn't assigned to a " + 
			       "frame before the start of I/O\n\t\t" + 
			       "  (didn't lock the page or lock() failed)");
	    return;
	}
	
	SimulationLogger.logSimMessage(this, "Disk interrupt for " + iorb);
	
	// Type 33 on device 0 is a swap-out. It is used to check the dirty flag after the student
	// handler.
	boolean swappingOut = 
	    iorb.getDeviceID() == SwapDeviceID && iorb.getIOType() == FileWrite;
	
	IflThreadCB.enableDispatch(this,"Before do_handleInterrupt()", true, 
	      "should allow to dispatch a new thread after disk interrupt");
	
	/**
	 * Swapping out a clean frame is unnecessary unless the task
	 * is being terminated.
	 */
	if(swappingOut && frame != null && !((IflFrameTableEntry)frame).getOspDirty() && 
	   !((IflTaskCB)page.getTask()).killing)
	    SimulationLogger.logSimWarning(this, "Unnecessarily swapped out " + page + " out of a clean " + frame);

 	// The expected dirty state is set before the student handler runs. The swap device leaves the
 	// frame clean; type 34 on other devices leaves it dirty. Tasks with status 1, and the frameless
 	// page of a killed thread, are skipped.
 	if(frame != null && iorb.getDeviceID() == SwapDeviceID &&
 	   theThread.getTask().getStatus() != TaskTerm){
	    ((IflFrameTableEntry)frame).setOspDirty(false);
	    DebugOut.print(this, frame +": IFL thinks it is now clean");
	}
	
	if(frame != null && iorb.getDeviceID() != SwapDeviceID && 
	   iorb.getIOType() == FileRead &&   
 	   theThread.getTask().getStatus() != TaskTerm){
	    ((IflFrameTableEntry)frame).setOspDirty(true);
	    DebugOut.print(this, frame +": IFL thinks it is now dirty");
	}
      
	/**
	 * Let the student handler complete the requested I/O
	 */
	((DiskInterruptHandler)this).do_handleInterrupt();
	
	/**		
	 * Make sure that the disk IORB and Student Queues are consistent:
	 * an idle disk will have no pending IORBs
	 */
	IflDevice theCurrentDevice = Device.get(iorb.getDeviceID());
	
	if(!theCurrentDevice.studentIorbQueue.isEmpty() && !theCurrentDevice.isBusy() ){
	    SimulationLogger.logSimWarning(this, "After do_handleInterrupt(" + iorb + 
			       "): Device " +  iorb.getDeviceID() +
			       " is idle, but its IORB queue isn't empty");
	    theCurrentDevice.logQueue();
	}
	// frame is null-checked here because a killed thread can reach this point without one.
	if(frame != null &&
	   swappingOut && 
	   ((IflFrameTableEntry)frame).getOspDirty() != frame.isDirty()){
	    SimulationLogger.logSimInfo(this,"After do_handleInterrupt(" + iorb + 
			       "): " +
			       "Discrepancy in the status of "+frame+" after swapout:\n\t  " + 
			       "OSP says `"+
			       (((IflFrameTableEntry)frame).getOspDirty()?"dirty":"clean") + 
			       "'; student module says `" + 
			       (frame.isDirty()?"dirty":"clean") + "'");
	}
	
	/**
	 * Check if any threads are still left in the waiting queue of 
	 * the IORB
	 */
	if (iorb.getNumberOfThreadsWaiting() > 0){
	    SimulationLogger.logSimInfo(this,"After disk interrupt on " + iorb +
			       " the IORB's queue of waiting threads is not " +
			       "empty:\n\t" +
			       iorb.getWaitingListString() + "\n\t  " +
			       "Forgot to notify threads?");
	}
	
	/**
	 * The thread may have been killed while the I/O was in progress.
	 */
	if(theThread.getStatus() == ThreadKill){
	    SimulationLogger.logSimMessage(this, theThread + " that created " + iorb +
			       " was killed during I/O");
	    if(((IflThreadCB)theThread).getRealThread() != null)
		ResumeThreadEvent.scheduleResume(theThread);
	}

	/**
	 * Account for the completed IORB
	 */
	iorbClient.ospIorbCount--;
	SimulationLogger.logSimMessage(this,"After handling disk interrupt for " + iorb +
			   ":\n\t  Decrementing IORB count for " + iorbClient + 
			   " iorbCount = " + iorbClient.getIorbCount() +
			   ", the OSP value = " + iorbClient.ospIorbCount);
	
	if (iorbClient.getIorbCount() !=
	    iorbClient.ospIorbCount)
	    SimulationLogger.logSimInfo(this, "After do_handleInterrupt() on completion of" +
			       "\n\t"+iorb+
			       "\n\t  Discrepancy in IORB counts for " + 
			       iorbClient + 
			       "\n\t  The student module reports: " + 
			       iorbClient.getIorbCount() + "; the OSP value: " + 
			       iorbClient.ospIorbCount + 
			       "\n\t  Likely causes: failed to decrement the counter or previously incremented" +
			       "\n\t"+
			       "it in do_enqueueIORB() on an IORB associated with a dead thread"
			       );
	
	/**
	 * Type 34 I/O on a device other than the swap device must
	 * leave the frame dirty.
	 */
 	if (frame != null && iorb.getDeviceID() != SwapDeviceID &&
 	    theThread.getTask().getStatus() != TaskTerm && 
 	    iorb.getIOType() == FileRead &&
 	    !frame.isDirty()){
	    SimulationLogger.logSimInfo(this, "After disk interrupt on " + iorb + ":" + "\n\t" + "  " +
			       "Failed to set dirty flag on "+frame);
 	}
 	
   	/**
	 * I/O of a live thread on a device other than the swap device
	 * must mark the frame as referenced.
   	 */
  	if (theThread.getStatus() != ThreadKill && 
  	    !frame.isReferenced() && 
  	    iorb.getDeviceID() != SwapDeviceID){
	    SimulationLogger.logSimInfo(this, "After disk interrupt on " + iorb + ":" + "\n\t" +
			       "  Failed to set the reference flag for " + frame);
  	}
	
  	// Uses the closePending value saved before the student handler, not the current one.
  	if(iorbClient.ospIorbCount==0 && closePendingBefore && !iorbClient.closed) {
  	    SimulationLogger.logSimInfo(this, "After the disk interrupt for "+iorb+":\n\t  " +
  			       "Failed to re-issue pending close() for "+iorbClient);
	}	
	
	/**
	 * Type 34 I/O on the swap device for a live thread marks the
	 * page as loaded.
	 */
	if(theThread.getStatus() != ThreadKill && 
	   iorb.getIOType() == FileRead &&
	   iorb.getDeviceID() == SwapDeviceID)
	    ((IflPageTableEntry)page).setLoaded(true);
	
	SimulationLogger.logSimMessage(this, "Leaving handleInterrupt()");
	// Type 34 counts as a page read, every other type as a page written.
	if(iorb.getIOType() == FileRead )
	    ((Disk)Device.get(iorb.getDeviceID())).totalPagesRead++;
	else ((Disk)Device.get(iorb.getDeviceID())).totalPagesWritten++;
    }
}
