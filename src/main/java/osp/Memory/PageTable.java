package osp.Memory;

import osp.IFLModules.IflPageTable;
import osp.Tasks.TaskCB;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;

/**
 * The PageTable class represents the page table for a given task.
 * A PageTable consists of an array of PageTableEntry objects.  This
 * page table is of the non-inverted type.
 *
 * @OSPProject Memory
 */
public class PageTable extends IflPageTable
{
    /** 
	 * The page table constructor. Calls
	 * <CODE> super(ownerTask) </CODE>
	 * first, then creates one PageTableEntry per page
	 * (2 ^ pageAddressBits).
	 * @OSPProject Memory
	 */
	public PageTable(TaskCB ownerTask)
	{
		super(ownerTask);
		int numberOfPages = (int)Math.pow(2, MMU.getPageAddressBits());
		entries = new PageTableEntry[numberOfPages];

		for(int i = 0; i < numberOfPages; i++) 
			entries[i] = new PageTableEntry(this,i);
	}

  	/** 
	 * Frees up main memory occupied by the task.
	 * Iterate over the frame table to check if any entry belongs to this task.
	 * Free the frame - also unreserve it if this task reserved it.
	 * @OSPProject Memory
	 */

	public void releaseFrames()
	{
		TaskCB task = getTask();
        PageTableEntry pageTableEntry = null;

		// Frames are found by scanning the frame table for pages owned by this task. The page
		// table itself is not walked.
		for(int i = 0 ; i < MMU.getFrameCount(); i++) {
            pageTableEntry = MMU.getFrame(i).getPage();			

            TaskCB thisTask = pageTableEntry == null ? null : pageTableEntry.getTask(); 

			// An empty frame has a null task here and never matches, because getTask() is taken as
			// the owner of this table.
			if(thisTask == task) {
	
				ModOut.print(this, "Dying task " + task + " frees " + MMU.getFrame(i));
		
				if(OspErrors.taskCBfailedSetFrameFree.isPassed())	{
					OspErrors.taskCBfailedSetFrameFree.logMessage("Should set frame as free, but won't");
				} else {
					MMU.getFrame(i).setPage(null);
					MMU.getFrame(i).setDirty(false);
				}
			

				// A frame reserved for an in-flight fault of this task is released so it does not
				// stay reserved forever.
				if(MMU.getFrame(i).getReservingTask() == task)	{
					if(OspErrors.taskCBnotReleasedOwnership.isPassed()) {
						OspErrors.taskCBnotReleasedOwnership.logMessage("Should unreserve frame, but won't");
					} else {
						MMU.getFrame(i).unreserve(task);
					}
				}
			}
		}
	}
}
