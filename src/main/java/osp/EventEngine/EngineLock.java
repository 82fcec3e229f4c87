/*
 * A mutual-exclusion lock for the simulation engine, owned by a thread recorded by name. The held
 * flag and the locker name together form the lock state: acquire waits on this monitor while the
 * lock is held by another name, release clears both and wakes one waiter, and passLock hands
 * ownership to another real thread by name without clearing held. Once the simulation has
 * finished, acquire and release end the JVM unless running in GUI or applet mode.
 */
package osp.EventEngine;

import osp.IFLModules.IflRealThread;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 *
 * OSP_2 EngineLock class 
 */

public class EngineLock extends Simulation {


    /**
     * Written only inside synchronized methods, but isLocked reads it without locking.
     */
    private boolean held = false;

    /**
     * Ownership is decided by comparing thread names, so two threads with the same name would
     * count as the same owner; it is "nobody" after release.
     */
    public String locker;

    /**
     *
     * @return TRUE if the lock is held by any thread (current or not)
     */
    public final boolean isLocked() {
        return held;
    }


    /**
     * (CalledBy==AnyThread)
     * (AcquiredBy==RealThread)
     *
     * Block the calling RealThread until the engineLock is available.
     *
     */
    public final synchronized void acquire() {
        // After the simulation ends, a GUI or applet caller returns here without getting the lock.
        if (isFinished()) {
            if (guiMode || appletMode)
                return;
            System.exit(0);
        }


        DebugOut.print(this, "Real thread " + Thread.currentThread().getName() +
                " attempts to acquire engineLock\n\t" + printStatus());

        // If the calling thread already owns the lock, just mark it held
        // instead of suspending it.

        if (Thread.currentThread().getName().equals(locker)) {
            // No nesting count is kept, so one release frees the lock however many times its owner
            // acquired it.
            DebugOut.warning(this, Thread.currentThread().getName() +
                    " acquires EngineLock, which it already owns");
            held = true;
            return;
        }

        // Re-checks held after every wake, since notify wakes one arbitrary waiter and another
        // thread may take the lock first; an interrupt only ends the wait once the simulation has
        // finished.
        while (held) {
            try {
                DebugOut.print(this, "Suspending real thread " +
                        Thread.currentThread().getName() +
                        " on engineLock");
                wait();
            }
            catch (InterruptedException e) {
                DebugOut.print(this, "Exception " + e + " caught while blocked");
                if (isFinished()) {
                    if (guiMode || appletMode)
                        return;
                    if (!guiMode) {
                        System.exit(0);
                    }
                }
            }
        }

        held = true;
        locker = Thread.currentThread().getName();
        // The queue is empty after its last event has run.
        DebugOut.print(this, "Granting engineLock to " + locker + "; event: " +
                (Simulation.eventDriver.getQueue().head == null ? "none" :
                        Simulation.eventDriver.getQueue().peek().object.className(null)) +
                "\n\t" + printStatus());
    }

//---------------------- engineLock.release()---------------------------

    /**
     * (CalledBy==AnyThread)
     * (ReleasedBy==MatterWhichThread)
     * <P>
     *  Unblock a thread that is waiting for the engineLock
     */
    public final synchronized void release() {
        release(Thread.currentThread());
    }

    /**
     * Unblock a thread that is waiting for the engineLock
     *
     * @param thread t
     */
    public final synchronized void release(Thread thread) {
        // Wakes one waiter before exiting or returning, so a thread blocked in acquire can see the
        // finished state.
        if (isFinished()) {
            locker = "nobody";
            held = false;
            notify();

            if (guiMode || appletMode)
                return;
            System.exit(0);
        }

        DebugOut.print(this, "Entering engineLock.release(): " +
                thread.getName());

        // A release by a thread that is not the locker only warns and still frees the lock.
        if (!locker.equals(thread.getName())) {
            DebugOut.warning(this, "Thread " + thread.getName() + ' ' +
                    "tries to release engineLock currently held by " + locker);
        }
        locker = "nobody";

        // Releasing an unheld lock notifies nobody and only reports an error.
        if (held) {
            held = false;
            DebugOut.print(this, "Real thread " + thread.getName() + ' ' +
                    "is releasing engineLock ");
            notify();
        } else {
            DebugOut.error(this, "Real thread " + thread.getName() + ' ' +
                    "tries to release unlocked engineLock");
        }

        DebugOut.print(this, "After release(); " + printStatus());

    }


    /**
     * Keeps held set and changes only the owner name, so when newOwner later calls acquire it
     * matches locker and goes straight through.
     */
    public final synchronized void passLock(IflRealThread newOwner) {
        DebugOut.print(this, printStatus() + "\n\t" + locker +
                " is passing engineLock to " + newOwner.getName());

        if (!isLocked())
            DebugOut.warning(this, "Something wrong: engineLock is unlocked!");

        // A thread counts as usable if it has not started yet, or is alive and not finished.
        if (!(newOwner.isNotStarted() ||
                (newOwner.isAlive() && !newOwner.isFinished()))) {
            DebugOut.print(this, "Can't pass engineLock: " + newOwner.getName() +
                    " is dead; releasing engineLock instead");
            release();
        }
        locker = newOwner.getName();
        newOwner.setRunning(false); //after locker is set

        DebugOut.print(this, printStatus());
    }


    /**
     * Synchronized, so held and locker are read as one consistent pair.
     */
    public final synchronized String printStatus() {
        return "EngineLock status: " +
                "Locked = " + isLocked() + "; locker = " + locker;
    }

    @Override
    public String toString() {
        return printStatus();
    }

}//end of engineLock class
