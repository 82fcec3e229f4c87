/*
 * Starts a ReferThread that reads one virtual address for the current thread. The address is drawn
 * either from the local access pattern or uniformly over the address space. On each early exit the
 * engine lock is released before returning.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;

/**
	Reads one random address of the task -- asynchronous event handler.
	The reference runs in its own ReferThread.
*/
class CallbackMMUReferRead extends Simulation implements CallbackInterface {
        
	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (Exception e) {
			// Any exception during the lookup, not only a null reference, ends the event.
			eventDriver.engineLock.release();
			return;
		}
		// The event is skipped if the thread already has a real thread attached, or if every frame
		// is locked or reserved.
		if (thread == null || ((IflThreadCB)thread).getRealThread() != null || IflMMU.allFramesLocked() || IflMMU.allFramesReserved()) {
			eventDriver.engineLock.release();
			return;
		}
		int vAddr = IflMMU.useLocalAccessPattern ? IflMMU.nextReferenceAddress(thread) : random.uniformInt(IflMMU.addressSpaceSize - 1, 0);
		ReferThread rt = new ReferThread(vAddr, MemoryRead, thread);
		((IflThreadCB)thread).setRealThread(rt);
		rt.start();
	}

	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
	public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};

}
