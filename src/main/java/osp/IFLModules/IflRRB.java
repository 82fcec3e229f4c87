package osp.IFLModules;

import osp.Resources.RRB;
import osp.Resources.ResourceCB;
import osp.Threads.ThreadCB;
import osp.Utilities.SimulationLogger;

/**
   Resource request block: a request by a thread for a number of instances
   of a resource, with checks run when the request is granted.
*/
public class IflRRB extends Event
{

    private static int idCount = 0;

    private int rrbId = 0;
    
    private int quantity;

    private ThreadCB thread;
    
    private ResourceCB resource;

    private int grantState;



    public static void initialize()
    {

    }

    public IflRRB(ThreadCB thread, ResourceCB resource, int quantity)
    {
       
		this.thread = thread;
		this.resource = resource;
		// Ids are assigned in creation order from a static counter. initialize() does not reset
		// it.
		this.rrbId = idCount++;
		this.quantity = quantity;
		this.grantState = 0;
		
    }


    /** Grants this request and checks the resulting resource counts and
        the state of the requesting thread. */
    public final void grant()
    {
        ThreadCB thread = getThread();
        // The counts are captured before do_grant() so the exact change by quantity can be checked
        // afterwards.
        int oldAvail = getResource().getStudentAvailable();
        int oldHeld = getResource().getHeld(thread);
		((RRB) this).do_grant();
        int newAvail = getResource().getStudentAvailable();
        int newHeld = getResource().getHeld(thread);
        // The number of available instances must drop by the granted quantity
        if(  newAvail != oldAvail - getQuantity() ) {
            SimulationLogger.logSimInfo(this, "After granting of " + this +
                                 ": The new number of available instances of " + getResource() +
								" should be " + (oldAvail - getQuantity()) );
        }
        // The instances held by the thread must grow by the granted quantity
        if( newHeld != oldHeld + getQuantity() ) {
            SimulationLogger.logSimInfo(this, "After granting of " + this + " to " + thread + ":" +
								 " The new number of instances of " + getResource() + " allocated to " + thread +
								 " should be " + (oldHeld + getQuantity()) );
        }
		// Remove this from the list of suspended requests for this resource
		getResource().removeSuspended((RRB) this);
        // A status of 30 or higher is treated as waiting, which is not allowed after a grant.
        if( thread.getStatus() >= ThreadWaiting ) {
            SimulationLogger.logSimInfo(this, "After granting of " + this + " to " + thread + 
								 ": The thread should not be waiting");
        }

        SimulationLogger.logSimMessage(this, "Leaving grant(" + this + "," + thread + ")");

    }


    
    public final int getGrantState()
    {
        return this.grantState;
    }


    public final void setGrantState(int state)
    {
        this.grantState = state;
    }

    public final int getRrbId()
    {
        return rrbId;
    }
    
    public final int getQuantity()
    {
        return quantity;
    }


    public final ThreadCB getThread()
    {
        return thread;
    }
    
    /**
       Returns the resource that this RRB requests.

       @return ResourceCB resource that this RRB wants
    */
    public final ResourceCB getResource() {
        return resource;
    }
    
    public String toString()
    {
        return "RRB(Id(" + rrbId + ")," +
            thread + ",Resource(" +
            resource.getId() + "),Requested(" +
            quantity+")" + ")";
    }

}
