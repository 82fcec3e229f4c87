package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;

/**
	Writes one random address of the task -- asynchronous event handler.
	The reference runs in its own ReferThread.
	Nothing is done if no frame is free of reservations and locks.
*/
class CallbackMMUReferWrite extends Simulation implements CallbackInterface {

	public void voidCallback() {
		ThreadCB thread = null;
		try {
			thread = MMU.getPTBR().getTask().getCurrentThread();
		} catch (Exception e) {
			eventDriver.engineLock.release();
			return;
		}
		if (thread == null || ((IflThreadCB)thread).getRealThread() != null || IflMMU.allFramesLocked() || IflMMU.allFramesReserved()) {
			eventDriver.engineLock.release();
			return;
		}
		/** Find a frame that is neither reserved nor locked */
		int invFrame = 0;
		for (; invFrame < IflMMU.getFrameCount()
			     && (IflMMU.getFrame(invFrame).isReserved() || 
				 IflMMU.getFrame(invFrame).lockCount != 0); invFrame++)
			;
		if (invFrame >= IflMMU.getFrameCount()) {
			eventDriver.engineLock.release();
			return;
		}

		int vAddr = IflMMU.useLocalAccessPattern ? IflMMU.nextReferenceAddress(thread) : random.uniformInt(IflMMU.addressSpaceSize - 1, 0);
		ReferThread rt = new ReferThread(vAddr, MemoryWrite, thread);
		((IflThreadCB)thread).setRealThread(rt);
		// As with reads, releasing the lock is left to the started ReferThread.
		rt.start();
	}
       public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
       public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};
}
