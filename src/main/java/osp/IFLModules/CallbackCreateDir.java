/*
 * Creates a directory for the current thread at a random path from pickRandomPath(0.1), converted
 * by toDirPath, with a size argument of 50000. The engine lock is released afterwards in every
 * case.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

// Creates a directory at a randomly chosen path
class CallbackCreateDir extends Simulation implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			String fileName = IflFileSys.toDirPath(IflFileSys.pickRandomPath(0.1));
			DebugOut.print(this, "Create dir event occurs");
			// The swap-name check is turned off only around this create call and is set back to
			// false right after it.
			IflFileSys.skipSwapNameCheck = true;
			IflFileSys.create(fileName, 50000);
			IflFileSys.skipSwapNameCheck = false;
		}
		eventDriver.engineLock.release();
	}
       public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
       public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};
}
