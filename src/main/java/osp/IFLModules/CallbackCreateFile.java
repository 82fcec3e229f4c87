/*
 * Creates a file for the current thread at a random path with its trailing slash removed, giving
 * it a length that is a whole number of pages. The engine lock is released afterwards in every
 * case.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

// Creates a file of random length at a randomly chosen path
class CallbackCreateFile extends Simulation	implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			String fileName = IflFileSys.withoutTrailingSlash(IflFileSys.pickRandomPath(0.1));
			DebugOut.print(this, "Create file event occurs");
			// The length is the draw times the page size, 2^pageAddressBits. For example, with 10
			// page bits and a draw of 2, the length is 2048.
			int fileLength =  random.uniformInt(2, 0) * ((int) Math.pow(2, MMU.getPageAddressBits()));
			// The swap-name check is disabled only for this one create call.
			IflFileSys.skipSwapNameCheck = true;
			IflFileSys.create(fileName, fileLength);
			IflFileSys.skipSwapNameCheck = false;
		}
		eventDriver.engineLock.release();
	}
       public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
       public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};
}
