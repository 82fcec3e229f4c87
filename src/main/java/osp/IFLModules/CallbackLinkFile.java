package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
	
	This asynchronous handler links a randomly selected file by the 
	current thread to a randomly chosen location
	
*/
// An existing file can be linked to some other file location
class CallbackLinkFile extends Simulation implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			// Source path chosen with 0.9 and target with 0.1; both lose any trailing slash so
			// they name files.
			String existingFile = IflFileSys.pickRandomPath(0.9);
			if (existingFile.endsWith("/")) {
				existingFile = existingFile.substring(0, existingFile.length()-1);
			}
			String linkedFile = IflFileSys.pickRandomPath(0.1);
			if (linkedFile.endsWith("/")) {
				linkedFile = linkedFile.substring(0, linkedFile.length()-1);
			}
			DebugOut.print(this, "Link file event occurs");

			// Set only around link, like the create events.
			IflFileSys.skipSwapNameCheck = true;
			IflFileSys.linkFile(existingFile, linkedFile);
			IflFileSys.skipSwapNameCheck = false;
		}
		eventDriver.engineLock.release();
	}
	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
	public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};

}
