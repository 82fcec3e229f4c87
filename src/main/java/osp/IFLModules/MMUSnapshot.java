/*
 * Records one memory reference for later inspection: its address, request type and thread, plus
 * the page-table entry and frame they resolve to when the snapshot is built. Both constructors use
 * the same divisor, 2 to the power of virtual address bits minus page address bits. One divides an
 * address by it to get a page number, and the other multiplies a page number by it to get the
 * page's first address.
 */
package osp.IFLModules;

import osp.Memory.FrameTableEntry;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.GlobalVariables;

/*
   The MMUSnapshot records an MMU-referenced page together with its frame,
   the referring thread, the request type and the page's validity flags.
 */
public class MMUSnapshot extends GlobalVariables

{
    ThreadCB thread;
    PageTableEntry page;
    FrameTableEntry frame;
    private int address;
    int request;
    boolean pagefaultNeeded;
    boolean pagefaultOccurred;

    {
        frame = null;
        page = null;
        pagefaultNeeded = false;
        pagefaultOccurred = false;
    }

    MMUSnapshot(int address,int request,ThreadCB thread) {
        this.address = address;
        this.request = request;
        this.thread = thread;
        // Example: with 16 virtual bits and 4 page bits the divisor is 4096, so address 8200 falls
        // in page 2.
        int pageNumber=address/(int)Math.pow(2,IflMMU.getVirtualAddressBits()-IflMMU.getPageAddressBits());
        this.page=thread.getTask().getPageTable().entries[pageNumber];
        frame=page.getFrame();
    }

    MMUSnapshot(PageTableEntry page,int request,ThreadCB thread) {
         this.request=request;
         this.thread=thread;
         this.page=page;
         frame=this.page.getFrame();
         address=page.getPageNumber()*(int)Math.pow(2,IflMMU.getVirtualAddressBits()-IflMMU.getPageAddressBits());
    }

    public String toString() {
        return "MMU.refer(Address("+address+"),"+printableRequest(request)
                +","+thread+")\n"+
                "\t  ["+page+","+frame+",ValidFlag(OSP)="+page.isLoaded()+",ValidFlag(Student)="+page.isValid()
                +",ValidatingThread="+page.getValidatingThread()+"]";
    }
}
