/*
 * Simulates one file-write event on its own real thread while holding iflLock. It chooses a page
 * and an open file, then writes the page to a random block of that file for the stored thread.
 * Every path ends through exitThread.
 */
package osp.IFLModules;

import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;
import osp.filesys.OpenFile;

public class WriteFileThread extends IflRealThread {
	ThreadCB thread;

	public WriteFileThread(ThreadCB thread) {
		super("WriteFileThread");
		this.thread = thread;
	}

	public void run(){
		Simulation.eventDriver.iflLock.acquire();
		PageTableEntry availablePage = IflMMU.allocatePageEntry(Simulation.random.nextUniform() <= 0.9);
		// A page that is not valid would first need a swap-in, and none can happen while every
		// frame is locked or reserved, so the write is dropped.
		if(!availablePage.isValid() && IflMMU.allFramesUnavailable()){
			DebugOut.print(this, "All frames are locked or reserved: no swap-in is possible -- discarding event");
		}else{
			OpenFile openFile = IflOpenFile.selectOrCreateOpenFile(0.9);
			if(openFile == null){
				DebugOut.print(this, "Write file event: no open files -- discarding event");
			}else{
				long blockCount = openFile.getInode().getBlockCount();
				int blockNumber = (int)Simulation.random.uniformLong(blockCount + 1, 0);
				SimulationLogger.logSimMessage(this, "Write file event occurs");
				openFile.write(blockNumber, availablePage, thread);
			}
		}
		exitThread(this);
	}
}
