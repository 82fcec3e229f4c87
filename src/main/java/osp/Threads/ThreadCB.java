package osp.Threads;

import osp.Devices.Device;
import osp.Hardware.HTimer;
import osp.IFLModules.Event;
import osp.IFLModules.IflThreadCB;
import osp.Memory.MMU;
import osp.Resources.ResourceCB;
import osp.Tasks.TaskCB;
import osp.Utilities.GenericList;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;

/**
   <p>Class <tt>ThreadCB</tt> extends the <tt>IflThreadCB</tt>. It
   creates, kills, suspends and resumes threads, and hands the CPU to
   the ready threads in round robin order.</p>

   <p>A thread is on the ready queue exactly while its status is
   ThreadReady. The running thread is the current thread of the task
   whose page table the PTBR points to.</p>
*/
public class ThreadCB extends IflThreadCB
{
    /**
       Time slice of the running thread, in ticks. Every dispatch arms
       the timer with it, so a timer interrupt hands the CPU on.
    */
    private static final int QUANTUM = 100;

    /**
       Queue of the threads with status ThreadReady, in the order in
       which they are to run.
    */
    private static GenericList readyQueue = new GenericList();

    /**
       Constructor. The new thread has no task and no status yet;
       do_create() sets them.
    */
    public ThreadCB()
    {
        super();
    }

    /**
       Resets the ready queue. Called at the start of every run.
    */
    public static void init()
    {
        // A fresh queue, so no thread from an earlier run is dispatched.
        readyQueue = new GenericList();
    }

    /**
       Creates a thread for the given task, unless the task already
       has MaxThreadsPerTask threads. The new thread is ready and is
       put at the tail of the ready queue. Every path calls dispatch().

       @param task the task of the new thread
       @return the new thread, or null if it could not be created
    */
    public static ThreadCB do_create(TaskCB task)
    {
        // The constructor must not run for a creation that fails.
        if (OspErrors.threadCBignoresMaxThreads.isPassed()) {
            // With this deliberate fault switched on, the thread-count check is skipped and the
            // creation goes ahead whatever the count.
            OspErrors.threadCBignoresMaxThreads.logMessage("Should check MaxThreadsPerTask, but won't");
        }
        else if (task.getThreadCount() >= MaxThreadsPerTask) {
            ModOut.print("osp.Threads.ThreadCB", task + " already has " +
                         task.getThreadCount() + " threads");
            dispatch();
            return null;
        }

        ThreadCB thread = new ThreadCB();
        thread.setPriority(task.getPriority());
        thread.setStatus(ThreadReady);
        thread.setTask(task);

        if (OspErrors.threadCBnotAddingThread.isPassed()) {
            OspErrors.threadCBnotAddingThread.logMessage("Should add thread to task, but won't");
        }
        else if (task.addThread(thread) != SUCCESS) {
            dispatch();
            return null;
        }

        // The thread is queued only after its task accepted it and its status is ThreadReady,
        // which keeps the queue-iff-ready rule.
        readyQueue.append(thread);
        ModOut.print("osp.Threads.ThreadCB", "Created " + thread);

        if (OspErrors.threadCBcreateForgotToDispatch.isPassed()) {
            OspErrors.threadCBcreateForgotToDispatch.logMessage("Should call dispatch(), but won't");
        }
        else {
            dispatch();
        }
        if (OspErrors.threadCBcreateWrongRetCode.isPassed()) {
            OspErrors.threadCBcreateWrongRetCode.logMessage("SUCCESS expected, but returns FAILURE");
            return null;
        }
        return thread;
    }

    /**
       Kills this thread: takes it off the CPU or the ready queue,
       removes it from its task, cancels its pending I/O and gives up
       its resources. The task is killed when its last thread dies.
    */
    public void do_kill()
    {
        TaskCB task = getTask();

        // A waiting thread is not on the ready queue, so only its status changes below.
        if (getStatus() == ThreadReady)
            readyQueue.remove(this);
        else if (getStatus() == ThreadRunning && runningThread() == this) {
            // the CPU becomes idle until the next dispatch
            task.setCurrentThread(null);
            // With the PTBR cleared, runningThread() returns null, so the dispatch() below does
            // not put the dying thread back on the ready queue.
            MMU.setPTBR(null);
        }

        // Killed before the resources are given up, so that the
        // thread is no longer counted among the waiters.
        if (OspErrors.threadCBforgotChangeStatus.isPassed()) {
            OspErrors.threadCBforgotChangeStatus.logMessage("Should set status to ThreadKill, but won't");
        }
        else {
            setStatus(ThreadKill);
        }
        if (OspErrors.threadCBkillFalseThreadDelete.isPassed()) {
            OspErrors.threadCBkillFalseThreadDelete.logMessage("Should remove thread from task, but won't");
        }
        else {
            task.removeThread(this);
        }

        // Pending I/O is cancelled on every device, indices 0 up to getTableSize() - 1.
        for (int i = 0; i < Device.getTableSize(); i++)
            Device.get(i).cancelPendingIO(this);

        ResourceCB.giveupResources(this);
        ModOut.print(this, "Killed " + this);

        // The thread count is read after this thread was removed; a task left with zero threads is
        // killed, not kept alive empty.
        dispatch();

        if (task.getThreadCount() == 0)
            task.kill();
    }

    /**
       Suspends this thread on the given event. A running thread
       becomes ThreadWaiting and leaves the CPU; a waiting thread goes
       one waiting level deeper. Always calls dispatch().

       @param event the event the thread waits for
    */
    public void do_suspend(Event event)
    {
        int status = getStatus();

        // Only a running thread leaves the CPU; a ready thread that is suspended keeps its status.
        if (status == ThreadRunning) {
            if (OspErrors.threadCBsuspendWrongStatus.isPassed()) {
                OspErrors.threadCBsuspendWrongStatus.logMessage("Should set status to ThreadWaiting, but sets ThreadReady");
                setStatus(ThreadReady);
            }
            else {
                setStatus(ThreadWaiting);
            }
            if (runningThread() == this) {
                if (OspErrors.threadCBsuspendNotNullifyingTaskThread.isPassed()) {
                    OspErrors.threadCBsuspendNotNullifyingTaskThread.logMessage("Should set task's current thread to null, but won't");
                }
                else {
                    getTask().setCurrentThread(null);
                }
                MMU.setPTBR(null);
            }
        }
        else if (status >= ThreadWaiting)
            setStatus(status + 1);

        // The check keeps a thread suspended again on the same event from being listed twice.
        if (!event.contains(this))
            event.addThread(this);

        if (OspErrors.threadCBforgotDispatchInSuspend.isPassed()) {
            OspErrors.threadCBforgotDispatchInSuspend.logMessage("Should call dispatch(), but won't");
        }
        else {
            dispatch();
        }
    }

    /**
       Resumes this thread: ThreadWaiting becomes ThreadReady and the
       thread joins the ready queue; a deeper waiting level goes one
       level up. Always calls dispatch().
    */
    public void do_resume()
    {
        int status = getStatus();

        // Only the step from ThreadWaiting to ThreadReady puts a thread on the queue.
        if (status == ThreadWaiting) {
            setStatus(ThreadReady);
            if (OspErrors.threadCBforgotToPutInReadyQueue.isPassed()) {
                OspErrors.threadCBforgotToPutInReadyQueue.logMessage("Should put thread in ready queue, but won't");
            }
            else {
                readyQueue.append(this);
            }
        }
        else if (status > ThreadWaiting)
            setStatus(status - 1);

        ModOut.print(this, "Resumed " + this);
        dispatch();
    }

    /**
       Round robin dispatch: the running thread, if any, goes to the
       tail of the ready queue, and the thread at the head of the
       queue gets the CPU for one quantum.

       @return SUCCESS if a thread was dispatched, FAILURE if the
       ready queue is empty and the CPU stays idle
    */
    public static int do_dispatch()
    {
        ThreadCB current = runningThread();

        // The preempted thread goes to the tail. With A running and queue [B], the queue becomes
        // [B, A] and B runs. With an empty queue, A is dispatched again.
        if (current != null) {
            current.getTask().setCurrentThread(null);
            MMU.setPTBR(null);
            current.setStatus(ThreadReady);
            readyQueue.append(current);
        }

        ThreadCB next = (ThreadCB) readyQueue.removeHead();
        // only ready threads may be dispatched
        while (next != null && next.getStatus() != ThreadReady)
            next = (ThreadCB) readyQueue.removeHead();

        // The CPU stays idle: the PTBR stays null and the timer is not armed.
        if (next == null) {
            ModOut.print("osp.Threads.ThreadCB", "Ready queue is empty; CPU is idle");
            return FAILURE;
        }

        // The PTBR must point to the task before it gets a current thread.
        if (OspErrors.threadCBdispatchNotSettingPTBR.isPassed()) {
            OspErrors.threadCBdispatchNotSettingPTBR.logMessage("Should set PTBR, but won't");
        }
        else {
            MMU.setPTBR(next.getTask().getPageTable());
        }
        next.getTask().setCurrentThread(next);
        if (OspErrors.threadCBdispatchNotSettingStatus.isPassed()) {
            OspErrors.threadCBdispatchNotSettingStatus.logMessage("Should set status to ThreadRunning, but won't");
        }
        else {
            next.setStatus(ThreadRunning);
        }
        // Each dispatch starts a full quantum, even when the same thread gets the CPU again.
        HTimer.set(QUANTUM);

        ModOut.print("osp.Threads.ThreadCB", "Dispatched " + next);
        if (OspErrors.threadCBdispatchWrongRetCode.isPassed()) {
            OspErrors.threadCBdispatchWrongRetCode.logMessage("SUCCESS expected, but returns FAILURE");
            return FAILURE;
        }
        return SUCCESS;
    }

    /**
       Returns the thread now on the CPU, or null if the CPU is idle.
    */
    private static ThreadCB runningThread()
    {
        // A null PTBR, page table task or current thread along the chain all mean an idle CPU.
        try {
            return MMU.getPTBR().getTask().getCurrentThread();
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    /**
       Called by OSP after printing an error message. Left empty, as in
       the other modules: it runs while the logger's lock is held.
    */
    public static void atError()
    {
    }

    /**
       Called by OSP after printing a warning message. Left empty, as
       in the other modules.
    */
    public static void atWarning()
    {
    }
}
