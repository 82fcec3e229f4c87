package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Hardware.CPU;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Registers the TimerInterrupt event and handles any IFLModule
 * operations associated with it (see the class comment for
 * CallbackTaskCreate for more details).
 */

class CallbackTimerInterrupt extends Simulation
    implements CallbackInterface
{
    public void voidCallback()
    {
        DebugOut.print(this, "Timer interrupt event");
        CPU.interrupt(TimerInterrupt);
        eventDriver.engineLock.release();
    }

    public double usrEvalFunc(EventEngObj obj, long value, String text)
    {
        return 0.0;
    }

    public void usrActivateFunc(EventEngObj obj, long value, String text)
    {
    }

    public int switchCallback(EventEngObj obj, long value, String text)
    {
        return 0;
    }

}
