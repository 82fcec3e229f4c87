package osp.EventEngine;

/**
 * Switch disributer
 */

// Switch works a little bit diffrent from the other Distibutors.
// It calls the sub branch accoring to the call backs function
// return value.


public class EventDistSwitch extends EventDistOrdGroup {

    /**
     * With no callback, Activate() does nothing at all.
     */
    protected CallbackInterface callBack;

    /**
     * Constructor function
     *
     * @param callBack The call back object
     */
    public EventDistSwitch(CallbackInterface callBack) {

        this.callBack = callBack;
        firstTime = true;
        direction = 0;
        groupIndex = groupMax = 0;
        groupMin = 65535;

        Name = "EventDistSwitch";
    }

    @Override
    public String className() {
        return "EventDistSwitch";
    }

    /**
     * Similar to the ordered group but, chooses *only* the CallBack
     * call with return value matching ChildNumber for activation.
     */
    @Override
    public void Activate() {
        int i;

        if (callBack == null) return; //do nothing wo a proper callback
        if (childCount() == 0) return;

        // Ask the callback which group to activate
        groupIndex = callBack.switchCallback(this, getID(), name(""));

        // An answer outside the recorded range activates no child.
        if ((groupIndex < groupMin) || (groupIndex > groupMax)) {
            return;
        }

        for (i = 0; i < childList.length(); i++) {
            if (((GroupEvent) childList.getAt(i)).group == groupIndex)
                ((GroupEvent) childList.getAt(i)).data.Activate();
        }

    }
}
