/*
 * Builds a text report of the simulation's state at a fixed interval. As an interval event
 * generator that registers itself as its own callback, each firing runs takeSnapshot and then
 * releases the event driver's engine lock. The report covers memory frames, the frame table, page
 * tables of live tasks, disk statistics and queues, CPU and thread figures, file and block usage,
 * ports and resource tables, in that order. All sections go into one buffer, which is then both
 * logged and appended to the simulation output.
 */
package osp.Utilities;

import java.util.Vector;

import osp.Devices.Device;
import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventDriver;
import osp.EventEngine.EventEngObj;
import osp.EventEngine.EventGenInterval;
import osp.Hardware.Disk;
import osp.Hardware.HClock;
import osp.IFLModules.IflINode;
import osp.IFLModules.IflMMU;
import osp.IFLModules.IflOpenFile;
import osp.IFLModules.IflPortCB;
import osp.IFLModules.IflResourceCB;
import osp.IFLModules.IflTaskCB;
import osp.IFLModules.IflThreadCB;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.filesys.FileSys;
import osp.filesys.MountTable;

/**
   This class takes a snapshot of  the  simulation  state,  when  it's
   activated by the Simulation Engine.
*/
public class SnapshotTaker extends EventGenInterval implements CallbackInterface 
{
    /*
      Constructor. Takes the interval between snapshots.
    */
    public SnapshotTaker(long interval)
    {
        super(interval);
        // Because it registers itself, each firing of this generator calls voidCallback on this
        // same object.
        addCallback(this, "Snapshot Taker Callback");
    }

    /**
       This method gets called when  snapshot  time  arrives;  it  just
       transfers control to takeSnapshot method, and then releases the
       engine lock.
    */
    public void voidCallback()
    {
        takeSnapshot();
        // The engine lock is released only after the whole report has been built and written out.
        Simulation.eventDriver.engineLock.release();
    }


    /**
       This method puts together a  detailed  report  regarding  state
       information of various modules in the simulation.
    */
    public void takeSnapshot()
    {
        String timeStr = String.valueOf(EventDriver.getCurrentTime());
        StringBuffer st = new StringBuffer("");
        ThreadCB t = null;   
        
        st.append("\n\n[Snapshot at " + timeStr + "]\n");

	// Each section sits in an always-true block, which only limits the scope of its locals, such
	// as s below.
	if(true)
	{
	//
	// Memory frames
	st.append("\nMEMORY:\n");
	// A frame counts as free when no page occupies it.
	int s = 0;
	for (int i = 0; i < MMU.getFrameCount(); i++)
	{
	    if (MMU.getFrame(i).getPage() == null)
		s++;
	}

	// The percentage is truncated toward zero: 3 free frames out of 16 gives 18%, not 18.75%.
	st.append("  Free frames: " + s + "(" + 
		  (int)(100.0 * s / MMU.getFrameCount()) + "%) out of " + 
		  MMU.getFrameCount() + "\n");
	st.append("  Locked frames: " + IflMMU.countLockedFrames()
		  + " out of " + MMU.getFrameCount() + "\n");
	st.append("  Reserved frames: " + IflMMU.countReservedFrames()
		  + " out of " + MMU.getFrameCount()  + "\n");
	st.append("  Referenced frames: " + IflMMU.countReferencedFrames()
		  + " out of " + MMU.getFrameCount() + "\n");
	st.append("\n");
	}

	if(true)
	{
	// Memory pages
	st.append("Memory map:\n");
	// The frame table writes itself into the shared buffer instead of returning text.
	MMU.appendFrameTable(st);
	st.append("\n");
	}

	if(true)
	{
	// Page tables of live tasks
	Vector taskvector = IflTaskCB.getTasks();
	for (int i = 0; i < taskvector.size(); i++)
        {
            TaskCB task = (TaskCB)taskvector.elementAt(i);
            // Only tasks with status TaskLive have their page tables listed; null slots in the task
            // vector are skipped.
            if (task != null && 
                task.getStatus() == TaskLive)
            {
                task.getPageTable().dumpTable(st);
            }
        }
	}

	if(true)
	{
	// Disks
	st.append("\nDEVICES:\n");
	
	// Device 0 is labelled the swap device and every other device a disk; each entry is cast to
	// Disk, so the table must hold only Disk objects.
	for (int i = 0; i < Device.getTableSize(); i++)
	{
	    // The average cylinders swept is rounded to the nearest whole number, so 3.5 shows as 4.
	    st.append("  Device " + i + ": " + ((i == 0)? "Swap Device":"Disk")  +
		      "   (mount point: " + MountTable.getMountPoint(i) + ")\n" + 
	    "\t    Number of pages read = " +((Disk)Device.get(i)).totalPagesRead+"\n"+
	    "\t    Number of pages written = " +((Disk)Device.get(i)).totalPagesWritten+"\n"+
		      "\t    Average number of cylinders swept per disk access = " + 
		      (int)Math.round(((Disk)Device.get(i)).getAverageCylindersSwept()) + 
		      "\n");
	st.append("\t      Total number of cylinders swept = " +
		      ((Disk)Device.get(i)).getTotalCylindersSwept() +
		      "\n");
	Device d = Device.get(i);
	String qStr = d.queueToString();
	// The value from getUtilization is truncated to an int for this line.
	st.append("\t    Service time per I/O request: " + (int)d.getUtilization() + "\n");
	// An empty queue string prints as Empty; otherwise the queue text is fetched again with a
	// second queueToString call on the same device.
	st.append("\t    Device queue:" + ((qStr.equals(""))? "  Empty\n":
					      ("\n"+ Device.get(i).queueToString())));
	}
	}

	
	if(true)
	{
	// Tasks, Threads
	st.append("\nTASKS and THREADS:\n");
	// Total thread time on the CPU is divided by the hardware clock and scaled to a percentage:
	// 250 ticks over 1000 gives 25.0%.
	st.append("  CPU Utilization: " +
		  (100.0f * ((float) IflThreadCB.getTotalTimeOnCPU() /
		   HClock.get())) + "%\n");
	st.append("  Average service time per thread: " +
		  IflThreadCB.getAverageThreadAge() + "\n");
	st.append("  Average normalized service time per thread: " +
		  IflThreadCB.getAverageCpuShare() + "\n");
	st.append("  Total number of tasks: " + 
		  IflTaskCB.taskCountStat.getValue() + "\n");

	try
	{
	    // If the page table base register or its task is null, the chain throws; the catch leaves
	    // t null, so no running thread is reported.
	    t = MMU.getPTBR().getTask().getCurrentThread();
	}
	catch (java.lang.NullPointerException e){}
	if (t != null)
        {
	    st.append("  Running thread(s): " + t + ", CPU usage " + (int)t.getTimeOnCPU() +
		      " ticks\n");
	    st.append("  Current task: " + t.getTask() + ", CPU usage " +
		      (int)t.getTask().getTimeOnCPU() + " ticks\n");
        } else {
	    st.append("  Running thread(s): none\n");
	}
	st.append("  Threads summary: " + IflThreadCB.getNumberOfThreads() + " alive" + "\n");
	// thread status codes: 20 ready, 21 running, 22 killed, 30 suspended
	st.append("  Among live threads: " + IflThreadCB.countThreadsInStatus(ThreadRunning) + " running\n");
	st.append("                      " + IflThreadCB.countThreadsInStatus(ThreadWaiting) + " suspended\n");
	st.append("                      " + IflThreadCB.countThreadsInStatus(ThreadReady) + " ready\n");
	// Ready, running and waiting threads are described first, then all live threads, then killed
	// ones, each on its own indented line.
	st.append("  ");
	st.append(IflThreadCB.describeThreadsInStatus(ThreadReady));
	st.append("\n  ");
	st.append(IflThreadCB.describeThreadsInStatus(ThreadRunning));
	st.append("\n  ");
	st.append(IflThreadCB.describeThreadsInStatus(ThreadWaiting));
	st.append("\n  ");
	st.append(IflThreadCB.listLiveThreads());
	st.append("\n  ");
	st.append(IflThreadCB.describeThreadsInStatus(ThreadKill));
	st.append("\n");
	}

	if(true)
	{
	// Files
	st.append("\nFILES:\n");
	st.append("  Total number of files: " +
		  FileSys.countFiles() + "\n");
	st.append("  Total number of directories: " +
		  FileSys.countDirectories() + "\n");
	st.append("  Total number of open files: " + IflOpenFile.getOpenFileCount() + "\n");
	float blocks, freeBlocks;
        for (int i = 0; i < Device.getTableSize(); i++)
        {
	    // Free and total blocks are held as floats so the used share keeps its fraction: 25 free
	    // out of 100 gives 75.0% used.
	    freeBlocks = IflINode.getFreeBlockCount(i);
	    // The device's getUnit value serves as its total block count.
	    blocks = Device.get(i).getUnit();
	    st.append("  Device " + i + ": " + (int)freeBlocks + " out of " + (int)blocks +
		      " blocks are free, " +
		      (100.0f * (1.0f-(freeBlocks/blocks))) + "% used\n");
        }
	st.append("\n");
	}
		
	if(true)
	{
	// Ports
	st.append("\nPORTS:\n");
	st.append(IflPortCB.getStatusReport() + "\n");
	st.append("\n");
	}

	if(true)
	{
	// Resources
	st.append("\nRESOURCES:\n");
	// The acquire and release totals are read straight from static fields of IflResourceCB.
	st.append("  Total number of acquire() calls: " +
		  IflResourceCB.acquireCount + "\n");
	st.append("  Total number of release() calls: " +
		  IflResourceCB.releaseCount + "\n");
	// The availability, allocation and suspended-request tables each append themselves to the
	// buffer, in this order.
	IflResourceCB.appendAvailabilityTable(st);
	IflResourceCB.appendAllocationTable(st);
	IflResourceCB.appendSuspendedRrbs(st);
	}

	st.append("\n-----------------------------------------------\n");

        // The same text goes to the logger and to the simulation output.
        Logger.logInfo("Sim:", "osp.Utilities.SnapshotTaker",
                       st.toString());
        SimulationOutput.appendOutput(st.toString());
    }

    /**
     * These interface methods only return fixed values and do no other work.
     */
    public double usrEvalFunc(EventEngObj n, long t, String u){return 1;}
    public void usrActivateFunc(EventEngObj n, long t, String u){}
    public int switchCallback(EventEngObj n, long t, String u){return 1;} 

}
