package osp.Devices;

import osp.IFLModules.IflDiskInterruptHandler;
import osp.Interrupts.InterruptVector;
import osp.Memory.FrameTableEntry;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;
import osp.filesys.OpenFile;

/**
   The DiskInterruptHandler class is the first responder on interrupts
   from disk devices.
 */
public class DiskInterruptHandler extends IflDiskInterruptHandler
{

    /**
       This method is triggered when an interrupt is initiated by disk
       devices.
     */
    public void do_handleInterrupt()
    {
    	  ModOut.print(this, "Entering do_handleInterrupt()");
	  
	  // The interrupt carries the IORB whose transfer just finished.
	  IORB iorb = (IORB) InterruptVector.getEvent();
	  ThreadCB thread = InterruptVector.getThread();
	  TaskCB task = thread.getTask();
	  
	  PageTableEntry page = iorb.getPage();
	  FrameTableEntry frame = page.getFrame();

	  ModOut.print(this, "Disk I/O for " + iorb + " completes");
	  OpenFile of = iorb.getHandler();
	  // Balances the increment in do_enqueueIORB; a held close() is issued once no I/O remains.
	  of.decrementIorbCount();
	  if (of.getIorbCount() == 0 && of.closePending) {
	  	ModOut.print(this, "Re-issuing pending close() for " + of);
	  	of.close();
	  }
	  
	  // Unlocked before the status checks, so pages of killed threads are released too.
	  page.unlock();
	  
	  // status 22: the thread was killed
	  if (thread.getStatus() != ThreadKill && frame == null) {
	  	ModOut.error(this, "In disk interrupt handler on " + iorb +
	  		": " + page + " has null frame, but " + thread + " is " +
	  		"alive -- something wrong");
	  	return;
	  }
	  
	  // Device 0 is the swap device
	  if (thread.getStatus() != ThreadKill &&
		  iorb.getDeviceID() != SwapDeviceID) {
	  	frame.setReferenced(true);
	  }
	  
	  // Mark frames filled by I/O type 34 on a non-swap device dirty
	  if (frame != null && iorb.getDeviceID() != SwapDeviceID &&
	  	  iorb.getIOType() == FileRead &&
	  	  task.getStatus() != TaskTerm) {		  		
		  	frame.setDirty(true);
	  }
	  
	  if (frame != null && iorb.getDeviceID() == SwapDeviceID &&
		  thread.getTask().getStatus() != TaskTerm) {
	  	frame.setDirty(false);
	  }

      // Release the frame reserved by a terminated task
      if (task.getStatus() == TaskTerm) {
      	try {
      		if (frame.getReservingTask() == task) {
      			frame.unreserve(task);
      		}
      		ModOut.print(this, "Unreserving " + frame + " of killed "
      			+ task);
      	} catch (NullPointerException e) {
      	}
      }
      
      // Waiting threads are woken before the device moves on to the next request.
      iorb.notifyThreads();

	  // The next request is taken and busy cleared first, so startIO finds an idle device.
	  IORB iorb2 = Device.get(iorb.getDeviceID()).dequeueIORB();
	  Device.get(iorb.getDeviceID()).setBusy(false);
	  
	  if (iorb2 != null) {
	  	Device.get(iorb.getDeviceID()).startIO(iorb2);
	  }
	  
      ThreadCB.dispatch();
      
      ModOut.print(this, "Leaving do_handleInterrupt()");
    }

}
