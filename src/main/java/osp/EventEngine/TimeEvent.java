package osp.EventEngine;

/** Event to be modeled/computed.
*/
public class TimeEvent {
	/**
	 * Absolute simulation time at which the object is activated.
	 */
	public long time; // The time of scheduling the wakeup
	public EventEngObj object; // The object to be activated

	public TimeEvent() {
		time = 0;
		object = null;
	}

	/**
	 * Only the time is printed; the object is left out.
	 */
	public String print() {
		return String.valueOf(time);
	}
}
