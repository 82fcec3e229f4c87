package osp.Hardware;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
	Enqueues and executes a hardware timer interrupt.
*/
class CallbackTimerInterrupt extends Simulation implements CallbackInterface {

	/**
	 * Raises a timer interrupt and then releases the engine lock taken for this event.
	 */
	public void voidCallback() {
		DebugOut.print(this, "Timer interrupt");
		CPU.interrupt(TimerInterrupt);
		eventDriver.engineLock.release();
	}

	/**
	 * Remembers the queued event in HTimer so a later set() can remove it before queuing a new
	 * one.
	 */
	public static final void enqueue(int interval) {
		CallbackInterface cb = new CallbackTimerInterrupt();
		HTimer.nextTimerEvent =  eventDriver.addSingleEvent(cb, "One-shot timer", interval);
	}
	public double usrEvalFunc(EventEngObj obj, long value, String text) {return 0;}
	public void usrActivateFunc(EventEngObj obj, long value, String text) {};
	public int switchCallback(EventEngObj obj, long value, String text){return 0;};

}
