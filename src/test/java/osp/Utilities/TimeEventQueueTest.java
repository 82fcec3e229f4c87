package osp.Utilities;

import static org.junit.Assert.*;
import osp.EventEngine.TimeEvent;
import org.junit.Test;

public class TimeEventQueueTest {

    private static TimeEvent at(long t) {
        TimeEvent e = new TimeEvent();
        e.time = t;
        return e;
    }

    /** Events come out earliest first, equal times included, and removal goes by identity. */
    @Test
    public void popsInTimeOrder() {
        TimeEventQueue q = new TimeEventQueue();
        TimeEvent gone = at(25);
        for (TimeEvent e : new TimeEvent[] {at(30), at(10), gone, at(20), at(10), at(40), at(40)})
            q.insert(e);
        assertTrue(q.removeEvent(gone));
        assertFalse(q.removeEvent(at(30)));
        long last = -1;
        int n = 0;
        for (TimeEvent e = q.pop(); e != null; e = q.pop(), n++) {
            assertTrue(e.time + " after " + last, e.time >= last);
            last = e.time;
        }
        assertEquals(6, n);
        assertEquals(40, last);
    }
}
