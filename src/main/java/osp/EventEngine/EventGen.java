package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
 * Special events don't have any user interface fields.
 */

public class EventGen extends EventEngObj {

    /**
     * Creates a time event for this node and inserts it into the queue.
     *
     * @param queue   which gets events appeneded on top
     * @param evalTime to get activated
     */
    protected void QueueEvent(TimeEventQueue queue, long evalTime) {
        // Queues this node itself, so the driver later calls its Activate() and Evaluate().
        TimeEvent te = new TimeEvent();
        te.time = evalTime;
        te.object = this;
        queue.insert(te);
    }
}
