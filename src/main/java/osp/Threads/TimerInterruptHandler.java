package osp.Threads;

import osp.IFLModules.IflTimerInterruptHandler;

/**
 * <p>Class <tt>TimerInterruptHandler</tt> extends the
 * <tt>IflTimerInterruptHandler</tt>.</p>
 */
public class TimerInterruptHandler extends IflTimerInterruptHandler {

    /**
     * Handles a timer interrupt: the running thread's quantum has run
     * out, so the CPU is handed to the next ready thread.
     */
    public void do_handleInterrupt() {
        // dispatch() moves the running thread to the tail of the ready queue and arms the timer
        // again for the next thread.
        ThreadCB.dispatch();
    }
}
