package osp.Tasks;

import java.util.Vector;

import osp.Hardware.HClock;
import osp.IFLModules.IflTaskCB;
import osp.Memory.MMU;
import osp.Memory.PageTable;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.filesys.OpenFile;
import osp.filesys.INode;
import osp.filesys.FileSys;
import osp.ports.Port;

/**
 * <p>Class <tt>TaskCB</tt> extends the <tt>IflTaskCB</tt>. A task owns its
 * threads, its ports, its open files and a page table (and so its own
 * address space).</p>
 */
public class TaskCB extends IflTaskCB {

	/**
	 *  A Vector of threads that belong to this task
	 */
	private Vector	threads2;
	
	/**
	 * A Vector of ports that are opened by this task
	 */
	private Vector	ports2;
	
	/**
	 * A Vector of files that are opened by this task
	 */
	private Vector	swapFiles;
	
	// number of pages in a virtual address space
	private static int maxPages = (int)Math.pow( 2, MMU.getVirtualAddressBits() );

    public static void init() {

	}

    /**
     * Creates a new task with its own page table, creates and opens its swap
     * file and creates the task's first thread.
     * 
     * @return the new task, or null if it could not be created
     */	
	public static TaskCB create2() {
		// A new task needs free swap space for a full virtual address space of maxPages pages, 2
		// to the power MMU.getVirtualAddressBits(); e.g. 2^12 gives 4096 pages.
		TaskCB task;
		OpenFile swapFile;
		
		// Every failure path calls dispatch() before returning null so the CPU is handed to a
		// runnable thread.
		if (INode.getFreeSpace(0) < maxPages) {
			ThreadCB.dispatch();
			
			return null;
		}
		
		task = new TaskCB();
		
		task.setPageTable( new PageTable( task ) );
		
		task.threads2 = new Vector();
		task.ports2 = new Vector();
		task.swapFiles = new Vector();
		
		ModOut.print("osp.Tasks.TaskCB", task + " created");
	
				
		task.setCreationTime( HClock.get() );
		task.setPriority( 0 );
		task.setStatus( 0 );
		
		if ( OspErrors.taskCBcreateSwapFile.isPassed() ) {
			OspErrors.taskCBcreateSwapFile.logMessage("Should create swap file, but won't");
		} 
		else {
			// The swap file is named after the task ID and is sized to the whole address space;
			// kill deletes it by the same name.
			FileSys.create( "/vm/" + task.getID(), maxPages );
			swapFile = OpenFile.openFile( "/vm/" + task.getID(), task );
			
			if (swapFile == null) {
				ThreadCB.dispatch();
				
				return null;
			}
			
			task.setSwapFile( swapFile );
		}
		
		// The first thread is created only after the page table and swap file are in place.
		ThreadCB.createThread( task );
		
		if ( OspErrors.taskCBcreateWrongRetCode.isPassed() ) {
			OspErrors.taskCBcreateWrongRetCode.logMessage("SUCCESS expected, but returns FAILURE");
            return null;
        }
		
		return(task);		
	}

    /** 
     * Kills this task: kills all its threads, removes all its ports, frees its
     * memory, closes its open files and closes and deletes its swap file.
     */
	public void kill2() {		
		ModOut.print(this, "Entering do_kill() for " + this);
		
		// Iterating backwards, because killing a thread may remove it from threads2 during the
		// loop.
		for (int i = threads2.size() - 1; i >= 0; i--) {
			((ThreadCB)threads2.elementAt(i)).kill();
		}
		
		ModOut.print(this, "Threads are killed. Removing ports now");
		
		for (int i = ports2.size() - 1; i >= 0; i--) {
			((Port)ports2.elementAt(i)).destroyPort();
		}
		
		ModOut.print(this, "Done killing threads of " + this);
		
		// Status 1 is set before memory and files are released.
		setStatus( 1 );
		
		 getPageTable().deallocateMemory();
		
		// Open files are closed from the end, skipping the swap file; it is closed and deleted
		// separately after all others.
		for (int i = swapFiles.size() - 1; i >= 0; i--) {
			OpenFile swapFile = (OpenFile)swapFiles.elementAt(i);
			
			if (swapFile == getSwapFile()) {
				continue;
			}
			
			swapFile.close2();
		}
		
		if (OspErrors.taskCBshouldCloseSwapFile.isPassed()) {
			OspErrors.taskCBshouldCloseSwapFile.logMessage("Should close swap file, but won't");
		}
		
		else {
			getSwapFile().close2();
		}
		
		if (OspErrors.taskCBshouldDeleteSwapFile.isPassed()) {
			OspErrors.taskCBshouldDeleteSwapFile.logMessage("Should delete swap file, but won't");
		}
		
		else {
			FileSys.deleteFile("/vm/" + getID());
		}
		
		ModOut.print(this, this + " is now killed");
	}

	/**
	 * Returns the number of threads that belong to this task
	 */
    public int getThreadCount2() {
		return threads2.size();
	}

	/**
     * Adds the specified thread to this task, unless the task already has the
     * maximum number of threads.
     * 
     * @param thread the specified thread
     * @return 100 on success, 101 on failure
     */	
    public int addThread2(ThreadCB thread) {
    	// Returns 101 when the task is already at MaxThreadsPerTask and the thread is not added.
    	if ( threads2.size() >= ThreadCB.MaxThreadsPerTask ) {
			return(101);
    	}
    	
    	threads2.addElement(thread);
    	
    	return(100);
    }

    /**
     * Removes the specified thread from this task.
     * 
     * @param thread the specified thread
     * @return 100 on success, 101 on failure
     */	
	public int removeThread2(ThreadCB thread) {
		if (threads2.size() == 0) {
            return 101;
        }
		
        if (!threads2.contains(thread)) {
            return 101;
        }
        
        threads2.removeElement(thread);
        
        return 100;
    }

    /**
     * Returns the number of ports currently owned by this task.
     */	
	public int getPortCount2() {
		return ports2.size();
	}

    /**
     * Adds the specified port to this task, unless the task already has the
     * maximum number of ports.
     * 
     * @param port the specified port
     * @return 100 on success, 101 on failure
     */	
	public int addPort2(Port port) {
		if ( ports2.size() >= Port.maxPortsPerTask ) {
			if ( OspErrors.taskCBmaxPorts.isPassed() ) {
				OspErrors.taskCBmaxPorts.logMessage("Max # of ports reached. Should return FAILURE, but returns SUCCESS");
                return 100;
            }
            
			return(101);
		}
		
		ports2.addElement( port );
		
		return(100);
	}

    /**
     * Removes the specified port from this task.
     * 
     * @param port the specified port
     * @return 100 on success, 101 on failure
     */	
	public int removePort2(Port port) {
        if ( !ports2.contains( port ) ) {
            return(101);
        }
		
		ports2.removeElement( port );
		
		return(100);
	}

	public void addSwapFile(OpenFile swapFile) {
		swapFiles.addElement(swapFile);
	}
	
	public int removeSwapFile(OpenFile swapFile) {
		// Only a file whose owner is this task is removed; otherwise 101 is returned.
		if (swapFile.getTask2() != this) {
			return 101;
		}
		
		swapFiles.removeElement(swapFile);
		
		return 100;
	}
	
	public static void atError() {

	}

	public static void atWarning() {
	}
}
