package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
 * Manages an exponaltial inter-arriva time
 */

public class EventGenExpIAT extends EventGen {

    /**
     * The MEAN time between arivals (exp.).
     */
    protected float Mean;

    public EventGenExpIAT() {
        Mean = 0.0f;
        Name = "EventGenExpIAT";
    }

    public EventGenExpIAT(float interval) {
        setMean(interval);
        Name = "EventGenExpIAT";

    }

    public String className() {
        return "EventGenExpIAT";
    }

    public void setMean(float newMean) {
        // Negative means are ignored, and the default is 0.
        if (newMean >= 0) Mean = newMean;
    }


    /**
     * @param mean time
     * @return the time form "now" at which the event must get activated
     */
    public long arrivalTime(float mean) {
        // Draws from nextNormal, despite the exponential name.
        return random.nextNormal(mean);
    }

    @Override
    public void Evaluate(TimeEventQueue queue) {
        // The node queues itself again on every Evaluate(), one sampled gap after the current
        // time.
        QueueEvent(queue, getCurrentTime() + arrivalTime(Mean));
        EvaluateChildren(queue);
    }
}
