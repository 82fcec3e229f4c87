package osp.EventEngine;

/**
 * Event Callback Call-Back interface
 */

public interface CallbackInterface {

    /**
     * mimic EventEngObj::callback
     */
    public void voidCallback();

    /**
     * @return double This can be the arrival time, departure time etc.
     */
    public double usrEvalFunc(EventEngObj This, long ID, String Name);

    /**
     * Mimic EventEngObj::Activate()
     *
     * @param This the object this call back belongs to
     * @param ID   Event ID
     * @param Name Event Name
     */
    public void usrActivateFunc(EventEngObj This, long ID, String Name);

    /**
     * @return int ChildNumber (DO NOT ADD ANY EXTRA DEBUGING INFO)
     */
    public int switchCallback(EventEngObj This, long ID, String Name);
}
