/*
 * Holds the details of the current interrupt in static fields shared by the whole program: type,
 * thread, page, reference type and event. Each setter overwrites the single stored value, so
 * readers see whatever was stored last, and a later interrupt replaces the earlier details. The
 * type reads as -1 until setInterruptType is first called.
 */
package osp.Interrupts;

import osp.IFLModules.Event;
import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;

/**
 *  An interrupt vector.
 *  Stores the type of interrupt and the related data.
 */

public class InterruptVector
{
    private static int            interruptType = -1;
    private static ThreadCB       thread;
    private static Event          event;
    private static PageTableEntry page;
    private static int            referenceType;
    
    public static final void setInterruptType (int type) {
        interruptType = type;
    }

    public static final int getInterruptType () {
        return interruptType;
    }

    public static final void setThread (ThreadCB newThread) {
        thread = newThread;
    }

    public static final ThreadCB getThread () {
        return thread;
    }

    public static final void setPage (PageTableEntry newPage) {
        page = newPage;
    }

    public static final PageTableEntry getPage () {
        return page;
    }

    public static final void setReferenceType (int type) {
        referenceType = type;
    }

    public static final int getReferenceType () {
        return referenceType;
    }

    public static final Event getEvent() {
	return event;
    }

    public static final void setEvent(Event evt){
	event=evt;
    }
}
