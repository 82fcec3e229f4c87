package osp.IFLModules;

import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;

public class ReferThread extends IflRealThread
{
	private int address;
	private int requestType;
	private int pageNumber;
	protected ThreadCB thread;

	public ReferThread(int address,int requestType,ThreadCB thread){
		super("ReferThread");

		this.address=address;
		this.requestType=requestType;
		this.thread=thread;
	}

	public void run(){
		// iflLock is acquired before the reference, and exitThread is reached once refer
		// returns.
		Simulation.eventDriver.iflLock.acquire();
		IflMMU.refer(address,requestType, thread);
		exitThread(this);
	}
}
