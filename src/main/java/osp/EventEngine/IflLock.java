package osp.EventEngine;

import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
	Lock for modeling true concurrency of the engine.
*/
public class IflLock extends Simulation {

	/**
	 * Guarded by this object's monitor; every change happens inside a synchronized method.
	 */
	private boolean locked = false;
	public String locker;

	public final boolean isLocked() {
		return locked;
	}

	/**
		Acquires the engine lock.
		If the lock is taken, waits until it is released.
		A thread that already owns the lock keeps it.
	*/
	public final synchronized void acquire() {
		// While the engine is running, acquire grants nothing: in GUI mode it returns at once,
		// otherwise the process exits.
		if (isFinished()) {
			if (guiMode || appletMode) return; // GUI exclusive mode
			else System.exit(0);
		}
		DebugOut.print(this, "Real thread "+Thread.currentThread().getName()+
			       " attempts to acquire iflLock\n\t"+printStatus());
		// Re-entry by the owning thread is granted without waiting, but there is no count, so one
		// release frees the lock.
		if (Thread.currentThread().getName().equals(locker)) {
			DebugOut.warning(this, Thread.currentThread().getName()+
					 " acquires IflLock, which it already owns");
			locked = true;
			return;
		}
		else {
			// Loops because a wakeup does not promise the lock is free; another waiter may have
			// taken it first.
			while (locked) {
				try {
					DebugOut.print(this, "Suspending real thread "+Thread.currentThread().getName()+
				 		       " on iflLock");
					wait(); // Wait until the lock is released, hence the 'while'
				} 
				catch (InterruptedException e) {
					DebugOut.print(this, "Exception "+e+" caught while blocked");
					// An interrupt while the engine runs ends the wait the same way as on entry.
					if (isFinished()) {
						if (guiMode || appletMode) return; // GUI exclusive mode
						else System.exit(0);
					}
				}
			}
		}
		locked = true;
		locker = Thread.currentThread().getName();
		DebugOut.print(this, "Granting iflLock to "+locker+"\n\t"+printStatus());
	}
	/**
		Execute release from a real OS thread.
		Wake up one of its suspended entities.
	*/
	public final synchronized void release() {
		release(Thread.currentThread());
	}

	/**
	 * Ownership is checked by thread name only, and a mismatch is logged but the lock is still
	 * released.
	 */
	public final synchronized void release(Thread realThread) {
		if (isFinished()) {
			// Frees the lock and wakes one waiter before returning or exiting.
			locker = "nobody";
			locked = false;
			notify();
			if (guiMode || appletMode)
				return; // GUI exclusive mode
			else System.exit(0);
		}
		DebugOut.print(this, "Entering iflLock.release() for "+realThread.getName());
		if (!locker.equals(realThread.getName())) {
			DebugOut.warning(this, "Thread "+realThread.getName()+
					 " tries to release iflLock currently held by "+locker);
		}
		locker = "nobody";
		if (locked) {
			locked = false;
			DebugOut.print(this, "Real thread "+realThread.getName()+" is releasing iflLock ");
			// Wakes a single waiter; the others stay in wait until later releases.
			notify();	// wakeup a process waiting on the iflLock
		} else {
			DebugOut.error(this, "Real thread "+realThread.getName()+
				       " tries to release unlocked iflLock");
		}
		DebugOut.print(this, "After release(). "+printStatus());
	}

	public final synchronized String printStatus() {
		return "IflLock status: Locked = "+ isLocked() + 
			"; locker = " + locker;
	}

	@Override
	public String toString() {
		return printStatus();
	}
}
