/*
 * Holds what an IORB is expected to carry: its page, open file, thread, block number, request kind
 * and device. The fields are package-visible and are set by the constructor.
 */
package osp.IFLModules;

import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;

/**
 * Holds the data used to verify an IORB.
 */

public class IORBVerificationData extends Simulation
{
    PageTableEntry pageTableEntry = null;
    IflOpenFile openFile = null;
    ThreadCB thread = null;
    /**
     * The -1 and null defaults are always replaced, since the only constructor assigns every
     * field.
     */
    int blockNumber = -1;
    int request = -1;
    int deviceId = -1;

    public IORBVerificationData(PageTableEntry pte,
                                IflOpenFile openFile,
                                ThreadCB thread,
                                int blockNumber,
                                int request,
                                int deviceId)
    {
        this.pageTableEntry = pte;
        this.openFile = openFile;
        this.thread = thread;
        this.blockNumber = blockNumber;
        this.request = request;
        this.deviceId = deviceId;
    }

    public String toString()
    {
        // The request code is shown through printableRequest, not as a raw number.
        return "IORBData(Device(" + deviceId + ")," + pageTableEntry + "," +
            blockNumber + "," + printableRequest(request) + "," + openFile +
            "," + thread + ")";
    }
}
