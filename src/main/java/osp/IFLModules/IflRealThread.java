package osp.IFLModules;

import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
   The real Java thread that runs an IFL thread.
*/

public class IflRealThread extends Thread {

    private static int threadCount = 0;

    private boolean running = false;     /* True if the thread is
                                            running; false otherwise */
    private boolean finished = false;    /* True if finished */
    private boolean notStarted = true;   /* True if not yet started */
    private boolean blocked = false;     /* True if blocked */

    IflThreadCB threadCB;                /* CB if paired; else null */
    Event event;
    IORBVerificationData ioRequest;      /* Data of the thread's
                                            pending I/O request */

    /** Constructor */

    public IflRealThread(String name) {
        // The name gets the running count as a suffix, so the first thread of a run (after
        // resetThreadCount) is name + "0".
        super(name + threadCount);

        /* Initially the thread's priority is 1 (lowest), where the
           highest priority is 10. */

        setPriority(1);
        // Registered before start(), so the simulation can see the thread even while
        // isNotStarted() is true.
        Simulation.threads.addElement(this);
        threadCount++;
        running = false;
        finished = false;
        notStarted = true;
    }

    /** Check whether the IFL thread is running */
    
    public boolean isRunning() {
        return running;
    }

    /** The IFL "thread" can be set into running or stopped state */
    
    public void setRunning(boolean flag) {
        running = flag;
    }

    /** Check whether the IFL "thread" is blocked */
    
    boolean isBlocked() {
        return blocked;
    }

    /** The IFL "thread" can be blocked or unblocked */
    
    void setBlocked(boolean flag) {
        blocked = flag;
    }

    /** Check whether the IFL "thread" is finished */
    
    public boolean isFinished() {
        return finished;
    }

    /** Check whether the Java thread was ever started */
    
    public boolean isNotStarted() {
        return notStarted;
    }

    /** Reset the thread count for the simulation */
    
    public static void resetThreadCount() {
        threadCount = 0;
    }

    /** Start a real thread while passing the engineLock on to it */
    
    @Override
	public void start() {
        DebugOut.print(this,"IFL thread " + getName() +
                              " starts; engineLock is currently owned by " +
                              Simulation.eventDriver.engineLock.locker);

        /* After this IFL thread was started, we need to pass on engineLock */

        if (!Simulation.eventDriver.engineLock.isLocked()) {
        	DebugOut.warning(this,"IFL real thread " + getName() +
                                    " started but engineLock is unlocked!");
        }

        // The lock is handed to this thread before super.start(), so the new thread owns
        // engineLock from its first instruction and never races the caller for it.
        Simulation.eventDriver.engineLock.passLock(this);
        super.start();
        // Set only after super.start() returns; a second call would throw from Thread.start()
        // before this line.
        notStarted = false;
    }

    /** End the IFL "thread" by exiting it */
    
    public void exitThread(Object me) {

        /* Once the simulation is stopping, exit unless told otherwise */

        if (Simulation.isFinished()) {  
            // In batch mode a stopping simulation ends the whole JVM here; with the GUI or
            // in applet mode the thread just returns without releasing any locks or marking itself
            // finished.
            if (!Simulation.guiMode && !Simulation.appletMode)
                System.exit(0);
            else  
                return;
        }

        // Lock releases and the finished flag change together under the engine thread's monitor,
        // so the engine never sees one without the other.
        synchronized(Simulation.engineThread) {

            /* Give up the engineLock */
            
            if (Simulation.eventDriver.engineLock.locker.equals(getName())) {
                Simulation.eventDriver.engineLock.release();
            }

            /* Give up the iflLock if this thread holds it */
            
            if (Simulation.eventDriver.iflLock.locker.equals(getName())) {
                Simulation.eventDriver.iflLock.release();
            }
            
            DebugOut.print(me, " Exiting real thread " + getName() + " (OSP " + threadCB + ")");
            running = false;
            finished = true;
            // Unpairs the control block; threadCB must be non-null here or this throws.
            threadCB.setRealThread(null);
        }

        // Removed outside the monitor, after the thread is already marked finished.
        Simulation.threads.removeElement(this);
    }

    /** Record the data needed to verify this thread's I/O request */
    
    final void setIoRequest(PageTableEntry page, IflOpenFile openFile, ThreadCB thread,
                            int blockNumber, int request, int deviceId) {
        ioRequest = new IORBVerificationData(page, openFile, thread, blockNumber, request, deviceId);
    }

}
