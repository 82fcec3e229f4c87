package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
	Relative Timer Event Generator.
*/

// Activates after given number of time units, and fires only once.
// Subsequent activations do nothing
public class EventGenRelTimer extends EventGen {

	/**
	 * Delay in time units added to the current time when the event is queued; zero unless setTimer
	 * got a positive value.
	 */
	protected long Timer;
	private boolean activated;

	public EventGenRelTimer() {
		Timer = 0;
		activated = false;
		Name = "EventGenRelTimer";
	}

	public EventGenRelTimer(long t) {
		activated = false;
		setTimer(t);
		Name = "EventGenRelTimer";
	}

	public String className() {
		return "EventGenRelTimer";
	}

	/**
	 * Non-positive values are ignored, so the previous delay stays in force.
	 */
	public void setTimer(long t) {
		if (t > 0)
			Timer = t;
	}

	@Override
	public void Evaluate(TimeEventQueue q) {
		// Once Activate has run, no further event is queued, so the timer fires only once.
		if (!activated) {
			QueueEvent(q, Timer + eventDriver.getCurrentTime());
		}
		EvaluateChildren(q);
	}

	@Override
	public void Activate() {
		ActivateChildren();
		activated = true;
	}
}
