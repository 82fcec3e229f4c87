package osp.EventEngine;

import osp.Utilities.TimeEventQueue;

/**
 * Activate(This) simply calls funcObj, Node Receives Event
 * Node is activated via Event-Queue
 */

public class EventGenCustom extends EventGen {

    protected CallbackInterface evalFunc = null;

    protected CallbackInterface activateFunc = null;

    public String className() {
        return "EventGenCustom";
    }

    public void setActivateFunc(CallbackInterface func) {
        if (func != null)
            activateFunc = func;
    }

    public void setEvalFunc(CallbackInterface func) {
        if (func != null)
            evalFunc = func;
    }

    //get the time when the event must get Activated
    @Override
    public void Evaluate(TimeEventQueue queue) {
        int result;

        // With no evaluation function, nothing is queued and evaluation passes to the children.
        if (evalFunc == null) {
            EvaluateChildren(queue);
            return;
        }

        // The returned double is truncated to int and used as an absolute time. A result of 0 or
        // less queues nothing.
        result = (int) evalFunc.usrEvalFunc(this, getID(), className());

        if (result > 0) {
            QueueEvent(queue, result); // queue this function.
        }
        EvaluateChildren(queue);
    }

    /**
     * Calls the user defined activation function, if any,
     * then activates the children.
     */
    @Override
    public void Activate() {

        if (activateFunc == null) {
            ActivateChildren();
            return;
        }

        activateFunc.usrActivateFunc(this, getID(), className());
        ActivateChildren();
    }
}
