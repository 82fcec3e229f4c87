package osp.Utilities;

import static org.junit.Assert.*;
import osp.EventEngine.*;
import org.junit.Test;

public class TimeEventQueueTest {

    /**
     * Builds an event with only its time set; other fields keep their defaults.
     */
    private static TimeEvent at(long t) {
        TimeEvent e = new TimeEvent();
        e.time = t;
        return e;
    }

    /** Events come out earliest first, equal times included, and removal goes by identity. */
    @Test
    public void popsInTimeOrder() {
        TimeEventQueue q = new TimeEventQueue();
        // Kept in a variable because removal matches this object, not its time.
        TimeEvent gone = at(25);
        for (TimeEvent e : new TimeEvent[] {at(30), at(10), gone, at(20), at(10), at(40), at(40)})
            q.insert(e);
        assertTrue(q.removeEvent(gone));
        // A fresh event with a queued event's time is a different object, so nothing is removed.
        assertFalse(q.removeEvent(at(30)));
        // Lower than any time used here, so the first pop always passes the order check.
        long last = -1;
        int n = 0;
        // n counts only popped events, since the loop ends when pop returns null.
        for (TimeEvent e = q.pop(); e != null; e = q.pop(), n++) {
            assertTrue(e.time + " after " + last, e.time >= last);
            last = e.time;
        }
        // Seven inserted, one removed, and the failed removal took nothing: 6.
        assertEquals(6, n);
        assertEquals(40, last);
    }

    /** A callback that runs the given step when activated and gives the given time when evaluated. */
    private static CallbackInterface call(double time, Runnable step) {
        return new CallbackInterface() {
            public void voidCallback() { step.run(); }
            public double usrEvalFunc(EventEngObj o, long id, String name) { return time; }
            public void usrActivateFunc(EventEngObj o, long id, String name) { }
            public int switchCallback(EventEngObj o, long id, String name) { return 0; }
        };
    }

    /** The driver activates the last queued event, although no event follows it. */
    @Test
    public void driverActivatesTheLastEvent() {
        DebugOut.disable(); // no log file here
        Simulation.guiMode = false;
        Simulation.simLength = 10;
        Simulation.engineThread = new EngineThread();
        EventDriver driver = Simulation.eventDriver = new EventDriver("Root");
        boolean[] activated = {false};
        // The only queued event, at time 1, well inside the simulation length of 10.
        driver.addSingleEvent(call(0, () -> {
            activated[0] = true;
            // The lock is released here, inside the callback, before the engine is stopped.
            driver.engineLock.release();
            driver.stopEngine(); // so that go() returns without ending the JVM
        }), "last", 1);
        driver.go();
        assertTrue(activated[0]);
    }

    /** A custom generator with an evaluation function still lets its children queue their events. */
    @Test
    public void customGeneratorEvaluatesItsChildren() {
        EventGenCustom node = new EventGenCustom();
        // The step is null because this test only evaluates the node and never runs its callback.
        node.setEvalFunc(call(5, null));
        node.addChild(new EventGenAbsTimer(7), "child");
        TimeEventQueue q = new TimeEventQueue();
        node.Evaluate(q);
        // The node's own event at 5 comes out before the child's at 7.
        assertEquals(5, q.pop().time);
        TimeEvent child = q.pop();
        assertNotNull("the child queued nothing", child);
        assertEquals(7, child.time);
    }

    /** Removing an element that is not queued leaves the queue and its count as they were. */
    @Test
    public void priorityQueueRemoveOfAbsentElementKeepsCount() {
        PriorityQueue q = new PriorityQueue(), a = new PriorityQueue(), b = new PriorityQueue();
        a.setPriority(1);
        b.setPriority(2);
        q.insert(a);
        q.insert(b);
        // A queue that was never inserted, so nothing matches it.
        q.remove(new PriorityQueue());
        assertEquals(2, q.size());
        assertSame(a, q.getHead());
        assertSame(b, q.getTail());
    }

    /** An item put before the head through a cursor becomes the new head. */
    @Test
    public void prependAtCurrentHeadMakesANewHead() {
        GenericList l = new GenericList();
        l.append("a");
        l.append("b");
        // After one step the cursor stands on "a", the head.
        l.forwardIterator().nextElement();
        l.prependAtCurrent("x");
        assertEquals("(x,a,b)", l.toString());
    }

    /** The no-argument partial trace gives the line of its caller. */
    @Test
    public void partialStackTraceNamesItsCaller() {
        String line = GlobalVariables.getPartialStackTrace();
        assertTrue(line, line.contains("TimeEventQueueTest.partialStackTraceNamesItsCaller"));
    }
}
