package osp.Interrupts;

import osp.Devices.DiskInterruptHandler;
import osp.Memory.PageFaultHandler;
import osp.Threads.TimerInterruptHandler;
import osp.Utilities.GlobalVariables;

/**
   simulates an interrupt controller, which activates
   a corresponding handler every time an interrupt comes
 */

public class Interrupts
    extends GlobalVariables
{

    private InterruptInterface currentHandler;

    private Object[] handlers;

    {
        // The array index is the interrupt type: 0 page fault, 1 disk, 2 timer. The order must
        // match the types stored in InterruptVector.
        handlers = new Object[NumOfInterruptTypes];
        handlers[PageFault] = new PageFaultHandler();
        handlers[DiskInterrupt] = new DiskInterruptHandler();
        handlers[TimerInterrupt] = new TimerInterruptHandler();
        // new handlers must be placed here
    }

    public void interrupt() {
        int type = InterruptVector.getInterruptType();
        // A type outside 0-2, including the initial -1, throws ArrayIndexOutOfBoundsException.
        currentHandler = (InterruptInterface)handlers[type];
        currentHandler.handleInterrupt();
    }
}
