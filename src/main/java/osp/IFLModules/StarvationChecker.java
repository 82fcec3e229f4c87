/*
 * A periodic interval event that scans every thread in IflThreadCB.allThreads and logs each one
 * whose latest dispatch, suspend or resume time lies more than 15000 ticks behind the clock. The
 * message depends on the type of the thread's current event. After each scan, voidCallback
 * releases engineLock.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.EventEngine.EventGenInterval;
import osp.Hardware.HClock;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;

public class StarvationChecker
  extends EventGenInterval
  implements CallbackInterface
{
  public StarvationChecker(long interval) {
    super(interval);
    addCallback(this,"Starvation Checker Callback");
  }

  public void voidCallback() {
    checkStarvation();
    Simulation.eventDriver.engineLock.release();
  }

  public void checkStarvation() {
    for(int i=0;i<IflThreadCB.allThreads.size();i++) {
      IflThreadCB tcb=(IflThreadCB)IflThreadCB.allThreads.elementAt(i);
      long lastCheck=Math.max(tcb.lastDispatchTime,
                              Math.max(tcb.lastSuspendTime,
                                       tcb.lastResumeTime));
      // Example: dispatch at 2000, suspend at 9000, resume at 5000 and clock 25000 give 25000 -
      // 9000 = 16000, which is over the threshold.
      long timeInNotWait=HClock.get()-lastCheck;
      if(timeInNotWait>15000L) {
        // This check is separate from the chain below, which still runs for the same thread and
        // can log its own message.
        if(!tcb.eventStack.empty() && (tcb.currentEvent() instanceof SystemEvent)){
          SimulationLogger.logSimInfo(this, tcb+" has been waiting on "+tcb.currentEvent()+
                                      " for over "+15000+" ticks.\n"+
                                      "\t  This can happen only if you failed to invoke notifyThreads\n"+
                                      "\t  on completion or abort of read(), write(), send(), or receive()");
        }
        if(!tcb.eventStack.empty() && (tcb.currentEvent() instanceof IflPortCB)){
          SimulationLogger.logSimMessage(this,"<<Slow Port>> "+tcb+" has been in the waiting queue to "+
                                         tcb.currentEvent()+" for over "+15000+" ticks");
        }else if(!tcb.eventStack.empty() && (tcb.currentEvent() instanceof IflIORB)){
            IflDevice ioDevice=IflDevice.get(((IflIORB)tcb.currentEvent()).getDeviceID());
            // Device waits are reported only past twice the device utilization plus 15000; with
            // utilization 500 the limit is 16000, so a thread idle for 15500 ticks stays silent.
            if(timeInNotWait>(2.0*ioDevice.getUtilization()+15000.0))
              SimulationLogger.logSimWarning(this, tcb+" has been in a device queue for "+
                                           timeInNotWait+" ticks:\n"+
                                           "\t  more than twice the average for this device\n"+
                                           "\t  It is waiting for "+tcb.currentEvent());
        }else if(!tcb.eventStack.empty() && (tcb.currentEvent() instanceof IflRRB)){
            IflRRB rrb=(IflRRB)tcb.currentEvent();
            // With a detection interval of 2000, the RRB limit is 1.5 * 2000 + 15000 = 18000
            // ticks.
            double delay=1.5*IflResourceCB.detectionInterval+15000.0;
            if(timeInNotWait>delay) SimulationLogger.logSimMessage(this, "<<Delayed RRB>> "+tcb+
                                         " has been in the waiting queue to "+tcb.currentEvent()+
                                         " for over "+timeInNotWait+" ticks");
        }
	else {
	  // Reached when the event stack is empty, which the message reports as the ready queue, or
	  // when the current event matches none of the three types above.
	  SimulationLogger.logSimWarning(this, tcb+" has been inactive for over "+15000+" ticks\n"+
				       "\t  It seems to be "+(tcb.eventStack.empty() ? "in the ready queue" : "waiting for "+tcb.currentEvent()));
	}
      }
    }
  }

  public double usrEvalFunc  (EventEngObj obj, long value, String text) {
    return 1; }
  public void usrActivateFunc(EventEngObj obj, long value, String text) {}
  public int switchCallback(EventEngObj obj, long value, String text) {
    return 1;
  }
}
