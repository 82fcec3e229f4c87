package osp.IFLModules;

import osp.Interrupts.InterruptInterface;
import osp.Threads.TimerInterruptHandler;
import osp.Utilities.GlobalVariables;
import osp.Utilities.SimulationLogger;

/**
   The timer interrupt is handled by this class, which passes it on
   to TimerInterruptHandler.do_handleInterrupt().
*/
public class IflTimerInterruptHandler extends GlobalVariables 
    implements InterruptInterface {

    /** Timer interrupt handler */
    
    public void handleInterrupt() {
        SimulationLogger.logSimMessage(this,"Timer interrupt");
        ((TimerInterruptHandler)this).do_handleInterrupt();
    }
}
