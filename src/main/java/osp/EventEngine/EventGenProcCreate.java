package osp.EventEngine;

import osp.Utilities.LongCounter;
import osp.Utilities.TimeEventQueue;
import osp.Utilities.ValueHolder;

/**
 * Event based on number of processes
 */


public class EventGenProcCreate extends EventGen {
    /**
     * Current number of processes
     */
    public LongCounter procCount;

    /**
     * Average number of processes
     */
    protected ValueHolder avgNumProc;

    /**
     * Average service time
     */
    protected LongCounter avgServTime;


    public EventGenProcCreate() {
        // The -1 defaults are placeholders; the two-counter ratio is only meaningful with real
        // values.
        procCount = new LongCounter(-1L);
        avgNumProc = new ValueHolder(-1.0);
        avgServTime = new LongCounter(-1L);
        Name = "EventGenProcCreate";
    }

    /**
     * @param pAvgNumProc      average number of processes
     * @param pAvgServTimeNode average service time
     * @param pCurNumProc      current number of processes
     */
    public EventGenProcCreate(ValueHolder pAvgNumProc, LongCounter pAvgServTimeNode, LongCounter pCurNumProc) {
        procCount = pCurNumProc;
        avgNumProc = pAvgNumProc;
        avgServTime = pAvgServTimeNode;

        Name = "EventGenProcCreate";
    }

    public String className() {
        return "EventGenProcCreate";
    }

    // the rate is given by (avgNumProc / avgServTime) or 1 proc/(servTime/avgNumProc)
    // there will be procCount + 1 processes in existence.

    public long arrivalTime() {
        float arrivalRate, procNum;

        // The rate is avgNumProc divided by avgServTime, so a service time of 0 gives an infinite
        // rate.
        arrivalRate = (float) (avgNumProc.getValue() / (float) avgServTime.getValue());
        procNum = (float) (procCount.getValue() + 1L);

        // The mean gap grows with the population: (procCount+1)/rate. For example, avgNumProc 2,
        // avgServTime 100 and procCount 3 give a rate of 0.02 and a mean of 200.
        return random.nextNormal(procNum / arrivalRate);
    }

    @Override
    public void Evaluate(TimeEventQueue queue) {
        QueueEvent(queue, getCurrentTime() + arrivalTime());
        EvaluateChildren(queue);
    }
}
