package osp.EventEngine;

/**
 * Activate(This) simply calls funcObj
 */

public class EventCallback extends EventEngObj {

    protected CallbackInterface funcObj;

    /**
     * Initialize without any call back functions.
     */
    public EventCallback() {
        // Without a function object, Activate() does nothing.
        funcObj = null;
    }

    /**
     * Pass in the call back function funcObj
     *
     * @param funcObj function object
     */
    public EventCallback(CallbackInterface funcObj) {
        this.funcObj = funcObj;
    }

    /**
     * Identify the object by a string
     *
     * @return String
     */
    public String className() {
        return "EventCallback";
    }

    /**
     * If a user defined function is given, this function
     * calls it.
     */
    @Override
    public void Activate() {
        if (funcObj != null) {
            funcObj.voidCallback();
        }

    }
}
