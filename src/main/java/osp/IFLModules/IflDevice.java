package osp.IFLModules;

import java.util.Enumeration;

import osp.Devices.Device;
import osp.Devices.IORB;
import osp.EventEngine.EventDriver;
import osp.Hardware.Disk;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GenericList;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.ParameterException;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;
import osp.Utilities.SizedCollection;
import osp.filesys.OpenFile;

/**
 * Base for the disk wrappers. The methods cast this to Device or Disk, so every instance is
 * expected to be both.
 */
public class IflDevice extends osp.Utilities.GlobalVariables {
    protected SizedCollection iorbQueue;

    /**
     * IORBs that the student's device queue is expected to hold
     */
    GenericList studentIorbQueue = new GenericList();

    /**
     * Class fields
     */
    private static Device[] devices;
    /**
     * Number of devices in use, set by loadParameters() or setTableSize(). It must not exceed
     * MAX_DEVICES, the number of rows in deviceParameters.
     */
    private static int tableSize = 0;

    private boolean busy = false;
    private int deviceID;
    private int unit;

    /**
     * This array is used to store device parameters. It is populated by the
     * loadParameters() method.
     */
    public static int[][] deviceParameters;

    /**
     * Row count of deviceParameters. A NumberOfDevices above 20 makes loadParameters() or
     * createDevices() index past the table.
     */
    final public static int MAX_DEVICES = 20;
    final public static int BLOCK_SIZE = 512;

    /**
     * Disk parameters: the number of platters, tracks per platter,
     * sectors per track, revolutions per tick and seek time per cylinder
     */
    final public static int PARAM_PLATTERS = 0;
    /**
     * Column indexes into each row of deviceParameters. They must stay in 0..4 to fit the
     * five-column rows.
     */
    final public static int PARAM_TRACKS = 1;
    final public static int PARAM_SECTORS = 2;
    final public static int PARAM_REVOLUTIONS = 3;
    final public static int PARAM_SEEK_TIME = 4;

    /**
     * Keeps track of the disk's "utilization" since last reset
     */
    double utilization = 0.0;

    int counter = 0;

    /**
     * Creates a new IflDevice instance
     *
     * @param deviceID
     * @param unit
     */
    public IflDevice(int deviceID, int unit){
	busy = false;
	this.deviceID = deviceID;
	this.unit = unit;
    }

    /**
     * Allocates the disks and the IORB and device tables.
     */
    public static void initialize() {

	/** Initialize the disk devices */
	try {	    
	    // A ParamInconsistencyException is logged and initialization goes on, so the IORB and
	    // device tables are allocated anyway.
	    createDevices();
	} catch (ParamInconsistencyException e) {
	    SimulationLogger.logSimInfo("osp.IFLModules.Device", e.describe());
	}

	/* Allocate the IORB table */
	IflIORB.resetIdCount();
	
	/* Allocate the Device table */
	Device.init();
    }

    /**
     * Instantiate all disks and store their references in the
     * devices array.
     */
    public final static void createDevices() 
	throws ParamInconsistencyException {
	/** Populate devices array with new disk references */
	devices = new Device[tableSize];
	// Needs loadParameters() to have run first, or deviceParameters is null. Row i becomes disk i,
	// so a device's ID equals its table index.
	for (int i = 0; i < tableSize; i++) {
	    devices[i] =
		new Disk(i, 
			deviceParameters[i][PARAM_PLATTERS],
			deviceParameters[i][PARAM_TRACKS],
			deviceParameters[i][PARAM_SECTORS],
			BLOCK_SIZE,
			deviceParameters[i][PARAM_REVOLUTIONS],
			deviceParameters[i][PARAM_SEEK_TIME]);
	}
    }
    
    /*************************
     * getters and setters
     ************************/
    public final double getUtilization(){
	return utilization;
    }
    
    /**
     * Setter for individual devices in the devices array
     *
     * @param index
     * @param device
     */
    final public static void setDevice(int index, Device device){
	// The index must be within the array built by createDevices() or given to setDevices().
	devices[index] = device;
    }

    final public static void setDevices(Device []dr){
	devices = dr;
    }

    /**
     * Getter for individual devices
     *
     * @param index
     */
    final public static Device get(int index){
	return devices[index];
    }

    /**
     * Return the size of the static devices array
     */
    final public static int getTableSize() {
	return tableSize;
    }

    /**
     * Setter for size of the static devices array
     *
     * @param tableSize
     */
    final public static void setTableSize(int tableSize){
	IflDevice.tableSize = tableSize;
    }

    /**
     * Get the unit number of the device
     */
    final public int getUnit() {
	return unit;
    }

    final public boolean isBusy(){
	return busy;
    }

    /**
     * Set the busy status of the device.
     *
     * @param busy
     */
    final public void setBusy(boolean busy) {
	// Setting the flag to the value it already has is logged as an error but still stored, so a
	// double start or double finish shows in the log.
	if (busy == this.busy)
	    SimulationLogger.logSimInfo(this, "Trying to set the busy flag for "+this+
			       " to "+busy+"\n\t\t  but the device "+
			       "is already " + 
			       (this.busy ? "busy" : "idle") );
	this.busy = busy;
    }

    /**
     * Getter for device ID
     */
    final public int getID() {
	return deviceID;
    }

    /**
     * Reads the device parameters from the parameter file.
     */
    final public static void loadParameters() throws ParameterException {
	/** Initialize the data structure */
 	deviceParameters = new int[MAX_DEVICES][5];
	
	// This count drives both the loop below and createDevices(). A value of 0 or 1 still leaves
	// row 0 filled with the fixed values.
	tableSize = 
	    Simulation.paramFile.getInt("Devices", "NumberOfDevices");
	
	/** Device 0 uses fixed parameters */
	deviceParameters[0][PARAM_PLATTERS] = 2;
	deviceParameters[0][PARAM_TRACKS] = 128;
	deviceParameters[0][PARAM_SECTORS] = 12;
	deviceParameters[0][PARAM_REVOLUTIONS] = 10;
	deviceParameters[0][PARAM_SEEK_TIME] = 15;
	
	// Starts at 1 because row 0 is filled above. Keys look like "Disk3NumberOfPlatters" for i = 3.
	for (int i = 1; i < tableSize; i++) {
	    deviceParameters[i][PARAM_PLATTERS] = 
		Simulation.paramFile.getInt("Devices", 
					  "Disk"+i+"NumberOfPlatters");
	    deviceParameters[i][PARAM_TRACKS] = 
		Simulation.paramFile.getInt("Devices", 
					  "Disk"+i+"TracksPerPlatter");
	    deviceParameters[i][PARAM_SECTORS] = 
		Simulation.paramFile.getInt("Devices", 
					  "Disk"+i+"SectorsPerTrack");
	    deviceParameters[i][PARAM_REVOLUTIONS] = 
		Simulation.paramFile.getInt("Devices", 
					  "Disk"+i+"RevolutionsPerTick");
	    deviceParameters[i][PARAM_SEEK_TIME] = 
		Simulation.paramFile.getInt("Devices", 
					  "Disk"+i+"SeekTimePerCylinder");
	}
    }
    
    /**
     * This method starts IO on a Disk device.
     * 
     * @param iorb The IORB describing the IO
     */
    final public void startIO(IORB iorb) {
	int duration;
    
	// A busy disk or an IORB already marked done is rejected before the busy flag, the head or any
	// interrupt is touched.
	if (isBusy()){
	    SimulationLogger.logSimInfo(this, "Attempt to start I/O on a busy "+this);
	    return;
	}
	
	if (iorb.done){
	    SimulationLogger.logSimInfo(this, "Attempt to start I/O using " + iorb +
			       " which has already been processed before");
	    return;
	}
    
	// The cylinder is computed from the block number, independent of what the IORB's own cylinder
	// field says.
	int cylinder = ((Disk)this).blockToCylinder(iorb.getBlockNumber());    
    
	/**
	 * The duration grows with the distance between the target
	 * cylinder and the current head position.
	 */
	duration = 2 + Math.abs((cylinder - ((Disk)this).getHeadPosition()));
	duration = ((Disk)this).getSeekTimePerCylinder() * duration;
	
	SimulationLogger.logSimMessage(this,"Starting I/O for IORB " + iorb.getId() + 
			   ", which will take " + duration + " ticks" + 
			   "\n\t  " + iorb);
    
	iorb.setDuration(duration);

	ThreadCB thread1 = iorb.getThread();
	
	try{
	    // Status 22 is the killed state here. A killed or missing creator thread stops the I/O
	    // before the disk is marked busy.
	    if (thread1.getStatus() == ThreadKill){
		SimulationLogger.logSimInfo(this,"Attempt to start " + iorb + 
				   " for a killed thread");
		return;
	    }
	}catch(NullPointerException e){
	    SimulationLogger.logSimInfo(this,"Attempt to start " + iorb + 
			       " that has no creator thread");
	    return;
	}	
    
	/** Mark the disk as occupied. */
	this.devices[iorb.getDeviceID()].setBusy(true);
	((IflIORB)iorb).started = true;
	// Killed during this I/O, the thread sleeps on until the interrupt handler resumes it.
	((IflThreadCB)thread1).skipRealInterrupt = true;
	
	// On the swap disk the page is linked to its IORB until the interrupt handler clears the link.
	if(iorb.getDeviceID() == SwapDeviceID) {
	    ((IflPageTableEntry)iorb.getPage()).setIORB(iorb);    
	}
	
	/** Update the disk's head position. */
	((Disk)this).setHeadPosition(cylinder);
    
	/** Generate an interrupt, passing iorb to the interrupt handler */
	CallbackDiskInterrupt.enqueue(iorb, duration);
    }
    
    /**
     * Wrapper around the student's do_enqueueIORB() that also checks
     * IORBs of threads that can be killed.
     * 
     * @return the code of do_enqueueIORB() (100 on success), or 101 if
     *         the IORB is rejected before reaching it
     */
    public final int enqueueIORB(IORB iorb) {
	// After termination, GUI or embedded runs reject the request with 101. Other runs exit the
	// JVM.
	if(Simulation.isFinished()) {
	    if(Simulation.guiMode || Simulation.appletMode)
		return FAILURE;
	    System.exit(0);
	}
	
	iorb.getThread().getTask();
	
	PageTableEntry theValidatingPage = iorb.getPage();
	ThreadCB theIORBCreatorThread = iorb.getThread();
	SimulationLogger.logSimMessage(this,"Enqueueing " + iorb); 
	DebugOut.print(this, "Current real thread: " + ((IflThreadCB)theIORBCreatorThread).getRealThread());
	// Cleared before verifyIorb() runs on this IORB.
	IflOpenFile.ioPerformed = false;
	if (iorbQueue == null) {
            SimulationLogger.logSimInfo(this, "In enqueueIORB: uninitialized iorbQueue");
            return FAILURE;
        }
	//check for duplicated attempts to submit the same iorb!
	if(iorbQueue.contains(iorb)) {
	    SimulationLogger.logSimInfo(this, "Duplicate attempt to enqueue " + iorb + 
			       ": This IORB is already enqueued to " +this);
	    return FAILURE;
	}
        // Two live threads swapping in the same page is only logged. The enqueue still goes ahead.
        if (((IflPageTableEntry)theValidatingPage).getLiveValidatingThread() != null &&
	    ((IflPageTableEntry)theValidatingPage).getLiveValidatingThread() != theIORBCreatorThread &&
	    ((IflPageTableEntry)theValidatingPage).getIORB() != null) {
	    SimulationLogger.logSimInfo(this, "Attempt to enqueue " + iorb + " to swap in " + theValidatingPage + 
			       "\n\t  which is being swapped in by (another) " + 
                               ((IflPageTableEntry)theValidatingPage).getLiveValidatingThread() +
                               "\n\t\t" + ((IflThreadCB)theIORBCreatorThread).eventStack);
	}
	((IflRealThread)Thread.currentThread()).event = iorb;
	IflOpenFile.verifyIorb(iorb);	
	iorb.enqueueTime = EventDriver.getCurrentTime();
	SimulationLogger.logSimMessage(this,theIORBCreatorThread + " requests to enqueue " + iorb);
	DebugOut.print(this,"IORB's real thread: " + ((IflThreadCB)theIORBCreatorThread).getRealThread());
	if (iorb.getDeviceID() != deviceID)
	    SimulationLogger.logSimInfo(this, "Attempt to enqueue an IORB for device " +
			       iorb.getDeviceID() + " on another device " +
			       deviceID);
    
	// The busy state before the student call is saved. Together with goToDeviceQueue it predicts
	// whether the IORB should have been queued or started at once.
	boolean diskWasBusy = busy, goToDeviceQueue;
    
	// A request is expected to need the queue only when its page is invalid and has no reserved
	// frame.
	goToDeviceQueue = ! theValidatingPage.isValid() &&
	    (theValidatingPage.getFrame() == null ||
	     ! theValidatingPage.getFrame().isReserved());
	
	/**
	 * Enqueue the IORB on target device's queue
	 */
	int retCode = ((Device)this).do_enqueueIORB(iorb);
	
	// pendingIos goes down after the student call whatever retCode is, including failures.
	iorb.getHandler().pendingIos--;

	/**
	 * Check: the cylinder number must have been correctly determined
	 * in the student's enqueueIORB()
	 */
	
	int cylinder = ((Disk)this).blockToCylinder(iorb.getBlockNumber());
    
	// The cylinder is checked only on success (100); a failed enqueue may leave the field unset.
	if (retCode == SUCCESS && iorb.getResult() != cylinder)
	    SimulationLogger.logSimInfo(this,"After do_enqueueIORB: Wrong cylinder number " + 
			   iorb.getResult() + " in \n\t  " + iorb +
			   "\n\t  Should be: " + cylinder + 
			   "\n\t  Forgot to set (or miscalculated) the cylinder in do_enqueueIORB()?");
    
	/**
	 * Only successfully enqueued IORBs of live threads are counted.
	 * If the thread is killed, it is resumed instead.
	 */
	if(theIORBCreatorThread.getStatus() != ThreadKill){    
	    if(retCode == SUCCESS)
		iorb.getHandler().ospIorbCount++;
	    SimulationLogger.logSimMessage(this,"After enqueueing " + iorb +
			       ":\n\t  Incrementing IORB count for " + 
			       iorb.getHandler() + 
			       " iorbCount = " + iorb.getHandler().getIorbCount() +
			       ", the OSP value = " + iorb.getHandler().ospIorbCount);
	}
	else {
	    if(iorbQueue.contains(iorb))
		SimulationLogger.logSimInfo(this, "Attempt to enqueue an IORB of a dead thread:" + "\n\t" + iorb);
	    if(retCode == SUCCESS)
		SimulationLogger.logSimInfo(this, "EnqueueIORB(" + iorb + ") returned SUCCESS, although "+theIORBCreatorThread+" was killed");	    
	    DebugOut.print(this, "Ignoring request to enqueue IORB of a dead thread:" + "\n\t  " + iorb);
	    // A killed thread that is still suspended is resumed, so it does not stay blocked on an
	    // IORB that will never run.
	    if(((IflThreadCB)theIORBCreatorThread).getRealThread() != null)
		ResumeThreadEvent.scheduleResume(theIORBCreatorThread);
	}
	
	if(iorb.getHandler().getIorbCount() > iorb.getHandler().ospIorbCount && theIORBCreatorThread.getStatus() == ThreadKill)
	    SimulationLogger.logSimInfo(this, "After do_enqueue(" + iorb + "):"+
			   "\n\tStudent's IORB count for " + iorb.getHandler() + " is higher than OSP's." +"\n\t"+
			   "Likely cause: incremented IORB count even though the thread "+
			   "associated with that IORB is dead");
    
	/**
	 * Check if the counts agree
	 */
	if (iorb.getHandler().getIorbCount() !=
	    iorb.getHandler().ospIorbCount)
	    SimulationLogger.logSimInfo(this, "After do_enqueue(" + iorb + 
			       "):\n\t  Discrepancy in the IORB counts for " + 
			       iorb.getHandler() + 
			       ".\n\t  The student module reports: " + 
			       iorb.getHandler().getIorbCount() + "; the OSP value: " + 
			       iorb.getHandler().ospIorbCount);
    
	/**
	 * The IORB is expected in the device queue only if its creator
	 * thread is alive and the disk could not start it right away.
	 */
	if(theIORBCreatorThread.getStatus() != ThreadKill && retCode == SUCCESS &&
	   ((!goToDeviceQueue && diskWasBusy) ||
	    (goToDeviceQueue && busy && ! ((IflIORB)iorb).started)))
	    studentIorbQueue.append(iorb);
	
	/**
	 * The disk should be busy after a successful enqueue.
	 */
  	if(!busy && (!studentIorbQueue.isEmpty() || retCode == SUCCESS)){ 
  	    SimulationLogger.logSimWarning(this, "Device " + iorb.getDeviceID() + " is idle: " +
  			       "Should have started I/O after enqueueing " +
  			       iorb);
	    logQueue();
  	}
      
	SimulationLogger.logSimMessage(this, "Leaving enqueueIORB(" + iorb + ")");
    
	/** Return the same return code as for do_enqueueIORB */
	return retCode;
    }
    
    /**
     * Wrapper around do_cancelPendingIO(.). The method can not be
     * redefined by a Java subclass of Device class, but the subclass
     * still may modify the behavior of the method by overriding the
     * do_cancelPendingIO(.) method. 
     *
     * @param thread Thread whose pending IORBs are to be cancelled
     */
    public final void cancelPendingIO(ThreadCB thread) {
    
	SimulationLogger.logSimMessage(this, "Purging IORBs on " + this + 
			   " for " + thread);
	((Device)this).do_cancelPendingIO(thread);

	// Each removed IORB drops ospIorbCount by one, matching the decrement the student cancel code
	// should make.
	if(studentIorbQueue.isEmpty()) return;	
	// The enumeration is taken before removals from the same list while it is walked.
	Enumeration forwardIterator = studentIorbQueue.forwardIterator(studentIorbQueue.getHead());
	while(forwardIterator.hasMoreElements()){
	    IORB iorb = (IORB)forwardIterator.nextElement();
	    if(iorb.getThread() == thread){
		OpenFile openFile = iorb.getHandler();
		studentIorbQueue.remove(iorb);
		openFile.ospIorbCount--;
		DebugOut.print(this, "While purging IORBs for " + thread +
			       ".\n\t  Decrementing iorbCount of "+openFile+
			       ": iorbCount = "+openFile.getIorbCount()+", the OSP value = "+
			       openFile.ospIorbCount);		
		// Once the count drops to zero, a pending close() must have been re-issued.
		if(openFile.ospIorbCount==0 && openFile.closePending && !openFile.closed) {
		    SimulationLogger.logSimInfo(this, "After canceling "+iorb+" for "+thread+
				       ":\n\t  " +"Failed to re-issue a pending close() for "+openFile);		    
		}
		
	    }
	}	    
	
	/**
	 * The OS IORB queue must be consistent with the student queue
	 */
	if (studentIorbQueue.length() != iorbQueue.length()){
	    logQueue();
	    SimulationLogger.logSimInfo(this, "After do_cancelPendingIO(" + thread + 
			       "): " +
			       "Discrepancy in the IORB queues for device " +
			       String.valueOf(deviceID) + this +
			       ": OSP IORB Queue: \n" +
			       queueToString());
	}
    }
 
    /**
     * Wrapper around the student's do_dequeueIORB() that checks the
     * returned IORB against the device queue.
     *
     * @return The head of the IORB queue of the device, or null if the queue is empty
     */
    public final IORB dequeueIORB() {
	IORB iorb = ((Device)this).do_dequeueIORB();
	
	// A null result is correct only when the expected queue is empty too.
	if (iorb == null) {
	    if (studentIorbQueue.isEmpty()) return null; /** We expect null returned */
	    logQueue();
	    SimulationLogger.logSimInfo(this, "do_dequeueIORB() returns null,"+
			       " but the queue of " + this + " is not empty");
	    return null;
	}
	if (iorbQueue == null)
	    SimulationLogger.logSimInfo(this, "You didn't initialize the IORB for " + this);
	
	// The returned IORB must already be out of the OS queue and must be one the expected queue
	// holds.
	if(iorbQueue.contains(iorb))
	    SimulationLogger.logSimInfo(this, "Failure to remove " +iorb+ 
			       " from the IORB queue");
	if (! studentIorbQueue.contains(iorb))
	    SimulationLogger.logSimInfo(this, iorb+" is not a valid IORB");
	studentIorbQueue.remove(iorb);	
	return iorb;
    }
    
    /**
     * Log the IORB Queue content
     */
    final public void logQueue() {
	SimulationLogger.logSimMessage(this, this + ": OSP IORB Queue: \n" + queueToString());
    }
    
    /**
     * String representation of the IORB Queue content
     */
    final public String queueToString() {
	StringBuffer s = new StringBuffer("");
	
	Enumeration iter = 
	    studentIorbQueue.forwardIterator(studentIorbQueue.getHead());
	
	// Guards a null enumeration so an empty queue yields an empty string.
	while (iter != null && iter.hasMoreElements()) {
	    IORB iorb = (IORB)iter.nextElement();
	    s.append("\t\t" + iorb + "\n");
	}
	return s.toString();
    }
    
    /**
     * The string form of the device: for debugging purpose
     */
    @Override
    public String toString() {
	return "Device(" + deviceID + ")";
    }

}
