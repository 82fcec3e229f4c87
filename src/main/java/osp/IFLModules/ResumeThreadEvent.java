/*
 * A zero-delay event that, once the event engine pulls it off the queue, hands engineLock to the
 * real thread behind an OSP thread and wakes it with notify. scheduleResume builds one and queues
 * it, and voidCallback runs later inside the real thread's monitor. Each event takes a serial
 * number from a static counter, which resetCounter sets back to zero; the number is used only in
 * toString.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
   An event that signals a real thread and resumes the OSP thread it runs
   on
*/

public class ResumeThreadEvent
    extends Simulation
    implements CallbackInterface
{
    IflRealThread realThread;
    IflThreadCB   osThread;
    private static int count=0;
    private int serial;

    /**
     * The real thread is read from the OSP thread here, at creation, and set back onto it in
     * voidCallback. If it is null at creation, the callback does nothing.
     */
    public ResumeThreadEvent(IflThreadCB t) {
        osThread=t;
        realThread=t.getRealThread();
        serial=count;
        count++;
    }

    final static void resetCounter() {count=0;}

    public void voidCallback() {
        if(null!=realThread) {
            synchronized(realThread){
                DebugOut.print(this,this+" pulled off the event queue");
                osThread.setRealThread(realThread);
                DebugOut.print(this,"About to call notify() on "+
                               (realThread.isAlive() ? "live" : "dead")+
                               " thread "+realThread.getName()+
                               " running OSP "+osThread);
                DebugOut.print(this,eventDriver.engineLock.printStatus());
                // Both checks only warn: the lock is passed to the real thread whatever they find,
                // even when the current locker is not EngineThread.
                if (!eventDriver.engineLock.isLocked()) {
                    DebugOut.warning(this,
                                     "Real thread "+realThread.getName()+
                                     " resumes, but engineLock is unlocked!!");
                }

                if (eventDriver.engineLock.isLocked() && !eventDriver.engineLock.locker.equals("EngineThread")) {
                    DebugOut.warning(this,
                                     "Real thread "+realThread.getName()+
                                     " tries to preempt engineLock "+
                                     "NOT from EngineThread!");

                }
                // The lock is passed before notify, inside the same monitor, so the woken thread
                // already owns engineLock when it resumes.
                eventDriver.engineLock.passLock(realThread);
                realThread.notify();
            }
        }
    }

    public static final void scheduleResume(IflThreadCB t) {
        ResumeThreadEvent rte=new ResumeThreadEvent(t);
        eventDriver.addSingleEvent(rte,"Resume real thread",0L);
        DebugOut.print(t,"Putting "+rte+" on the event queue");
    }

    public String toString() {
        return "ResumeThreadEvent("+serial+","+osThread+","+(realThread == null ? "null" : realThread.getName())+")";
    }

    public double usrEvalFunc  (EventEngObj obj, long value, String text   ) {return 0;}
    public void   usrActivateFunc(EventEngObj obj, long value, String text ) {     }
    public int    switchCallback (EventEngObj obj, long value, String text ) {return 0;}

}
