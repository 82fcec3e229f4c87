/*
 * Wraps an event-engine object in an event tagged with an integer group.
 */
package osp.EventEngine;

// Event to be modeled/computed
public class GroupEvent extends SimEvent {
	public int group;

	public GroupEvent() {
		data = null;
		group = 0;
	}

	public GroupEvent(EventEngObj e, int i) {
		data = e;
		group = i;
	}
}
