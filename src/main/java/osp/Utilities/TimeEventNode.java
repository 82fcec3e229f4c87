package osp.Utilities;

import osp.EventEngine.TimeEvent;

/**
    This class maintains support for a minimalist double-linked list based on
    TimeEvent objects. It implements and is only used by TimeEventQueue class.
    Warning: This implementation is very much coupled with TimeEventQueue design,
             so its reuse elsewhere is NOT recommended.
*/
class TimeEventNode
{
    // Attributes
    public TimeEvent event;
    public TimeEventNode next;
    public TimeEventNode prev;

    /**
     *  Class constructor.
     */
    public TimeEventNode(TimeEventNode next)
    {
        // This constructor uses the same node as both next and prev, and the event is left null.
        this.next = next;
        this.prev = next;
    }

    public TimeEventNode(TimeEvent event)
    {
        this.event = event;
        this.prev = null;
        this.next = null;
    }

    public TimeEventNode()
    {
        next = null;
        prev = null;
    }
}
