package osp.Utilities;

import osp.EventEngine.TimeEvent;

/**
    This class provides interface for queueing up time-sensitive events.
*/
public class TimeEventQueue
{
    // Attributes
    public TimeEventNode head;
    public TimeEventNode tail;
    int count;
    private TimeEvent lastPopped;
    private RandomVariates adjuster;
    /**
    * Class constructor
    */
    public TimeEventQueue()
    {
        head = null;
        tail = null;
        count = 0;
        // The random generator spreads out events that share a timestamp.
        adjuster = new RandomVariates(4);
   }

   /**
    *  This method is used to insert a new event in the queue.
    *
    */
    public void insert(TimeEvent e)
    {
        TimeEventNode tn = new TimeEventNode (e);
        boolean found = false;
        // First event ever using this queue 
        if (count == 0)
        {
            tail = tn;
            head = tn;
            ++count;
            return;
        }
        
        // Start at head of queue and loop until i find event
        // with larger time than new event
        TimeEventNode current = head;
        while (current != null)
        {
            // Earlier events are passed over; the new event is placed before the first event whose
            // time is equal to or later than its own.
            if (current.event.time < tn.event.time)
            {
                current = current.next;
            }
            else
            {
                // Adjust time as necessary
                if (current != head)
                {
                    // When the new time equals its predecessor's, the time is redrawn between the
                    // neighbours to avoid the tie. The event object is modified in place.
                    if (tn.event.time == current.prev.event.time)
                    {
                        tn.event.time =
                            adjuster.uniformLong(current.event.time
                                                 - current.prev.event.time,
                                                 current.prev.event.time);
                    }
                } // no adjust if at head
                tn.prev = current.prev;
                current.prev = tn;
                tn.next = current;
                if (tn.prev != null)
                    tn.prev.next = tn;
                if (head == current)
                    head = tn;
                found = true;
                break;
            }
        }
        // new event is at end of queue
        if (! found)
        {
            // A tie with the tail is broken by pushing the new event 1000 units later.
            if (tn.event.time == tail.event.time) // adjust time
            {
                tn.event.time += 1000L;
            }
            tn.next = null;
            tn.prev = tail;
            tail.next = tn;
            tail = tn;
        }
        
        count++;
    }

    /**
    *   Peek at the head of queue.
    *   @return Event The event at front of queue
    */
    public TimeEvent peek()
    {
        // Calling peek on an empty queue throws, because head is null.
        return head.event;
    }

   /**
    *  Remove and return head of queue.
    *  @return Event the event on the head of queue.
    */
    public TimeEvent pop() 
    { 
        if (count == 0)
        {
            return null;
        }
        // lastPopped is only written here and is never read back.
        lastPopped = head.event;
        if (count == 1)
        {
            head = null;
            tail = null;
            count = 0;
            return lastPopped;
        }
           
        // means count > 1
        head = head.next;
        if (head != null)
        {
            head.prev = null;
        }
        count--;
        return lastPopped;
    }


    /**
     *  Remove an event from the queue.
     *  @param  e Event to remove from the queue
     *  @return boolean Returns true if event was found & false if not.
     */
    public boolean removeEvent(TimeEvent e)
    {
        TimeEventNode current = head;
        while (current != null)
        {
            // Matching is done by identity, not by equals.
            if (current.event == e)
            {
                if (current.prev != null)
                    current.prev.next = current.next;
                else
                    head = current.next;
                if (current.next != null)
                    current.next.prev = current.prev;
                else
                    tail = current.prev;
                count-- ;
                return true;
            }
            current = current.next;
        }
        return false;
    }

    /**
     *  Debugging method to dump events in priority queue 
     *  in order of occurrance.
     */
    public String dumpEvents()
    {
        StringBuffer st = new StringBuffer("");
        
        // The walk is bounded by count, so count must match the actual number of links.
        int c = count;
        TimeEventNode tmp = head;
        
        while (c>0)
        {
            st.append(tmp.event.print());
            st.append("\n");
            tmp = tmp.next;
            --c;
        }
        return st.toString();
    }

}
