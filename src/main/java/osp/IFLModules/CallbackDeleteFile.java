/*
 * Deletes a random path as a file on behalf of the current thread. The path comes from
 * pickRandomPath(0.9), with any trailing slash removed. The engine lock is released afterwards,
 * even when no current thread exists.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
	
	This asynchronous handler deletes a randomly selected
	file
	
*/
class CallbackDeleteFile extends Simulation implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			String fileName = IflFileSys.pickRandomPath(0.9);
			// Only one trailing slash is stripped. For example, "a/b/" becomes "a/b", so
			// deleteFile gets a file-style path.
			if (fileName.endsWith("/")) 
				fileName = fileName.substring(0, fileName.length()-1);
			DebugOut.print(this, "Delete file event occurs");
			IflFileSys.deleteFile(fileName);
		}
		eventDriver.engineLock.release();
	}
	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
	public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};

}
