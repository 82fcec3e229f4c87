package osp.Hardware;

import osp.EventEngine.TimeEvent;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

/*
  Hardware Timer class
*/
public class HTimer {

	/**
	 * Never read.
	 */
	private static boolean enabled;
	private static long expiryTime; // when to expire
	static TimeEvent nextTimerEvent; // Event that delivers the timer interrupt

	public static final void set(int nsecs) {
		long oldTime;
		// Zero or negative disables the timer, and no interrupt is queued.
		if (nsecs <= 0) {
			SimulationLogger.logSimMessage("osp.Hardware.HTimer", "Timer set to " +nsecs+"; Disabling timer interrupts");
			expiryTime = -1; // Timer disabled
		} else {
			oldTime = expiryTime;
			// Stored as absolute time so get() can return the time remaining.
			expiryTime =  Simulation.eventDriver.getCurrentTime() + nsecs;
			String msg = "Setting the hardware timer to " +
				nsecs + "; expires at " + expiryTime;
			if (nextTimerEvent != null) {
				// call for removal of nextTimerEvent from the event queue to avoid
				// many active one-shot timer expiry events in the queue
				msg += "\n\tCanceling previous timer interrupt at " + oldTime;
			}
			DebugOut.print("osp.Hardware.Timer", msg);
			// Removes the pending one-shot event so only one timer interrupt stays queued.
			Simulation.eventDriver.getQueue().removeEvent(nextTimerEvent);
			CallbackTimerInterrupt.enqueue(nsecs);
		}
	}

	/**
	 * Time left until expiry; negative once passed or while the timer is disabled.
	 */
	public static final long get() {
		return  expiryTime - Simulation.eventDriver.getCurrentTime();
	}
}
