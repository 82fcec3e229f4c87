package osp.IFLModules;

import java.util.Vector;

import osp.EventEngine.EventGenInterval;
import osp.EventEngine.EventGenProcCreate;
import osp.Hardware.HClock;
import osp.Memory.MMU;
import osp.Memory.PageTable;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GlobalVariables;
import osp.Utilities.ParameterException;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;
import osp.Utilities.LongCounter;
import osp.Utilities.ValueHolder;
import osp.filesys.OpenFile;
import osp.ports.Port;

/**
  This class is the IFL view of a task.  It checks the work of the
  TaskCB subclass and keeps its own records of the task's threads,
  ports and open files.
 */
public class IflTaskCB extends GlobalVariables {

  /** Count of the dead tasks */

  public static int killedCount = 0;

  /** Count of tasks ever created */

  public static int createdCount = 0;

    /** The amount of time this task consumed on CPU.  See
        getTimeOnCPU. */
    
    private double timeOnCpuAccumulated = 0;
    
    /** Time when this task was placed on the CPU (so we could update
        timeOnCpuAccumulated); -1 while off CPU */
    
    private double cpuStartTime = -1;

    /** Start measuring the time on CPU */
    
    void startCpuStopwatch() {
        DebugOut.checkCondition(cpuStartTime == -1,this,"In IflTaskCB.StartTimeOnCPUStopWatch ");
        
        cpuStartTime = Simulation.eventDriver.getCurrentTime();
    }
    
    /** Stop measuring and add the elapsed time to the total */
    
    void stopCpuStopwatch() {
        DebugOut.checkCondition(cpuStartTime != -1,this,"In IflTaskCB.StopTimeOnCPUStopWatch ");
        
        // Example: on CPU at time 40, off at 55, so 15 is added to the total.
        timeOnCpuAccumulated += Simulation.eventDriver.getCurrentTime() - cpuStartTime;
        cpuStartTime = -1;
    }
    
    /** Returns the time this task consumed on CPU */
    
    public final double getTimeOnCPU() {
		// -1 marks "off CPU"; while running, the time since cpuStartTime is counted too.
		if (cpuStartTime == -1) // not on CPU
		    return timeOnCpuAccumulated;
		else
		    return timeOnCpuAccumulated + Simulation.eventDriver.getCurrentTime() - cpuStartTime;
    }
    
    // While set, the constructor reports an illegal attempt to create a task
    static boolean constructionAllowed=true;

    /** This variable is used only to build the daemon task */
    
    static TaskCB daemonTask=null;

    private static Vector tasks = null;          /* All task objects in the system */

    Vector threads;                    /* Vector of the threads belonging to this task */

    private Vector ports;                    /* The ports belonging to this task */
    private Vector openFiles;                /* Open files for this task */

    public static int MaxTasks;     /* Number of tasks allowed in the
                                       system at any time */
				       
    /** ID for the next task */
    
    private static int nextTaskId=1;
    
    /** Number of blocks of each process's swap file */
    
    private static int swapSizeBlocks;

    private int taskId;          /* Task ID.  0 = the daemon */

    /** Thread that is currently running or about to run the task */
    
    ThreadCB currentThread;
    
    private int priority;

    private int status = NONE;

    private double creationTime = -1;    /* Time that the task was created */

    /** Page table pointer */
    
    PageTable pageTable;
    
    /* Observable statistics */

    public static LongCounter taskCountStat = new LongCounter(0);       /* Number of live tasks */
    public static ValueHolder averageTasksStat = new ValueHolder(0.0);  /* This is the average number of tasks in the system. */
    public static LongCounter killTimeStat = new LongCounter(0);        /* Time on CPU after which a task is killed */

    private OpenFile swapFile;

    protected boolean killing = false;
    protected boolean killed = false;

    /** Constructor */
    
    public IflTaskCB() {
        // The flag is true outside createDaemonTask, so any construction there is only reported,
        // not refused; the task is still built.
        if (constructionAllowed) {
            SimulationLogger.logSimInfo("osp.IFLModules.ThreadCB","Illegal attempt to create a new task");
        }

        // IDs are handed out in constructor order; createTask relies on this to spot whether the
        // constructor ran.
        taskId = nextTaskId;
        nextTaskId++;
        cpuStartTime = -1;              // task is initially off CPU
        swapFile = null;        // no swap file
        threads = new Vector();
        ports = new Vector();
        openFiles = new Vector();

        // Restored here so only the single construction bracketed by createDaemonTask passes
        // unreported.
        constructionAllowed = true;
    }

    /** This is called at the simulation start */
    
    public static void initialize() {

        taskCountStat.setValue(0);
        tasks = new Vector();
        // IDs restart at 0, the daemon's ID; createDaemonTask still forces the daemon's ID to 0
        // itself.
        nextTaskId = 0;
        killedCount = 0;
        createdCount = 0;
        // Swap size in blocks: one block per page of the address space
        
        swapSizeBlocks = (int)Math.pow(2,IflMMU.getPageAddressBits());
        TaskCB.init();
    }

    /** Load parameters */
    
    public static final void loadParameters() 
        throws ParameterException
    {
        String section = new String("Tasks");
        averageTasksStat.setValue(Simulation.paramFile.getDouble(section,"AverageNumberOfTasks"));
        MaxTasks = Simulation.paramFile.getInt(section,"MaxTasks");
    }

    /** One-time initialization of events and callbacks */
    
    public static final void scheduleEvents() {

        EventGenProcCreate creator = new EventGenProcCreate(averageTasksStat, killTimeStat, taskCountStat);
        creator.addCallback(new CallbackTaskCreate(),"Task Creation Callback");              
        Simulation.eventDriver.addChild(creator,"Task Creation Event");

        EventGenInterval killer = new EventGenInterval(6 * Simulation.averageTicksBetweenEvents);
        killer.addCallback(new KillOldTasksCallback(),"Task Kill Callback");            
        Simulation.eventDriver.addChild(killer,"Task Kill Event");
    }

    /** Return the tasks table */
    
    public static final Vector getTasks() {
        return tasks;
    }

    /** Return a task's swap file */

    public final OpenFile getSwapFile() {
        return swapFile;
    }

    /** Set the swap file for the task */
    
    public final void setSwapFile(OpenFile file) {

        if (file == null) {
            SimulationLogger.logSimInfo(this,"While setting the swap file for " + this +
                                              ":\n\t  Null open file handle");
            return;
        }
        // Device 0 is expected for swap files; a mismatch is logged but the file is still
        // accepted.
        if (file.getInode().getDevice() != SwapDeviceID) 
            SimulationLogger.logSimInfo(this,"While setting the swap file for " + this +
                                           ":\n\t  Device ID " + file.getInode().getDevice() +
                                           " of " + file + " is not SwapDeviceID");

        swapFile = file;
    }

    /** Create a new task through TaskCB and check the result */
    
    public static final TaskCB createTask() {

        TaskCB test;

        SimulationLogger.logSimMessage("osp.IFLModules.TaskCB","Entering create()");

        // At the limit no creation is attempted and null is returned without touching IDs or
        // counters.
        if (taskCountStat.getValue() >= MaxTasks) {
            DebugOut.print("osp.IFLModules.TaskCB","Cannot create any more tasks");
            return null;
        }

        int threadCount = IflThreadCB.allThreads.size();

        // The ID the constructor will assign if TaskCB.do_create really builds a task.
        int taskid = nextTaskId;
        
        // Decide beforehand whether task creation is expected to fail
        boolean mustfail = IflINode.getFreeBlockCount(SwapDeviceID) < (int)Math.pow(2,MMU.getPageAddressBits());
        // Creation must fail when device 0 has fewer free blocks than one full swap file (one per
        // page).
        if (mustfail) 
            ThreadCB.enableDispatch("osp.IFLModules.TaskCB","Before TaskCB.do_create()",true,"create task request failed");
        
        // Threads are counted before this call so the later check can require at least one new
        // thread.
        test = TaskCB.do_create(); 

        IflThreadCB.verifyDispatched("After do_create("+test+")");

        if (test!=null) {

            /* Reject a task with the wrong ID */
            
            if (test.getID() != taskid) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "TaskCB.do_create() returned "+test+" with ID "+test.getID()+
                                               "; should have been: "+taskid+
                                               "\n\t  Perhaps the returned task wasn't " +
                                               "the one created");
                return null;
            }
            
            /* Add this task to the end of the task list and increment task count */
            
            taskCountStat.increment();
            tasks.addElement(test);

            /* Make sure the task has the proper attributes */

            if (((IflTaskCB)test).creationTime < 0) { 
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "After do_create(): Task creation time not set");
                return null;
            }

            createdCount++;

            ThreadCB current = null;
            try {
                // Any null along the PTBR -> task -> thread chain just means there is no running
                // thread.
                current = MMU.getPTBR().getTask().getCurrentThread();
            } catch (NullPointerException e) {
            }
            if ((current != null) && 
                (!(current.getStatus() == ThreadRunning))) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "After do_create("+test+"): "+
                                               "running thread "+current+" has wrong status "+
                                               printableStatus(current.getStatus()));
           }

            /* Make sure total thread count has increased */
            
            if (IflThreadCB.allThreads.size()<= threadCount) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","After do_create("+test+"): "+
                                               "The total number of threads didn't increase");
                return null;
            }

            /* Has the swap file been created? */
            
            if (!(IflFileSys.pathExists("/vm/"+test.getID()))) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "Swap file wasn't created during task creation");
                return null;
            }

            /* Is the swap file open as well? */
            
            if (test.getSwapFile() == null) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "Swap file wasn't open during task creation");
                return null;
            }
            
            /* Is the size of the swap file correct? */
            
            if (test.getSwapFile().getInode().getBlockCount() != swapSizeBlocks) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",test +
                                               ": Swap file has wrong size: "+test.getSwapFile().getInode().getBlockCount()+
                                               " blocks; should be: "+swapSizeBlocks+
                                               "\n\t  Reason: a previous FileSys.create() "+
                                               "created a file, but miscalculated its size " +
                                               "in blocks");
                return null;
            }

        }
        else{
            /* A null result must not have gone through the constructor */
            
            if (taskid < nextTaskId) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                               "TaskCB.do_create() has called the TaskCB constructor even " +
                                               "though task creation was expected to fail.");
                return null;
            }
        }
        
        // These four cases only report whether the outcome matched mustfail; the result is
        // returned unchanged.
        if ((test!=null)&&(mustfail)) {
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Task created while it should have failed");
        }
        
        if ((test==null)&&(mustfail)) {
            SimulationLogger.logSimMessage("osp.IFLModules.TaskCB","Task creation event failed");
        }

        if ((test!=null)&&(!mustfail)) {
            DebugOut.print("osp.IFLModules.TaskCB",test+" created OK, as expected");
        }

        if ((test==null)&&(!mustfail)) 
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Task not created while should have been");
        
        return test;
    }

    /** Kill the task by sending a task kill event */
    
    public final void kill() {
        if (killing) {
            DebugOut.print(this,"Already killing "+this);
            return;
        }
        // ID 0 is the daemon and is never killed; the killing flag also makes repeated calls
        // schedule the kill event only once.
        if (getID() == DaemonTaskID) {
            DebugOut.print(this,"Daemon task is never destroyed");
            return;
        }
        killing = true;
        TaskKillEvent.scheduleKill(this);
    }

    /** Kill the task.  Called once the task kill event is sent */
    
    static void killTask(IflTaskCB task) {

        SimulationLogger.logSimMessage("osp.IFLModules.TaskCB","Entering kill("+task+")");

        // Removed first so the task can no longer be picked or found while it is torn down.
        tasks.removeElement(task);     /* Remove from the collection */

        /* Find all the leftover frames that were owned by this task,
           and verify later that they were really freed up. */
        
        boolean[] taskFrames = new boolean[MMU.getFrameCount()];
        
        for (int i = 0; i < MMU.getFrameCount(); i++) {
            if (((IflFrameTableEntry)MMU.getFrame(i)).getTask() == task) {
                taskFrames[i] = true;
                ((IflFrameTableEntry)MMU.getFrame(i)).setOspDirty(false);
                /* Need to make the frame free of any leftover pages */
                MMU.getFrame(i).lastPage = null;
                DebugOut.print("osp.IFLModules.TaskCB",MMU.getFrame(i)+" is now IFL-clean");
            }
        }
        
        /* Keep the swap file for later checking */
        
        OpenFile taskSwap = task.getSwapFile();

        ((TaskCB) task).do_kill();
        taskCountStat.decrement();

        killedCount++;
        task.killed = true;

        IflThreadCB testCB = IflThreadCB.getThreadOfTask((TaskCB) task);
        if (testCB != null) SimulationLogger.logSimInfo("osp.IFLModules.TaskCB",
                                                           "Failed to destroy all threads of killed " +task+
                                                           "\n\t  For instance, "+testCB+" is alive");

        if (task.swapFile !=null && !((IflOpenFile)(task.swapFile)).isClosePending()) {
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Failed to close swap file for "+task);
        }
        if (IflFileSys.pathExists("/vm/"+task.getID())) {
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Failed to delete swap file "+
                                           task.swapFile+" ("+task.swapFile.getInode()+") for "+task);
        }

        /* Check if all frames are free now */
        
        for (int i = 0; i < MMU.getFrameCount(); i++) {
            if (((IflFrameTableEntry)MMU.getFrame(i)).getTask() == task) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Frame(" + i + ") is still " +
                                               "owned by dead "+task.toString());
            }
        }

        /* Check if the task port count is now 0 */
        
        if (task.ports.size() != 0) 
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Killed task " +task+" still owns ports");

        /* Now check if all files have been closed for the killed task */
        
        for (int i = 0; i < task.openFiles.size(); i++) {
            if (!((OpenFile) task.openFiles.elementAt(i)).closePending)
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","Killed task " +task+" still owns open files");
        }

        /* Was the swap file closed and deleted? */
        
        if (taskSwap!=null && !(taskSwap.closePending) && taskSwap.getInode().getBlockCount() > 0) {
            SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","After kill("+task+
                                           "): Swap file wasn't destroyed");
        }

        
        for (int i = 0; i < MMU.getFrameCount(); i++) {
            if (taskFrames[i] && MMU.getFrame(i).getPage() != null) {
                SimulationLogger.logSimInfo("osp.IFLModules.TaskCB","After kill("+task+"): "+
                                               MMU.getFrame(i)+
                                               " is still marked as holding page "+
                                               MMU.getFrame(i).getPage());
            }	
        }
                    

        /* Do we need to create a new task to normalize the load? */

        if (taskCountStat.getValue() < averageTasksStat.getValue()/1.4) {
            CallbackTaskCreate.scheduleTaskCreate(300);
        }
        
        DebugOut.print("osp.IFLModules.TaskCB","Leaving kill("+task+")");
    }

    /** Return the total number of existing ports */
    
    public final int getPortCount() {
        int c = ((TaskCB) this).do_getPortCount();
        if (c != ports.size()) {
            SimulationLogger.logSimInfo(this,"Discrepancy in port count for "+this+
                                          ": Student value="+c+
                                          "; OSP value="+ports.size());
        }
        return c;
    }

    /** Add a newly acquired port */

    public final int addPort(Port p) {
        // The IFL list is updated only after TaskCB.do_addPort
        // accepts the port.
        if (((TaskCB) this).do_addPort(p) != SUCCESS) return FAILURE;
        
        // The limit check uses the IFL count, so the port may already be added on the TaskCB side
        // when FAILURE is returned here.
        if (ports.size() >= Port.maxPortsPerTask) {
            SimulationLogger.logSimInfo(this,"Port added to task, exceeding maximum number of ports.");
            return FAILURE;
        }

        ports.addElement(p);
        return SUCCESS;
    }

    /** Remove a port */
    
    public final int removePort(Port p) {

        // Each outcome of do_removePort is checked against the IFL list, which is updated only on
        // success.
        if (((TaskCB) this).do_removePort(p) == SUCCESS) {
            if (!ports.contains(p))
                SimulationLogger.logSimInfo(this,"do_removePort("+p+","+this+
                                               ") reports SUCCESS,"+
                                               "\n\t  but the port doesn't belong to "+this);
            ports.removeElement(p);
            return SUCCESS;
        } else  {
            if (ports.contains(p)) {
                SimulationLogger.logSimInfo(this,"do_removePort("+p+","+this+
                                               ") reports FAILURE,"+
                                               "\n\t  while it should have removed the port");
            }
            return FAILURE;
        }
    }

    /** Return the number of threads in the task */
    
    public final int getThreadCount() {
        return ((TaskCB) this).do_getThreadCount();
    }

    /** Add a thread */
    
    public final int addThread(ThreadCB t) {
        if (((TaskCB) this).do_addThread(t)==SUCCESS) {
            // Exceeding the per-task limit is logged but the thread is still recorded.
            if (threads.size() >= IflThreadCB.MaxThreadsPerTask)
                SimulationLogger.logSimInfo(this,"TaskCB.do_addThread("+
                                               t+" returned SUCCESS, exceeding the maximal "+
                                               "number of threads allowed for "+this);
            
            threads.addElement(t);
            return SUCCESS;
        } else return FAILURE;
    }

    /** Remove an existing thread */
    
    public final int removeThread(ThreadCB t) {

        if (((TaskCB) this).do_removeThread(t) == SUCCESS) {
    
            /* Check if we can remove it and then actually do remove it */
            
            if (threads.size() == 0) 
                SimulationLogger.logSimInfo(this,"TaskCB.do_removeThread("+
                                               t+") returned SUCCESS but "+this+
                                               " had no threads");
            if (!threads.contains(t)) 
                SimulationLogger.logSimInfo(this,"TaskCB.do_removeThread("+
                                               t+") returned SUCCESS but the thread wasn't on "+
                                               this+"'s list");

            threads.removeElement(t);

            return SUCCESS;
        } else return FAILURE;
    }

    /** Add an open file. */
    
    public final void addOpenFile(OpenFile f) {
        SimulationLogger.logSimMessage(this,"Adding "+f+" to the open files table of "+this);
        if (openFiles != null)
            openFiles.addElement(f);
        ((TaskCB) this).do_addOpenFile(f);
    }

    /**Remove an open file. */
    
    public final void removeOpenFile(OpenFile f) {
        
        // Removal is refused while a close is pending and I/O requests on the file are still
        // outstanding.
        if (f.closePending && f.getIorbCount() > 0 ){
            SimulationLogger.logSimInfo(this,"Trying to remove "+f+" from "+this+
                                           " while close() is still pending for the file");
            return;
        }
        SimulationLogger.logSimMessage(this,"Removing "+f+" from "+this);

        /* Find and remove an instance of this file in the table */
        
        boolean expectedSuccess = openFiles.contains(f);
        // Expected success is whether the file is in the IFL list; any mismatch with TaskCB's
        // answer is logged.
        boolean result = (((TaskCB) this).do_removeOpenFile(f) == SUCCESS);
        if (expectedSuccess != result) {
            SimulationLogger.logSimInfo(this,openFiles.elements()+"\n"+
                                           "After removeFile("+this+","+f+
                                           "): "+printableRetCode(expectedSuccess)+" expected; "+
                                           printableRetCode(result)+" returned");
        }
        
        if (result) openFiles.removeElement(f);
    }
        
    /** Pick a random task  */
    
    public static final TaskCB pickRandomTask() {
        if (tasks.size() == 0) return null;
        else return (TaskCB) tasks.elementAt(Simulation.random.uniformInt(tasks.size(), 0));
    }

    /** Find a task with the given ID */
    
    public static final TaskCB getTaskById(int id) {
        for (int i = 0; i < tasks.size(); i++) {
            if (((IflTaskCB)tasks.elementAt(i)).getID() == id)
                return (TaskCB) tasks.elementAt(i);
        }
        return null;
    }

    /** Return a printable representation of the task */
    
    @Override
	public String toString() {
        return "Task("+getID()+"/"+printableShortStatus(status)+")";
    }

    /** Kill old tasks as needed - done as part of the callback */
    
    static final void killOldTasks() {
        TaskCB task;
        DebugOut.print("osp.IFLModules.TaskCB","Entering killOldTasks()");
        // Tasks are only marked for killing here; kill schedules an event, so the list is not
        // changed during this loop.
        for (int i = 0; i < tasks.size(); i++) {
            task = (TaskCB) tasks.elementAt(i);
            if (task != null &&
                task.getTimeOnCPU() >= killTimeStat.getValue()) {
                DebugOut.print("osp.IFLModules.TaskCB","Trying to kill "+task+" (total CPU time "+(int) task.getTimeOnCPU()+")");
                task.kill();
            }
        }
    }

    /** Construct the daemon and schedule the first task creation */
    
    public static final void initializeTasks() {
        createDaemonTask();
        CallbackTaskCreate.scheduleTaskCreate(0);
    }

    /** Get the ID of the task */
    
    public final int getID() {
        return taskId;
    }

    /** Return the current thread */
    
    public final ThreadCB getCurrentThread() {
        return currentThread;
    }

    /** Set the current thread */
    
    public final void setCurrentThread(ThreadCB t) {

	TaskCB current;
        current = null;
        try {
            current = MMU.getPTBR().getTask();
	} catch (NullPointerException e) {
        }

        /* The previous current thread stops being current */
       
	if (currentThread != null) 
	    ((IflThreadCB)currentThread).stopCpuStopWatch();

        if (t!=null) {
            if (t.getTask() != this)
                SimulationLogger.logSimInfo(this,"Attempt to make "+t+" into the current thread of "+
                                               this+" but this thread doesn't belong to that task");

             DebugOut.print(this,"Setting "+t+" as current thread for "+this);

                // Status 0 is treated as the live state; the daemon is given status 0 as well.
                if (t.getTask().getStatus() != TaskLive)
                    SimulationLogger.logSimInfo(this,"Attempt to set "+t+" as " +
                                                   "current thread of terminated "+this);

                // The new current thread must belong to the task the PTBR points to; a mismatch is
                // only logged.
                if (current != t.getTask()) {
                    SimulationLogger.logSimInfo(this,"Attempt to set "+t+" as current thread of" +
                                                   " non-current "+t.getTask()+
                                                   "\n\t  The current task is "+
                                                   (current == null ? "null task" : current.toString())+
                                                   "\n\t  Possible cause: PTBR hasn't been set " +
                                                   "to point to the page table of "+
                                                   t.getTask());
                }

                ((IflThreadCB)t).startCpuStopWatch();
        }
        else
	    DebugOut.print(this,"Setting current thread for "+this+" to null " +
                        "(old current thread was "+currentThread+")");

        currentThread = t;
    }
    
    /** Return the priority of the task */
    
    public final int getPriority() {
        return priority;
    }

    /** Set the priority of the task */

    public final void setPriority(int p) {
        priority = p;
    }
    
    /** Return the status of the task */
    
    public final int getStatus() {
        return status;
    }

    /** Set the status of the task */

    public final void setStatus(int newStatus) {
        status = newStatus;
    }

    /** Get the time task it was created */
    
    public final double getCreationTime() {
        return creationTime;
    }

    /** Set the creation time */
    
    public final void setCreationTime(double t) {
        creationTime = t;
    }

    /** Return the page table of the task */
    
    public final PageTable getPageTable() {
        return pageTable;
    }

    /** Set the page table of the task */
    
    public final void setPageTable(PageTable pageTable) {
        // A second page table is logged but still replaces the first.
        if (getPageTable() != null)
            SimulationLogger.logSimInfo(this,"In TaskCB.setPageTable(): Trying to set the page " +
                                           "table of "+ this+ " but the task already has a page table");
        this.pageTable = pageTable;

        DebugOut.print(this,"Setting page table of "+this+" to "+pageTable);

        // Returns early: a table without entries cannot be checked further.
        if (pageTable.entries == null) {
            SimulationLogger.logSimInfo(this,"In TaskCB.setPageTable(): Setting " +
                                           "task's page table to null" +
                                           "\n\t  Possible reason: failed to implement the " +
                                           "PageTable() constructor");
            return;
        }

        if (pageTable.getTask() != this) {
            SimulationLogger.logSimInfo(this,"In TaskCB.setPageTable(): Setting page table of "+
                                           this+" but the table says it belongs to "+
                                           pageTable.getTask());
        }

        /* Is the page table the right size? */
        
        if (pageTable.entries.length != (int) Math.pow(2,IflMMU.getPageAddressBits())) {
            SimulationLogger.logSimInfo(this,"Created wrong size page table for "+this+
                                           "\n\t  Most likely a mistake in the PageTable constructor");
        }

        // Entry i must have page number i and belong to this task.
        for (int i = 0; i < pageTable.entries.length; i++) {
            PageTableEntry entry = pageTable.entries[i];
            if (entry.getPageNumber() != i) {
                SimulationLogger.logSimInfo(this,entry+" has wrong id: should be "+i);
            }
            if (entry.getTask() != this) {
                SimulationLogger.logSimInfo(this,entry+" is in the page table of "+this+
                                               "\n\t  but its method getTask() returns "+entry.getTask());
            }
        }
    }

    /** Return the total number of existing ports */
    
    int countPorts() {
        return ports.size();
    }

    /** Return the number of threads in the task */
    
    int countThreads() {
        return threads.size();
    }

    /** Check if this is one of our threads */
    
    boolean hasThread(IflThreadCB t) {
        return threads.contains(t);
    }

    /** Make sure the thread count is correct */
    
    void checkThreadCount(String errorMessage) {
        if (((TaskCB) this).do_getThreadCount() != countThreads()) {
            SimulationLogger.logSimInfo(this,errorMessage+": Discrepancy in thread count for "+this+
                                          "; Student value="+((TaskCB) this).do_getThreadCount()+
                                          "; OSP value="+countThreads()+
                                          "\n\t  Possible cause: Failed to add/remove " +
                                          "a thread to/from task");
        }
    }

    /** Create the daemon task */
    
    public static final void createDaemonTask() {
        // Cleared around the daemon construction so its constructor is not reported as illegal.
        constructionAllowed = false;
        daemonTask = new TaskCB();                    /* The daemon task is created */
        ((IflTaskCB) daemonTask).taskId = DaemonTaskID;          /* Set it ID manually */
        daemonTask.setPageTable(new PageTable(daemonTask)); /* The daemon task needs a page table */
        DebugOut.print("osp.IFLModules.TaskCB","Daemon "+daemonTask+" created");
        daemonTask.setCreationTime(HClock.get());
        daemonTask.setPriority(0);
        daemonTask.setStatus(TaskLive);
        constructionAllowed = true;
    }
}
