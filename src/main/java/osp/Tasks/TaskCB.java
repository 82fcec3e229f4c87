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
	private Vector	threads;
	
	/**
	 * A Vector of ports that are opened by this task
	 */
	private Vector	ports;
	
	/**
	 * A Vector of files that are opened by this task
	 */
	private Vector	openFiles;
	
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
	public static TaskCB do_create() {
		// A new task needs free swap space for a full virtual address space of maxPages pages, 2
		// to the power MMU.getVirtualAddressBits(); e.g. 2^12 gives 4096 pages.
		TaskCB task;
		OpenFile swapFile;
		
		// Every failure path calls dispatch() before returning null so the CPU is handed to a
		// runnable thread.
		if (INode.getFreeSpace(SwapDeviceID) < maxPages) {
			ThreadCB.dispatch();
			
			return null;
		}
		
		task = new TaskCB();
		
		task.setPageTable( new PageTable( task ) );
		
		task.threads = new Vector();
		task.ports = new Vector();
		task.openFiles = new Vector();
		
		ModOut.print("osp.Tasks.TaskCB", task + " created");
	
				
		task.setCreationTime( HClock.get() );
		task.setPriority( 0 );
		task.setStatus( TaskLive );
		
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
	public void do_kill() {		
		ModOut.print(this, "Entering do_kill() for " + this);
		
		// Iterating backwards, because killing a thread may remove it from threads during the
		// loop.
		for (int i = threads.size() - 1; i >= 0; i--) {
			((ThreadCB)threads.elementAt(i)).kill();
		}
		
		ModOut.print(this, "Threads are killed. Removing ports now");
		
		for (int i = ports.size() - 1; i >= 0; i--) {
			((Port)ports.elementAt(i)).destroyPort();
		}
		
		ModOut.print(this, "Done killing threads of " + this);
		
		// TaskTerm is set before memory and files are released.
		setStatus( TaskTerm );
		
		 getPageTable().deallocateMemory();
		
		// Open files are closed from the end, skipping the swap file; it is closed and deleted
		// separately after all others.
		for (int i = openFiles.size() - 1; i >= 0; i--) {
			OpenFile file = (OpenFile)openFiles.elementAt(i);
			
			if (file == getSwapFile()) {
				continue;
			}
			
			file.close();
		}
		
		if (OspErrors.taskCBshouldCloseSwapFile.isPassed()) {
			OspErrors.taskCBshouldCloseSwapFile.logMessage("Should close swap file, but won't");
		}
		
		else {
			getSwapFile().close();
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
    public int do_getThreadCount() {
		return threads.size();
	}

	/**
     * Adds the specified thread to this task, unless the task already has the
     * maximum number of threads.
     * 
     * @param thread the specified thread
     * @return SUCCESS on success, FAILURE on failure
     */	
    public int do_addThread(ThreadCB thread) {
    	// Returns FAILURE when the task is already at MaxThreadsPerTask and the thread is not added.
    	if ( threads.size() >= ThreadCB.MaxThreadsPerTask ) {
			return(FAILURE);
    	}
    	
    	threads.addElement(thread);
    	
    	return(SUCCESS);
    }

    /**
     * Removes the specified thread from this task.
     * 
     * @param thread the specified thread
     * @return SUCCESS on success, FAILURE on failure
     */	
	public int do_removeThread(ThreadCB thread) {
		if (threads.size() == 0) {
            return FAILURE;
        }
		
        if (!threads.contains(thread)) {
            return FAILURE;
        }
        
        threads.removeElement(thread);
        
        return SUCCESS;
    }

    /**
     * Returns the number of ports currently owned by this task.
     */	
	public int do_getPortCount() {
		return ports.size();
	}

    /**
     * Adds the specified port to this task, unless the task already has the
     * maximum number of ports.
     * 
     * @param port the specified port
     * @return SUCCESS on success, FAILURE on failure
     */	
	public int do_addPort(Port port) {
		if ( ports.size() >= Port.maxPortsPerTask ) {
			if ( OspErrors.taskCBmaxPorts.isPassed() ) {
				OspErrors.taskCBmaxPorts.logMessage("Max # of ports reached. Should return FAILURE, but returns SUCCESS");
                return SUCCESS;
            }
            
			return(FAILURE);
		}
		
		ports.addElement( port );
		
		return(SUCCESS);
	}

    /**
     * Removes the specified port from this task.
     * 
     * @param port the specified port
     * @return SUCCESS on success, FAILURE on failure
     */	
	public int do_removePort(Port port) {
        if ( !ports.contains( port ) ) {
            return(FAILURE);
        }
		
		ports.removeElement( port );
		
		return(SUCCESS);
	}

	public void do_addOpenFile(OpenFile file) {
		openFiles.addElement(file);
	}
	
	public int do_removeOpenFile(OpenFile file) {
		// Only a file whose owner is this task is removed; otherwise FAILURE is returned.
		if (file.getTask() != this) {
			return FAILURE;
		}
		
		openFiles.removeElement(file);
		
		return SUCCESS;
	}
	
	public static void atError() {

	}

	public static void atWarning() {
	}
}
