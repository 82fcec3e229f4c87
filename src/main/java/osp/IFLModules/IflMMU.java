package osp.IFLModules;

import osp.EventEngine.EventDistRndWeighted;
import osp.EventEngine.EventGenExpIAT;
import osp.Memory.FrameTableEntry;
import osp.Memory.MMU;
import osp.Memory.PageTable;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.GlobalVariables;
import osp.Utilities.ParameterException;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;


/**
    The MMU class contains the student code that performs the work of
    handling a memory reference.  It is responsible for calling the
    interrupt handler if a page fault is required.<p>

    @OSPProject Memory
*/
public class IflMMU extends GlobalVariables
{
    private static FrameTableEntry[] frameTable;
    private static int frameCount = 0;
    private final static int virtualAddressBits = 16;
    public static int pageAddressBits;        
    public static int readPercentage;
    public static int writePercentage;
    public static int memoryEventPercentage;
    public static boolean useLocalAccessPattern;
    
    private static PageTable pageTableRegister;
    
    public static int readCount, writeCount;

    static int pageCount, addressSpaceSize;
 
    /**
       This method is called once before the simulation starts. 
       Can be used to initialize frame table and other static variables.

       @OSPProject Memory
    */
    public static void initialize()
    {	
    	readCount = 0; writeCount = 0;
    	pageTableRegister = null;
    	frameTable = new FrameTableEntry[frameCount];
    	
    	// pageCount is 2^(virtual bits - page offset bits), so with 16 virtual bits and 10 offset
    	// bits there are 64 pages. addressSpaceSize is 2^16 = 65536 addresses.
    	pageCount = (int)Math.pow(2, getVirtualAddressBits() - getPageAddressBits());
    	addressSpaceSize = (int)Math.pow(2, getVirtualAddressBits());

    	// The flag stays set only while MMU.init() fills the frame table, so frame entries
    	// built during that call can tell that setup is running.
    	IflFrameTableEntry.initializing = true;
    	MMU.init();
    	{
    		// Every slot still null after init() is logged, because later frame scans call
    		// getFrame(i) on each index without a null check.
    		for(int f = 0; f < MMU.getFrameCount(); f++)
    			if(MMU.getFrame(f) == null)
    				SimulationLogger.logSimInfo("osp.IFLModules.MMU",
					"MMU.init() failed to initialize Frame(" + f + ")");
    	}
    	IflFrameTableEntry.initializing = false;
    }
    
    /**
       Sets up the generator of memory reference events, which are split
       between reads and writes by the configured percentages.

       @OSPProject Memory
    */
    public static void createMemoryEvents()
    {	
    	// A zero percentage means no memory events at all, and returning here also avoids dividing
    	// by zero in the interval below.
    	if (memoryEventPercentage == 0) return;
        EventGenExpIAT
        memEvent = new EventGenExpIAT(Simulation.averageTicksBetweenEvents * 100 / memoryEventPercentage);
        EventDistRndWeighted distributor = new EventDistRndWeighted();
        CallbackMMUReferRead read = new CallbackMMUReferRead();
        CallbackMMUReferWrite write = new CallbackMMUReferWrite();
    	// The read and write weights are used as given, so they decide the share of events each
    	// callback gets.
    	distributor.addCallback(readPercentage, read, "Memory Read Callback");
    	distributor.addCallback(writePercentage, write, "Memory Write Callback");
    	memEvent.addChild(distributor, "Memory Event Distributor");
	    Simulation.eventDriver.addChild(memEvent, "Memory Event");
    }

    /**
     * Reads the configuration parameters of the module: page address bits,
     * memory event percentage, read and write percentage, local access pattern
     * and frame count.
     */
    public static void readParameters() throws ParameterException
    {
    	memoryEventPercentage = Simulation.paramFile.getInt("General", "MemoryEventPercentage");
    	readPercentage = Simulation.paramFile.getInt("Memory", "MemoryReadPercentage");
    	writePercentage = Simulation.paramFile.getInt("Memory", "MemoryWritePercentage");
        // UseLocalAccessPattern is optional. Any failure to read it falls back to false, while the
        // other parameters throw ParameterException when absent.
        try { // the parameter may be missing
            IflMMU.useLocalAccessPattern = Simulation.paramFile.getBoolean("Memory", "UseLocalAccessPattern");
        }
        catch(Exception e) { // default value
            IflMMU.useLocalAccessPattern = false;
        }        
        pageAddressBits = Simulation.paramFile.getInt("Memory", "PageAddressBits");
        frameCount = Simulation.paramFile.getInt("Memory", "FramesOfPhysicalMemory");	
    }

    /**
     * Sets the current page table in the MMU with the supplied pointer to newTable 
     */
    public static final void setPTBR(PageTable newTable)
    {
    	TaskCB taskCB = null;
    	
    	if(newTable != null)
    	{
    		taskCB = newTable.getTask();
    		DebugOut.print("osp.IFLModules.MMU", "Setting current task to " + taskCB);
    	}
    	else
    		DebugOut.print("osp.IFLModules.MMU", "Setting current task to null.");
    	
    	// Check that the setPTBR() method is invoked in a valid context 
    	if(taskCB != null && taskCB.getStatus() != TaskLive)
    		SimulationLogger.logSimInfo("osp.IFLModules.MMU", "Setting terminated " + taskCB +" as the current task");

    	// Check that the task that is executing has an associated thread
    	// which is the TaskCB's currentThread!
    	if(taskCB != null && taskCB.getCurrentThread() != null && taskCB != taskCB.getCurrentThread().getTask())
    		SimulationLogger.logSimInfo("osp.IFLModules.TaskCB", "Current "+ taskCB.getCurrentThread() + " doesn't belong to current " + taskCB);

    	// The register is replaced even when the checks above log a problem. Those checks only
    	// report and never block.
    	pageTableRegister = newTable;
    }

    /**
     * Returns a pointer to the PageTable currently in use by the MMU. 
     * This method does not create a new page table.
     */
    public static final PageTable getPTBR()
    {
    	return pageTableRegister;
    }

    /**
       This is the method called by the memory reference simulation event.

       @param vaddr The referenced virtual address.
       @param referenceType The type of reference requested by the application.
       @param thread The thread requesting the memory reference.

       @OSPProject Memory
    */
    static final void refer(int vaddr, int referenceType, ThreadCB thread)
    {
    	MMUSnapshot snapshot = new MMUSnapshot(vaddr, referenceType, thread);
    	// A reference to an invalid page with no unlocked, unreserved frame could never be swapped
    	// in, so the event is dropped before the thread gets a pending reference.
    	if(!snapshot.page.isValid() && allFramesUnavailable())
		{
    		DebugOut.print("osp.IFLModules.MMU", "All frames are locked or reserved: no swap-in is possible -- discarding event");
    		return; // no swap-in is possible, so discard the event
		}
    	
    	if(thread.getStatus() != ThreadRunning) {
    		SimulationLogger.logSimBug("osp.IFLModules.MMU", "Invalid event discarded: refer() issued by a non-running thread");
    		return; // invalid call, only the running thread is allowed to call a memory management sub-system!
    	}

    	// check that the previous memory reference was finished 
    	if(((IflThreadCB) thread).mmuSnapshot != null) {
    		SimulationLogger.logSimBug("osp.IFLModules.MMU", "The system call " + ((IflThreadCB) thread).mmuSnapshot 
    				+ " is not yet finished -- cannot start new system call " + snapshot);
    		return;
    	}
    	((IflThreadCB) thread).mmuSnapshot = snapshot;
    	SimulationLogger.logSimMessage("osp.IFLModules.MMU", "Call: "+ snapshot);

    	// a pagefault is needed if the page is not loaded and no live thread is already swapping it in
    	snapshot.pagefaultNeeded = !snapshot.page.isLoaded()
			&& (((IflPageTableEntry)snapshot.page).getLiveValidatingThread() == null 
					|| (((IflPageTableEntry)snapshot.page).getLiveValidatingThread().getStatus() == ThreadKill));

    	// The entry keeps its own copy of the expectation so the page-fault path can read it while
    	// do_refer runs.
    	snapshot.page.pagefaultNeeded = snapshot.pagefaultNeeded;
    	DebugOut.print("osp.IFLModules.MMU", "The requested page is" + (snapshot.page.isLoaded() ? " " : " not ") + "in memory");

    	if(!snapshot.page.isLoaded() 
    			&& ((IflPageTableEntry)snapshot.page).getLiveValidatingThread() != null 
    			&& ((IflPageTableEntry)snapshot.page).getLiveValidatingThread().getStatus() != ThreadKill
    			&& ((IflPageTableEntry)snapshot.page).getLiveValidatingThread() != thread)
			DebugOut.print("osp.IFLModules.MMU", snapshot.page + " requested by " + thread + " is being swapped in for another thread: "
					+ ((IflPageTableEntry)snapshot.page).getLiveValidatingThread());

    	switch(referenceType)
    	{
    		case MemoryRead: readCount++; break;
    		case MemoryWrite: writeCount++; break;
    	}
    	PageTableEntry myPageTableEntry = MMU.do_refer(vaddr, referenceType, thread);
    	// The snapshot is read back from the thread after the call, so flags set on it during
    	// do_refer, such as pagefaultOccurred, are the ones checked below.
    	MMUSnapshot snapshot2 = ((IflThreadCB) thread).mmuSnapshot;
    	if(myPageTableEntry != snapshot2.page)
    		SimulationLogger.logSimInfo("osp.IFLModules.MMU", "In do_refer(" + vaddr + "," + referenceType + "," + thread + "): "
				+ "Bad address-to-page-number mapping;\n"
				+ "\t  OSP is referencing " + snapshot2.page +"\n"
				+ "\t  but student's do_refer() " + "is working on " + myPageTableEntry);

    	DebugOut.print("osp.IFLModules.MMU", "Left do_refer(); doing final checks");
    	
    	// check that in do_refer() student processed a possible swap-in for the pending thread 
    	if (thread == ((IflPageTableEntry)snapshot2.page).getLiveValidatingThread()
    			|| ((IflPageTableEntry)snapshot2.page).getLiveValidatingThread() == null)
    	{
	    	// processed swap-in for another thread should not be paid by a thread
	    	if(snapshot2.thread.getStatus() != ThreadKill
	    			&& snapshot2.page.getNumberOfThreadsWaiting() > 0)
	    		SimulationLogger.logSimInfo("osp.IFLModules.MMU", "After do_refer(" + snapshot2.page + "," + snapshot2.thread + ")"
					+ ": The queue of threads waiting for the page " + "is not empty:\n"
					+ "\t" + snapshot2.page.getWaitingListString()
					+ "\n\t  Likely causes: (1) failed to call " + "notifyThreads() after the pagefault;\n"
					+ "\t    (2) a thread was unnecesserily suspended on " + snapshot2.page + " after pagefault processing was finished;\n"
					+ "\t    (3) a thread was killed and not taken " + "out of the waiting queue to the page"
					);
	
	    	// XOR flags any mismatch between the expected fault and an actual fault, in either
	    	// direction.
	    	if(snapshot2.pagefaultNeeded ^ snapshot2.pagefaultOccurred)
	    		SimulationLogger.logSimInfo("osp.IFLModules.MMU", (snapshot2.pagefaultOccurred ? "Pagefault" : "No pagefault")
					+ " happened in do_refer(addr=" + vaddr + "," + snapshot2.page + "," + printableRequest(referenceType)
					+ "," + thread + ") though it should " + (snapshot2.pagefaultNeeded ? "" : "not ") + "have happened"
					);
	
	    	// check the reference flag of the page frame into which the page of interest was mapped
	    	if(snapshot2.page.isLoaded() && thread.getStatus() != ThreadKill)
	    	{
	    		if(!snapshot2.page.getFrame().isReferenced())
	    		{
	    			SimulationLogger.logSimInfo("osp.IFLModules.MMU", "After do_refer(addr=" + vaddr + "," + snapshot2.page
						+ "," + printableRequest(referenceType) + "," + thread + "): "
						+ snapshot2.page.getFrame() + " was not marked as referenced");
	    			// Each return in this block leaves mmuSnapshot set, so this thread's next
	    			// reference is rejected as unfinished.
	    			return;
	    		}
	    		else
	    		{	// check the dirty flag of the page frame into which the page of interest was mapped
	    			if(snapshot2.request == MemoryWrite) 
	    			{	// for MemoryWrite events
	    				((IflFrameTableEntry)snapshot2.page.getFrame()).setOspDirty(true);
	    				DebugOut.print("osp.IFLModules.MMU", snapshot2.page.getFrame() + " is now IFL-dirty");
	    				if(!snapshot2.page.getFrame().isDirty())
	    				{
	    					SimulationLogger.logSimInfo("osp.IFLModules.MMU", snapshot2.page.getFrame()
								+ " was not set dirty after MemoryWrite");
	    					return;
	    				}
	    			}
	    			else if(!((IflFrameTableEntry)snapshot2.page.getFrame()).getOspDirty() && snapshot2.page.getFrame().isDirty())
	    			{
	    				SimulationLogger.logSimInfo("osp.IFLModules.MMU", snapshot2.page.getFrame()
							+ " was set dirty on memory read");
	    				return;
	    			}
	    		}
	    	}
    	}

    	// Clearing the flags here and on the snapshot keeps a stale expectation from leaking into
    	// the next reference to the same page.
    	snapshot2.page.pagefaultOccurred = false;
    	snapshot2.page.pagefaultNeeded = false;
    	snapshot2.pagefaultNeeded = false;
    	snapshot2.pagefaultOccurred = false;
    	((IflThreadCB) thread).mmuSnapshot = null;
    }
    
    public static final PageTableEntry allocatePageEntry(boolean valid)
    {
    	// The matching kind of candidate is tried first, then the opposite kind. The result is
    	// null only if neither kind yields an entry.
    	PageTableEntry entry = ((IflPageTable)pageTableRegister).findCandidateEntry(valid);
    	if(entry == null)
    		entry = ((IflPageTable)pageTableRegister).findCandidateEntry(!valid);
    	return entry;
    }
    
    static int pickRandomPage()
    {
    	// This count is 2^pageAddressBits, unlike the field pageCount set in initialize(). The
    	// first valid entry is returned, not a random one, or -1 if none is valid.
    	int pageCount = (int)Math.pow(2, pageAddressBits);
    	
    	// select the first in-use entry
    	for(int i = 0; i < pageCount; i++)
    		if(pageTableRegister.entries[i].isValid())
	    	{
	    		DebugOut.print("osp.IFLModules.IflMMU", "Random page " + pageTableRegister.entries[i] + " was picked");
				return i;
	    	}
    	
    	return -1; // no valid pages found??
    }

	/**
	 * @return The number of bits required to 'address' each 'byte' in
	 *         the Virtual Address Space.
	 */
	public static final int getVirtualAddressBits()
	{
		return virtualAddressBits;
	}

	/**
	 * @return The number of bits required to address each byte on a page.
	 */
	public static final int getPageAddressBits()
	{
		return pageAddressBits;
	}

	public static final int getPageCount()
	{
		return (int)Math.pow(2, getPageAddressBits());
	}
	
	public static final synchronized int countLockedFrames()
	{
		int count = 0;
		for(int i = 0; i < frameCount; i++)
			if(getFrame(i).lockCount != 0)
				++count;
		return count;
	}

	public static final int countReferencedFrames()
	{
		int count = 0;
		for(int i = 0; i < frameCount; i++)
			if(getFrame(i).isReferenced())
				++count;
		return count;
	}
	
	static int countFreeFrames()
	{
		int count = 0;
		for(int i = 0; i < frameCount; i++)
			if(((IflFrameTableEntry)getFrame(i)).isFree() && getFrame(i).lockCount == 0 && !getFrame(i).isReserved())
				++count;
		return count;
	}

	public static final int countReservedFrames()
	{
		int count = 0;
		for(int i = 0; i < frameCount; i++)
			if(getFrame(i).isReserved())
				++count;
		return count;
	}	
	
	/**
	 * Returns true when every frame is locked or reserved. With zero frames it also returns true,
	 * so every reference to an invalid page is then dropped.
	 */
	static boolean allFramesUnavailable()
	{
		for(int i = 0; i < frameCount; i++)
			if(getFrame(i).lockCount == 0 && !getFrame(i).isReserved())
				return false;
		return true;
	}
	
	static boolean allFramesLocked()
	{
		for(int i = 0; i < frameCount; i++)
			if(getFrame(i).lockCount == 0)
				return false;
		return true;
	}
	
	static boolean allFramesReserved()
	{
		for(int i = 0; i < frameCount; i++)
			if(!getFrame(i).isReserved())
				return false;
		return true;
	}

	/* manipulations with the thread's current address are here */
	static int nextReferenceAddress(ThreadCB thread)
	{
		// choose next address
		/* each address is selected by adding or subtracting 1/3 of the page count
		to the current address;
		if an address outside of range [0, addressSpaceSize-1] is produced, we reflect it
		and reverse the direction of movement:
		if new address < 0, we negate it (by at most one step)
		if new address >= addressSpaceSize, we turn it around: newAddress = 2 * addressSpaceSize - newAddress - 1
		*/
		int delta = pageCount / 3;
		
		// check -- if it a forward or backward step?
		int step = Simulation.random.uniformDouble(1, 0) < 0.8 ? 
			((IflThreadCB)thread).movingForward ?
					+delta :
					-delta
			:
			((IflThreadCB)thread).movingForward ?
					-delta :
					+delta;
		int newAddress = ((IflThreadCB)thread).currentAddress + step;
		if(newAddress >= addressSpaceSize)
		{
			// Reflection at the top: with size 65536 and newAddress 65540, the result is
			// 2*65536-65540-1 = 65531.
			newAddress = 2 * addressSpaceSize - newAddress - 1;
			((IflThreadCB)thread).movingForward = !((IflThreadCB)thread).movingForward;
		}
		if(newAddress < 0)
		{
			// Reflection at zero is capped at delta, so -30 becomes min(30, 21) = 21.
			newAddress = Math.min(-newAddress, delta);
			((IflThreadCB)thread).movingForward = !((IflThreadCB)thread).movingForward;
		}
		
		((IflThreadCB)thread).currentAddress = newAddress;
		return newAddress;
	}

	static synchronized void checkFrameTable()
	{
		for(int i = 0; i < frameCount; i++)
		{
			IflFrameTableEntry frame = getFrame(i);
			// Each frame is checked against its page for the invariants that must hold between
			// references: free iff empty, mutual frame/page links, no page of a dead task, and
			// matching lock counts.
			IflPageTableEntry page = frame.getPage();

			if(page == null && !frame.isFree())
			{
				SimulationLogger.logSimInfo("osp.IFLModules.IflMMU", frame + " is marked not free, but doesn't hold any page"
						+ " -- forgot to mark free after pagefault?");
			}
			if(page != null && page.getFrame() != frame)
			{
					SimulationLogger.logSimInfo("osp.IFLModules.IflMMU", frame + " says that it holds " + page
							+ " but the page says that it's frame is " + page.getFrame());
			}
			
			if(page != null && (page.getTask() == null 
					|| page.getTask().getStatus() == TaskTerm && page.getTask().killed))
			{
				SimulationLogger.logSimInfo("osp.IFLModules.IflMMU", frame + " holds " + page + " that belongs to a dead task: "
						+ "failed to deallocate memory?");
			}
			
			if(frame.getLockCount() != frame.lockCount)
			{
				SimulationLogger.logSimInfo("osp.IFLModules.IflMMU", "Discrepancy in lock counts for " + frame
						+ ": OSP value=" + frame.lockCount + "; Student value: " + frame.getLockCount());				
			}
		}
	}
	
    /**
       Returns the entry on the frame table specified by the index parameter.

       @param index The index of the frame table entry quested.

       @return corresponding osp.Memory.FrameTableEntry 

       @OSPProject Memory
    */
    public static final FrameTableEntry getFrame(int index)
    {
    	return frameTable[index];
    }

    /**
       Returns the number of frames in the physical memory.

       @return the number of frames in the memory.

       @OSPProject Memory
    */
    public static final int getFrameCount()
    {
    	return frameCount;
    }
    
    public static final void setFrameCount(int newvalue)
    {
    	frameCount = newvalue;
    }

    /**
        Sets an entry in the frame table to contain the values of the frame
        specified as a parameter.

        @param index The index of the frame table entry.
        @param value The new FrameTableEntry object to be stored in the frame table.
        
        @OSPProject Memory
    */
    public static final void setFrame(int index, FrameTableEntry value)
    {
    	if(value == null)
    		SimulationLogger.logSimInfo("osp.IFLModules.MMU", "Attempt to set the " + index 
				+ "-th entry in the frame table to a null FrameTableEntry object");
    	// A null value is still stored after being logged, and the table dump later dereferences
    	// each entry.
    	frameTable[index] = value;
    }
    
    private static void appendSeparator(StringBuffer buf)
    {
    	buf.append("|----------|");
    	for(int i = 0; i < frameTable.length; i++)
    		buf.append("-");
    	buf.append("|\n");
    }
    
    public static final void appendFrameTable(StringBuffer buf)
    {
    	appendSeparator(buf);
    	// by division by 10, 100, 1000...
    	for(int k = 1 + (int)(Math.log(frameTable.length) / Math.log(10)) - 1; 
    					k > 1; k--)
        {
	    	buf.append("|          |");
	    	for(int i = 0; i < frameTable.length; i++)
    			buf.append((int)(i / Math.pow(10, k)) % 10);
    		buf.append("|\n");
        }
    	buf.append("|Frame     |");
    	for(int i = 0; i < frameTable.length; i++)
			buf.append((i / 10) % 10);
		buf.append("|\n");
    	buf.append("|number    |");
    	for(int i = 0; i < frameTable.length; i++)
			buf.append(i % 10);
		buf.append("|\n");

		appendSeparator(buf);
    	buf.append("|free      |");
    	for(int i = 0; i < frameTable.length; i++)
			buf.append(frameTable[i].getPage() == null ? "F" : " ");
		buf.append("|\n");

    	buf.append("|lock      |");
    	for(int i = 0; i < frameTable.length; i++)
    	{
    		int lockCount = frameTable[i].getLockCount();
    		// One character per frame, so lock counts above 9 are shown as L.
    		if(lockCount > 9)
    			buf.append("L");
    		else
    			buf.append(lockCount);
    	}
		buf.append("|\n");

		buf.append("|reserved  |");
		for(int i = 0; i < frameTable.length; i++)
			buf.append(frameTable[i].isReserved() ? "R" : " ");
		buf.append("|\n");
		
		buf.append("|dirty     |");
		for(int i = 0; i < frameTable.length; i++)
			buf.append(frameTable[i].isDirty() ? "D" : " ");
		buf.append("|\n");

		buf.append("|referenced|");
		for(int i = 0; i < frameTable.length; i++)
			buf.append(frameTable[i].isReferenced() ? "Y" : " ");
		buf.append("|\n");

		appendSeparator(buf);
    	{
	    	buf.append("|          |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		PageTableEntry pageEntry = frameTable[i].getPage();
	    		int num = pageEntry == null ? -1 : pageEntry.getPageNumber();
	    		// Page numbers above 999 do not fit in the three digit rows and are shown as X.
	    		// Leading zero digits are printed as blanks.
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1 || num / 100 == 0)
	    			buf.append(" ");
	    		else
	    			buf.append((num / 100) % 10);
	    	}
    		buf.append("|\n");
    		buf.append("|page      |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		PageTableEntry pageEntry = frameTable[i].getPage();
	    		int num = pageEntry == null ? -1 : pageEntry.getPageNumber();
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1 || num / 10 == 0)
	    			buf.append(" ");
	    		else
	    			buf.append((num / 10) % 10);
	    	}
    		buf.append("|\n");
    		buf.append("|number    |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		PageTableEntry pageEntry = frameTable[i].getPage();
	    		int num = pageEntry == null ? -1 : pageEntry.getPageNumber();
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1)
	    			buf.append(" ");
	    		else
	    			buf.append(num % 10);
	    	}
    		buf.append("|\n");
        }
		appendSeparator(buf);

    	{
	    	buf.append("|          |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		// Every page held in a frame is assumed to have a task, because getTask().getID()
	    		// is called on it directly.
	    		int num = frameTable[i].getPage() == null ? -1 : frameTable[i].getPage().getTask().getID();
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1 || num / 100 == 0)
	    			buf.append(" ");
	    		else
	    			buf.append((num / 100) % 10);
	    	}
    		buf.append("|\n");
    		buf.append("|owner     |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		int num = frameTable[i].getPage() == null ? -1 : frameTable[i].getPage().getTask().getID();
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1 || num / 10 == 0)
	    			buf.append(" ");
	    		else
	    			buf.append((num / 10) % 10);
	    	}
    		buf.append("|\n");
    		buf.append("|task      |");
	    	for(int i = 0; i < frameTable.length; i++)
	    	{
	    		int num = frameTable[i].getPage() == null ? -1 : frameTable[i].getPage().getTask().getID();
	    		if(num > 999)
	    			buf.append("X");
	    		else if(num == -1)
	    			buf.append(" ");
	    		else
	    			buf.append(num % 10);
	    	}
    		buf.append("|\n");
        }
		appendSeparator(buf);
    	buf.append("\n");
    }
}
