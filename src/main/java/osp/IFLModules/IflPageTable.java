/*
 * Holds a task's page table as an array of entries and adds checking, display and test-selection
 * helpers around it. The constructor records the owning task and computes the page count as 2
 * raised to the MMU's page address bits, but it does not fill the entries array, so every method
 * that reads entries needs it to be set first. dumpTable draws page numbers, validity and frame
 * numbers as columns of single digits, one column per page. deallocateMemory logs if the task
 * still looks alive, then casts itself to PageTable to release its frames and rechecks the frame
 * table.
 */
package osp.IFLModules;

import osp.Memory.FrameTableEntry;
import osp.Memory.MMU;
import osp.Memory.PageTable;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Utilities.DebugOut;
import osp.Utilities.GlobalVariables;
import osp.Utilities.SimulationLogger;

/**
   This class implements page tables.
*/
public class IflPageTable extends GlobalVariables
{

    /**
      The actual pagetable is an array of page table entries.
    */
    public PageTableEntry[] entries = null;

    private TaskCB task = null;
    private int pageCount;

    public final TaskCB getTask() { return task; }

    /**
       The constructor receives a reference to the task
       it belongs to and computes the number of pages.
    */
    public IflPageTable(TaskCB task)
	{
        super();

        if(entries != null)
            SimulationLogger.logSimInfo(this, "Illegal invocation of the constructor PageTable():\n\t  "+
                    "The page table of "+task+
                    " has already been initialized");
        this.task = task;
        // For example, 4 page address bits give 16 pages; dumpTable uses this count for its column
        // widths and loops.
        pageCount = (int)Math.pow(2.,MMU.getPageAddressBits());
	}
    //////////////////////////
    private final void appendBorder(StringBuffer sb)
	{
        sb.append("|------|");
        for(int i=0; i<pageCount; i++)
            sb.append("-");
        sb.append("|\n");
	}
    //////////////////////////
    /**
     * displays page table
     */
    public final void dumpTable(StringBuffer sb)
	{
        int i, frame_idx;

        int numdigits;
        int numdigits_counter;
        int  numdigits_currdigit;
        FrameTableEntry frame;

        PageTableEntry[] pages = entries;

        sb.append("Page table for Task " +task.getID()+":\n");
        sb.append("  Valid pages: "+countValidPages()+" out of "+pages.length+"\n");
        appendBorder(sb);

        // draw the number-decomposition header:
        // starting from the third digit from right,
        // each line displays one decimal digit
        // of the page numbers
        numdigits_counter = 1;
        // numdigits is the decimal digit count of pageCount: 16 gives 1+1 = 2 and 256 gives 1+2 =
        // 3.
        numdigits = 1+(int)( Math.log(pageCount)/Math.log(10.) );
        // The loop starts at the highest digit position and stops before position 1, because the
        // tens and units rows are drawn separately below. For 256 pages it draws one extra row
        // holding the hundreds digit; for 16 pages it draws none.
        for(numdigits_currdigit=numdigits-numdigits_counter;
                numdigits_currdigit>1;
                numdigits_currdigit--)
        {
            sb.append("|      |");
            for(i=0; i<pageCount; i++)
                sb.append((int)(i / Math.pow(10., numdigits_currdigit))%10);
            sb.append("|\n");
        }
        // draw the header:
        sb.append("|Page  |");
        for(i=0; i<pageCount; i++)
            sb.append((i/10)%10);
        sb.append("|\n");
        sb.append("|number|");
        for(i=0; i<pageCount; i++)
            sb.append(i%10);
        sb.append("|\n");
        appendBorder(sb);

        // draw the table itself:
        sb.append("|valid |");
        for(i=0; i<pageCount; i++)
        {
            sb.append( pages[i].isValid() ? "Y" : " ");
        }
        sb.append("|\n");
        appendBorder(sb);

        // frame header:
        sb.append("|      |");
        for(i=0; i<pageCount; i++)
        {
            frame = pages[i].getFrame();
            // A missing frame and a frame whose ID is -1 are both treated as -1, which prints as a
            // blank in every frame row.
            frame_idx = (frame==null || frame.getID()==-1 ? -1 : frame.getID());
            // Frame IDs above 999 do not fit the three digit rows, so each of the three rows shows
            // X instead.
            if(frame_idx>999)
            {
                sb.append("X");
            }
            else if(frame_idx==-1 || frame_idx/100==0)
                sb.append(" ");
            else
                sb.append((frame_idx/100)%10);
        }
        sb.append("|\n");

        sb.append("|frame |");
        for(i=0; i<pageCount; i++)
        {
            frame = pages[i].getFrame();
            frame_idx = (frame==null || frame.getID()==-1 ? -1 : frame.getID());
            if(frame_idx>999)
            {
                sb.append("X");
            }
            else if(frame_idx==-1 || frame_idx/10==0)
                sb.append(" ");
            else
                sb.append((frame_idx/10)%10);
        }
        sb.append("|\n");
        sb.append("|number|");
        for(i=0; i<pageCount; i++)
        {
            frame = pages[i].getFrame();
            frame_idx = (frame==null || frame.getID()==-1 ? -1 : frame.getID());
            if(frame_idx>999)
            {
                sb.append("X");
            }
            else if(frame_idx==-1)
                sb.append(" ");
            else
                sb.append(frame_idx%10);
        }
        sb.append("|\n");
        appendBorder(sb);

        sb.append("\n");

	}
	
	void checkAllPages()
    {
        PageTableEntry[] pages = entries;
        getTask();
        // check the frame consistency of every page, stopping at the first failure
        for(int i =0; i<pages.length; i++)
            if(!((IflPageTableEntry)pages[i]).checkFrameConsistency(((IflPageTableEntry)pages[i]).getValidatingThreadOrLast()==null, "After pagefault"))
                break;
    }
    /////////////////////////////////////////////////////////////////////////////
    // just counts the entries in the pagetable marked as valid
    public final int countValidPages()
	{
        int nvalid_entries = 0;
        PageTableEntry[] pages = entries;

        // Walks entries.length rather than pageCount, so the count follows the array actually
        // installed.
        for(int i=0; i<pages.length; i++)
            if(pages[i].isValid())
                nvalid_entries++;
        return nvalid_entries;
	}
	
	/**
	* returns one valid or invalid candidate page
	*/
	PageTableEntry findCandidateEntry(boolean wantValid) {
    // Recomputes the same count as pageCount and indexes entries with it, so the array must have
    // at least that many entries.
    int n = (int)Math.pow(2.,MMU.getPageAddressBits());
    for(int i=0; i<n; i++) {
        PageTableEntry page = entries[i];
        // Skips pages with a reserved frame. The next two terms together require the page's
        // validity to equal wantValid. A valid page is also rejected while its frame has a nonzero
        // lockCount. The first match in index order is returned, or null if none qualifies.
        if( !page.hasReservedFrame() &&
            (!wantValid || page.isValid()) && !(wantValid==false && page.isValid()) && 
            (page.isValid()==false || page.getFrame().lockCount==0))
        {
            DebugOut.print(this, page +" picked by IFL for read/write: "+"iflPageFaultExpected="+page.pagefaultNeeded+
                                            ", iflPageFaultHappened="+page.pagefaultOccurred);
            return page;
        }
    }
    return null;
	}

    // Deallocate all frames held by the given page table
    // This is done at the end of a task.
    //
    public final void deallocateMemory()
	{
        TaskCB task = getTask();
        
        // These checks only log; the frames are released even when the task still looks alive.
        if(!task.killing)
            SimulationLogger.logSimInfo(this, "Attempt at deallocating memory of live "+task);
        if(task.getStatus() != TaskTerm)
            SimulationLogger.logSimInfo(this, "Deallocating memory of a presumably terminated task "+task+
                    "\n\t  but the task status isn't TaskTerm");
        IflThreadCB thr = IflThreadCB.getThreadOfTask(task);
        if(thr != null)
            SimulationLogger.logSimInfo(this, "Deallocating memory of a presumably terminated task "+task+
                    "\n\t  but the task still has a live thread: "+thr);
        ((PageTable)this).releaseFrames();

        // Runs after the release so the frame table is checked in its final state.
        IflMMU.checkFrameTable();
	}

    public String toString()
	{
        return "Pagetable("+getTask()+")";
	}

}
