/*
 * Java thread for a single daemon run: it takes the IFL lock, calls execute, kills the daemon OSP
 * thread, then exits.
 */
package osp.IFLModules;

import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;

public class DaemonThread extends IflRealThread
{
    ThreadCB ospThread;
    DaemonInterface daemonTask;

    public DaemonThread(ThreadCB ospThread, DaemonInterface daemonTask)
    {
        super("DaemonThread");
        this.ospThread = ospThread;
        this.daemonTask = daemonTask;
    }

    public void run()
    {
        // Acquire the IFL lock before running the daemon.
        Simulation.eventDriver.iflLock.acquire();

        // Execute the daemonTask
        daemonTask.execute(ospThread);
        ((IflThreadCB) ospThread).killDaemon();

        // exitThread comes last, after killDaemon has ended the OSP thread.
        exitThread(this);
    }
}
