/*
 * Lists a random directory for the current thread. The path comes from pickRandomPath(0.9) and is
 * forced to end in a slash. The engine lock is released afterwards, even when no current thread
 * exists.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
	
	This asynchronous handler lists a randomly selected
	directory
	
*/

class CallbackListDir extends Simulation implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;

		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			String fileName = IflFileSys.pickRandomPath(0.9);
			// Appends a slash when it is missing, so that listDir always receives a
			// directory-style path. For example, "a" becomes "a/".
			if (!fileName.endsWith("/")) {
				fileName = new String(fileName + "/");
			}
			DebugOut.print(this, "List directory event occurs");
			IflFileSys.listDir(fileName);
		}
		eventDriver.engineLock.release();
	}

	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
	public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};

}
