package osp.EventEngine;

// Event to be modeled/computed
class SimEvent {
	/**
	 * Object the event applies to; null when built with no arguments.
	 */
	public EventEngObj data;

	public SimEvent() {
		data = null;
	}

	public SimEvent(EventEngObj e) {
		data = e;
	}
}
