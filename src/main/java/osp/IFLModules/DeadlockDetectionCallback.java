/*
 * Periodic deadlock check: this object is both the interval generator and the callback it fires.
 * Each firing calls ResourceCB.detectDeadlock and then releases the engine lock.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.EventEngine.EventGenInterval;
import osp.Resources.ResourceCB;
import osp.Utilities.Simulation;

/**
 * DeadlockDetectionCallback is generated to check the state of the system
 * to look for resource deadlocks.
 *
 */
class DeadlockDetectionCallback extends EventGenInterval
    implements CallbackInterface
{
    public DeadlockDetectionCallback(long period)
    {
        super(period);
        // Registering itself as its own callback means that constructing it with a period is all
        // the wiring it needs.
        this.addCallback(this, "deadlock detection Callback");
    }

    public void voidCallback()
    {
        checkDeadlock();
        Simulation.eventDriver.engineLock.release();
    }

    public void checkDeadlock()
    {
        ResourceCB.detectDeadlock();
    }

    /**
     * Returns 1.0, and switchCallback returns 1, where the other callbacks return zero.
     */
    public double usrEvalFunc(EventEngObj obj, long value, String text)
    {
        return 1.0;
    }

    public void usrActivateFunc(EventEngObj obj, long value, String text)
    {
    }

    public int switchCallback(EventEngObj obj, long value, String text)
    {
        return 1;
    }
}
