package osp.Devices;

import java.util.Enumeration;

import osp.Hardware.Disk;
import osp.IFLModules.IflDevice;
import osp.Memory.MMU;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.GenericList;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.filesys.OpenFile;

/**
   Physical device template; common parent class of Disk.
*/
public class Device extends IflDevice
{
    /**
       If set, printQueue() prints the Student IORB queue contents
       and IORB ids.
       
       Note: by default traceQueue = false.
    */
    public static boolean traceQueue = false;

    /**
       Constructor. Both arguments are passed to IflDevice and an
       empty IORB queue is created.

       @param deviceId device id
       @param unitCount unit count
     */
    public Device(int deviceId, int unitCount)
    {
    	super(deviceId, unitCount);
    	// iorbQueue must be a GenericList; the casts below depend on it.
    	iorbQueue =  new GenericList();
    }
    
    /**
       Class setup hook; does nothing.
     */
    public static void init()
    {

    }

    /**
       Locks the IORB's page and starts the I/O on an idle device or
       queues the IORB on a busy one. Returns 100 on success, 101 on
       failure.
    */
    public int do_enqueueIORB(IORB iorb)
    {
    	ModOut.print(this, "Entering do_enqueueIORB for " + iorb + 
                         "\n\tLocking " + iorb.getPage());
    	
    	ModOut.checkCondition(iorb != null, this, 
    		"Null IORB passed to do_enqueueIORB()");
    	
    	ThreadCB t = iorb.getThread();
    	
    	// If the page lock fails, the request is rejected before the open count or queue is
    	// touched.
    	if (iorb.getPage().lock(iorb) != SUCCESS) {
    		return FAILURE;
    	}
    	
    	// status 22: the thread was killed
    	if (t.getStatus() != ThreadKill) {
    		// Open count rises only for live threads; the interrupt handler or do_cancelPendingIO
    		// decrements it later.
    		iorb.getHandler().incrementIorbCount();
    	}
    	
    	// Bytes per track divided by page size, where the page size is 2^(virtual bits - page
    	// bits). Example: 8 sectors of 512 bytes with 16 and 6 bits gives 4096 / 1024 = 4.
    	int sectorsPerPage = ((Disk) this).getSectorsPerTrack() *
					    ((Disk) this).getBytesPerSector() /
					    ((int) Math.pow(2, 
					    	MMU.getVirtualAddressBits() - 
					    	MMU.getPageAddressBits()));
    	
    	// Record the cylinder that holds the IORB's block
    	iorb.setResult(
    		iorb.getBlockNumber() / 
    			(sectorsPerPage * ((Disk) this).getPlatters()));
    			
    	if (!isBusy()) {
	    	// When a TestCases flag is passed, the method deliberately misbehaves and logs that it
	    	// did.
	    	if (OspErrors.deviceFailedToStartIdleDev.isPassed()) {
	    		OspErrors.deviceFailedToStartIdleDev.logMessage(
	    			"Device idle -- should be started, but won't");
	    		return FAILURE;
	    	}
	    	else if (t.getStatus() != ThreadKill) {
	    		ModOut.print(this, "Device " + iorb.getDeviceID() +
	    			" is idle -- starting " + iorb);
	    		startIO(iorb);
	    		return SUCCESS;
	    	}
	    	else {
	    		ModOut.print(this, t + " was killed; discarding " + iorb);
	    		return FAILURE;
	    	}
    	}
    	else {
	    	ModOut.print(this, "Device " + iorb.getDeviceID() + 
	    		" is busy -- enqueuing " + iorb);
    	
	    	// A killed thread's IORB is neither started nor queued, and the call returns 101.
	    	if (t.getStatus() != ThreadKill) {
	    		((GenericList) iorbQueue).append(iorb);
	    	}
	    	
	    	if (t.getStatus() != ThreadKill) {
	    		return SUCCESS;
	    	}
	    	else {
	    		return FAILURE;
	    	}
    	}
    }

    /**
       Removes and returns the head of the IORB queue, or null if the
       queue is empty.
     */
    public IORB do_dequeueIORB()
    {
    	if (iorbQueue.isEmpty()) {
	    	if (OspErrors.deviceDequeueBogusIORB.isPassed()) {
	    		OspErrors.deviceDequeueBogusIORB.logMessage("Returning a "
	    			+ "bogus IORB when queue is empty");
	    		// Placeholder IORB with null thread, page and file.
	    		return new IORB(null, null, 0, 0, 0, null);
	    	}
	    	else {
	    		ModOut.print(this, this + " has no pending IORBs to dequeue");
	    		return null;
	    	}
    	}
    	else if (OspErrors.deviceNotDequeuingIORB.isPassed()) {
    		OspErrors.deviceNotDequeuingIORB.logMessage("Returning IORB "
    			+ "queue head, but not dequeuing it");
    		return (IORB) ((GenericList) iorbQueue).getHead();
    	}
    	else if (OspErrors.deviceReturnsBogusIORB.isPassed()) {
    		OspErrors.deviceReturnsBogusIORB.logMessage("Returning bogus "
    			+ "IORB");
    		((GenericList) iorbQueue).removeHead();
    		return new IORB(null, null, 0, 0, 0, null);
    	}
    	else {
	    	ModOut.print(this, "Dequeuing " + 
	    		((GenericList) iorbQueue).getHead());
	    	return (IORB) ((GenericList) iorbQueue).removeHead();
    	}
    }

    /**
       Removes the pending IORBs of the given thread from the queue,
       unlocking their pages.
    */
    public void do_cancelPendingIO(ThreadCB thread)
    {
    	ModOut.print(this, "Purging IORBs for " + thread + " on " +
    		this);
    	
    	if (iorbQueue.isEmpty()) {
    		ModOut.print(this, "The IORB queue on " + this + " is empty");
    		return;
    	}
    	
    	Enumeration enumeration = ((GenericList) iorbQueue).forwardIterator(((GenericList) iorbQueue).getHead());
    	boolean match = false;
    	IORB ior;
    	while (enumeration.hasMoreElements()) {
    		ior = (IORB) enumeration.nextElement();
		    // Matches by object identity of the thread.
		    boolean remove = ior.getThread() == thread;
		    
		    if (ior.getThreadList().length() > 1) {
		    	ModOut.warning(this, "Something wrong: the waiting queue"
		    		+ " to " + ior + " has more than one IORB");
		    }
		    
		    boolean bogusRemoval = false;
		    if (OspErrors.deviceWrongRemovalOfIORB.isPassed() && !remove) {
		    	bogusRemoval = remove = true;
		    }
		    
		    if (remove) {
		    	if (bogusRemoval) {
		    		OspErrors.deviceWrongRemovalOfIORB.logMessage("Shouldn't"
		    			+ " remove IORB, but does anyway");
		    	}
		    	
		    	match = true;
		    	ior.getThread().getTask();
		    	PageTableEntry page = ior.getPage();
		    	OpenFile of = ior.getHandler();
		    	// Undoes do_enqueueIORB: unlocks the page and drops the open count taken for this
		    	// IORB.
		    	page.unlock();
		    	ModOut.print(this, "Purging " + ior);
		    	of.decrementIorbCount();
		    	if (OspErrors.deviceNonRemovalOfIORB.isPassed()) {
		    		OspErrors.deviceNonRemovalOfIORB.logMessage("Should "
		    			+ "remove IORB from queue, but doesn't");
		    	}
		    	else {
		    		((GenericList) iorbQueue).remove(ior);
		    	}
		    	
		    	// A close requested while I/O was pending is held until the open count drops to
		    	// zero, then issued here.
		    	if (of.closePending && of.getIorbCount() == 0) {
		    		ModOut.print(this, "Re-issuing pending close() for " 
		    			+ of);
		    		of.close();
		    	}
		    }
		}
		
		if (!match) {
    		ModOut.print(this, "No pending IORBs found on " + this +
    			" for " + thread);
    	}
    }

    /**
     * Prints the queued IORB ids, only when traceQueue is set.
     */
    private void printQueue()
    {
    	if (!traceQueue) {
    		return;
    	}
    	
    	System.out.print(this + " Student IORB Queue: ");
    	Enumeration enumeration = ((GenericList) iorbQueue).forwardIterator(
    		((GenericList) iorbQueue).getHead());
    	while (enumeration != null && enumeration.hasMoreElements()) {
    		IORB ior = (IORB) enumeration.nextElement();
    		System.out.print(ior.getId() + " ");
    	}
    	
    	System.out.println();
    }
    
    /**
       Hook called after an error message; the body is left empty.
     */
    public static void atError()
    {


    }

    /** Hook called after a warning message; the body is left empty.
     */
    public static void atWarning()
    {


    }

}
