package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
 * Loops evaluating events at constants intervals
 */


public class EventGenInterval extends EventGen {


    public String className() {
        return "EventGenInterval";
    }

    /**
     * Intervaled timer
     * same as abstimer only evaluate() reloads the queue
     */
    protected long interval;

    public EventGenInterval() {
        interval = 0;
        Name = "EventGenInterval";
    }

    public EventGenInterval(long interval) {
        setInterval(interval);
        Name = "EventGenInterval";
    }

    public void setInterval(long newInterval) {
        // Values that are not positive are ignored; while the interval is 0 nothing is queued and
        // only the children are evaluated.
        if (newInterval > 0) interval = newInterval;
    }


    /**
     * Queues the next event one interval from now if the
     * interval is set, then Evaluates the children.
     */
    @Override
    public void Evaluate(TimeEventQueue queue) {

        if (interval > 0) {
            // The driver calls Evaluate() after each Activate(), so the node fires again every
            // interval, for example at 10, 20, 30 for an interval of 10.
            QueueEvent(queue, getCurrentTime() + interval);
        }

        EvaluateChildren(queue);
    }
}
