package osp.IFLModules;

import java.util.Stack;
import java.util.Vector;

import osp.Devices.Device;
import osp.EventEngine.EventDriver;
import osp.EventEngine.EventGenInterval;
import osp.EventEngine.EventGenProcCreate;
import osp.Hardware.HClock;
import osp.Memory.FrameTableEntry;
import osp.Memory.MMU;
import osp.Resources.RRB;
import osp.Resources.ResourceCB;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GenericList;
import osp.Utilities.GlobalVariables;
import osp.Utilities.LongCounter;
import osp.Utilities.ModOut;
import osp.Utilities.ParameterException;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;
import osp.Utilities.ValueHolder;

/**
 * Engine side of a thread control block. Each call to a do_* method of ThreadCB is wrapped in
 * enabling and disabling of dispatch, suspend and resume, then a check of the result. The class
 * also keeps CPU-time statistics and passes control between the engine thread and the real
 * threads.
 */
public class IflThreadCB extends GlobalVariables {

    /**
     * CPU time accumulated by this thread over all of its finished runs.
     */
    private long accumulatedTimeOnCPU = 0;
    /**
     * Start of the current run on the CPU, or -1 if the stopwatch is stopped.
     */
    private long cpuStopWatchStart = -1;

    /**
     * Starts the CPU stopwatch for this thread and its task.
     */
    void startCpuStopWatch() {
	// The stopwatch must be stopped before it starts and running before it stops; -1 marks it
	// stopped. The task's stopwatch starts and stops together with this one.
	DebugOut.checkCondition(cpuStopWatchStart == -1, this, 
			"In IflThreadCB.StartTimeOnCPUStopWatch ");
	cpuStopWatchStart = EventDriver.getCurrentTime();
	((IflTaskCB)task).startCpuStopwatch();
    }
    /**
     * Stops the CPU stopwatch for this thread and its task.
     */
    void stopCpuStopWatch() {
	DebugOut.checkCondition(cpuStopWatchStart != -1, this, 
			"In IflThreadCB.StopTimeOnCPUStopWatch ");
	accumulatedTimeOnCPU += EventDriver.getCurrentTime() - cpuStopWatchStart;
	cpuStopWatchStart = -1;
	((IflTaskCB)task).stopCpuStopwatch();
    }
    /**
     * Returns the amount of time spent by this thread running on the CPU,
     * since its creation, including the current run.
     */
    public final long getTimeOnCPU() {
	// While a run is in progress, its time so far is added. E.g. 40 accumulated, run started at
	// 100, now 130: 70.
	return (cpuStopWatchStart == -1) ? accumulatedTimeOnCPU :
	    accumulatedTimeOnCPU + EventDriver.getCurrentTime() - cpuStopWatchStart;
    }
    /**
     * Returns the total time spent by all (live and killed) threads on 
     * the CPU since their creation.
     */
    private static long killedTimeOnCPU = 0;
    public static final long getTotalTimeOnCPU() {
	long s = killedTimeOnCPU;
	for (int i = 0; i < allThreads.size(); i++)
	    s += ((IflThreadCB)allThreads.elementAt(i)).getTimeOnCPU();
	return s ;
    }
    /**
     * Returns the total age of all (live and killed) threads, divided by the
     * number of threads created.<br>
     */
    private static long killedThreadAge = 0;
    public static final float getAverageThreadAge () {
	long s = killedThreadAge;
	for (int i = 0; i < allThreads.size(); i++) {
	    s += HClock.get() - ((IflThreadCB)allThreads.elementAt(i)).getCreationTime();
	}
	// Float division. With no threads created since initialize(), this is 0f/0 and yields NaN.
	return (float) s / numCreated;
    }
    /**
     * The CPU share of a thread is the ratio of its time on the CPU to its
     * age.  This method returns the sum of these ratios over all (live and
     * killed) threads, divided by the number of threads created.
     */
    private static float killedCpuShare = 0;
    public static final float getAverageCpuShare() {
	float s = killedCpuShare;
	for (int i = 0; i < allThreads.size(); i++) {
	    // One is added to the age so that a thread created at the current tick divides by 1, not
	    // 0. E.g. 30 CPU units, created at 100, clock 159: 30/60 = 0.5.
	    s += (float) ((IflThreadCB)allThreads.elementAt(i)).getTimeOnCPU() /
		(1+HClock.get()-((IflThreadCB)allThreads.elementAt(i)).getCreationTime());
	}
	return (s / numCreated);
    }
    /**
     * Clock value taken right after the last do_dispatch().
     */
    private static long lastDispatchClock = -1;

    /**
     * Source of thread IDs; incremented with every created thread.
     */
    private static int nextThreadId = 0;
    private IflRealThread realThread;
    MMUSnapshot mmuSnapshot;
    private int threadId;
    /**
     * A counter that is incremented with every killed thread.
     */
    private static int killCounter = 0;
    /**
     * Value of killCounter when this thread was killed.
     */
    int killOrder = 0;

    TaskCB task;
    private int priority;
		
    /**
     * Status as seen by the student's implementation.<br>
     */
    private int status = NONE;

    /**
     * Status this thread is expected to have, as tracked by the engine.<br>
     */
    private int engineStatus;
    FrameTableEntry faultFrame = null;
    int suspendDepth = 0;
    boolean sysCallEnabled = true;
    /**
     * Set while this thread is in a pagefault.<br>
     */
    boolean inPageFault = false;
    /**
     * Set while this thread holds a page it is validating.<br>
     */
    boolean hasValidatingPages = false;
    /**
     * State of the local reference pattern walk in IflMMU: the direction
     * of the walk and the last address referenced.<br>
     */
    boolean movingForward = true;
    int currentAddress = 0;
    /**
     * Events this thread is currently suspended on, innermost on top.<br>
     */
    Stack eventStack = new Stack();
    long lastDispatchTime;
    long lastResumeTime;
    long lastSuspendTime;
    /**
     * Life expectancy of threads, from the run parameter
     * "ThreadLifeExpectancy" 
     */
    public static LongCounter lifeExpectancy = new LongCounter(0);
    public static ValueHolder averageThreadCount = new ValueHolder(0.0);
    public long dispatchTime;
    /**
     * All live threads.<br>
     */
    static Vector allThreads;
    /**
     * All killed threads.
     */
    private static GenericList killedThreads;

    public static int MaxThreadsPerTask;
    /**
     * When set, kill() does not interrupt the real thread.<br>
     */
    boolean skipRealInterrupt = false;
    /**
     * Set in {@link #kill}.<br> 
     */
    boolean killing = false;
    public static LongCounter liveThreadCount = new LongCounter(0);

    /**
     * When true, the constructor refuses to create a thread.
     */
    static boolean creationAllowed = true;

    public IflThreadCB() {
	// While creationAllowed is true the constructor only logs and returns, leaving the ID
	// unassigned. createDaemonThread() clears it for one construction, and the last statement
	// here sets it back, so each clearing admits one thread.
	if (creationAllowed) {
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "Illegal attempt to create a new thread");
	    return;
	}
	threadId = nextThreadId;
	nextThreadId++;
	suspendAllowed = false;
	resumeAllowed = false;
	resumeReason = "";
	suspendReason = "";
	realThread = null;
	lastDispatchTime = HClock.get();
	lastResumeTime = HClock.get();
	creationTime = HClock.get();
	lastSuspendTime = -1;
	skipRealInterrupt = false;
	suspendDepth = 0;
	sysCallEnabled = true;
	creationAllowed = true;
    }

    /**
     * Resets all static state for a new run, including the ID source, the killed* totals and both
     * thread lists.
     */
    public static void initialize() {
	numCreated = 0;
	numKilled = 0;
	nextThreadId = 0;
	killedTimeOnCPU = 0;
	killedThreadAge = 0;
	killedCpuShare = 0;
	lastDispatchClock = -1;
	killedThreads = new GenericList();
	allThreads = new Vector();
	liveThreadCount.setValue(0);
	DispatchThreadEvent.clearPending();
	CallbackThreadCreate.reset();
	ResumeThreadEvent.resetCounter();
        ThreadCB.init();
    }
    /**
     * Returns the time at which the thread was created.
     */
    public final long getCreationTime () {
	return creationTime;
    }
    private long creationTime;
    /**
     * Assigns OSP thread to real thread and vice versa.
     */
    final void setRealThread(IflRealThread irt) {
	// Links both ways. A null argument clears only this side; the previous real thread keeps its
	// threadCB.
	realThread = irt;
	if (irt != null)
	    realThread.threadCB = this;
    }
    /**
     * Returns real thread object.
     */
    final IflRealThread getRealThread() {
	return realThread;
    }
    /**
     * Returns the underlying thread's name.
     * @return name of real thread, or "EngineThread" if there is no real
     * thread.
     */
    final String getRealThreadName() {
	return (realThread == null) ? "EngineThread" : realThread.getName();
    }
    public final FrameTableEntry getFaultFrame () {
	return faultFrame;
    }


    /**
     * Replaces liveThreadCount, averageThreadCount and lifeExpectancy with new objects. It must run
     * before scheduleThreadEvents(), which hands these objects to the creation event generator.
     */
    public static final void loadConfig() throws ParameterException {
	String name = "Threads";
	liveThreadCount = new LongCounter(0);
	averageThreadCount = new ValueHolder(0.0);
	lifeExpectancy = new LongCounter(0);
	lifeExpectancy.setValue(Simulation.paramFile.getInt(name, "ThreadLifeExpectancy"));
	averageThreadCount.setValue(Simulation.paramFile.getDouble(name, "AverageNumberOfThreads"));
	MaxThreadsPerTask = Simulation.paramFile.getInt(name, "MaxThreadsPerTask");
    }


    /**
     * Schedules the thread creation and thread kill events.<br>
     */
    public static final void scheduleThreadEvents() {
	CallbackThreadCreate cb = new CallbackThreadCreate();
	EventGenProcCreate egproc = new EventGenProcCreate(averageThreadCount,
							   lifeExpectancy,
							   liveThreadCount);
	egproc.addCallback(cb, "Thread Creation Callback");
	Simulation.eventDriver.addChild(egproc, "Thread Creation Event");
	// The thread kill callback fires every 2 * averageTicksBetweenEvents.
	EventGenInterval egi = new EventGenInterval(2 * Simulation.averageTicksBetweenEvents);
	egi.addCallback(new CallbackThreadKill(), "Thread Kill Callback");
	Simulation.eventDriver.addChild(egi, "Thread Kill");
    }

    public final String getFullID() {
	// Format "thread:task", e.g. thread 7 of task 3 gives "7:3", and "7:null" without a task.
	if (getTask() != null)
	    return new String(Integer.toString(threadId)+
			      ":"+
			      Integer.toString(getTask().getID()));
	return new String(Integer.toString(threadId)+":null");
    }


    @Override
    public String toString() {
	return "Thread(" + getFullID() + "/" + printableShortStatus(status) + ")";
    }
    /**
     * Returns this thread ID.<br>
     */
    public final int getID() {
	return threadId;
    }
    /**
     * Returns task of this thread.
     */
    public final TaskCB getTask() {
	return task;
    }
    /**
     * Sets task for this thread.
     */
    public final void setTask(TaskCB taskCB) {
	task = taskCB;
    }
    /**
     * Set status of this thread.
     */
    public final void setStatus(int newStatus) {
	DebugOut.print(this, "Status change for " + this +
		       ": Old=" + printableStatus(status) +
		       "; New=" + printableStatus(newStatus));
	boolean err = false;
	// Allowed moves: from ThreadReady only to ThreadRunning or ThreadKill. From ThreadWaiting to
	// ThreadKill, ThreadReady or any level above ThreadWaiting. From any other status, a target
	// above ThreadWaiting must be exactly one step away, e.g. ThreadWaiting+2 may go only to
	// ThreadWaiting+1 or ThreadWaiting+3. A rejected move is logged and the status stays
	// unchanged.
	switch (status) {
	case GlobalVariables.ThreadReady:
	    if (newStatus != ThreadRunning && newStatus != ThreadKill)
		err = true;
	    break;
	case GlobalVariables.ThreadWaiting:
	    if (newStatus != ThreadKill && newStatus != ThreadReady &&
		newStatus <= ThreadWaiting)
		err = true;
	    break;
	default:
	    if (newStatus > ThreadWaiting &&
		Math.abs(newStatus - status) != 1)
		err = true;
	}
	if (err) {
	    SimulationLogger.logSimInfo(this, "Invalid state transition for " +
					this + ": " + printableStatus(status) +
					" to " + printableStatus(newStatus));
	    return;
	}
	// ThreadReady may only be entered from ThreadWaiting, from ThreadRunning, or from -1, the
	// status of a thread that has never had one set.
	if (newStatus == ThreadReady &&
	    getStatus() != ThreadWaiting &&
	    getStatus() != NONE &&
	    getStatus() != ThreadRunning
	    ) {
	    SimulationLogger.logSimInfo(this, "Invalid state transition for " +
					this + ": " + printableStatus(status) +
					" to " + printableStatus(newStatus));
	    return;
	}
	status = newStatus;
    }
    /**
     * Sets both the status and the engine status without any checks.
     */
    void forceStatus (int newStatus) {
	status = newStatus;
	engineStatus = newStatus;
    }
    /**
     * Set thread priority.
     */
    public final void setPriority(int newPriority) {
	priority = newPriority;
    }
    /**
     * Return thread priority.
     */
    public final int getPriority() {
	return priority;
    }
    /**
     * Return thread status.
     */
    public final int getStatus() {
	return status;
    }
    
    /**
     * Returns the event this thread was most recently suspended on.
     */
    Event currentEvent () {
	return eventStack == null || eventStack.empty() ? null : (Event) eventStack.peek();
    }
    private static boolean dispatchAllowed = false;
    private static String dispatchReason = "";
    private boolean resumeAllowed;
    private String resumeReason;
    private boolean suspendAllowed;
    private String suspendReason;
    /**
     * (For internal use.) Enables or disables calls to dispatch();
     * <code>reason</code> is reported if dispatch() is called while
     * disabled.  A null <code>errMsg</code> always disables dispatching.
     */
    public static final synchronized void enableDispatch (Object caller,
							  String reason,
							  boolean allow,
							  String errMsg) {
	// Disabling dispatch() while the CPU is idle (PTBR is null) is ignored, so a ready thread can
	// still be dispatched. A null errMsg skips this branch, so the test below always disables,
	// even on an idle CPU.
	if (!allow && errMsg != null && MMU.getPTBR() == null) {
	    // dispatching stays enabled while the CPU is idle
	    DebugOut.print(caller, reason + ": Tried to disable dispatch() " +
			   "when CPU is idle -- ignoring");
	    allow = true;
	    errMsg = "CPU is idle";
	}
	// A null errMsg is how runDispatch() shuts dispatch() off while do_dispatch() itself is
	// running.
	if (errMsg == null) {
	    allow = false;
	    errMsg = "already inside dispatch()";
	}
	dispatchReason = reason;
	dispatchAllowed = allow;
	DebugOut.print(caller, reason + (allow ? ": Enabling" : ": Disabling") +
		       " dispatch(); " + errMsg);
    }
    /**
     * (For internal use.) Enables or disables calls to resume() for this
     * thread.
     */
    synchronized void enableResume (Object caller,
				    String reason,
				    boolean allow,
				    String errMsg) {
	resumeAllowed = allow;
	resumeReason = reason;
	DebugOut.print(caller, reason + (allow ? ": Enabling" : ": Disabling") +
		       " resume(" + this + "); " + errMsg);
    }
    /**
     * (For internal use.) Enables or disables calls to suspend() for this
     * thread.
     */
    synchronized void enableSuspend (Object caller,
				     String reason,
				     boolean allow,
				     String errMsg) {
	suspendAllowed = allow;
	suspendReason = reason;
	DebugOut.print(caller, reason + (allow ? ": Enabling" : ": Disabling") +
		       " suspend(" + this + ")" + errMsg);
    }
    /**
     * Checks that the CPU isn't idle when
     * there are ready threads.  
     */
    public static final synchronized void checkCpuIdle (Object caller,
							String msg) {
	ThreadCB currentThread = null;
	// A null PTBR, or a task with no current thread, means the CPU is idle. A NullPointerException
	// from this chain is taken as the idle case.
	try { currentThread = MMU.getPTBR().getTask().getCurrentThread(); }
	catch (NullPointerException e) { }
	if (currentThread == null) {
	    if (countThreadsInStatus(ThreadCB.ThreadReady) > 0)
		SimulationLogger.logSimWarning(caller, msg + ": CPU is idle, " +
					     "but there are ready threads" + "\n\t" +
					     describeThreadsInStatus(ThreadCB.ThreadReady));
	    else {
		SimulationLogger.logSimMessage(caller, msg +
					       ": CPU is idle and the ready queue is empty");
		if (MMU.getPTBR() != null)
		    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "CPU is idle, " +
						"but PTBR points to the page table of " + MMU.getPTBR().getTask());
	    }
	}
    }
    /**
     * Checks that a dispatch is pending.
     */
    public static final synchronized void verifyDispatched (String msg) {
	if (!DispatchThreadEvent.isPending())
	    SimulationLogger.logSimWarning("osp.IFLModules.ThreadCB", msg + ": dispatch() should have been called");
    }
    /**
     * Create new thread for given task.
     * Fails if the task already has MaxThreadsPerTask threads.
     */
    public static final ThreadCB createThread(TaskCB task) {
	// Calls from a real thread marked blocked do nothing. The same guard opens kill(),
	// runDispatch(), resume() and suspendOn().
	if (Thread.currentThread() instanceof IflRealThread &&
	    ((IflRealThread)Thread.currentThread()).isBlocked())
	    return null;
	SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Trying to create new thread for " +
				       task);
	// SUCCESS means creation is expected to succeed. FAILURE means it is expected to fail because
	// the task already has MaxThreadsPerTask threads.
	long successCond = SUCCESS;
	if (((IflTaskCB)task).countThreads() >= MaxThreadsPerTask)
	    successCond = FAILURE;
	enableDispatch("osp.IFLModules.ThreadCB", "Before do_create(" + task + ")", true, "a thread should be allowed to run");
	// The ID the constructor will assign next. If do_create() returns a thread with another ID, it
	// is not the one just built. If nextThreadId moved but null came back, the constructor ran for
	// a failed creation.
	int nextTid = nextThreadId;
	ThreadCB thread = ThreadCB.do_create(task);
	// do_create() must have called dispatch(); verifyDispatched() makes its absence fatal. The
	// same holds after do_kill(), do_resume() and do_suspend().
	verifyDispatched("After do_create(" + thread + ")");
	if (thread != null) {
	    if (thread.getID() != nextTid) {
		SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "ThreadCB.do_create() " +
					    "returned " + thread + " with ID " + thread.getID() +
					    "; should have been: " + nextTid + "\n\t" +
					    "  Perhaps the returned thread wasn't " +
					    "the one created");
		return null;
	    }
	    // Only a thread with the expected ID is registered and counted. liveThreadCount goes up
	    // here and down in kill(), so it follows the number of live threads.
	    allThreads.addElement(thread);
	    numCreated++;
	    liveThreadCount.increment();
	    ((IflTaskCB)task).checkThreadCount("After ThreadCB.do_create(" + task + ")");
	}
	else if ((nextTid < nextThreadId)) {
	    // the constructor was called although do_create() failed
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "ThreadCB.do_create(" + task + ")" +
					" has called the ThreadCB constructor even though "	+
					"thread creation was expected to fail.");
	    return null;
	}
	if (thread != null && successCond == SUCCESS) {
	    if (thread.getTask() == null) {
		SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", thread + " created with " +
					    "no associated task");
	    }
	    else {
		SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Created new thread " +
					       thread);
		((IflThreadCB)thread).engineStatus = ThreadReady;
	    }
	} 
	else if (successCond == SUCCESS && thread == null) {
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "Failed to create new thread " +
					"for " + task + " when success was expected");
	}
	else if (successCond == FAILURE && thread != null) {
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "Created new " + thread +
					" for " + task + " when failure was expected");
	} 
	else if (successCond == FAILURE && thread == null)
	    SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Failed to create new thread " +
					   "for " + task + ", as expected");
	return thread;
    }
    /**
     * Kills this thread via do_kill() and checks the result.<br>
     */
    public final void kill() {
	if (Thread.currentThread() instanceof IflRealThread &&
	    ((IflRealThread)Thread.currentThread()).isBlocked())
	    return;
	DebugOut.print(this, "Entering kill(" + this + "): the value of " +
		       "ownerTask.killing: " +
		       ((IflTaskCB)task).killing + 
		       ", real thread: " + getRealThreadName());
	SimulationLogger.logSimMessage(this, "Entering kill(" + this +")");
	if (getStatus() == ThreadKill) {
	    SimulationLogger.logSimInfo(this, "Attempt to kill dead thread " + this + "\n\t  " +
					"Likely cause: when " + this + " was killed, " + "it wasn't " +
					"disassociated form its task");
	    return;
	}
	TaskCB ownerTask = getTask();
	// do_kill() is only run for a thread that its task lists.
	if (!((IflTaskCB)ownerTask).hasThread(this)) {
	    SimulationLogger.logSimInfo(this, "Killing " + this + " that was never " +
					"attached to " + ownerTask + "\n\t  " +
					"Calling kill() from within " + "do_create()?");
	    return;
	}
	enableDispatch(this, "Before do_kill(" + this + ")", true, "should allow to dispatch a new thread after kill()");
	killing = true;
	killCounter++;
	// killOrder numbers kills from 1 upward. It is set before do_kill() runs, so it is already
	// valid while do_kill() runs.
	killOrder = killCounter;
	((ThreadCB) this).do_kill();
	verifyDispatched("After do_kill(" + this + ")");
	((IflTaskCB)getTask()).checkThreadCount("After do_kill(" + this + ")");
	killedThreads.append(this);
	allThreads.removeElement(this);
	numKilled++;
	liveThreadCount.decrement();
	// update aggregate thread stats
	killedTimeOnCPU += getTimeOnCPU();
	killedThreadAge += HClock.get() - getCreationTime();
	// Same share formula as getAverageCpuShare(), fixed at kill time so the average still counts
	// this thread after it leaves allThreads.
	killedCpuShare += (float) getTimeOnCPU() /
	    (1 + HClock.get() - getCreationTime());
	SimulationLogger.logSimMessage(this, "Killed " + this);
	// engineStatus becomes ThreadKill before the status check, so the engine counts the thread as
	// killed whatever do_kill() did.
	engineStatus = ThreadKill;
	if (status != engineStatus) {
	    SimulationLogger.logSimInfo(this, "After do_kill(): status of " + this +
					" wasn't changed to ThreadKill");
	    return;
	}
	ResourceCB heldResource = IflResourceCB.findHeldResource((ThreadCB) this);
	if (heldResource != null) {
	    SimulationLogger.logSimInfo(this, "After do_kill(" + this + "): " +
					"Killed thread still holds resources, " + heldResource + "\n\t " +
					" Likely reason: forgot to give up thread's resources in do_kill()");
	    return;
	}
	// release the fault frame if this thread was validating its page
	if (getFaultFrame() != null && getFaultFrame().getPage() != null &&
	    getFaultFrame().getLockCount() == 0 &&
	    ((IflPageTableEntry)getFaultFrame().getPage()).getLiveValidatingThread() == this) {
	    ((IflPageTableEntry)getFaultFrame().getPage()).updateValidatingThread(null);
	    getFaultFrame().getPage().setFrame(null);
	    getFaultFrame().setPage(null);
	}
	if (realThread != null && !skipRealInterrupt) {
	    IflRealThread killedThread = realThread;
	    synchronized (realThread) {
		DebugOut.print(this, "In kill(): killing real thread " + 
			       getRealThreadName() + " (OSP " + this + ")");
		// Only the engine thread may interrupt a real thread. The interrupt lands in the wait() of
		// suspendRealThread(), which then marks the real thread blocked.
		SimulationLogger.assertSim(Thread.currentThread() == Simulation.engineThread, this,
					   "WrongCurrentThread ");
		DebugOut.print(this, "Current thread " + Thread.currentThread().getName() +
			       " is interrupting real thread " + this.getRealThreadName() + " (OSP " +
			       this + ")");
		realThread.setRunning(false);
		realThread.interrupt();
	    }
	    // The engine lends the interrupted real thread its lock and waits until it has exited, so
	    // its clean-up (e.g. of an aborted page fault) is done before any other thread runs.
	    if (Thread.currentThread() == Simulation.engineThread && killedThread.isAlive()) {
		Simulation.eventDriver.engineLock.release();
		try { killedThread.join(); } catch (InterruptedException e) { }
		Simulation.eventDriver.engineLock.acquire();
	    }
	}
	// The follow-up check is scheduled only when kill() runs on the engine thread.
	if (Thread.currentThread() == Simulation.engineThread)
	    CheckKilledThreadEvent.scheduleCheck (this);
	SimulationLogger.logSimMessage(this, "Leaving kill(" + this + ")");
    }
    /**
     * Schedules a dispatch.
     */
    public static final synchronized void dispatch() {
	DispatchThreadEvent.schedule();
    }
    /**
     * Performs the actual work of dispatching a new thread via
     * do_dispatch(), checks the result and hands control to the real
     * thread of the dispatched thread.<br>
     */
    static synchronized void runDispatch() {
	if (Thread.currentThread() instanceof IflRealThread &&
	    ((IflRealThread)Thread.currentThread()).isBlocked())
	    return;
	ThreadCB prevThread = null;
	// When a stop is requested, dispatching ends the run. It returns in GUI or return-on-stop
	// mode; otherwise the JVM exits.
	if (Simulation.isFinished()) {
		if (Simulation.guiMode || Simulation.appletMode)
		    return;
		else
		    System.exit(0);
	}
	try { prevThread = MMU.getPTBR().getTask().getCurrentThread(); }
	catch (NullPointerException e) { }
	SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Entering dispatch(); " +
				       "current running thread is " + prevThread);
	if (!dispatchAllowed)
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "Call to dispatch() is incorrect " +
					"at this time.\n\t" + dispatchReason + 
					", dispatching was disabled since some ready " +
					"thread has just been scheduled to run");
	// Dispatch is shut off for the duration of do_dispatch(); the null errMsg forces this even
	// when the CPU is idle.
	enableDispatch("osp.IFLModules.ThreadCB", "Before do_dispatch()", false, null);
	// The preempted thread's dispatch time is stamped before do_dispatch() changes the current
	// thread.
	if (prevThread != null) {
	    ((IflThreadCB)prevThread).lastDispatchTime = EventDriver.getCurrentTime();
	}
	int ret = ThreadCB.do_dispatch();
	checkCpuIdle("osp.IFLModules.ThreadCB", "After do_dispatch()");
	lastDispatchClock = HClock.get();
	ThreadCB dispatchedThread = null;	
	TaskCB dispatchedTask = null;
	try {
	    dispatchedTask = MMU.getPTBR().getTask();
	    dispatchedThread = dispatchedTask.getCurrentThread();
	}
	catch (NullPointerException e) { }
	// Disabled again after do_dispatch(), unless the CPU ended up idle, in which case
	// enableDispatch() leaves it on.
	enableDispatch("osp.IFLModules.ThreadCB", "After do_dispatch(" 
		       + dispatchedThread + 
		       ")", false, 
		       " If CPU is not idle,\n\t"
		       + "  dispatching makes no sense until an interrupt or " +
		       "another system " + "call occurs");
	if (dispatchedThread != null) {
	    SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Dispatching " + dispatchedThread);
	    DebugOut.print("osp.IFLModules.ThreadCB", "Dispatching " + dispatchedThread + " -- " + 
			   ((IflThreadCB)dispatchedThread).getRealThreadName());
	    // engineStatus is the engine's own record. A thread it holds to be neither ready nor
	    // running must not be dispatched, whatever status do_dispatch() set.
	    if (((IflThreadCB)dispatchedThread).engineStatus != ThreadReady &&
		((IflThreadCB)dispatchedThread).engineStatus != ThreadRunning) {
		SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "" + dispatchedThread +
					    " shouldn't have been dispatched,\n\t" +
					    "because it's status was " + 
					    printableStatus(((IflThreadCB)dispatchedThread).engineStatus) +
					    " and not ThreadReady or ThreadRunning");
		return;
	    }
	    ((IflThreadCB)dispatchedThread).engineStatus = ThreadRunning;
	    dispatchedThread.dispatchTime = HClock.get();
	    if (prevThread != null)
		((IflThreadCB)prevThread).engineStatus = ThreadReady;
	    ((IflThreadCB)dispatchedThread).enableSuspend("osp.IFLModules.ThreadCB", "After do_dispatch()", true, "; "
							  + dispatchedThread + " can be suspended again");

	}
	// Any return other than SUCCESS is treated as failure.
	if (ret == SUCCESS) {
	    if (dispatchedThread != null && dispatchedThread.getStatus() != ThreadRunning) {
		SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "After dispatch(): " +
					    "The dispatched " + dispatchedThread + " has status " +
					    printableStatus(dispatchedThread.getStatus()) +
					    "; should be ThreadRunning");
	    }
	    if (prevThread != null && 
		(prevThread.getStatus() != ThreadReady && 
		 prevThread.getStatus() != ThreadRunning)) {
		SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "After dispatch(): " +
					    "The preempted " + prevThread + " has status " +
					    printableStatus(prevThread.getStatus()) + 
					    "; should be ThreadReady or ThreadRunning");
	    }
	    // only one thread may have status ThreadRunning
	    if (prevThread != null && dispatchedThread != null) {
		if (prevThread != dispatchedThread && 
		    dispatchedThread.getStatus() == ThreadRunning &&
		    prevThread.getStatus() == ThreadRunning) {
		    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "After do_dispatch(): " + "two threads have " +
						"status ThreadRunning: " + dispatchedThread + " and " + prevThread);
		    return;
		}
	    } 
	}
	// do_dispatch() failed, but the previous thread still claims to run
	else if (prevThread != null && prevThread.getStatus() == ThreadRunning) {
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", "After do_dispatch(): " +
					"Dispatching failed, yet " + prevThread + " has status " +
					"ThreadRunning");
	    return;
	}
	// only the running task may have a current thread
	if (prevThread != null && 
	    prevThread.getTask() != dispatchedTask &&
	    prevThread.getTask().getCurrentThread() != null) {
	    SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB", prevThread.getTask() + " is not " +
					"the currently running task but its current thread " +
					"hasn't been set to " + "null");
	    return;
	}
	// wake up the real thread of the dispatched thread, if any
	IflRealThread realT;
	if (dispatchedThread != null &&
	    (realT = ((IflThreadCB)dispatchedThread).getRealThread()) != null &&
	    realT.isAlive()) {
	    synchronized (realT) {
                DebugOut.print("osp.IFLModules.ThreadCB", "About to resume " + 
			       ((realT.isAlive()) ? "live" : "dead") +
			       " real thread " + realT.getName() +
			       " (OSP " + dispatchedThread + ")");
                // The engine lock is passed to the dispatched real thread, and notify() wakes it
                // from the wait() in suspendRealThread(). notify() needs realT's monitor, hence
                // the synchronized block.
                Simulation.eventDriver.engineLock.passLock(realT);
                realT.notify();
	    }
	}
	else {
	    // With no live real thread to wake, the engine lock is released instead of passed on.
	    Simulation.eventDriver.engineLock.release();
	}
	SimulationLogger.logSimMessage("osp.IFLModules.ThreadCB", "Leaving dispatch()");
    }
    /**
     * Resumes this suspended thread via do_resume() and checks the
     * result.<br>
     */
    public final void resume() {
	if (Thread.currentThread() instanceof IflRealThread &&
	    ((IflRealThread)Thread.currentThread()).isBlocked())
	    return;
	DebugOut.print(this, "Entering resume() for " + this + 
		       " -- " + getRealThreadName());	
	// Resuming a thread whose current event is a SystemEvent skips the enable check, and it does
	// not disable later resumes.
	if (!resumeAllowed && !(currentEvent() instanceof SystemEvent)) {
	    if (resumeReason.equals(""))
		SimulationLogger.logSimInfo(this, "Calling resume(" + this + " (" +
					    printableStatus(getStatus()) + "), " +
					    "but suspend(" + this + ") has never been " +
					    "called before");
	    else
		SimulationLogger.logSimInfo(this, "Resuming " + this + " (" +
					    printableStatus(getStatus()) + ")" +
					    " doesn't make sense at this time" + "\n\t" +
					    resumeReason + ", resuming " + this + " was disabled " +
					    "until it gets suspended again");
	}
	SimulationLogger.logSimMessage(this, "Entering resume(" + this + ")");
	if (!(currentEvent() instanceof SystemEvent))
	    enableResume(this, "Before do_resume()", false, this + " -- until the thread becomes suspended again");
	// only a waiting thread can be resumed
	int oldStatus = getStatus();
	if (oldStatus < ThreadWaiting) {
	    SimulationLogger.logSimInfo(this, "Attempt to resume non-waiting " + this);
	    return;
	}
	// Waiting levels nest: ThreadWaiting is the outermost level and each deeper suspension adds
	// one. Resuming steps back one level, e.g. ThreadWaiting+2 becomes ThreadWaiting+1, and
	// ThreadWaiting becomes ThreadReady.
	if (oldStatus == ThreadWaiting)
	    engineStatus = ThreadReady;
	else if (oldStatus > ThreadWaiting)
	    engineStatus = oldStatus - 1;
	// Only leaving the last waiting level makes the thread ready. Only then is a dispatch expected
	// and the resume time recorded.
	if (oldStatus == ThreadWaiting) {
	    enableDispatch(this, "Before do_resume(" + this + ")", true, "a suspended thread is being resumed");
	    lastResumeTime = HClock.get();
	}
	((ThreadCB) this).do_resume();
	verifyDispatched("After do_resume(" + this + ")");
	if (getStatus() != engineStatus)
	    SimulationLogger.logSimInfo(this, "After do_resume(" + this + "): Thread status is " +
					printableStatus(getStatus()) + "; should be " + 
					printableStatus(engineStatus));
	if (getStatus() >= ThreadWaiting)
	    enableSuspend(this, "After do_resume(" + this + ")", true, " -- a waiting thread can be suspended to a higher level");
	// Only a thread resumed from an event other than a SystemEvent or RRB gets a
	// ResumeThreadEvent. These are the events for which suspendOn() puts the real thread to sleep.
	if (((getStatus() >= ThreadWaiting) ||
	     (getStatus() == ThreadReady)) && 
	    !(currentEvent() instanceof SystemEvent) &&
	    !(currentEvent() instanceof RRB))
	    ResumeThreadEvent.scheduleResume(this);
	// Pops the event pushed by suspendOn(). This must stay after the currentEvent() tests above,
	// which look at the event being left.
	eventStack.pop();
	SimulationLogger.logSimMessage(this, "Leaving resume(" + this + ")");
    }
    /**
     * Suspends this thread on the given event via do_suspend() and checks
     * the result.  Unless the event is a SystemEvent or an RRB, the real
     * thread is suspended as well.<br>
     */
    public final void suspendOn(Event eventObj) {
	if (Thread.currentThread() instanceof IflRealThread &&
	    ((IflRealThread)Thread.currentThread()).isBlocked())
	    return;
	DebugOut.print(this, "System call suspend(" + this + "," + eventObj + ")" + " -- " + getRealThreadName());
	SimulationLogger.logSimMessage(this, "Entering suspend(" + this + "," + eventObj + ")");
	int newStatus;
	// A running thread becomes ThreadWaiting. A waiting thread goes one level deeper, e.g.
	// ThreadWaiting to ThreadWaiting+1. Any status below ThreadWaiting other than ThreadRunning
	// cannot be suspended.
	if (status == ThreadRunning)
		newStatus = ThreadWaiting;
	else if (status < ThreadWaiting) {
		SimulationLogger.logSimInfo(this, this + ": Suspending a thread " +
					    "with status " + printableStatus(status) +
					    " doesn't make sense");
		return;
	} else newStatus = status + 1;
	if (!suspendAllowed) {
	    if (suspendReason.equals("")) {
		SimulationLogger.logSimInfo(this, "Calling suspend(" + this + "," +
					    eventObj + "," + printableStatus(newStatus) + "), " +
					    "but dispatch() has never been " + "called before");
	    } else {
		SimulationLogger.logSimInfo(this, "Call to " + "suspend(" + this + "," + eventObj + "," + 
					    printableStatus(newStatus) + ") is disallowed at this time." + 
					    "\n\t" +
					    (eventStack.empty() ? suspendReason + ", suspending " + this + " is " +
					     "disabled until the next dispatch" :
					     "Thread is alredy suspended on " + currentEvent()));
	    }
	}
	if (eventObj instanceof IflPortCB &&
	    ((IflPortCB)eventObj).getPortStatus() != PortLive)
	    SimulationLogger.logSimInfo(this, "Attempt to suspend " + this + " on a destroyed " +
					eventObj);
	if (eventObj instanceof IflPageTableEntry) {
	    IflPageTableEntry theEntry = (IflPageTableEntry) eventObj;
	    if (theEntry.getLiveValidatingThread() == this) {
		SimulationLogger.logSimInfo(this, "Attempt to suspend " + this + " " +
					    "on " + theEntry + ",\n\t" +
					    "  where " + this + " previously caused pagefault " +
					    "on this page." + 
					    "\n\t" + 
					    "  This thread will never wake up; " +
					    "instead " + this + " should be waiting" + "\n\t" + 
					    "  on the IORB that will be swapping " + theEntry +
					    " in." + "\n\t" +
					    "  Suspension, thus, happens as part of " +
					    "the corresponding read/write operations");
	    }
	}
	if (!(eventObj instanceof SystemEvent))
	    enableSuspend(this, "Before do_suspend(" + this + "," + eventObj + ")", false, " -- until the thread is resumed");
	enableDispatch(this, "Before do_suspend(" + this + "," + eventObj + ")", true, "a ready thread about to be dispatched");
	// Pushed before do_suspend(); resume() pops it, so each suspension has a matching pop and
	// currentEvent() is the innermost event.
	eventStack.push(eventObj);
	ThreadCB prevThread = null;
	TaskCB taskObj = null;
	try {
	    taskObj = MMU.getPTBR().getTask();
	    prevThread = taskObj.getCurrentThread();
	}
	catch (NullPointerException e) { }
	// I/O and port operations must suspend on a SystemEvent first
	if (eventStack.empty() || 
	    !(eventStack.firstElement() instanceof SystemEvent)) {
	    if (eventObj instanceof IflIORB) {
		SimulationLogger.logSimInfo(this, "OpenFile.do_read() or do_write() " +
					    "neglected to suspend " + this + " on a " +
					    "SystemEvent object");
		return;
	    }
	    if (eventObj instanceof IflPortCB) {
		SimulationLogger.logSimInfo(this, "PortCB.do_send() or do_receive() " +
					    "neglected to suspend " + this + " on a " + 
					    "SystemEvent object");
		return;
	    }
	}
	((ThreadCB) this).do_suspend(eventObj);
	verifyDispatched("After do_suspend(" + this + "," + eventObj + ")");
	if (getStatus() != newStatus) {
	    SimulationLogger.logSimInfo(this, "After do_suspend(" + this + "," + eventObj + "): " + 
					"Invalid status change:" + "\n\t" + "  Thread status is " + 
					printableStatus(getStatus()) + "; should be " + printableStatus(newStatus));
	    return;
	}
	ThreadCB currThread = null;
	try {
	    currThread = MMU.getPTBR().getTask().getCurrentThread();
	}
	catch (NullPointerException e) { /*CPU is idle*/}
	if (prevThread != null &&
	    prevThread.getStatus() == ThreadRunning &&
	    currThread != prevThread)
	    SimulationLogger.logSimInfo(this, prevThread + " is not the current thread, " +
					"but its status is ThreadRunning");
	// only the running task may have a current thread
	if (getTask() != taskObj && getTask().getCurrentThread() != null) {
	    SimulationLogger.logSimInfo(this, getTask() + " is not the currently running task " +
					"but its current thread hasn't been set to " + "null");
	    return;
	}
	enableResume(this, "After do_suspend(" + this + "," + eventObj + ")", true, this + " is suspended, and can be resumed again");
	if (!eventObj.contains((ThreadCB) this)) {
	    SimulationLogger.logSimInfo(this, "After do_suspend(): Failed to put " + this +
					" on the waiting queue to " + eventObj);
	    return;
	}
	engineStatus = newStatus;
	lastSuspendTime = HClock.get();
	// The real thread is put to sleep only for events other than SystemEvent and RRB. For those
	// two, resume() schedules no ResumeThreadEvent either.
	if (realThread != null && 
	    !(eventObj instanceof SystemEvent) &&
	    !(eventObj instanceof RRB)) {
	    suspendRealThread();
	}
	SimulationLogger.logSimMessage(this, "Leaving suspend(" + this + "," + eventObj + ")");
    }
    /**
     * Suspends the real thread corresponding to this OSP thread until notify().
     */
    private void suspendRealThread() {
	IflRealThread threadObj = realThread;
	if (threadObj == null)
	    return;
	if (Simulation.isFinished()) {
	    Simulation.eventDriver.engineLock.release();
	    Simulation.eventDriver.iflLock.release();
	    if (Simulation.guiMode || Simulation.appletMode)
		return;
	    else
		System.exit(0);
	}
	synchronized (threadObj) {
	    DebugOut.print(this, "Suspending real thread " + threadObj.getName() + " (OSP " + this + ")");
	    threadObj.setRunning(true);
	    if (threadObj.isRunning()) {
 		try {
		    DebugOut.print(this, "The real thread " + threadObj.getName() + " (OSP " + this + ") " +
				   "is suspended");
                    // Both engine locks are handed to this real thread just before wait(). wait()
                    // gives up the monitor on threadObj, so runDispatch() can enter
                    // synchronized(realT) and notify() this thread.
                    Simulation.eventDriver.engineLock.release(threadObj);
                    Simulation.eventDriver.iflLock.release(threadObj);
                    threadObj.wait();
                } catch (InterruptedException e) {
		    if (Simulation.isFinished()) {
			if (Simulation.guiMode || Simulation.appletMode)
			    return;
			else
			    System.exit(0);
		    }
		    DebugOut.print(this, "The real thread " + threadObj.getName() + " was interrupted " +
				   "after being suspended");
		    // an interrupted real thread stays blocked
		    threadObj.setRunning(false);
                    // An interrupted real thread is marked blocked for good. createThread(),
                    // kill(), runDispatch(), resume() and suspendOn() all return at once when
                    // called from a blocked real thread, so it can no longer act on the
                    // simulation.
                    threadObj.setBlocked(true);
                    // kill() releases the engine lock for it and waits until it exits, so it never
                    // runs alongside the engine.
                    Simulation.eventDriver.engineLock.acquire();
                }
                catch (Exception e) {
		    DebugOut.error(this, "Caught " + e);
		}
                DebugOut.print(this, "In suspendRealThread(" + threadObj.getName() + "," +
			       this + ")");
                // Whether woken by notify() or by an interrupt, the real thread takes the IFL lock
                // back before control returns to the simulated code.
                Simulation.eventDriver.iflLock.acquire();
	    }
            DebugOut.print(this, "The real thread " + threadObj.getName() + " wakes up");
        }
    }
    
    /**
     * Returns the first live thread in the system that belongs to the given
     * task, if any.<br>
     *
     * @param taskObj the task to get a thread for
     * @return the first thread that belongs to the given task and doesn't
     * have status ThreadKill; null if no such thread was found
     */
    static IflThreadCB getThreadOfTask (TaskCB taskObj) {
	for (int i = 0; i < allThreads.size(); i++) {
	    IflThreadCB currentThread = (IflThreadCB) allThreads.elementAt(i);
	    if (currentThread != null &&
		currentThread.getStatus() != ThreadKill &&
		currentThread.getTask() == taskObj)
		return currentThread;
	}
	return null;
    }
    /**
     * Numbers of threads created and killed so far.
     */
    public static int numCreated = 0;
    public static int numKilled = 0;
    /**
     * @return the number of threads currently in the system
     */
    public static final int getNumberOfThreads() {
	int numThreads = 0;
	for (int i = 0; i < allThreads.size(); i++) {
	    if (allThreads.elementAt(i) != null &&
		((IflThreadCB)allThreads.elementAt(i)).getStatus() != ThreadKill)
		numThreads++;
	}
	return numThreads;
    }
    
    /**
     * @return the number of threads currently in the specified status;
     * for ThreadWaiting, all waiting levels are counted
     */
    public static final int countThreadsInStatus(int status) {
	int count = 0; 
	for (int i = 0; i < allThreads.size(); i++) {
	    // For ThreadWaiting, every deeper level counts too, e.g. a thread at ThreadWaiting+2 is
	    // counted.
	    int tstatus = ((IflThreadCB)allThreads.elementAt(i)).getStatus();
	    if (allThreads.elementAt(i) != null &&
		(tstatus == status ||				
		 (status == ThreadWaiting &&				
		  tstatus > status)))
		count++;
	}
	return count;
    }
    /**
     * Returns a randomly chosen thread, or null if there are none.
     */
    static final ThreadCB pickRandomThread() {
	if (allThreads.size() == 0)
	    return null;
	int i = Simulation.random.uniformInt(allThreads.size(), 0);
	return (ThreadCB) allThreads.elementAt(i);
    }
    /**
     * Returns the list of all live threads.
     */
    public static final String listLiveThreads() {
	StringBuffer list = new StringBuffer("All live OSP threads = (");
	for (int i = 0; i < allThreads.size(); i++) {
	    if (i != 0)
		list.append(", ");
	    list.append(((IflThreadCB)allThreads.elementAt(i)).getFullID());
	}
	list.append(")");
	return list.toString();
    }
    /**
     * Returns a descriptive string containing all threads in the given
     * status.
     */
    public static final String describeThreadsInStatus (int status) {
	String s;
	if (status == ThreadReady) 
	    s = "ready queue";
	else if (status >= ThreadWaiting)
	    s = "waiting thread(s)";
	else if (status == ThreadKill)
	    return "killed thread(s)" + 
		" = " + killedThreads;
	else if (status == ThreadRunning)
	    s = "running thread(s)";
	else	 
	    return "";
	boolean comma = false;
	StringBuffer buff = new StringBuffer(s + " = (");
	for (int i = 0; i < allThreads.size(); i++) {
	    // As in countThreadsInStatus(), ThreadWaiting also lists every deeper waiting level.
	    if (allThreads.elementAt(i) != null &&
		(((IflThreadCB)allThreads.elementAt(i)).getStatus() == status ||
		 (status == ThreadWaiting && 
		  ((IflThreadCB)allThreads.elementAt(i)).getStatus() >= status))) {
		if (comma != false)
		    buff.append(",");
		else comma = true;
		buff.append(((IflThreadCB)allThreads.elementAt(i)).getFullID());
	    }
	}
	buff.append(")");
	return buff.toString();
    }
    /**
     * Returns a descriptive string containing all threads in pagefault.
     */
    public static final String describeFaultedThreads() {
	boolean comma = false;
	StringBuffer buff = new StringBuffer("thread(s) in pagefault = (");
	for (int i = 0; i < allThreads.size(); i++) {
	    if (allThreads.elementAt(i) != null &&
		((IflThreadCB)allThreads.elementAt(i)).inPageFault) {
		if (comma != false)
		    buff.append(",");
		else comma = true;
		buff.append(((IflThreadCB)allThreads.elementAt(i)).getFullID());
	    }
	}
	buff.append(")");
	return buff.toString();
    }
    /**
     * Kills threads that have used up their life expectancy on the CPU or
     * that have been waiting on a port for too long.<br>
     */
    static void killOldThreads() {
	DebugOut.print("osp.IFLModules.ThreadCB", "Entering killOldThreads()");
	long currTime = EventDriver.getCurrentTime();
	// kill() removes the thread from allThreads, so the loop walks a copy.
	Object[] threads = allThreads.toArray();
	for (int i = 0; i < threads.length; i++) {
	    IflThreadCB threadObj = (IflThreadCB) threads[i];
	    // A thread is killed once its CPU time reaches the life expectancy. A thread waiting on a
	    // port is also killed after more than 10000 time units: suspended at 2000, it is killed at
	    // 12001 but not at 12000.
	    if (threadObj != null &&
		threadObj.getStatus() != ThreadKill &&
		(threadObj.getTimeOnCPU() >= lifeExpectancy.getValue() ||
		 (threadObj.getStatus() >= ThreadWaiting &&
		  threadObj.currentEvent() instanceof IflPortCB &&
		  (currTime - threadObj.lastSuspendTime > 
		   10000))
		 )
		) {
		DebugOut.print("osp.IFLModules.ThreadCB", "Trying to kill " + threadObj +
			       " (CPU usage: " + (int)threadObj.getTimeOnCPU() +
			       (threadObj.getStatus() >= ThreadWaiting ?
				(" / Time waiting: " + (currTime - threadObj.lastSuspendTime)) :
				"") + ")");
		threadObj.kill();
	    }
	}
    }

    /**
     * Creates a waiting daemon thread and adds it to the daemon task.<br>
     */
    static ThreadCB createDaemonThread() {
	// lift the constructor's guard for this one creation
	creationAllowed = false;
	TaskCB taskCB = IflTaskCB.daemonTask;
	ThreadCB threadCB = new ThreadCB();
	threadCB.setPriority(taskCB.getPriority());
	// From the initial status -1, the move to ThreadWaiting passes setStatus()'s checks.
	threadCB.setStatus(ThreadWaiting);
	threadCB.setTask(taskCB);
	// The daemon thread joins the daemon task's list but never allThreads. It is left out of all
	// counts and averages and is never picked by killOldThreads().
	((IflTaskCB)taskCB).threads.addElement(threadCB);
	creationAllowed = true;
	((IflThreadCB)threadCB).enableSuspend("osp.IFLModules.ThreadCB", "In createDaemonThread()", true, "; daemon " + threadCB +
			       " can always be suspended");
	ModOut.print("osp.Threads.ThreadCB", "Added " + threadCB + " to daemon " + taskCB);
	return threadCB;
    }
    /**
     * Removes this daemon thread from the daemon task, marks it killed and
     * cancels its pending I/O on all devices.<br>
     */
    void killDaemon () {
	ModOut.print(this, "Killing daemon " + this);
	((IflTaskCB)IflTaskCB.daemonTask).threads.removeElement(this);
	setStatus(ThreadKill);
	// Every device in the table drops the daemon's pending I/O, indices 0 to getTableSize()-1.
	for (int i = 0; i < Device.getTableSize(); i++) {
	    ModOut.print(this, "Purging IORBs on device " + i);
	    Device.get(i).cancelPendingIO((ThreadCB)this);
	}
    }

}
