package osp.EventEngine;

/**
 * This is the callback interface which is used by
 * EventDistSwitch. (see interface CallbackInterface
 * for documentation)
 */

interface ESwitchCallback {
    /**
     * Returns the group number that EventDistSwitch activates; a value outside its recorded range
     * activates nothing.
     */
    public int switchCallback(EventEngObj This, long ID, String Name);
}
