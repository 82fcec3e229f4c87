/*
 * Wraps an event-engine object in an event carrying a double weight, which defaults to 0.0.
 */
package osp.EventEngine;

// Event to be modeled/computed
class WeightEvent extends SimEvent {
	public double Weight;

	public WeightEvent() {
		data = null;
		Weight = 0.0;
	}

	public WeightEvent(EventEngObj e, double w) {
		data = e;
		Weight = w;
	}
}
