package osp.IFLModules;

import osp.Devices.Device;
import osp.EventEngine.EventDriver;
import osp.Hardware.CPU;
import osp.Interrupts.InterruptVector;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.filesys.OpenFile;

/**
   The IORB class contains the information about an I/O request.
*/

public class IflIORB extends Event
{
private int referenceType;
	/**
	 * idCount is shared by all requests and is reset to 0 by resetIdCount.
	 */
	static int idCount = 0;

	private int id = 0;
    /**
       The page to be transfered from or to the disk. <p>

       This field must be set by the constructor.
    */
    private PageTableEntry page;

    /**
       The disk block from or to which the transfer must take place.<p>

       This field must be set by the constructor.
    */
    private int blockNumber;

    /**
       The ID of the disk to be used.<p>

       This field must be set by the constructor.

       @see Device
    */
    private int deviceId;

    /**
       The type of I/O operation:
       <br> FileRead = 34
       <br> FileWrite = 33

       <p>
       This field must be set by the constructor.
    */
    private int ioType;
    /**
     * inProgress is cleared when the request is built and again in complete().
     */
    private boolean inProgress;
    boolean started;
    public boolean done;
    public double enqueueTime;

    /**
     	The open file of this request.
     	It is being set by the constructor.
     */
    private OpenFile handler;

    /**
     	The result of this request, set by the client.
    */
    private int result;


    /**
       The thread that has requested the I/O operation. <p>

       This field must be set by the constructor.
    */
    private ThreadCB thread;

    /**
       The interrupt raised on the CPU when this request completes.
    */
   private int interruptId = DiskInterrupt;
    private int priority;
    double elapsedTime = 0;
    double startTime = 0;


        static void resetIdCount()
        {
			idCount = 0;
		}

		public final void setPriority( int priority )
		{
			this.priority = priority;
		}

		final boolean isInProgress()
		{
			return inProgress;
		}

		public final void setInProgress( boolean inProgress )
		{
			this.inProgress = inProgress;
		}

		public final int getPriority()
		{
			return this.priority;
		}

		public final OpenFile getHandler()
		{
			return this.handler;
		}

    /** Constructor for this class. Sets the relevant parameters in this IORB.

        @param thread the thread requesting the I/O operation
        @param page Page to be transferred from or to the disk.
        @param blockNumber Block in the disk from or to which the transfer should take place.
        @param deviceId Id of the disk to be used
        @param ioType FileRead(34) or FileWrite(33)
        @param handler the open file of this request
    */
    public IflIORB(ThreadCB thread, PageTableEntry page,
		int blockNumber, int deviceId, int ioType, OpenFile handler)
    {
	this.thread = thread;
	this.page = page;
	this.blockNumber = blockNumber;
	this.deviceId = deviceId;
	this.ioType = ioType;
	id = idCount++;
	this.handler = handler;
	this.setInProgress( false );
	started = false;
	// handler must not be null. Each request is counted on its open file here.
	handler.pendingIos++;
	DebugOut.print( this, "Created " + this );
    }

    /**
    	the client must execute this method when he knows his result.
    */
    public final void setResult( int result )
    {
    	this.result = result;
    }

    public final int getResult()
    {
    	return this.result;
    }

    public String toString()
    {
		StringBuffer sb = new StringBuffer( "IORB(" );
		// Any ioType other than 34 prints as FileWrite.
		sb.append( "Id(" + id + ")," +
			"Device(" + deviceId + ")," +
			page + "," +
			"Diskblock(" + blockNumber + ")," +
			( ioType == FileRead ? "FileRead" : "FileWrite" ) + "," + handler + "," + getThread() + ")" );
		return sb.toString();
    }

    public final PageTableEntry getPage()
    {
    	return page;
    }

    public final int getBlockNumber()
    {
    	return blockNumber;
    }

    public final int getDeviceID()
    {
    	return deviceId;
    }

    public final int getIOType()
    {
    	return ioType;
    }

    public final ThreadCB getThread()
    {
    	return thread;
    }

    public final int getId()
    {
    	return id;
    }


    public final void setDuration(int duration)
    {
    	startTime = EventDriver.getCurrentTime();
    }

    public final double getStartTime()
    {
        return startTime;
    }

    public final double getElapsedTime()
    {
    	return elapsedTime;
    }

    public final void complete()
    {
    	DebugOut.print( this, this + " pulled off the event queue " );
    	IflDevice   device;
    	device = Device.get( getDeviceID() );

    	this.setInProgress( false );
    	((IflThreadCB)getThread()).skipRealInterrupt = false;
    	// Only requests on device 0 touch the page flags. A read (34) clears reservedFlag and a
    	// write (33), which leaves the page the same as its disk copy, clears dirtyFlag.
    	if( deviceId == SwapDeviceID )
		{
			if( ioType == FileRead )
			{
				page.reservedFlag = false;
			}
			if( ioType == FileWrite )
			{
				page.dirtyFlag = false;
			}
		}

		// The interrupt vector is filled before CPU.interrupt, so the handler sees this request's
		// thread, page and event.
		InterruptVector.setThread( getThread() );
		InterruptVector.setReferenceType( referenceType );
		InterruptVector.setPage( page );
		InterruptVector.setEvent( this );

		elapsedTime = EventDriver.getCurrentTime() - startTime;
		// The old counter is read on the left before ++ raises it, which gives a running mean. For
		// example, utilization 0.5 over 2 requests plus a request with elapsed time 2.0 gives
		// (0.5*2+2)/3 = 1.0.
		device.utilization = ( device.utilization * device.counter + elapsedTime ) / ++device.counter; // running average
		CPU.interrupt(interruptId);

		// The engine lock is released only after the interrupt has been raised.
		Simulation.eventDriver.engineLock.release();

    }

}
