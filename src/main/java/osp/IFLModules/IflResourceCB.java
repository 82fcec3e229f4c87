package osp.IFLModules;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import osp.EventEngine.EventDistRndWeighted;
import osp.EventEngine.EventGenExpIAT;
import osp.Memory.MMU;
import osp.Resources.RRB;
import osp.Resources.ResourceCB;
import osp.Resources.ResourceTable;
import osp.Threads.ThreadCB;
import osp.Utilities.GlobalVariables;
import osp.Utilities.ParameterException;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.ParameterRangeException;
import osp.Utilities.SimulationLogger;
import osp.Utilities.ParamSumException;

/** 
	IFL support for the resource module.
	<p>
	Keeps OSP's own accounting of resource instances, checks it against the
	accounting done by the student's ResourceCB after each acquire, release,
	give-up and deadlock detection, and registers the resource event generators.
	<p>
	Thread status codes used here: 21 running, 22 killed, 30 waiting.
	RRB status codes used here: 0 denied, 1 waiting, 2 granted.
	Deadlock handling method: 0 avoidance, 1 detection.

	@OSPProject Resources
*/

public class IflResourceCB extends GlobalVariables
{

	/**
	 * Instance counter.
	 */	
    private static int instanceCounter = 0;
    
    /**
     * Id of the resource.
     */

    private int resourceId = 0;
    
    /**
     * Total number of instances of this resource.
     */
    private int totalInstances;
    
    /**
     * Number of available instances according to OSP's accounting.
     */
    
    private int ospAvailable;
	
    /**
     * Multiplier used when sizing the per-thread tables.
     */
    private static int maxResourcesPerThread = 20;
	
    /**
     * Total number of resource types (the size of the resource table).
     */
    private static int resourceTypeCount = 0;
    
    /**
     * Size of the per-thread tables, which are indexed by thread ID.
     */
    private static int threadCount;
    
    /**
     * The chosen deadlock handling method.
     */
    public static int deadlockMethod;
    
    /**
     * Chosen interval between two successive Deadlock Detection Daemon events.
     */
    public static int detectionInterval;
    
    /**
     * Maximum instances of a given resource; used for the table column widths.
     */
    public static int maxResourceInstance;
    
    /**
     * Percentage of all events that are ResourceCB events.
     */
    public static int resourceEventPercentage = 0;
    
    /**
     * Percentage of resource events that are Acquire events.
     */
    public static int acquirePercentage = 0;
    
    /**
     * Percentage of resource events that are Release events.
     */
    public static int releasePercentage = 0;
    
    /**
     * Number of checked acquire calls that returned an RRB.
     */
    public static int acquireCount = 0;
    
    /**
     * Number of release calls.
     */
    public static int releaseCount = 0;

    /**
     * Maximum requirement of each thread for this resource, indexed by thread ID.
     */
    private int[] maxRequirement = new int[threadCount];

   /**
    * Number of instances allocated to each thread according to OSP's accounting.
    */
    private int[] allocated = new int[threadCount];

    /**
     * Number of available instances according to the student's accounting.
     */
    private int studentAvailable;
    
    /**
     * Number of instances held by each thread according to the student's accounting.
     */
    private int[] held = new int[threadCount];
    
    
    /**
     * RRBs granted according to OSP's accounting.
     */
    static Vector grantedRrbs = new Vector();
    
    /**
     * Suspended RRB of each thread, keyed by thread. A thread without
     * a pending request is mapped to nullRrb.
     */
    static Hashtable suspendedRrbs = new Hashtable();

    /**
     * Placeholder stored in suspendedRrbs for threads without a pending request.
     */
    private static RRB nullRrb = new RRB(null, null, 0);
    
    
	/**
	 * This constructor initializes all resource fields. <br>
	 *
	 * @param tc total number of this resource's instances
	 */
    public IflResourceCB(int tc) 
    {
    	this.resourceId = instanceCounter++;
    	this.totalInstances = tc;
    	this.ospAvailable = tc;
    	this.studentAvailable = tc;
    }

    /**
     * Do not modify this method.
     * 
     * This method initializes all static variables in this class.
     * <br>
     * @OSPProject Resources
     */
    public static void initialize()
    {
		// Per-thread arrays are sized by this product and indexed by thread ID, so every thread ID
		// must stay below it; instance arrays created before this runs get the older size.
		threadCount = IflTaskCB.MaxTasks * IflThreadCB.MaxThreadsPerTask * maxResourcesPerThread;  
		acquireCount = 0;
		releaseCount = 0;
		resourceTypeCount = IflResourceTable.getResourceCount();
		IflRRB.initialize();
    	IflResourceTable.createResources();
		ResourceCB.init();

		if (deadlockMethod == Detection)
			SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "Deadlock handling mode: Detection");
		else
			SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "Deadlock handling mode: Avoidance");
		
		for (int i = 0; i < resourceTypeCount; i++)
			DebugOut.print("osp.IFLModules.ResourceCB", 
					"totalRsc[" + i + "]=" + ResourceTable.getResource(i).getTotalInstances());
    }

    /** 
     * Do not modify this method.
     * 
     * This method sets up all global parameters needed by the resource module.
     * It has to be called after the parameter file has been loaded.
     * <br>
     * @OSPProject Resources
     */
    public static final void configure() throws ParameterException
    {   

    	deadlockMethod = Simulation.paramFile.getInt("Resources", "DeadlockMethod");

    	// detectionInterval is read only under detection (1); under avoidance it keeps its
    	// previous value.
    	if (getDeadlockMethod() == Detection)
    	{
    		detectionInterval = Simulation.paramFile.getInt("Resources", "DetectionInterval");
    	}

    	maxResourceInstance = Simulation.paramFile.getInt("Resources", "MaxResourceInstance");
    	resourceTypeCount = Simulation.paramFile.getInt("Resources", "ResourceTableSize");

    	IflResourceTable.setResourceCount(resourceTypeCount);
    	resourceEventPercentage = Simulation.paramFile.getInt("General", "ResourceEventPercentage");
    	acquirePercentage = Simulation.paramFile.getInt("Resources", "ResourceAcquirePercentage");	
    	releasePercentage = Simulation.paramFile.getInt("Resources", "ResourceReleasePercentage");
    	
       	validatePercentages();
    }

    /**
     * Do not modify this method.
     * 
     * This method validates the percentages read by configure().
     * 
     * @throws ParameterRangeException when a percentage is outside the range [0,100]
     * @throws ParamSumException when the acquire and release percentages do not sum up to 100 percent.
     */
    public static void validatePercentages() throws ParameterRangeException, ParamSumException 
    {
    	if (resourceEventPercentage < 0 || resourceEventPercentage > 100)
    		throw new ParameterRangeException("Resources",
    				"ResourceEventPercentage", 0, 100);

    	if (acquirePercentage < 0 || acquirePercentage > 100) 
    		throw new ParameterRangeException("Resources",
					"ResourceAcquirePercentage", 0, 100);
    	if (releasePercentage < 0 || releasePercentage > 100) 
    		throw new ParameterRangeException("Resources",
					"ResourceReleasePercentage", 0, 100);

    	// Acquire and release percentages split the resource events between them, so they must add
    	// up to exactly 100.
    	if (acquirePercentage + releasePercentage != 100) {
			String[] cfg = {"ResourceAcquirePercentage", "ResourceReleasePercentage"};
			throw new ParamSumException("Resources", cfg, 100.0); 
		}	
    }

    /**
      Registers all resource event generators.
     
         <br>
	 @OSPProject Resources
    */
    public static final void registerEventGenerators()
    {
    	// Mean inter-arrival time of resource events, scaled by their percentage of all events.
		EventGenExpIAT resourceEventGenerator 
			= new EventGenExpIAT(Simulation.averageTicksBetweenEvents * 100/resourceEventPercentage);
		
		// The detection daemon is registered only under detection; a failure to add it is printed
		// and setup continues without it.
		if (getDeadlockMethod() == Detection)
		{
			try
			{
    	    		DeadlockDetectionCallback detection = new DeadlockDetectionCallback(detectionInterval);
    	    		
    	    		Simulation.eventDriver.addChild(detection, "Deadlock Detection Event");
			}
			catch(Exception e)
			{
				System.err.println("Exception while adding Deadlock Detection Daemon to the " +
						"OSP 2 Event Tree: " + e);
			}	
		}
		
		Simulation.eventDriver.addChild(resourceEventGenerator, "Resource Event Generator");
		
		EventDistRndWeighted eventDistributionGenerator = new EventDistRndWeighted();
		
		resourceEventGenerator.addChild(eventDistributionGenerator, "Resource Event Distributor");

		CallbackAcquire acquireCallback = new CallbackAcquire();
		eventDistributionGenerator.
			addCallback(acquirePercentage, acquireCallback, "Acquire resource event callback");

		CallbackRelease releaseCallback = new CallbackRelease();
		eventDistributionGenerator.
			addCallback(releasePercentage, releaseCallback, "Release resource event callback");
    }
    
    
    /**
    	Validates this resource.
    	
    	Compares OSP's and the student's counts of available instances,
    	and of the instances held by the given thread.
    	Nothing is checked for a killed thread.
    	
    	@param th the thread whose holdings are checked
    	@OSPProject Resources
    */
    public final void checkConsistency (ThreadCB th)
    {
    	int studentAv, ospAv;
    	// A killed thread's accounting is not compared.
    	if (th.getStatus() == ThreadKill)
    	{
    		return;
    	}
    		
    	
    	if ((studentAv = getStudentAvailable()) != (ospAv = getOspAvailable()))
    	{
    		SimulationLogger.logSimInfo(this, "" + this + ": Discrepancy in the number of available "
    				+ "resource instances" + "\n\t  OSP value: " + ospAv
    				+ "\n\t  Student value: " + studentAv);
    	}
    	
		int heldInst, allotInst;
    	if ((heldInst = getHeld(th)) != (allotInst = getAllocated(th)))
		{
    		SimulationLogger.logSimInfo(this, "" + this + ": Discrepancy in the number of instances "
					+ "allocated to " + th + "\n\t  OSP value: " + allotInst
					+ "\n\t  student value: " + heldInst);
		}
    }
    
    /**
     * Get the resource id.
     */
    public final int getId()
    {
    	return this.resourceId;
    }
    
    /**
     * Get the number of resource instances available according to OSP's accounting.
     * @OSPProject Resources
     * @return The number of resource instances available.
     */
    protected final int getOspAvailable()
    {
    	return this.ospAvailable;
    }
    
    /**
     * Get the number of resource instances allocated to a particular thread
     * according to OSP's accounting.
     * @OSPProject Resources
     * @return The number of resource instances allocated.
     */
    protected final int getAllocated (ThreadCB th)
    {
    	return this.allocated[th.getID()];
    }
    
    /**
     * Do not modify this method.
     * 
     * Sets the number of available resource instances in OSP's accounting.
     * @OSPProject Resources
     */
    protected final void setOspAvailable (int oa)
    {
    	this.ospAvailable = oa;
    }
    
    /**
     * Do not modify this method.
     * 
     * Sets the number of allocated resource instances for a thread
     * in OSP's accounting.
     * @OSPProject Resources
     */
    protected final void setOspAllocated (ThreadCB th, int allotInst)
    {
    	this.allocated[th.getID()] = allotInst;
    }
    
    /**
     * Get the total number of instances of this resource.
     */
    public final int getTotalInstances()
    {
    	return this.totalInstances;
    }
    
    /**
     * Get the number of available instances according to the student's accounting.
     */
    public final int getStudentAvailable()
    {
    	return this.studentAvailable;
    }
    
    /**
     * Get the number of instances held by a thread according to the student's accounting.
     */
    public final int getHeld(ThreadCB th)
    {
    	return this.held[th.getID()];
    }
    
    /**
     * Sets the number of available instances in the student's accounting.
     * Out-of-range values are reported but still stored.
     */
    public final void setAvailable(int available)
    {
    	if (available < 0)
    	{
    		SimulationLogger.logSimInfo(this, "In setAvailable(" + this + "," + available 
    				+ "): Number of available instances must be >= 0");
    	}
    	if (available > getTotalInstances())
    	{
    		SimulationLogger.logSimInfo(this, "In setAvailable(" + this + "," + available 
    				+ "): Number of available instances must not exceed " + getTotalInstances()
    				+ " -- the maximum requirement for this thread");
    	}
    	this.studentAvailable = available;
    }
    
    /**
     * Sets the number of instances held by a thread in the student's accounting.
     * Out-of-range values are reported but still stored.
     */
    public final void setAllocated(ThreadCB th, int heldInst)
    {
    	if (heldInst < 0)
    	{
    		SimulationLogger.logSimInfo(this, "In setAllocated(" + this + "," + heldInst 
    				+ "): Number of allocated instances must be >= 0");
    	}
    	int limit = getTotalInstances();
    	// Under avoidance the thread's maximum requirement is the tighter limit.
    	if (getDeadlockMethod() == Avoidance && limit > getMaxRequirement(th))
    	{
    		limit = getMaxRequirement(th);
    	}
    	if (heldInst > limit)
    	{
    		SimulationLogger.logSimInfo(this, "In setAllocated(" + this + "," + heldInst 
    				+ "): Number of allocated instances must not exceed " + limit
    				+ " -- the maximum requirement for this thread");
    	}
    	this.held[th.getID()] = heldInst;
    }
    
    /**
     * Get the max requirement of a particular thread.
     * @param th The thread to get maximum requirement for
     * @return The number of this particular resource the thread can have.
     */
    public final int getMaxRequirement(ThreadCB th)
    {
    	return this.maxRequirement[th.getID()];
    }
    
    /**
     * Set the maximum requirement of a particular thread.
     * A value above the total, or not positive, is replaced by the total.
     * @param th The thread to set maximum requirement for
     * @param val The requested maximum requirement
     */
    void setMaxRequirement(ThreadCB th, int val)
    {
    	// A maximum requirement outside 1..total becomes the total, e.g. total 6 with 0 or 9
    	// stores 6.
    	if (val > getTotalInstances())
    	{
    		SimulationLogger.logSimWarning(this, "Requested amount " + val + " of " 
				+ this + " exceeds the total " + getTotalInstances()); 
    		this.maxRequirement[th.getID()] = getTotalInstances();
    	}
    	else if (val <= 0)
    	{
    		this.maxRequirement[th.getID()] = getTotalInstances();
    	}
    	else
    	{
    		this.maxRequirement[th.getID()] = val;
    	}
    }

    /**
     * @return The ResourceCB in the following format :
     * <br>
     * "ResourceCB(Id(`id`),Total(`TotalInstances`),Avail(`OspAvailable`))".
     * 
     * @OSPProject Resources
     */
    @Override
    public final String toString() 
    {
    	return "ResourceCB(Id(" + this.resourceId + 
        	"),Total(" + getTotalInstances() + "),Avail(" + getOspAvailable() + "))";
    }
    
    /**  
    * Acquires quantity instances of this resource for the current thread
    * through the student's ResourceCB and checks the result against OSP's
    * own accounting. A request exceeding the total must yield null.
    * Under detection the request is granted when enough instances are
    * available and waits otherwise; under avoidance the expected RRB status
    * comes from isSafeRequest().
    */
    public final void acquire(int quantity) 
    {
    	// Killed threads are reset to nullRrb first so their stale requests are not counted below.
    	purgeKilledThreads(suspendedRrbs);
    	RRB ret;
    	ThreadCB th = null;
    	try
    	{
    		// When no page table or task is current, the NullPointerException is swallowed and th
    		// stays null.
    		th = MMU.getPTBR().getTask().getCurrentThread();
    	}
    	catch (NullPointerException e){}
    	
    	SimulationLogger.logSimMessage(this, th + " acquires " + quantity 
    			+ " instances of " + this); 
    	
    	checkConsistency(th);
    	
		// Register a live thread that has no entry yet.
    	int thStatus = th.getStatus();
    	if (!suspendedRrbs.containsKey(th) && thStatus != ThreadKill)
    	{
    		suspendedRrbs.put(th, nullRrb);
    	}
    	
    	boolean acquireShouldBeDenied = false;
    	// Holdings plus this request above the total can never be met, so the student's acquire
    	// must return null.
    	if (quantity + getHeld(th) > getTotalInstances())
    	{
    		SimulationLogger.logSimMessage(this, th + " requests " + quantity 
    				+ " instances of " + this + " and holds " + getHeld(th) + " instances. This " 
    				+ "exceeds the total of " + getTotalInstances() + " for this resource. " 
    				+ "do_acquire must return null"); 
    		
    		acquireShouldBeDenied = true;
    	}
    	
    	ret = ((ResourceCB) this).do_acquire(quantity);
    	
    	if (acquireShouldBeDenied && ret != null)
    	{
    		SimulationLogger.logSimInfo(this, "do_acquire(" 
    				+ th + ","+ this + ","  + quantity + ")" +
    				": Call was expected to fail but didn't");
    	}
    	
		// A null result means the request was denied; nothing further is checked or recorded.
		if (ret == null)
		{
			return;
		}
		
		ResourceCB brc = ret.getResource();

		if (getDeadlockMethod() == Detection)
		{
			// Under detection a request is granted exactly when enough instances are available.
			int expectedThStatus = ThreadRunning;
			int expectedReturnStatus = Granted;
			
			
			// Compares against OSP's own count before its update, which is what the student should
			// have seen.
			if (quantity <= brc.getOspAvailable())
			{
				int allocVal = getAllocated(ret.getThread()) + ret.getQuantity();
				brc.setOspAllocated(ret.getThread(), allocVal);
				brc.setOspAvailable(brc.getOspAvailable() - ret.getQuantity());
				grantedRrbs.addElement(ret);
			}
			else
			{
				expectedThStatus = ThreadWaiting;
				expectedReturnStatus = Suspended;
				// A request already present in the table is not inserted again for the same
				// thread.
				if (!suspendedRrbs.containsValue(ret))
				{
					suspendedRrbs.put(th, ret);
				}	
			}
			
			if (ret.getGrantState() != expectedReturnStatus)
			{
				String studentStr = printableStatus(ret.getGrantState());
				SimulationLogger.logSimInfo(this, "" 
						+ this + "Discrepancy in the status of RRB"
						+ "\n\t  OSP value: " 
						+ printableStatus(expectedReturnStatus)
						+ "\n\t  Student value: " + studentStr);
			}
			
			if (ret.getThread().getStatus() != expectedThStatus)
			{
				String studentStr = printableStatus(ret.getThread().getStatus());
				SimulationLogger.logSimInfo(this, "" 
						+ this + ": " + "Discrepancy in the " 
						+ "status of " + ret.getThread() + "\n\t  OSP value: " 
						+ printableStatus(expectedThStatus) 
						+ "\n\t  Student value: " + studentStr);
			}


		acquireCount++;
		checkConsistency(th);
		SimulationLogger.logSimMessage(this, "do_acquire() returns " + ret + ", as expected");
		}
		else
		{
			// Under avoidance the expected RRB status is isSafeRequest()'s result: 0 denied, 1
			// waiting, 2 granted.
			int safeTestResult = isSafeRequest(th, quantity);

			if (ret.getGrantState() == safeTestResult)
			{
				SimulationLogger.logSimMessage(this, "Leaving do_acquire() " 
					+ "with RRB status " + printableStatus(ret.getGrantState()) 
					+ ", as expected");
			}
			else
			{
				SimulationLogger.logSimInfo(this, "Leaving do_acquire() " 
					+ "with RRB status " + printableStatus(ret.getGrantState())
					+ ", but " + printableStatus(safeTestResult) + " is expected");
			}
			
	
			if (ret.getGrantState() == Suspended)
			{
				if (!suspendedRrbs.containsValue(ret))
				{
					suspendedRrbs.put(th, ret);
				}	
				// Status codes below 30 are not waiting states, so a waiting RRB must leave its
				// thread at 30 or above.
				if (ret.getThread().getStatus() < ThreadWaiting)
				{
					SimulationLogger.logSimInfo(this, ret.getThread() + " should have been suspended");
				}
			}
			else
			{
				// A request not left waiting must leave the calling thread's status unchanged.
				if (ret.getThread().getStatus() != thStatus)
				{
					String studentStr = printableStatus(ret.getThread().getStatus());
					SimulationLogger.logSimInfo(this, "" 
							+ this + ": Discrepancy in the " + "status of thread" 
							+ "\n\t  OSP value:" + printableStatus(thStatus) 
							+ "\n\t  Student value: " + studentStr);
	
				}
			}
			
			
			// OSP's accounting is updated only for granted requests, after the safety check, so
			// isSafeRequest() saw the state before this grant.
			if (ret.getGrantState() == Granted)
			{
				int allocVal = getAllocated(ret.getThread()) + ret.getQuantity();
				brc.setOspAllocated(ret.getThread(), allocVal);
				brc.setOspAvailable(brc.getOspAvailable() - ret.getQuantity());
				grantedRrbs.addElement(ret);  
			}
			
			checkConsistency(th);
			acquireCount++;
		}
    }
	
    /**
    	Removes a suspended request.
    
    	If the request is suspended, it is granted in OSP's accounting when
    	enough instances are available, and the thread's entry is reset to nullRrb.

    	@param req the request to remove
    	@OSPProject Resources
    */

    protected void removeSuspended (RRB req)
    {
    	if (!suspendedRrbs.containsValue(req))
    	{
    		return;
    	}
    	
    	ResourceCB rc = req.getResource();
    	
    	// Grant in OSP's accounting only if enough instances are free; otherwise the entry is
    	// still reset below.
    	if (req.getQuantity() <= req.getResource().getOspAvailable())
    	{
    		int allocVal = getAllocated(req.getThread())+ req.getQuantity();
    		rc.setOspAllocated(req.getThread(), allocVal);
    		rc.setOspAvailable(rc.getOspAvailable() - req.getQuantity());
    		grantedRrbs.addElement(req);
    	}
    	
    	// This prevents a request from being repeatedly serviced.
    	suspendedRrbs.put(req.getThread(), nullRrb);
    	DebugOut.print(this, req + " is removed from the IFL queue of suspended RRBs");
    }

    /**
     * Runs OSP's deadlock detection and the student's detection and recovery,
     * and compares the results.
     * <p>
     * When both find a deadlock, the state before recovery is restored
     * temporarily to check whether any thread was killed unnecessarily and
     * whether the recovery broke the deadlock; afterwards the state after
     * recovery is put back.
     */
    public static final void detectDeadlock()
    {

    	SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "Entering deadlock detection method"); 
    	
    	// State before the student's recovery.
    	Hashtable suspendedRrbsBefore = (Hashtable) (suspendedRrbs.clone());
    	
    	int[][] heldBefore = new int[threadCount][resourceTypeCount];
    	
    	int[] availBefore = new int[resourceTypeCount];

    	for (int i = 0; i < resourceTypeCount; i++)
    	{  
    		availBefore[i] = ResourceTable.getResource(i).getOspAvailable();
    	}

    	for (int i = 0; i < threadCount; i++)
    	{
    		ThreadCB td = findThreadById(suspendedRrbs, i);
    		
    		if (td != null)
    		{
    			for (int j = 0; j < resourceTypeCount; j++)
    			{
	    			if (td != null)
	    			{
		    			if (td.getStatus() != ThreadKill)
		    			{
    						ResourceCB resCB = ResourceTable.getResource(j);
    						heldBefore[i][j] = resCB.getAllocated(td);
		    			}
	    			}
    			}
    		}
    	}
    	
		Vector ospRes = findDeadlockedThreads();
		int ospWantsRes = 1;
		
		if (ospRes == null)
		{
			ospWantsRes = 0;
		}
		
		// Must run after findDeadlockedThreads() and after the snapshots above, since the
		// student's recovery kills threads and releases their instances.
		Vector studentRes = ResourceCB.do_deadlockDetection();
		int studentWantsRes = 1;
		
		if (studentRes == null)
		{
			studentWantsRes = 0;
		}	
		
		if (ospWantsRes != studentWantsRes)
		{
			DebugOut.print("osp.IFLModules.ResourceCB",
					"OSP deadlocked: " 
					+ threadListToString(ospRes) 
					+ "\n\t  Student deadlocked: " 
					+ threadListToString(studentRes));
				
			SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB", 
					"After do_deadlockDetection(): Student module says " 
					+ ((studentWantsRes != 0) ? "deadlock" : "no deadlock")
				+ ", which is wrong");
			
		}
		else if (ospWantsRes == studentWantsRes && ospWantsRes == 0)
		{
			SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "After do_deadlockDetection(): " 
				+ "No deadlocks found");
		}
		else if (ospWantsRes == studentWantsRes && ospWantsRes == 1)
		{
			SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "After do_deadlockDetection(): " 
					+ "Deadlock detected -- should do recovery");
			
			Vector killedThreads = new Vector();
			// Only threads the student returned that are now killed (status 22) count as recovery
			// victims.
			for (int i = 0; i < studentRes.size(); i++)
			{
				ThreadCB tD = (ThreadCB) studentRes.get(i);
				if (tD.getStatus() == ThreadKill)
				{
					killedThreads.addElement(tD);
					DebugOut.print("osp.IFLModules.ResourceCB", "Student list of killed " 
							+ "threads: " + tD);
				}
			}
			
			for (int i = 0; i < killedThreads.size(); i++)
			{
				ThreadCB tD = (ThreadCB) killedThreads.get(i);
				// A killed thread outside OSP's deadlocked set was not needed to break the
				// deadlock.
				if (!ospRes.contains(tD))
				{
					SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB", "Your deadlock recovery has killed " 
							+ tD + " unnecessarily, since it was not deadlocked"); 
				}
			}
			
			// State after the student's recovery.
			int[][] heldAfter = new int[threadCount][resourceTypeCount];
			int[] availAfter = new int[resourceTypeCount];			
			Hashtable suspendedRrbsAfter = (Hashtable) (suspendedRrbs.clone());
			
			for (int i = 0; i < resourceTypeCount; i++)
			{
				availAfter[i] = ResourceTable.getResource(i).getOspAvailable();
			}
			
			for (int i = 0; i < threadCount; i++)
			{
				ThreadCB td = findThreadById(suspendedRrbs,i);
				
				if (td != null)
				{
					for (int j = 0; j < resourceTypeCount; j++)
					{
		    			if (td != null)
		    			{
			    			if (td.getStatus() != ThreadKill)
			    			{
	    						ResourceCB resCB = ResourceTable.getResource(j);
	    						heldAfter[i][j] = resCB.getAllocated(td);
			    			}
		    			}
					}
				}
			}
			
			// Bring back the state before recovery.
			suspendedRrbs = suspendedRrbsBefore;
			for (int i = 0; i < resourceTypeCount; i++)
			{
				ResourceCB resCB = ResourceTable.getResource(i);
				resCB.setOspAvailable(availBefore[i]);
			}
			
			for (int i = 0; i < threadCount; i++)
			{
				ThreadCB td = findThreadById(suspendedRrbs,i);
				
				if (td != null)
				{
					for (int j = 0; j < resourceTypeCount; j++)
					{
		    			if (td != null)
		    			{
		    				ResourceCB resCB = ResourceTable.getResource(j);
	    					resCB.setOspAllocated(td, heldBefore[i][j]);
		    			}
					}
				}
			}
			
			
			/*
				Remove every killed thread except the last one killed, then
				check whether a deadlock remains. If none remains, the last
				thread was killed unnecessarily; otherwise remove it too and
				check that the deadlock is broken.
			*/
			
			int lastKilled = 0;
			int lastKilledIndex = 0;
			// The victim with the largest killOrder is the last one killed; the loop keeps the
			// first of equal killOrders. With no victims there is no last one.
			if (!killedThreads.isEmpty())
				lastKilled = ((IflThreadCB) killedThreads.get(0)).killOrder;
			for (int i = 1; i < killedThreads.size(); i++)
			{
				IflThreadCB iT = (IflThreadCB) killedThreads.get(i);
				if (iT.killOrder > lastKilled)
				{
					lastKilledIndex = i;
					lastKilled = iT.killOrder;
				}
			}
			
			ThreadCB lastKilledThread 
				= killedThreads.isEmpty() ? null : (ThreadCB) killedThreads.get(lastKilledIndex);

			// Every victim except the last one killed has its pending request cleared and its
			// holdings returned to available.
			Vector otherVictims = (Vector) killedThreads.clone();
			otherVictims.remove(lastKilledThread);
			for (int i = 0; i < otherVictims.size(); ++i)
			{
				ThreadCB victim = (ThreadCB) otherVictims.get(i);
				ThreadCB key;
				
				DebugOut.print("osp.IFLModules.ResourceCB", "Removing " + victim 
						+ " from suspended RRB list to check " 
						+ "for unnecessarily killed threads"); 
				
				for (Enumeration en = suspendedRrbs.keys(); 
					en.hasMoreElements();) 
				{								
					key = (ThreadCB) en.nextElement();	
					
					if (victim.getID() == key.getID())
					{
						suspendedRrbs.put(key, nullRrb);
					}
				}
				
				for (int k = 0; k < resourceTypeCount; ++k)
				{
					ResourceCB tempRc = ResourceTable.getResource(k);
					tempRc.setOspAvailable(tempRc.getOspAvailable() + tempRc.getAllocated(victim));
					tempRc.setOspAllocated(victim, 0);
				}
			}		
			
			// If no deadlock remains without the last victim, killing it was unnecessary;
			// otherwise it is removed as well and the deadlock must then be gone. With no
			// victims the deadlock remains.
			Vector stillDeadlocked = findDeadlockedThreads();
			if (stillDeadlocked != null && lastKilledThread == null)
			{
				SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB", "Deadlock remains "  
						+ "after do_deadlockRecovery(): The recovery "  
						+ "algorithm is buggy");
			}
			else if (stillDeadlocked != null)
			{
				ThreadCB key;
				
				DebugOut.print("osp.IFLModules.ResourceCB", lastKilledThread 
						+ " (lastKilled thread):" + "\n\t "  
						+ "is removed from IFL's suspended RRB list " 
						+ "to see if it was killed unnecessarily");

				for (Enumeration en = suspendedRrbs.keys(); 
					en.hasMoreElements();) 
				{								
					key = (ThreadCB) en.nextElement();	
					
					if (lastKilledThread.getID() == key.getID())
					{
						suspendedRrbs.put(key, nullRrb);
						break;
					}
				}
				
				for (int k = 0; k < resourceTypeCount; ++k)
				{
					ResourceCB tempRc = ResourceTable.getResource(k);
					tempRc.setOspAvailable(tempRc.getOspAvailable() + tempRc.getAllocated(lastKilledThread));
					tempRc.setOspAllocated(lastKilledThread, 0);
				}
				
				stillDeadlocked = findDeadlockedThreads();				
				if (stillDeadlocked != null)
				{
					SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB", "Deadlock remains "  
							+ "after do_deadlockRecovery(): The recovery "  
							+ "algorithm is buggy");
				}
			}
			else
			{
				SimulationLogger.logSimWarning("osp.IFLModules.ResourceCB", lastKilledThread 
						+ " was killed unnecessarily: " 
						+ "\n\t  Your deadlock recovery method already " 
						+ "broke the deadlock before this thread was killed");			
			}
			
			// Put back the state after recovery.
			suspendedRrbs = suspendedRrbsAfter;
			
			for (int i = 0; i < resourceTypeCount; i++)
			{
				ResourceCB resCB = ResourceTable.getResource(i);
				resCB.setOspAvailable(availAfter[i]);
			}
			
			for (int i = 0; i < threadCount; i++)
			{
				ThreadCB td = findThreadById(suspendedRrbs,i);
				
				if (td != null)
				{
					for (int j = 0; j < resourceTypeCount; j++)
					{
		    			if (td != null)
		    			{
			    			if (td.getStatus() != ThreadKill)
			    			{
			    				ResourceCB resCB = ResourceTable.getResource(j);
			    				resCB.setOspAllocated(td, heldAfter[i][j]);
			    			}
		    			}
					}
				}
			}
			// After recovery, any suspended request that could now be granted is reported.
			checkSuspendedGrantable("do_deadlockDetection()");
		}
		SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", "Leaving deadlock detection ");
    }

    /**
     * OSP's deadlock detection on its own accounting.
     * @return the deadlocked threads, or null if there are none
     */
    public static final Vector findDeadlockedThreads()		
    {		
    	Enumeration rrbKeys;
    	Vector deadlocked = new Vector();

    	int res = 0;
    	int quantity;
    	int[] avail = new int[resourceTypeCount];
    	int[][] heldBefore = new int[threadCount][resourceTypeCount];
    	boolean[] status;
    	boolean atLeastOne = false;
    	
    	rrbKeys = suspendedRrbs.keys();
    	
    	DebugOut.print("osp.IFLModules.ResourceCB",
    			"Entering Deadlock Detection Algorithm");
    	
    	// Snapshot of OSP's per-thread holdings, indexed by thread ID; only threads that have an
    	// entry in suspendedRrbs are counted, so a thread never registered there is invisible to
    	// detection.
    	for (int i = 0; i < threadCount; i++)
    	{
    		ThreadCB td = findThreadById(suspendedRrbs,i);
    		if (td != null)
    		{
    			for (int j = 0; j < resourceTypeCount; j++)
    			{
        			if (td != null)
        			{
	    				ResourceCB resCB = ResourceTable.getResource(j);
	    				heldBefore[i][j] = resCB.getAllocated(td);
        			}
    			}
    		}
    	}
    	
    	
    	// Only threads holding some instances can be deadlocked.
    	status = new boolean[threadCount];
    	for (int i = 0; i < threadCount; ++i)
    	{
    		status[i] = false;
    		for (int j = 0; j < resourceTypeCount; ++j)
    		{
	    		if (heldBefore[i][j] != 0)
	    		{
	    			status[i] = true;
	    			break;
	    		}
    		}
    	}
    	
    	for (int j = 0; j < resourceTypeCount; ++j)
		{
			ResourceCB resCB = ResourceTable.getResource(j);
			avail[j] = resCB.getOspAvailable();
		}
    	
    	// Repeat until a full pass frees no thread: each freed thread returns its holdings to
    	// avail, which may let threads checked earlier in the same pass run on the next pass.
    	do
    	{
    		atLeastOne = false;
    		/*
    			A thread whose pending request can be met releases its
    			holdings and is no longer counted as deadlocked.
    		*/
    		for (int i = 0; i < threadCount; ++i)
    		{
    			ThreadCB td = findThreadById(suspendedRrbs,i);
	    		if (td != null)
	    		{
	    			if (status[i])
	    			{
	    				boolean canRun = true;
	    				quantity = ((RRB) suspendedRrbs.get(td)).getQuantity();
	    				// A thread mapped to nullRrb has quantity 0 and nothing pending, so it can
	    				// always finish and release what it holds.
	    				if (quantity == 0)
	    				{
	    					canRun = true;
	    				}
	    				else
	    				{
		    				res = ((RRB) suspendedRrbs.get(td)).getResource().getId();
		    				
	    					if (quantity > avail[res])
		    				{
		    					canRun = false;
		    				}
	    				}
	    				if (canRun)
	    				{
	    					for (int j = 0; j < resourceTypeCount; ++j)
	    					{
	    						ResourceCB resCB = ResourceTable.getResource(j);
	    						avail[j] = avail[j] + resCB.getAllocated(td);
	    					}
	    					
	    					status[i] = false;
	    					atLeastOne = true;
	    				}
	    			}
	    		}
    		}
    	}
    	while (atLeastOne);
    	
		StringBuffer msgForSimLogger = new StringBuffer("");
		msgForSimLogger.append("List of deadlocked threads in OSP:\n\t");
		for (int i = 0; i < threadCount; ++i)
		{
			if (status[i])
			{
				ThreadCB td = findThreadById(suspendedRrbs,i);
				msgForSimLogger.append(td + ",");
				deadlocked.addElement(td);
			}
		}
		
		// An empty result is reported as null, never as an empty vector; callers treat null as "no
		// deadlock".
		if (deadlocked.isEmpty())
    	{
    		return null;
		}
    	
		else
		{
			SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", 
					msgForSimLogger.toString());
			return deadlocked;
		}
    }

    /**
     * Finds the thread with the given ID among the keys of the table.
     * @return the thread, or null if there is none
     */
    private static ThreadCB findThreadById(Hashtable table, int id)
    {
    	Enumeration en = table.keys();
    	while (en.hasMoreElements())
    	{
    		ThreadCB td = (ThreadCB) en.nextElement();
    		if (td.getID() == id)
    		{
    			return td;
    		}
    	}
    	return null;
    }

    /**
     * Banker's-style safety check of a request of this resource by a thread,
     * on OSP's accounting.
     * @return 0 if the request exceeds the thread's maximum requirement,
     * 1 if it must wait or would leave the system unsafe, 2 if it is safe
     */
    private final int isSafeRequest(ThreadCB th, int quantity)
    {
    	int[] avail = new int[resourceTypeCount];
    	int[][] alloc = new int[threadCount][resourceTypeCount];
    	int[][] max = new int[threadCount][resourceTypeCount];
    	int thId = th.getID();
    	int resId = getId();
    	
    	for (int i = 0; i < resourceTypeCount; i++)
    	{
    		avail[i] = ResourceTable.getResource(i).getOspAvailable();
    	}
    	
    	for (int i = 0; i < threadCount; i++)
    	{
    		ThreadCB td = findThreadById(suspendedRrbs, i);
    		if (td != null)
    		{
    			for (int j = 0; j < resourceTypeCount; j++)
    			{
    				if (td != null && td.getStatus() != ThreadKill)
    				{
    					alloc[i][j] = ResourceTable.getResource(j).getAllocated(td);
    					max[i][j] = ResourceTable.getResource(j).getMaxRequirement(td);
    				}
    			}
    		}
    	}
    	
    	// Returns 0 (denied) when the thread's holdings plus this request exceed its maximum
    	// requirement, e.g. holding 3 with max 5 and asking 3 gives 6 > 5.
    	if (alloc[thId][resId] + quantity > max[thId][resId])
    	{
    		return Denied;
    	}
    	// Not enough free instances right now, so the request must wait (status 1) even if it
    	// would be safe.
    	if (quantity > avail[resId])
    	{
    		return Suspended;
    	}
    	
    	// Pretend the request is granted, then try to let every thread finish.
    	alloc[thId][resId] += quantity;
    	avail[resId] -= quantity;
    	
    	Vector remaining = new Vector();
    	Enumeration en = suspendedRrbs.keys();
    	while (en.hasMoreElements())
    	{
    		remaining.addElement((ThreadCB) en.nextElement());
    	}
    	
    	ThreadCB candidate = null;
    	boolean progress = true;
    	boolean canFinish = true;
    	int candidateId = -1;
    	// Each round looks for one remaining thread whose outstanding need (max minus alloc) fits
    	// in avail for every resource; when found, its allocation is returned to avail and the
    	// search restarts.
    	while (progress)
    	{
    		for (int k = 0; k < remaining.size(); k++)
    		{
    			candidate = (ThreadCB) remaining.get(k);
    			candidateId = candidate.getID();
    			canFinish = true;
    			if (remaining.isEmpty())
    			{
    				SimulationLogger.logSimMessage(this, "Request(" + this + "," + th + "," + quantity + ") is safe");
    				return Granted;
    			}
    			for (int j = 0; j < resourceTypeCount; j++)
    			{
    				if (max[candidateId][j] - alloc[candidateId][j] > avail[j])
    				{
    					canFinish = false;
    				}
    			}
    			if (canFinish)
    			{
    				break;
    			}
    		}
    		if (canFinish)
    		{
    			for (int j = 0; j < resourceTypeCount; j++)
    			{
    				avail[j] += alloc[candidateId][j];
    			}
    			remaining.remove(candidate);
    			if (remaining.isEmpty())
    			{
    				break;
    			}
    			continue;
    		}
    		// No remaining thread can finish with the current avail, so the state is unsafe unless
    		// nothing is left.
    		progress = false;
    	}
    	
    	// Safe only if every thread keyed in suspendedRrbs could finish in some order.
    	if (remaining.isEmpty())
    	{
    		SimulationLogger.logSimMessage(this, "Request(" + this + "," + th + "," + quantity + ") is safe");
    		return Granted;
    	}
    	SimulationLogger.logSimMessage(this, "Request(" + this + "," + th + "," + quantity + ") is UNSAFE");
    	return Suspended;
    }

    /**
     * @return the chosen deadlock handling method
     */
    public static final int getDeadlockMethod()
    {
    	return deadlockMethod;
    }
    
    /**
     * Releases everything the thread holds in OSP's accounting, calls the
     * student's do_giveupResources() and compares the results.
     */
    public static final void giveupResources(ThreadCB td)
    {
    	// OSP's accounting is cleared before the student's do_giveupResources() so both can be compared
    	// afterwards.
    	for (int i = 0; i < resourceTypeCount; ++i)
    	{
    		ResourceCB resCB = ResourceTable.getResource(i);
    		int quantity = resCB.getAllocated(td);
			int updateAv = resCB.getOspAvailable() + quantity;
			
			if (quantity > 0)
			{
				SimulationLogger.logSimMessage("osp.IFLModules.ResourceCB", td + ": Giving up " 
						+ quantity + " instances of " + resCB);
			}
    		
			resCB.setOspAvailable(updateAv);
			resCB.setOspAllocated(td, 0);
    	}
    	
    	ResourceCB.do_giveupResources(td);
    	
    	for (int i = 0; i < resourceTypeCount; ++i)
    	{
    		ResourceCB resCB = ResourceTable.getResource(i);
    		int ospAV = resCB.getOspAvailable();
    		int modAV = resCB.getStudentAvailable();
    	
    		if (ospAV != modAV)
			{
    			SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB",
    				"After do_giveupResources(" + td + 
    				"): Discrepancy in the available number of instances for " + resCB 
    				+ "\n\t OSP value: " + ospAV + " \n\t Student value " + modAV);
			}
    		
			if (resCB.getHeld(td) != 0)
			{
				SimulationLogger.logSimInfo("osp.IFLModules.ResourceCB", "After do_giveupResource(" 
					+ td + "): The thread still holds instances of " 
					+ resCB);
			}
    	}    
    	
    	purgeKilledThreads(suspendedRrbs);
    	// The thread's entry is dropped entirely, so later table scans no longer see it.
    	suspendedRrbs.remove(td);		
    	checkSuspendedGrantable("do_giveupResources(" 
    			+ td + ")");
    }

    /**
     * Releases quantity instances of this resource held by the current thread
     * in OSP's accounting, calls the student's release and compares the results.
     * A quantity above the allocated amount is reduced to it.
     */
	public final void release(int quantity)
	{
	    purgeKilledThreads(suspendedRrbs);
	    ThreadCB th = null;
	    
	    try
	    {
    		th = MMU.getPTBR().getTask().getCurrentThread();
	    }
	    catch(NullPointerException e)
	    {
	    }
	    
		// initial caller thread status
		int thStatus = th.getStatus();

		// Releasing more than is held is clamped to the held amount, e.g. asking 5 while holding 3
		// releases 3.
		if(quantity > getAllocated(th))
		{
		    SimulationLogger.logSimWarning(this,"release(" + this + "," + th + "," + quantity + 
		    		"): Trying to release more instances than the "  
		    		+ "allocated amount: " + getAllocated(th));
			
		    quantity = getAllocated(th);
		}
		
		SimulationLogger.logSimMessage(this, th + " is about to release " 
				+ quantity + " instances of " + this); 
		
		checkConsistency(th);
	
		// OSP's accounting is updated before do_release() so the student's counts can be compared
		// against it afterwards.
		setOspAvailable(getOspAvailable() + quantity);
		setOspAllocated(th, getAllocated(th) - quantity);
		SimulationLogger.logSimMessage(this, "After release(" + th + "," + quantity + "," 
    			+ this.getId() + "): OSP number of available resource instances is " 
    			+ getOspAvailable());
		((ResourceCB) this).do_release(quantity);
		releaseCount++;
		
		// Releasing must not change the calling thread's status.
		if (th.getStatus() != thStatus)
		{
			SimulationLogger.logSimInfo(this, "Discrepancy in the status of " + th + ":"
					+ "\n\t  OSP value:" + printableStatus(thStatus)
					+ "\n\t  Student value:" + printableStatus(th.getStatus()));
		}
		
		checkSuspendedGrantable("do_release(" 
	        + this + ")");
	
		checkConsistency(th);
		SimulationLogger.logSimMessage(this, "Leaving release()");
	}
	
	/**
	 * Finds a suspended RRB that could be granted now: under avoidance one
	 * whose request is safe, under detection one whose quantity is available.
	 * @return such an RRB, or null if there is none
	 */
	private static RRB findGrantableSuspended()
	{	
		// Entries whose RRB has no thread (nullRrb) are skipped; the first grantable request in
		// enumeration order is returned.
		for (Enumeration rrbs = suspendedRrbs.elements(); rrbs.hasMoreElements();)
		{	
			RRB req = (RRB) rrbs.nextElement();
			ThreadCB th = req.getThread();

			if (th == null)
			{
				continue;
			}	
			
			if (getDeadlockMethod() == Avoidance 
				&& ((IflResourceCB) req.getResource()).isSafeRequest(req.getThread(), req.getQuantity()) 
				== Granted)
			{
				return req;
			}

			if (getDeadlockMethod() == Detection
				&& req.getQuantity() <= req.getResource().getOspAvailable())
			{
				return req;
			}
		}
		return null;
	}

	/**
		Reports a suspended RRB that could have been granted.
		
		@param message the call after which this check runs, used in the message
        @OSPProject Resources
    */
    private static void checkSuspendedGrantable(String message)
    {
    	RRB req;
    	if ((req = findGrantableSuspended()) != null)
    	{
    		SimulationLogger.logSimWarning("osp.IFLModules.ResourceCB","After " + message + ": "
    				+ req + " is suspended and grantable, but " 
					+ "student's deadlock recovery method "  
    				+ "fails to detect that");
    	}
    }
    	

    /**
     * Resets the entries of killed threads to nullRrb.
     */
    private static void purgeKilledThreads(Hashtable table) 
    {
    	// Hashtable.put on an existing key during key enumeration does not change the key set, so
    	// the enumeration stays valid.
    	for (Enumeration keys = table.keys(); keys.hasMoreElements();) 
    	{		
			ThreadCB key = (ThreadCB) keys.nextElement();
	   		if (key.getStatus() == ThreadKill)
	   		{
	   			table.put(key, nullRrb);
	   		}
    	}
    }

    /**
     * Finds the first resource of which the thread holds instances.
     * @return the resource, or null if the thread holds none
     */
    static ResourceCB findHeldResource(ThreadCB td) 
    {
    	int quantity;
    	ResourceCB resCB;
    	
    	for (int i = 0; i < resourceTypeCount; ++i)
    	{
			resCB = ResourceTable.getResource(i);
			quantity = resCB.getAllocated(td);
			
			if (quantity > 0)
			{
				return resCB;
			}
    	}
    	return null;
    }
    
    /**
     * Helper routine to do a dump of all suspended RRBs.
     */
    public static final void appendSuspendedRrbs(StringBuffer outStr)
    {
		RRB rrb;
		
		outStr.append("\n\nThe suspended " 
		+ " RRBs: \n\n");
		for (Enumeration rrbs = suspendedRrbs.elements(); 
		rrbs.hasMoreElements();) 
		{
		    rrb = (RRB) rrbs.nextElement();
		    if (rrb.getThread() != null)
		    {
		    	outStr.append("\t" + rrb + "\n");
		    }
		}
    }    

    /**
     * Helper routine to do a tabular dump of the instances allocated to each thread.
     */
    public static final void appendAllocationTable(StringBuffer outStr)
    {
		// Digit count of maxResourceInstance, e.g. 250 gives 1 + floor(2.39) = 3, so columns are 8
		// wide here.
		int intLength = 1 + (int) 
			(Math.log(maxResourceInstance)/ Math.log(10));
	
		int colWidth = intLength + 5;
		
		outStr.append("\n");
		outStr.append("    Resource Allocation Table\n");
		outStr.append("|------------------|");
		
		for (int i = 0; i < resourceTypeCount; i ++)
		{
			for (int j = 0; j < colWidth; j++)
			{
				outStr.append("-");
			}
		}
		outStr.append("|\n");
		
		outStr.append("|Resource Type     |");
		
		for (int i = 0; i < resourceTypeCount; i ++)
		{
		    outStr.append(i);
		    // Digit count of the resource index, e.g. 12 gives 2; 0 is special-cased because
		    // log(0) is not finite.
		    int len = i == 0 ? 1 : 
		    	1 + (int) (Math.log(i)/ Math.log(10));
		    
		    for (int j = 1; j <= colWidth - len; j++)
		    {
		    	outStr.append(" ");
		    }
		}
		
		outStr.append("|\n");
		
		outStr.append("|------------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		outStr.append("|");
		
		int len, taskLen;
		
		for (int i = 0; i < threadCount; i++)
		{
		    ThreadCB td = findThreadById(suspendedRrbs,i);
		    
		    if (td != null)
		    {
				// Only threads holding some instances get a row.
				boolean printRow = false;
				
				
				for (int j = 0; j < resourceTypeCount; j++)
				{
					ResourceCB resCB = ResourceTable.getResource(j);
					int allotVal = resCB.getAllocated(td);
		
					if (allotVal != 0)
					{
						printRow = true;
						break;
					}
				}
				
				if (printRow)
				{
					// Displaying the first column
					len = 1 + (int) (Math.log(i)/ Math.log(10));
					taskLen = 1 + (int) (Math.log(td.getTask().getID())/ Math.log(10));				
					
					outStr.append("\n|Thread ID: " + td.getFullID());
					
					for (int j = 1; j <= 5 - len - taskLen; j++)
					{
						outStr.append(" ");
					}
							
					outStr.append(" |");
					
					for (int j = 0; j < resourceTypeCount; j++)
					{ 				
						ResourceCB resCB = ResourceTable.getResource(j);
						int allotVal = resCB.getAllocated(td);					
		
						outStr.append(allotVal);
					    len = allotVal == 0 ? 1 : 
					    	1 + (int)(Math.log(allotVal)
					    			/Math.log(10));
					    
					    for (int k = 1; k <= colWidth - len; k++)
					    {
					    	outStr.append(" "); 
					    }			       	    
					}
					outStr.append("|");
				}
		    }
		}
		
		outStr.append("\n");
		outStr.append("|------------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		outStr.append("|\n");
		outStr.append("\n\n");
    }
    
    /**
     * Helper routine to do a tabular dump of all resources.
     */
    public static final void appendAvailabilityTable(StringBuffer outStr)
    {
		int intLength = 1 + (int)(Math.log(maxResourceInstance)
				/Math.log(10));
		
		// Same digit count as the allocation table with narrower padding, e.g. 250 gives 6-wide
		// columns.
		int colWidth = intLength + 3;
		
		outStr.append("\n");
		outStr.append("    Resource Availability Table\n");
		outStr.append("|---------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		outStr.append("|\n");
		outStr.append("|Resource Type  |");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    outStr.append(i);
		    int len = i == 0 ? 1 : 
		    	1 + (int)(Math.log(i)/ Math.log(10));
		    
		    for (int j = 1; j <= colWidth - len; j++)
		    {
		    	outStr.append(" ");
		    }
		}
		
		outStr.append("|\n");
		outStr.append("|---------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		
		outStr.append("|\n");
		outStr.append("|  Total        |");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    ResourceCB resCB = ResourceTable.getResource(i);
		    int total = resCB.getTotalInstances();
		    
		    outStr.append(total);
		    int len = total == 0 ? 1 : 
		    	1 + (int)(Math.log(total)/ Math.log(10));
		    
		    for (int j = 1; j <= colWidth - len; j++)
		    {
		    	outStr.append(" ");
		    }
		}
		
		outStr.append("|\n");
		outStr.append("|---------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		
		outStr.append("|\n");
		
		outStr.append("|  Available    |");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    ResourceCB resCB = ResourceTable.getResource(i);
		    int totAV = resCB.getOspAvailable();
		    
		    outStr.append(totAV);
		    int len = totAV == 0 ? 1 : 
		    	1 + (int) (Math.log(totAV)
		    	/ Math.log(10));
		    for (int j = 1; j <= colWidth - len; j++)
		    {
		    	outStr.append(" ");
		    }
		}
		outStr.append("|\n");
		outStr.append("|---------------|");
		
		for (int i = 0; i < resourceTypeCount; i++)
		{
		    for (int j = 0; j < colWidth; j++)
		    {
		    	outStr.append("-");
		    }
		}
		outStr.append("|\n");
		outStr.append("\n\n");
    }

    static String threadListToString(Vector tdVec)
    {
    	StringBuffer list = new StringBuffer("");
    	if (tdVec != null)
    	{
    		int i = 0;
    		while (i < tdVec.size())
    		{
    			ThreadCB td = (ThreadCB) tdVec.elementAt(i);
    			list.append(" " + td);
    			i++;
    		}
    	}
    	return list.toString();
    }
}
