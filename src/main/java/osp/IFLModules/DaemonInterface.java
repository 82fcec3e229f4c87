/*
 * Work that a Daemon runs, given the daemon's OSP thread.
 */
package osp.IFLModules;

import osp.Threads.ThreadCB;

public interface DaemonInterface
{
    public void execute(ThreadCB ospThread);
}
