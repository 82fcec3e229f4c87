package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.filesys.OpenFile;

/*
  This handler closes a randomly selected open file
  by the current thread
*/
class CallbackCloseFile extends Simulation implements CallbackInterface {
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (NullPointerException e) {
			thread = null;
		}
		if (thread != null) {
			// The 0.0 argument is passed on as is; a null result means nothing to close.
			OpenFile open = IflOpenFile.selectOrCreateOpenFile(0.0);
			if (open == null) {
				DebugOut.print(this, "Close file event: no open files -- ignoring");
			} else if (open.pendingIos > 0) {
				/** Files with pending I/O are not closed */
				DebugOut.print(this, "Close file event: protected file - ignoring");
			} else {
				DebugOut.print(this, "Close file event occurs for "+open);
				// Set before close so the close runs with the request already marked.
				open.closeRequested = true;
				open.close();
			}
		}
		eventDriver.engineLock.release();
	}
       public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
       public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};
}
