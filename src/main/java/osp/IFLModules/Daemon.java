/*
 * Runs registered work at a fixed period. register builds a Daemon and an EventGenInterval with
 * that period, attaches the Daemon as its callback and adds the generator to the eventDriver. Each
 * time the generator fires, voidCallback makes a daemon OSP thread and starts a DaemonThread that
 * runs the target with it. voidCallback itself never releases the engine lock.
 */
package osp.IFLModules;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.EventEngine.EventGenInterval;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

public class Daemon extends Simulation
    implements CallbackInterface
{
    String name; 
    DaemonInterface target;
    int period;

    public void voidCallback()
    {
        // Spawn a new Java thread
        DebugOut.print(this, this + " pulled off the event queue");

        // A fresh OSP thread is made on every firing, so each run of the target gets its own
        // thread.
        ThreadCB ospThread = IflThreadCB.createDaemonThread();
        
        DaemonThread d = new DaemonThread(ospThread, target);

        // Attach
        ((IflThreadCB) ospThread).setRealThread(d);

        DebugOut.print(this, "Starting new Java thread for daemon " +
                       ospThread);

        d.start();
    }

    public static void register(String name, DaemonInterface target,
                                int period)
    {
        Daemon d = new Daemon();
        d.name = name;
        d.target = target;
        d.period = period;
        // The same period drives the generator and is kept only for toString.
        EventGenInterval generator = new EventGenInterval(period);
        generator.addCallback(d, name);
        eventDriver.addChild(generator, name);
        DebugOut.print("osp.IFLModules.Daemon", "Created " + d);
    }

    public String toString()
    {
        return "Daemon(" + name + "," + period + ")";
    }

    public double usrEvalFunc(EventEngObj obj, long value, String text)
    {
        return 0.0;
    }

    public void usrActivateFunc(EventEngObj obj, long value, String text)
    {
    }

    public int switchCallback(EventEngObj obj, long value, String text)
    {
        return 0;
    }

}
