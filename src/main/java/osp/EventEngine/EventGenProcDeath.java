package osp.EventEngine;

import osp.Utilities.TimeEventQueue;
import osp.Utilities.ValueHolder;

/**
 * Same as CreateEvent, on active requests another evaluation
 * passes the zero to the children,
 */

public class EventGenProcDeath extends EventGen {

    protected ValueHolder avgServTime;

    public EventGenProcDeath() {
        //service time is randomly distributed around
        avgServTime = new ValueHolder(-1.0);
        Name = "EventGenProcDeath";
    }

    public EventGenProcDeath(ValueHolder servTime) {
        //service time is randomly distributed around
        avgServTime = servTime;
        Name = "EventGenProcDeath";
    }

    public String className() {
        return "EventGenProcDeath";
    }


    public long arrivalTime() {
        //avg serv time provided the population is one
        return random.nextNormal(avgServTime.getValue());
    }


    @Override
    public void Evaluate(TimeEventQueue queue) {
        QueueEvent(queue, getCurrentTime() + arrivalTime());

        EvaluateChildren(queue);
    }

    /**
     * Queues the node for activation at a later point in time.
     *
     * @return the -time- of the -queued- activate
     */
    public int evaluate(TimeEventQueue queue) {
        long result;

        result = getCurrentTime() + arrivalTime();

        //queue the event in TimeEventQue
        QueueEvent(queue, result);

        return ((int) result);
    }
}
