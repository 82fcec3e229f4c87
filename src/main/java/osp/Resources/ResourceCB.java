package osp.Resources;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import osp.IFLModules.IflResourceCB;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;

/**
 * <p>Class <tt>ResourceCB</tt> is an extension of the
 * <tt>IflResourceCB</tt> class. Each <tt>ResourceCB</tt>
 * instance represents a single resource type.</p>
 *
 * <p>Threads request and return resources through this class. Depending on
 * the selected deadlock method, requests are either checked for safety
 * (avoidance) or granted when enough instances are available (detection).</p>
 *
 * <p>Each thread is mapped to a single <tt>RRB</tt> (resource request block)
 * that holds its pending request. See <tt>RRB</tt> for details.</p>
 */
public class ResourceCB extends IflResourceCB {

	/**
	 * Filled by init(); until then the detection and safety loops run over no resources.
	 */
	private static int				numResources = 0;
	// maps each thread to its pending RRB, or to placeholderRrb if it has none
	private static Hashtable		pendingRrbs = new Hashtable();
	/**
	 * A placeholder with a null thread marks a thread that has no pending request;
	 * findGrantableRrb() skips it because getThread() is null.
	 */
	private static RRB				placeholderRrb = new RRB(null, null, 0);

    public ResourceCB(int totalInstances) {
        super(totalInstances);
    }

    /**
     * Reads the number of resources from the resource table.
     */
    public static void init(){
		numResources = ResourceTable.getResourceCount();
	}

    /**
     * <p>Handles a request of the current thread for <tt>quantity</tt> instances
     * of this resource. A request that would make the thread hold more than the
     * total number of instances is ignored and <tt>null</tt> is returned.</p>
     *
     *    <p>With deadlock avoidance the request is granted only if it is safe;
     *       otherwise the thread is suspended.</p>
     *    <p>With deadlock detection the request is granted if enough instances are
     *       available; otherwise the thread is suspended until it can be met.</p>
     *
     * @param quantity the number of resource instances desired
     * @return the <tt>RRB</tt> created for the request
     */	
	public RRB do_acquire(int quantity) {
		ThreadCB	thread = null;
		RRB			rrb = null;
		
		// With no current task or thread, the lookup throws and the request is handled with a null
		// thread.
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		}
		catch (NullPointerException npe) {
			//do nothing
		}
		
		ModOut.print(this, thread + " is acquiring " + 
					 quantity + " instances of " + this);
		
		// A thread may never hold more than the total instance count, counting what it holds
		// already; e.g. total 5, held 3, request 3 is refused.
		if (quantity + getHeld(thread) > getTotalInstances()) {
			ModOut.print(this, thread + " requests " + quantity +
					" instances of " + this + " and holds " + getHeld(thread) + " instances. This exceeds the total of " + getTotalInstances() +
					" for this resource. Ignoring this request");
			return null;
		}
		
		// Registering the thread here makes the detection and safety loops consider it even when
		// it has no pending request.
		if (pendingRrbs.containsKey(thread) == false) {
			pendingRrbs.put(thread, placeholderRrb);
		}

		rrb = new RRB(thread, this, quantity);
		
		// deadlock avoidance
		if (getDeadlockMethod() == Avoidance) {
			if (avoidDeadlock(rrb) == Granted) {
				rrb.grant();
			}
			
			// A suspended request is recorded as the thread's pending RRB so a later release can
			// find it and grant it.
			if (rrb.getGrantState() == Suspended &&
					!pendingRrbs.containsValue(rrb)){
				pendingRrbs.put(thread, rrb);
			}
		}
		
		// deadlock detection
		if (getDeadlockMethod() == Detection) {
			// Under detection, a request is granted whenever enough instances are free, with no
			// safety check.
			if (quantity <= this.getStudentAvailable()) {
				rrb.grant();
			}
			
			else {
				// The thread is blocked only if its status is not 30.
				if (!(thread.getStatus() == ThreadWaiting)) {
					ModOut.print(this, rrb +
							" can't be granted -- blocking " + thread);
					rrb.setGrantState(Suspended);
					thread.suspendOn(rrb);
				}
				
				if (!pendingRrbs.containsValue(rrb)){
					pendingRrbs.put(thread, rrb);
				}
			}			
		}
		
		ModOut.print(this, "Leaving do_acquire() and returning " + rrb);
		
		
		return rrb;
	}
	
	/**
	 * Kills threads that are involved with a deadlock until the deadlock is broken,
	 * then grants the requests that can be granted.
	 * 
	 * @param deadlockedThreads	a <tt>Vector</tt> of <tt>ThreadCB</tt> that are involved
	 * 							with a deadlock.
	 */
	public static void recoverDeadlock(Vector deadlockedThreads) {
		ThreadCB	thread;
		RRB			grantedRrb;
		
		boolean		killThis;
		
		ModOut.print("osp.Resources.ResourceCB", "Entering deadlockRecover()");
		
		
		killThis = true;
		
		// Threads are killed in list order, and detection runs again after each kill; setting i to
		// the size ends the loop as soon as no deadlock remains.
		for (int i = 0; i < deadlockedThreads.size(); i++) {
			thread = (ThreadCB)deadlockedThreads.get(i);
			
			//kill threads one after another while the deadlock remains
			//-------------------------------------------------------------------------
			if (killThis) {
				ModOut.print("osp.Resources.ResourceCB", "Killing " + thread + " to recover from a deadlock");
				
				thread.kill();
			}
			
			if (detectDeadlockedThreads() == null) {
				i = deadlockedThreads.size();
			}
			
			killThis = true;
		}
		
		grantedRrb = null;
		
		//find a grantable RRB and grant it
		//-------------------------------------------------------------------------
		while ((grantedRrb = findGrantableRrb()) != null) {
			grantedRrb.grant();
			
			pendingRrbs.put(grantedRrb.getThread(), placeholderRrb);			
		}
	}
	
	/**
	 * Runs a deadlock detection algorithm to determine if any threads are deadlocked.
	 * If so, a list of these threads is sent to <tt>recoverDeadlock</tt> to resolve the
	 * deadlocks. Returns a <tt>Vector</tt> of deadlocked threads if <tt>recoverDeadlock</tt>
	 * was called, <tt>null</tt> otherwise.
	 * 
	 * @return 	a <tt>Vector</tt> of deadlocked threads if a deadlock was detected, 
	 *          otherwise <tt>null</tt>
	 */
	public static Vector do_deadlockDetection() {
		Vector deadlockedThreads;
		
		deadlockedThreads = detectDeadlockedThreads();
		
		if (deadlockedThreads != null) {
			recoverDeadlock(deadlockedThreads);
			return(deadlockedThreads);
		}
		
		else {
			return(null);
		}
	}
	
	/**
	 * Runs a deadlock detection algorithm to determine if any threads are deadlocked.
	 * Returns a <tt>Vector</tt> of deadlocked threads if so, <tt>null</tt>
	 * otherwise.
	 * 
	 * @return 	a Vector of deadlocked threads if a deadlock was detected, 
	 *          otherwise null.
	 */
	public static Vector detectDeadlockedThreads() {
		int			resourceIndex;			//	used when iterating over the resources
		int			finishedThreadCount;
		
		int []	availableQuantities;
		
		Enumeration	threads;
		
		ThreadCB	thread;
		
		Vector							deadlockedThreads;
		
		StringBuffer					listOfDeadlockedThreads;
		
		Hashtable		deadlockTable;
		
		boolean			foundFinishedThread;
		boolean			foundFullAllocation;
		
		// Work copy of the free counts; the real resources are not changed by detection.
		availableQuantities = new int[numResources];
		
		for (int i = 0; i < numResources; i++) {
			availableQuantities[i] = ResourceTable.getResource(i).getStudentAvailable();
		}
		
		ModOut.print("osp.Resources.ResourceCB", "Entering Deadlock Detection Algorithm");
		
		deadlockTable = new Hashtable();
		
		threads = pendingRrbs.keys();
		
		// only threads that hold some resource can be deadlocked
		while (threads .hasMoreElements()) {
			thread = (ThreadCB)threads.nextElement();
			
			// A thread that holds nothing is marked false at once and so can never be reported as
			// deadlocked.
			deadlockTable.put(thread, new Boolean(false));
			
			for (resourceIndex = 0; resourceIndex < numResources; resourceIndex++) {
				if (ResourceTable.getResource(resourceIndex).getHeld(thread) != 0) {
					deadlockTable.put(thread, new Boolean(true));
					break;
				}
			}
		}
		
		finishedThreadCount = 0;
		
		// Passes repeat until one finishes no thread; whatever is still true after that is
		// deadlocked.
		do {
			foundFinishedThread = false;
			
			threads = pendingRrbs.keys();
			
			while (threads.hasMoreElements()) {
				thread = (ThreadCB)threads.nextElement();
				
				foundFullAllocation = false;
				
				// A pending request counts as satisfiable if it asks for zero, which is the
				// placeholder case, or no more than the simulated free count of its resource.
				if ((Boolean)deadlockTable.get(thread) == true) {
					foundFullAllocation = true;
					
					int quantity = ((RRB)pendingRrbs.get(thread)).getQuantity();
					if (quantity != 0 && quantity > 
						availableQuantities[ ((RRB)pendingRrbs.get(thread)).getResource().getId()]) {
						foundFullAllocation = false;
					}
					
					// the thread can finish and gives back what it holds
					if (foundFullAllocation) {
						for (resourceIndex = 0; resourceIndex < numResources; resourceIndex++) {
							// Its holdings go back to the simulated pool, which may let other
							// threads finish on a later pass.
							availableQuantities[resourceIndex] += ResourceTable.getResource(resourceIndex).getHeld(thread);
						}
						
						deadlockTable.put(thread, new Boolean(false));
						
						foundFinishedThread = true;
					}
				}
			}
		} while (foundFinishedThread);
		
		deadlockedThreads = new Vector();
		listOfDeadlockedThreads = new StringBuffer("");
		listOfDeadlockedThreads.append("List of deadlocked threads:\n\t");
		
		threads = deadlockTable.keys();
		
		while (threads.hasMoreElements()) {
			thread = (ThreadCB)threads.nextElement();
			if ((Boolean)deadlockTable.get(thread) == true) {
				listOfDeadlockedThreads.append(thread + ",");
				deadlockedThreads.addElement(thread);
			}
		}
		
		// An empty result becomes null, which callers take to mean no deadlock.
		if (deadlockedThreads.isEmpty()) {
			deadlockedThreads = null;
		}
		
		else {
			ModOut.print("osp.Resources.ResourceCB", listOfDeadlockedThreads.toString());
		}
		
		return(deadlockedThreads);
	}
	
	/**
	 * Determines whether a request R for resource r by thread t is granted now,
	 * waited till later, or outright denied.
	 * 
	 * @param 	rrb RRB for the current request
	 * @return 	2 if the request is safe and granted, 1 if the request is
	 * suspended, or 0 if the request is denied
	 * 
	 */
    int avoidDeadlock(RRB rrb) {
    	int					resReq;
    	ThreadCB			thread;
    	ResourceCB			res;
    	int					status;
    	
    	thread = rrb.getThread();
    	resReq = rrb.getQuantity();
    	res = rrb.getResource();
    	
    	ModOut.print(this, "Entering deadlock avoidance algorithm");
    	
    	// A thread may not hold more than its declared maximum getMaxRequirement(); such a request gets status
    	// 0 and is denied outright.
    	if (res.getHeld(thread) + resReq > res.getMaxRequirement(thread)) {
    		ModOut.print(this, rrb + " denied: Alloc+Req > Max");
    		rrb.setGrantState(Denied);
    		return(Denied);
    	}
    	
    	// The request cannot be met from free instances, so it is suspended without running the
    	// safety check.
    	if (rrb.getQuantity() > res.getStudentAvailable()) {
    		status = thread.getStatus();
    		// Status 30 and an already suspended RRB (getGrantState() == 1) are excluded so the thread is not
    		// suspended twice.
    		if (status != ThreadWaiting && rrb.getGrantState() != Suspended) {
    			if (!pendingRrbs.containsValue(rrb)) {
    				pendingRrbs.put(thread, rrb);
    			}
    			
    			ModOut.print(this, rrb + " is suspended");
    			thread.suspendOn(rrb);
    		}
    		
    		rrb.setGrantState(Suspended);
    		ModOut.print(this, "In do_acquire(): Suspending " + rrb);
    		return(Suspended);
    	}
    	
    	if (isSafeState(rrb)) {
    		ModOut.print(this, rrb + " is safe -- granting");
    		rrb.setGrantState(Granted);
    		
    		return(Granted);
    	}
    	
    	else {
    		ModOut.print(this, rrb + "is unsafe -- suspending");
    		status = thread.getStatus();
    		// Status 22 is excluded here as well as 30.
    		if (status != ThreadWaiting	&& status != ThreadKill && rrb.getGrantState() != Suspended) {
    			if (!pendingRrbs.containsValue(rrb)) {
    				pendingRrbs.put(thread, rrb);
    			}
    			
    			ModOut.print(this, "Suspending the requesting " + thread);
    			thread.suspendOn(rrb);
    		}
    		
    		rrb.setGrantState(Suspended);
    		
    		return(Suspended);
    	}
    }
    
    /**
     * Determines whether a request R for resource r by thread t can be met safely
     * 
     * @param 	rrb RRB for the current resouce request
     * @return 	true if the state after granting the request is safe, false otherwise      
     */
    static boolean isSafeState(RRB rrb) {
		int					availableQuantities [];			//	available instances before the request
		
    	int					resourceIndex;					//  used to access arrays
    	
    	int					remainingNeed;				//	instances a thread may still request
    	    	
    	Enumeration			threadKeys;						//  used to iterate over threads in hashtable
    	
    	Vector				currentThreadSnapshot;			//	a snapshot of all threads in progress    	
    	ThreadCB			threadToFinish;					//	a "finished" thread that gets
    														//	pulled from currentThreadSnapshot
    	ResourceCB			currentResource;				//	the current resource
    	
    	boolean				threadFinished;					//	is true if a thread that can finish was found
    	
    	ThreadCB thread = rrb.getThread();
    	ResourceCB resource = rrb.getResource();
    	int resourceQuantity = rrb.getQuantity();
    	
    	int resourceQuantityAllocated = resource.getHeld(thread);
    	
    	// Checked first so the tentative grant below can never drive the free count negative.
    	if (resourceQuantity > resource.getStudentAvailable()) {
    		return false;
    	}
    	
    	availableQuantities = new int[numResources];
    	
    	for (resourceIndex = 0; resourceIndex < numResources; resourceIndex++) {
    		availableQuantities[resourceIndex] = ResourceTable.getResource(resourceIndex).getStudentAvailable();
    	}
    	
    	// tentatively grant the request
    	resource.setAllocated(thread, resourceQuantityAllocated + resourceQuantity);
    	resource.setAvailable(availableQuantities[resource.getId()] - 
    			resourceQuantity);
    	
    	currentThreadSnapshot = new Vector();

    	threadKeys = pendingRrbs.keys();
    	
    	while (threadKeys.hasMoreElements()) {
    		currentThreadSnapshot.addElement((ThreadCB)threadKeys.nextElement());
    	}
    	
    	threadFinished = true;
    	
    	while (threadFinished) {
    		threadFinished = true;
    		threadToFinish = null;
    		
    		for (int i = 0; i < currentThreadSnapshot.size(); i++) {
    			threadFinished = true;
    			threadToFinish = (ThreadCB)currentThreadSnapshot.get(i);
    			
    			if (currentThreadSnapshot.isEmpty()) {
    				resource.setAllocated(thread, resourceQuantityAllocated);
    				resource.setAvailable(availableQuantities[resource.getId()]);
    				ModOut.print("osp.Resources.ResourceCB",
    						rrb + " is safe -- will be granted");
    				return true;
    			}
    			
    			for (resourceIndex = 0; resourceIndex < numResources; resourceIndex++) {
    				currentResource = ResourceTable.getResource(resourceIndex);
    				
    				// A thread can finish only if its remaining need, maximum minus held, fits the
    				// free count of every resource.
    				remainingNeed = currentResource.getMaxRequirement(threadToFinish) -
    					currentResource.getHeld(threadToFinish);
    				
    				if (remainingNeed > currentResource.getStudentAvailable()) {
    					threadFinished = false;
    				}
    			}
    			
    			if (threadFinished) {
    				break;
    			}
    		}
    		
    		// a thread that can finish gives back everything it holds
    		if (threadFinished) {
    			for (int j = 0; j < numResources; j++) {
    				currentResource = ResourceTable.getResource(j);
    				
    				currentResource.setAvailable(
    						currentResource.getStudentAvailable() + 
    						currentResource.getHeld(threadToFinish));
    			}
    			
    			// A finished thread leaves the snapshot; the state is safe exactly when the
    			// snapshot empties.
    			currentThreadSnapshot.remove(threadToFinish);
    			
    			if (currentThreadSnapshot.isEmpty()) {
    				break;
    			}
    		}
    	}
    	
    	// undo the tentative changes
    	resource.setAllocated(thread, resourceQuantityAllocated);
	    for (int i = 0; i < numResources; i++) {
			currentResource = ResourceTable.getResource(i);
			currentResource.setAvailable(availableQuantities[i]);
		}
		
		if (currentThreadSnapshot.isEmpty()) {
			return true;
		}
		
		else {
			return false;
		}
    }

    /**
     * Releases all resources held by the given thread and grants the requests
     * that can be granted afterwards.
     * 
     * @param thread the thread to release all the resources for
     */	
	public static void do_giveupResources(ThreadCB thread) {		
		RRB rrb;
		
		ResourceCB resource;
		
		if (!pendingRrbs.containsKey(thread)) {
			ModOut.print("osp.Resources.ResourceCB", thread + " doesn't own any resources");
			
			return;
		}
		
		for (int i = 0; i < numResources; i++) {		
			resource = ResourceTable.getResource(i);
			
			// Freed instances go back to the pool before pending requests are rechecked, so they
			// can be granted from them.
			if (resource.getHeld(thread) != 0) {
				ModOut.print("osp.Resources.ResourceCB", thread + " releases " +
							 resource.getHeld(thread) + " instances of " + resource);
				
				resource.setAvailable(resource.getStudentAvailable() +
					resource.getHeld(thread));
			}
			
			resource.setAllocated(thread, 0);
		} // for loop
		
		// The thread is dropped from the map so it is not considered by later detection or safety
		// runs.
		pendingRrbs.remove(thread);
		
		rrb = null;
		
		while ((rrb = findGrantableRrb()) != null) { // returns null if none found
			// Requests from the releasing thread or from a thread with status 22 are not granted,
			// but are still replaced by the placeholder so the loop ends.
			if (rrb.getThread().getStatus() != ThreadKill && rrb.getThread() != thread) {
				rrb.grant();
				pendingRrbs.put(rrb.getThread(), placeholderRrb);
				ModOut.print("osp.Resources.ResourceCB", rrb + " was granted after the killed " + 
					thread + " released its resources");
			}
			
			pendingRrbs.put(rrb.getThread(), placeholderRrb);
		}
	} // end of do_giveupResources method

    /**
     * Releases a specified quantity of this resource from the current thread's
     * allocation and grants the requests that can be granted afterwards.
     *
     * @param quantity the number of instances to attempt to release
     */	
	public void do_release(int quantity) {
		RRB rrb;
		
		ThreadCB thread;
		
		thread = null;
		rrb = null;
		
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		}
		catch (NullPointerException npe) {
			//do nothing
		}
		
		ModOut.print(this, thread + " releases " + 
					 quantity + " instances of " + this);
		
		int holdAmount = this.getHeld(thread);
		
		// Releasing more than is held is clamped to the held amount; e.g. holding 2, release 5
		// frees 2.
		if (quantity > holdAmount) {
			ModOut.print(this, thread + " trying to release " + 
					quantity + " instances of " + this +
					" but it has only " + holdAmount );
			
			quantity = holdAmount;
		}
		
		this.setAllocated(thread, holdAmount - quantity);
		this.setAvailable(this.getStudentAvailable() + quantity);
		
		rrb = null;
		
		while ((rrb = findGrantableRrb()) != null) {	// returns null if none found
			if (rrb.getThread().getStatus() != ThreadKill) {
				rrb.grant();
				pendingRrbs.put(rrb.getThread(), placeholderRrb);
				ModOut.print(this, rrb + " was granted");
			}
			
			pendingRrbs.put(rrb.getThread(), placeholderRrb);
		}
		
		ModOut.print(this, "Leaving do_release()");
	} // end of release method
	
	/**
	 * Searches the pending <tt>RRB</tt>s stored within <tt>pendingRrbs</tt>
	 * for one that can be granted.
	 * 
	 * @return an <tt>RRB</tt> that can be granted, or <tt>null</tt> if none are found
	 */
	public static RRB findGrantableRrb() {
		RRB rrb;
		
		Collection rrbs = pendingRrbs.values();
		
		for (Iterator rrbsIter = rrbs.iterator(); rrbsIter.hasNext(); ) {
			rrb = (RRB)rrbsIter.next();
			
			if (rrb.getThread() == null) {
				continue;
			}
			
			// Under avoidance, a pending request is granted only if the state stays safe; under
			// detection, it only has to fit the free count.
			if (getDeadlockMethod() == Avoidance && isSafeState(rrb)) {
				ModOut.print("osp.Resources.ResourceCB", "In do_release(): Found RRB to grant: " + rrb);
				rrb.setGrantState(Granted);
				return rrb;
			}
			
			else if (getDeadlockMethod() == Detection) {
				if (rrb.getQuantity() <= rrb.getResource().getStudentAvailable()) {
					ModOut.print("osp.Resources.ResourceCB", "Found RRB to grant: " + rrb);
                    return rrb;
                }
			}
		}
		
		ModOut.print("osp.Resources.ResourceCB", "No grantable RRBs found");
		
		return null;
	}
	
	public static void atError() {

	}

	public static void atWarning() {

	}
}
