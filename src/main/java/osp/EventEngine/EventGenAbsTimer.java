package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
 * Timer set for absolute time
 */

// AbsTimer simply fires once; after it has fired it is
// not queued again.


public class EventGenAbsTimer extends EventGen {


    /**
     * Straight up timer.
     * Set timer to abs eval time
     */
    protected long Timer;

    /**
     * Guards against queuing the timer again when Evaluate() is called after it has fired.
     */
    private boolean fired;

    public EventGenAbsTimer() {
        Timer = 0;
        fired = false;
        Name = "EventGenAbsTimer";
    }

    public EventGenAbsTimer(long interval) {
        setTimer(interval);
        fired = false;
        Name = "EventGenAbsTimer";
    }

    public String className() {
        return "EventGenAbsTimer";
    }

    public void setTimer(long newTimer) {
        // Values that are not positive are ignored, so the no-argument constructor leaves Timer at
        // 0 until it is set.
        if (newTimer > 0) Timer = newTimer;
    }


    /**
     * Fill an entry in the queue if the timer has not fired yet,
     * then Evaluate the children.
     */
    @Override
    public void Evaluate(TimeEventQueue queue) {

        if (fired == false) {
            // The time is absolute, not an offset from the current time.
            QueueEvent(queue, Timer);
        }

        EvaluateChildren(queue);
    }


    /**
     * Activates the children and marks the timer as fired.
     */
    @Override
    public void Activate() {
        ActivateChildren();
        // Set after the children run, so any Evaluate() that follows does not queue the timer
        // again.
        fired = true;
    }
}
