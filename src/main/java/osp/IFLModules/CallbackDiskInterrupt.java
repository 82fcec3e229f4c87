/*
 * Schedules completion of an IORB. enqueue registers a one-shot engine event after the given
 * delay, and when that event fires the callback calls complete() on the stored IORB.
 */
package osp.IFLModules;

import osp.Devices.IORB;
import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.Simulation;

/*
  Delivers a disk interrupt for an IORB after a delay
*/

class CallbackDiskInterrupt extends Simulation implements CallbackInterface {
	private IORB iorb;

	public CallbackDiskInterrupt(IORB ior) {
		iorb = ior;
	}

	public void voidCallback() {
		iorb.complete();
	}

	/**
	 * The event returned by addSingleEvent is not kept, unlike the timer event that HTimer stores
	 * and later removes from the queue.
	 */
	public static final void enqueue(IORB rb, int delay) {
		CallbackInterface cb = new CallbackDiskInterrupt(rb);
		eventDriver.addSingleEvent(cb, "Disk interrupt", delay);
	}
	public double usrEvalFunc(EventEngObj parent, long time, String mdl) {return 0;}
	public void usrActivateFunc(EventEngObj parent, long time, String mdl) {};
	public int switchCallback(EventEngObj o, long currentTime, String m){return 0;};

}
