package osp.Resources;

import osp.IFLModules.IflRRB;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;

/**
 * <p>
 * Class RRB extends the IflRRB (Resource Request Block). An <tt>RRB</tt>
 * records a request of a thread for some quantity of a resource:</p>
 * 
 * <p><tt>- a reference to the resource, R
 * <br>
 * - a reference to the thread, T, that placed the request
 * <br>
 * - the quantity of resource R requested by T</tt></p>
 */
public class RRB extends IflRRB {

    public RRB(ThreadCB thread, ResourceCB resource, int quantity) {
        super(thread, resource, quantity);
    }

    /**
     * Grants the request: the requested quantity is taken from the available
     * instances of the resource and added to the instances held by the thread.
     * The RRB is then marked as granted and the waiting threads are notified.
     */
	public void do_grant(){
		
		
		ModOut.print(this, "Entering do_grant("+this+")");
		
		ThreadCB	thread;
        ResourceCB	resource;
        
        int				available;		//    # of resources available
        int				allocated;		//	  # of resources allocated
		
		thread = getThread();
        resource = getResource();
        
        // The grant moves getQuantity() instances from the free pool to this thread's holding, so available
        // plus all holdings stays constant; e.g. 5 free, 1 held, request 3 gives 2 free and 4
        // held.
        available = resource.getStudentAvailable() - getQuantity();
        allocated = resource.getHeld(thread) + getQuantity();
        
        ModOut.print(this, resource + ": Allocated set to " + allocated
        + "; Available set to " + available);
        
        resource.setAvailable(available);
        resource.setAllocated(thread,  allocated);
        
        // The grant status is set before notifyThreads() so threads woken by the notice see this
        // request as granted.
        setGrantState(Granted);
        
        notifyThreads();
				
	}
	
} // End RRB that extends IflRRB
