package osp.Tasks;

import java.util.Vector;

import osp.Hardware.HClock;
import osp.IFLModules.IflTaskCB;
import osp.Memory.MMU;
import osp.Memory.PageTable;
import osp.Threads.ThreadCB;
import osp.Utilities.aa;
import osp.Utilities.h;
import osp.filesys.a;
import osp.filesys.b;
import osp.filesys.c;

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
	private static int maxPages = (int)Math.pow( 2, MMU.ag() );

    public static void bt() {

	}

    /**
     * Creates a new task with its own page table, creates and opens its swap
     * file and creates the task's first thread.
     * 
     * @return the new task, or null if it could not be created
     */	
	public static TaskCB bo() {
		// A new task needs free swap space for a full virtual address space of maxPages pages, 2
		// to the power MMU.ag(); e.g. 2^12 gives 4096 pages.
		TaskCB task;
		a swapFile;
		
		// Every failure path calls dispatch() before returning null so the CPU is handed to a
		// runnable thread.
		if (b.case_(0) < maxPages) {
			ThreadCB.dispatch();
			
			return null;
		}
		
		task = new TaskCB();
		
		task.a( new PageTable( task ) );
		
		task.threads2 = new Vector();
		task.ports2 = new Vector();
		task.swapFiles = new Vector();
		
		aa.else__2("osp.Tasks.TaskCB", task + " created");
	
				
		task.if__4( HClock.get() );
		task.setPriority( 0 );
		task.h( 0 );
		
		if ( h.int_.q() ) {
			h.int_.new__2("Should create swap file, but won't");
		} 
		else {
			// The swap file is named after the task ID and is sized to the whole address space;
			// kill deletes it by the same name.
			c.if_( "/vm/" + task.getID(), maxPages );
			swapFile = a.a( "/vm/" + task.getID(), task );
			
			if (swapFile == null) {
				ThreadCB.dispatch();
				
				return null;
			}
			
			task.a( swapFile );
		}
		
		// The first thread is created only after the page table and swap file are in place.
		ThreadCB.for_( task );
		
		if ( h.aq.q() ) {
			h.aq.new__2("SUCCESS expected, but returns FAILURE");
            return null;
        }
		
		return(task);		
	}

    /** 
     * Kills this task: kills all its threads, removes all its ports, frees its
     * memory, closes its open files and closes and deletes its swap file.
     */
	public void bq() {		
		aa.else__2(this, "Entering do_kill() for " + this);
		
		// Iterating backwards, because killing a thread may remove it from threads2 during the
		// loop.
		for (int i = threads2.size() - 1; i >= 0; i--) {
			((ThreadCB)threads2.elementAt(i)).kill();
		}
		
		aa.else__2(this, "Threads are killed. Removing ports now");
		
		for (int i = ports2.size() - 1; i >= 0; i--) {
			((osp.b.a)ports2.elementAt(i)).bJ();
		}
		
		aa.else__2(this, "Done killing threads of " + this);
		
		// Status 1 is set before memory and files are released.
		h( 1 );
		
		 getPageTable().bv();
		
		// Open files are closed from the end, skipping the swap file; it is closed and deleted
		// separately after all others.
		for (int i = swapFiles.size() - 1; i >= 0; i--) {
			a swapFile = (a)swapFiles.elementAt(i);
			
			if (swapFile == bf()) {
				continue;
			}
			
			swapFile.cT();
		}
		
		if (h.ah.q()) {
			h.ah.new__2("Should close swap file, but won't");
		}
		
		else {
			bf().cT();
		}
		
		if (h.e.q()) {
			h.e.new__2("Should delete swap file, but won't");
		}
		
		else {
			c.void_("/vm/" + getID());
		}
		
		aa.else__2(this, this + " is now killed");
	}

	/**
	 * Returns the number of threads that belong to this task
	 */
    public int bp() {
		return threads2.size();
	}

	/**
     * Adds the specified thread to this task, unless the task already has the
     * maximum number of threads.
     * 
     * @param thread the specified thread
     * @return 100 on success, 101 on failure
     */	
    public int else_(ThreadCB thread) {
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
	public int char_(ThreadCB thread) {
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
	public int bn() {
		return ports2.size();
	}

    /**
     * Adds the specified port to this task, unless the task already has the
     * maximum number of ports.
     * 
     * @param port the specified port
     * @return 100 on success, 101 on failure
     */	
	public int do__2(osp.b.a port) {
		if ( ports2.size() >= osp.b.a.de ) {
			if ( h.aH.q() ) {
				h.aH.new__2("Max # of ports reached. Should return FAILURE, but returns SUCCESS");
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
	public int for_(osp.b.a port) {
        if ( !ports2.contains( port ) ) {
            return(101);
        }
		
		ports2.removeElement( port );
		
		return(100);
	}

	public void int_(a swapFile) {
		swapFiles.addElement(swapFile);
	}
	
	public int for__2(a swapFile) {
		// Only a file whose owner is this task is removed; otherwise 101 is returned.
		if (swapFile.cV() != this) {
			return 101;
		}
		
		swapFiles.removeElement(swapFile);
		
		return 100;
	}
	
	public static void bs() {

	}

	public static void br() {
	}
}
