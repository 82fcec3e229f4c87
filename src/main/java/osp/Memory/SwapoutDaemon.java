/*
 * On each run, writes at most one dirty, unlocked, unreserved frame back to swap and marks it
 * clean.
 */
package osp.Memory;

import osp.IFLModules.DaemonInterface;
import osp.Threads.ThreadCB;
import osp.Utilities.GlobalVariables;

class SwapoutDaemon extends GlobalVariables implements DaemonInterface
{
    public void execute(ThreadCB me)
    {
		// The daemon's own thread is passed on to the swap-file write; with no dirty candidate
		// nothing happens.
		PageFaultHandler.proactiveCleanup(me);
    }
}
