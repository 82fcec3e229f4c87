/*
 * Handles a simulated resource-acquire event. When a current thread can be found through the page
 * table base register, it picks a resource, sets or reuses that thread's maximum claim on it,
 * draws a quantity within that claim and calls acquire on the resource. The engine lock is
 * released at the end whether or not a request was made.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Resources.ResourceCB;
import osp.Resources.ResourceTable;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/*
  This handler acquires a resource by the current thread.
  The resource and the quantity is chosen randomly
*/

class CallbackAcquire extends Simulation implements CallbackInterface {

	public void voidCallback() {

		ThreadCB thread = null;
		ResourceCB resource = null;
		int quantity = 1;

		try {
			// A NullPointerException anywhere in this lookup chain is treated as having no current
			// thread, so the event is skipped.
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}

		if (thread != null) {

			// Randomly select resource
			int numberOfResources = ResourceTable.getResourceCount();
			// Picks a resource ID in the range the random generator's uniformInt gives for bounds
			// size-1 and 0.
			int resourceID =  random.uniformInt(numberOfResources-1, 0);

			resource =  IflResourceTable.getResource(resourceID);

			// Randomly select amount requested
			int maxPossibleClaim = resource.getTotalInstances();
			// The claim is the draw times 0.70, rounded up, plus one. For example, a draw of 4
			// gives ceil(2.8) + 1 = 4.
			int maxClaim =  (int)Math.ceil(random.uniformInt(maxPossibleClaim-1, 0) * 0.70) + 1;
			// With a single instance, a draw of 0 gives a claim of 2. That is cut to 0 here, and
			// the next check raises it to 1.
			if (maxClaim > maxPossibleClaim) {
				maxClaim = maxPossibleClaim - 1;
			}
			if (maxClaim <= 0) {
				maxClaim = 1;
			}

			// A thread with no entry in suspendedRrbs always gets a freshly drawn claim. Otherwise
			// an existing nonzero claim on this resource is kept, and the quantity is drawn under
			// it.
			if (!IflResourceCB.suspendedRrbs.containsKey(thread)) {
				((IflResourceCB)resource).setMaxRequirement(thread, maxClaim);
				quantity = random.uniformInt(maxClaim-1, 0) + 1;
			} else {
				if (resource.getMaxRequirement(thread) == 0) {
					((IflResourceCB)resource).setMaxRequirement(thread, maxClaim);
					quantity =  random.uniformInt(maxClaim-1, 0) + 1;
				} else {
					quantity = random.uniformInt(resource.getMaxRequirement(thread)-1, 0) + 1;
				}
			}
			if (quantity <= 0)
				quantity = 1;
			// If the quantity is over the recorded claim, the event is logged as a simulation bug
			// and the quantity is capped at the claim.
			if (quantity > resource.getMaxRequirement(thread)) {
				SimulationLogger.logSimBug("osp.IFLModules.ResourceCB", "request("+thread+","+resource+","+
							       quantity+") exceed the maxClaim("+resource.getMaxRequirement(thread)+")");
				quantity = resource.getMaxRequirement(thread);
			}

			SimulationLogger.logSimMessage(this, "Acquire Resource Event occurs");
			resource.acquire(quantity);
		}
		// The lock is released on every path, including when no current thread was found.
		eventDriver.engineLock.release();
	}
	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
       public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};
}
