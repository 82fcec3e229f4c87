/*
 * Simulates one file-read event on its own real thread while holding iflLock. It chooses a page
 * and an open file, then reads a random block of that file into the page for the stored thread.
 * Every path ends through exitThread.
 */
package osp.IFLModules;

import osp.Memory.PageTableEntry;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationLogger;
import osp.filesys.OpenFile;

public class ReadFileThread extends IflRealThread {
	ThreadCB thread;

	public ReadFileThread(ThreadCB thread) {
		super("ReadFileThread");
		this.thread = thread;
	}

	public void run(){
		Simulation.eventDriver.iflLock.acquire();
		PageTableEntry availablePage = IflMMU.allocatePageEntry(Simulation.random.nextUniform() <= 0.9);
		// An invalid page would need a swap-in, and no swap-in is possible while every frame is
		// unavailable, so the event is dropped.
		if(!availablePage.isValid() && IflMMU.allFramesUnavailable()){
			DebugOut.print(this, "All frames are locked or reserved: no swap-in is possible -- discarding event");
		}else{
			OpenFile openFile = IflOpenFile.selectOrCreateOpenFile(0.9);
			if(openFile == null){
				DebugOut.print(this, "Read file event: no open files -- discarding event");
			}else{
				long blockCount = openFile.getInode().getBlockCount();
				int blockNumber = (int)Simulation.random.uniformLong(blockCount, 0);
				SimulationLogger.logSimMessage(this, "Read file event occurs");
				openFile.read(blockNumber, availablePage, thread);
			}
		}
		exitThread(this);
	}

}
