package osp.EventEngine;

import java.util.Calendar;

import osp.Utilities.DebugOut;
import osp.Utilities.SimulationLogger;
import osp.Utilities.SimulationOutput;
import osp.Utilities.TimeEventQueue;
import osp.gui.GuiUpdater;

/**
 * SimulationThread driver
 * create for the driveGoto to support event  driver
 */

public class EventDriver extends EventEngObj {

    /**
     * These locks belong to the driver instance, but go() acquires and releases through the static
     * eventDriver.
     */
    public EngineLock engineLock = new EngineLock();
    public IflLock iflLock = new IflLock();

    /**
     * Flag for driver to decide whether to continue the simulation
     * <p/>
     * When the this flag is cleared using stopEngine() the next
     * <p/>
     * event will <b>not</b> get activated
     */
    protected boolean okToGo;

    // Events are popped from this queue until there are none left

    protected TimeEventQueue queue;

    public TimeEvent getEvent() {
        return event;
    }

    /**
     * Get the time queue
     *
     * @return the time event tree
     */
    public TimeEventQueue getQueue() {
        return queue;
    }

    TimeEvent event;

    // Holds the last time value at which progress was output,
    // so that an unnecessary amount of refreshes are not performed.
    static int lastTimeUpdate = 0;


    public String className() {
        return "EventDriver";
    }

    /**
     * This constructor fills in the name.
     * Also creates a queue object for use by driver.
     *
     * @param name new name of driver instance
     */
    public EventDriver(String name) {
        if (name != null)
            name(name);
        queue = new TimeEventQueue();
    }


    public void go() {
        okToGo = true;
        lastTimeUpdate = 0;

        // Each child gets one chance to queue its first events before the loop begins.
        EvaluateChildren(queue);

        // The engine holds the lock before popping each event. It is released elsewhere before the
        // matching acquire at the end of every pass can return.
        eventDriver.engineLock.acquire();

        event = queue.pop();

        while ((event != null) && okToGo) {
            if (isFinished()) {
                if (guiMode || appletMode)
                    return;
                System.exit(0);
            }

            // The clock advances before the length check, so the final printout clamps it to
            // simLength.
            setCurrentTime(event.time);

            // The first event past simLength ends the run. The engine keeps the lock, so no real
            // thread runs on while stopSimulation reports the result.
            if (event.time > simLength) {
                break;
            }


            // Waits on the engine thread's monitor, and setSuspended() wakes it.
            synchronized (engineThread) {
                while (engineThread.suspended) {
                    try {
                        DebugOut.print(this,
                                "Suspending engineThread until its `suspended' flag is unset");
                        engineThread.wait();
                    }
                    catch (InterruptedException e) {
                        DebugOut.fatalBug(this, "Caught InterruptedException");
                        logStackTrace();
                    }
                }
            }//sync

            // stopEngine() may have run during a suspension, so the flag is checked again.
            if (!okToGo)
                break;

            if (needsProgressUpdate(event.time)) {
                if (guiMode) {
                    GuiUpdater.updateGuiOnEventThread();
                } else {
                    if (!appletMode) {
                        System.out.print("Simulation progress: " +
                                (int) getCurrentTime() + '/' + simLength +
                                (appletMode ? "\n\r" : "\r"));
                    } else {
                        progressBar.setValue((int) getCurrentTime());
                    }

                }
            }

            // The queue may be empty once the last event is popped.
            DebugOut.print(this, "This event: " + event.object.className(null) +
                    "; next event: " +
                    (queue.head == null ? "none" : queue.peek().object.className(null)));

            // Activation comes before Evaluate, so a node's side effects are in place before it
            // queues its next occurrence.
            event.object.Activate(); //do what is supposed and then ..
            event.object.Evaluate(queue);

            eventDriver.engineLock.acquire();

            event = queue.pop();

        }

        if (guiMode) {
            GuiUpdater.updateGuiOnEventThread();
        } else {
            System.out.print("Simulation progress: " +
                    (int) Math.min(getCurrentTime(), simLength) + '/' + simLength +
                    (appletMode ? "\n\r" : "\r"));
        }


        // Only a run that was not stopped records the end time and calls stopSimulation().
        if (okToGo) {
            SimulationOutput.appendOutput("Simulation End Time: " +
                    Calendar.getInstance().getTime() + "\n\n");
            SimulationLogger.logSimMessage(this, "Simulation End Time: " +
                    Calendar.getInstance().getTime() + '\n');

            stopSimulation();
        }

    }// end of go()


    public void stopEngine() {
        okToGo = false;
    }


    public TimeEvent addSingleEvent(CallbackInterface func, String newName, long fromNow) {
        TimeEvent event;
        EventCallback evc;

        evc = new EventCallback(func);
        if (newName != null)
            evc.name(newName);

        event = new TimeEvent();
        // The delay is relative to the current time, so a fromNow of 0 queues the event for now.
        event.time = getCurrentTime() + fromNow;
        event.object = evc;

        getQueue().insert(event);

        return event;
    }

    /**
     * Finds and returns the next CallbackInterface in the queue
     * This function takes a sneek peek.
     *
     * @return This returns the next Callback object
     */
    public CallbackInterface peekNextCallback() {
        // Returns null if the queue is empty or if its head is not an EventCallback.
        try {
            return ((EventCallback) queue.peek().object).funcObj;
        }
        catch (Exception e) {
            return null;
        }

    }

    private boolean needsProgressUpdate(long eventTime) {
        // A final refresh happens once the clock reaches simLength.
        if ((lastTimeUpdate < simLength) && (getCurrentTime() >= simLength)) {
            lastTimeUpdate += 1000;
            return true;
        }


        // Progress is refreshed at most once per 1000 time units, with the mark stepped by 1000 at
        // a time. For example, an event at time 5000 triggers one refresh now and more on later
        // events until the mark passes it.
        if (lastTimeUpdate < eventTime) {
            lastTimeUpdate += 1000;
            return true;
        }

        return false;

    }


}
