package osp.Devices;

import osp.IFLModules.IflIORB;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.filesys.OpenFile;

/**
   The disk I/O Request Block structure
 */
public class IORB extends IflIORB
{
	/**
       Constructor for IORB. Upon creation, the IORB object must
       be linked to its ThreadCB and PageTableEntry.
       
       @param thread that requests the IORB
       @param page being accessed as part of the I/O transfer
    */	
	public IORB(ThreadCB thread, PageTableEntry page, int blockNumber, int deviceID, int ioType, OpenFile openFile){
		// All six values pass unchanged to IflIORB; Device builds placeholder IORBs with nulls and
		// zeros.
		super(thread, page, blockNumber, deviceID, ioType, openFile);
	}	
}
