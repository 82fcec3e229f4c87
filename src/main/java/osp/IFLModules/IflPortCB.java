package osp.IFLModules;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import osp.EventEngine.EventDistRndWeighted;
import osp.EventEngine.EventGenExpIAT;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.DebugOut;
import osp.Utilities.ParamSumException;
import osp.Utilities.ParameterException;
import osp.Utilities.ParameterRangeException;
import osp.Utilities.SimulationLogger;
import osp.Utilities.Simulation;
import osp.ports.Message;
import osp.ports.Port;

/**
   Port control block base class, holding the simulator's bookkeeping and
   consistency checks for communication ports.
*/
public class IflPortCB extends Event
{

    /**
       Ids of ports are assigned sequentially starting from 0.
    */
    private static int idCounter = 0;

    /**
       Holds current live ports.
    */
    private static Vector livePorts;

    /**
       ID of the port.
    */
    private int portId;

    /**
       The task which this port belongs to.
    */
    private TaskCB owner;



    /**
       Status the port is expected to have: -1 initially, 10 (live) once
       created through createPort(), 11 (destroyed) once destroyed.
    */
	int expectedStatus = -1;

	/** Status of the port: 10 (live) or 11 (destroyed); -1 until it is set. */
	private int portStatus = -1;
	
	/** Message buffer of this port. */
	private Vector messageBuffer;
	
	/** Received buffer of this port. */
	private Vector receivedMessages;
	
	/** Total number of bytes stored in messageBuffer. */
	private int bytesUsed;
	
	/**
	   lengthTable[i] indicates the total weight of all messages of length shorter
	   than or equal to i over all triples of lengths whose mean is meanMessageLength
	*/
	private static int[] lengthTable;
	
	/** The total number of all combinations. */
	private static int totalCombinations;
	
	/** Event generation percentage for Port events. */
    public static int eventPercentage;
	
	/** Probabilites associated with each type of port event. */
    public static int createPercentage;
    public static int destroyPercentage;
	public static int sendPercentage;
    public static int receivePercentage;

	/** Mean length of a message. */
    public static int meanMessageLength;

    /**
     * Maximum number of ports that can be owned by any task.
     */
    public static int maxPortsPerTask;

	/**
	 * Length of the message buffer of any port. All ports have the same length,
	 * which at least equals meanMessageLength. 
     */
    public static int portBufferLength;

    // record statistics
    public static int portsCreated = 0;
    public static int portsDestroyed = 0;
	
	public static int messagesSent = 0;
	public static int messagesReceived = 0;

	// Maximum number of threads that block on one port
    private static final int waitingThreadLimit = 2;

	/**
	 * While true, constructing a port is reported as an illegal attempt.
	 */
    static boolean creationLocked = true;


    /**
       Creates a new port with the next port id and empty buffers.
    */
    public IflPortCB() {
        // Construction is only reported, never refused: when creationLocked is set the port still
        // gets an id and buffers. The flag is set again at the end, so every construction must be
        // preceded by clearing it.
        if (creationLocked) {
			SimulationLogger.logSimInfo(this, "Illegal attempt to create a communication port");
						
		}
        // Ids come from a static counter that initialize() resets to 0, so ids are unique only
        // within one simulation run.
        portId = idCounter;
        idCounter++;
		messageBuffer = new Vector();
		receivedMessages = new Vector();
		bytesUsed = 0;
		
		// Re-locks creation so that one unlock covers exactly one port.
		creationLocked = true;
    }

    /**
       Resets the port statistics and the list of live ports and builds the
       message length table.
	*/
    public static void initialize()
    {
		portsCreated = 0;
		portsDestroyed = 0;
		messagesSent = 0;
		messagesReceived = 0;
		
        idCounter = 0;
        // livePorts is only created here; getStatusReport(), createPort() and the port selectors
        // dereference it, so initialize() must run before any of them.
        livePorts = new Vector();
		// Must follow loadParameters(): the table is sized from portBufferLength and filled from
		// meanMessageLength. If those values are still 0, the table has one slot and
		// totalCombinations stays 0.
		buildLengthTable();

		Port.init();
    }

    /**
       Returns the ID of the port.
    */
    public final int getPortId()
    {
        return portId;
    }

    /**
       Returns a string "<portId>:<ownerTaskId>" that uniquely describes the port
     */
    public final String getLabel() {
		return portId + ":" + (owner != null? String.valueOf(owner.getID()): "null");
	}

    public final String toString() {
        String res = "Port(" + getLabel() + "/" +
                printableShortStatus(portStatus)
                + ")";
        return res;
    }

    /** Returns the task which this port belongs to. */
    public final TaskCB getOwner() {
        return owner;
	}
	
	/** Sets the owner of this port. */
	public final void setOwner(TaskCB ownerTask) {
		owner = ownerTask;
	}
    

	/** Returns the status of the port. It can be PortLive or PortDestroyed. */
	public final int getPortStatus() {
		return portStatus;
	}
	

	/** 
	 * Appends a message (Message) to the local message buffer, i.e., messageBuffer. 
	 */
	public final void enqueueMessage(Message mes) {
		if(getPortStatus() != PortLive) {
			SimulationLogger.logSimInfo(this, "Attempt to send to a destroyed port " + this);	
		}
		
		// The operating system should NEVER attempt to append a message to the
		// port buffer unless it has enough space to hold it.
		if (bytesUsed + mes.getLength() > portBufferLength) {
			 SimulationLogger.logSimInfo(this, 
				 "Appending " + mes + " to " + this + ", which has no room in the message buffer");		
		}

		// The append happens even when either check above fails. The checks only log.
		messageBuffer.addElement(mes);
	}

	/**
	 * Removes the oldest message of the local message buffer, i.e., messageBuffer,
	 * records it as received and returns it.
	 */
	public final Message dequeueMessage() {
		if( getPortStatus() != PortLive ) {
			SimulationLogger.logSimInfo(this, "Attempt to receive from a destroyed port " + this);
		}
		
		// The operating system should NEVER attempt to remove a message from the
		// port buffer unless this message is available.
		if (isBufferEmpty()) {
			 SimulationLogger.logSimInfo(this, 
				 "Attempt to remove a message from an empty message buffer of " + this);		
		}

		Message mess = (Message) messageBuffer.firstElement();
		messageBuffer.removeElement( mess );
		// The message is kept in receivedMessages so that receiveMessage() can check that
		// do_receive() returned a message taken out by this very receive.
		receivedMessages.addElement(mess);
		return mess;
	}

	/** Is true if the message buffer of this port is empty. Otherwise, it is false. */
	public final boolean isMessageBufferEmpty() {
		if( getPortStatus() != PortLive ) {
			SimulationLogger.logSimInfo(this, "Attempt to test the emptiness of a destroyed " + this);
		}
		
		return messageBuffer.isEmpty();
	}
	
	/** Returns true if the message buffer exists and is empty, otherwise false. */
	private boolean isBufferEmpty() {
		// A destroyed port has its buffer set to null. That case counts as "not empty" so that the
		// empty-buffer checks stay quiet for it.
		if( messageBuffer == null ) {
			return false;
		}
		return messageBuffer.isEmpty();
	}

	/** Returns true if the message buffer of this port holds mes. */
	private boolean holdsMessage(Message mes) {
		return messageBuffer.contains( mes );
	}

	/** Sets the status of the port. */
	public final void setPortStatus(int value) {
		// Only 10 (live) and 11 (destroyed) are accepted. Any other value is logged but still
		// stored.
		if (value != PortLive && value != PortDestroyed) {
			SimulationLogger.logSimInfo(this, "Setting the status of " + this +
			" to something other than PortLive or PortDestroyed");
		}
		portStatus = value;
	}

    /*
      These are aux. functions that are NOT part of the interface between the
      simulator and your OS. They are intended as debugging utilities for your
      OS project.
     */

    /** Returns a string with summary information about the status of the ports.
	
		<p> For each live port it lists:
		<br> - Port description (refer to describePort())
		<br> - a list of all the threads that are currently blocked on the port
	*/
    public static final String getStatusReport() {
        StringBuffer s = new StringBuffer();
		s.append("  Number of Live Ports: \t" + livePorts.size() + "\n" );
		s.append("  Number of Ports Created: \t" + portsCreated + "\n" );
		s.append("  Number of Ports Destroyed: \t" + portsDestroyed + "\n" );
		s.append("  Number of Messages Sent: \t" + messagesSent + "\n" );
		s.append("  Number of Messages Received: \t" + messagesReceived + "\n" );
		
		// Each port is looked up twice by index, so the list must not change while the report is
		// built.
		for (int i = 0; i < livePorts.size(); i++) {
			s.append("  " + describePort((IflPortCB) livePorts.elementAt(i)));
			s.append("\t\t Port waiting queue: " + 
				((IflPortCB) livePorts.elementAt(i)).getWaitingListString() + "\n");
		}
        return s.toString();
    }
    
    /** Returns a string describing the general status of the port. */
    public static final String describePort(IflPortCB port) {
        StringBuffer s = new StringBuffer();
        s.append(port + "\tBuffer length: " + port.bytesUsed);
		s.append(";  Threads suspended: " + port.getNumberOfThreadsWaiting());
        s.append("\n");
        return s.toString();
    }


    /**
     * Loads event probabilities for port related events, maximum number
     * of ports per task, mean message length and port buffer length from the
     * parameter file. Then it makes various validity checks
     * on these numbers and throws exceptions appropriately.
     */
    public static final void loadParameters() throws ParameterException
    {
        eventPercentage = Simulation.paramFile.getInt("General",
                "PortEventPercentage");

        String section = new String("Ports");
        createPercentage = Simulation.paramFile.getInt(section,
                "PortCreatePercentage");
        destroyPercentage = Simulation.paramFile.getInt(section,
                "PortDestroyPercentage");
        sendPercentage = Simulation.paramFile.getInt(section,
                "PortSendPercentage");
		receivePercentage = Simulation.paramFile.getInt(section,
                "PortReceivePercentage");
		maxPortsPerTask = Simulation.paramFile.getInt(section,
				"MaxPortsPerTask");
		meanMessageLength = Simulation.paramFile.getInt(section,
                "MeanMessageLength");
		portBufferLength = Simulation.paramFile.getInt(section,
                "PortBufferLength");
		validateParameters();
    } // loadParameters

    /**
     * Validates the values read by loadParameters(). 
	 * Assumes that the calling function will handle exceptions
	 */
    public static final void validateParameters()
        throws ParameterRangeException, ParamSumException, ParameterException
    {
		String section = "Ports";
		
        // Ranges are checked before the sum, so an out-of-range percentage is reported as such
        // even when the four values also fail to total 100.
        if (!(0 <= eventPercentage &&  eventPercentage <= 100))
        {
            throw new 
                ParameterRangeException("General","PortEventPercentage",0,100);
        }
        
        // Now validate each individual percentage ranges 
        if (!(0 <= createPercentage && createPercentage <= 100))
        {
            throw new 
                ParameterRangeException(section,"PortCreatePercentage",0,100);
        }
        if (!(0 <= destroyPercentage && destroyPercentage <= 100))
        {
            throw new 
                ParameterRangeException(section,"PortDestroyPercentage",0,100);
        }
        if (!(0 <= sendPercentage && sendPercentage <= 100))
        {
            throw new 
                ParameterRangeException(section,"PortSendPercentage",0,100);
        }
        if (!(0 <= receivePercentage && receivePercentage <= 100))
        {
            throw new 
                ParameterRangeException(section,"PortReceivePercentage",
                                        0,100);
        }
        
        // Make sure percentages add up to 100; if not throw ParamSumException
		if (createPercentage + destroyPercentage + sendPercentage
                + receivePercentage != 100)
        {
            // The name list includes PortReplyPercentage, which is not part of the sum. The check
            // itself covers only the four values added above.
            String[] str = {"PortCreatePercentage", "PortDestroyPercentage",
                       "PortSendPercentage","PortReplyPercentage",
	                   "PortReceivePercentage"};
            throw new ParamSumException(section, str, 100.0);
        }
		// Check other parameters.
		if (!(1 <= portBufferLength && portBufferLength <= 100))
		{
			throw new ParameterRangeException(section, "PortBufferLength", 1, 100);	
		}

		if (!(1 <= meanMessageLength && meanMessageLength <= 100))
		{
			throw new ParameterRangeException(section, "MeanMessageLength", 1, 100);	
		}

		if (!(0 <= maxPortsPerTask && maxPortsPerTask <= 100))
		{
			throw new ParameterRangeException(section, "MaxPortsPerTask", 0, 100);	
		}

		// Message buffer of the port must be able to hold a message of average length
		if (meanMessageLength > portBufferLength) {
			throw new ParameterException(section, "MeanMessageLength");		
		}
    }

    /**
     * Registers port-related event generators as follows:
	 * <OL>
	 * <LI> The generator produces events with an interarrival time scaled by
	 * 100/eventPercentage.
	 * <LI> it uses the weighted random distribution generator to select from 
	 *			different port related callbacks.
	 * <LI> each callback will be instantiated appropriately on the event generation
	 * </OL>
     */
    public static final void registerEventGenerators()
    {
        // A percentage of 0 registers no generator at all. This also avoids dividing by zero on
        // the next line.
        if (eventPercentage > 0) {
            EventGenExpIAT interArrivalGen = 
				new EventGenExpIAT(Simulation.averageTicksBetweenEvents * 100/eventPercentage);
            EventDistRndWeighted weightedDist = new EventDistRndWeighted();

            CallbackPortCreate ccallback = new CallbackPortCreate();
            CallbackPortDestroy dcallback = new CallbackPortDestroy();
            CallbackPortSend scallback = new CallbackPortSend();
            CallbackPortReceive rcallback = new CallbackPortReceive();

            // The four weights sum to 100, as enforced by validateParameters.
            weightedDist.addCallback(createPercentage, ccallback, 
					"Port Creation Callback");
            weightedDist.addCallback(destroyPercentage, dcallback, 
					"Port Destruction Callback");
			weightedDist.addCallback(sendPercentage, scallback, 
					"Port Send Callback");
            weightedDist.addCallback(receivePercentage, rcallback, 
					"Port Receive Callback");
            interArrivalGen.addChild(weightedDist, "Port Event Distributer");
            Simulation.eventDriver.addChild(interArrivalGen, 
					"Port Event Generator");
        }
    }




    /**
       Creates a port on behalf of the current task through do_create() and
       tests if the Port was correctly created.
    */
    public static final void createPort() {
        TaskCB task = null; /* The task that will own the new port */
        ThreadCB thread = null; /* The thread that attempts to create it */
        
		// Whether do_create() is expected to succeed (100) or fail (101)
		long shouldCreate = SUCCESS;

        try {
            // Any failure while finding the current task or thread is swallowed. The port is then
            // created only if a thread was found.
            task = MMU.getPTBR().getTask();
            thread = task.getCurrentThread();
        } catch (Exception e) {}
        if (thread != null) {
			SimulationLogger.logSimMessage("osp.IFLModules.PortCB", thread + " is trying to create port to " + task);
		}
		else {
			SimulationLogger.logSimInfo("osp.IFLModules.PortCB", 
			"Attempt to create port for task  when no thread is running");
			return;
		}

		Port retval;        
		int numPortsBefore;

		// A task already at maxPortsPerTask is expected to get null from do_create(). When
		// maxPortsPerTask is 0, every creation is expected to fail.
		if( ((IflTaskCB) task).countPorts() >= maxPortsPerTask )
			shouldCreate = FAILURE;
        // The count is taken before do_create() so the check below can confirm it rose by exactly
        // one.
        numPortsBefore =  ((IflTaskCB) task).countPorts();

        retval = Port.do_create();

        if (retval != null) {
			portsCreated++;
			livePorts.addElement(retval);
			
			// Check the state of the port
			((IflPortCB) retval).expectedStatus = PortLive;
			if( ((IflPortCB) retval).expectedStatus != ((IflPortCB)retval).portStatus) {
				SimulationLogger.logSimInfo("osp.IFLModules.PortCB", "After do_create(): Failed to set the status of " +
										 retval);
			}
			
			// The task must have gotten the port number
			if ( retval.getOwner() != task) {
				SimulationLogger.logSimInfo("osp.IFLModules.PortCB", "Created " + retval + " (presumably for " + task +
										 ") but the port doesn't say " +
									 "that it belongs to that task");			
			}
			
			// The number of ports of the task must have increased
			if ( ((IflTaskCB) task).countPorts() != (numPortsBefore + 1) ) {
				SimulationLogger.logSimInfo("osp.IFLModules.PortCB", "Created " + retval +
										 "without adding port to owner task " + task);			
			}

			// The port's queue must be empty
			if(retval.getThreadList().length() != 0) {
				SimulationLogger.logSimInfo("osp.IFLModules.PortCB", "Created new port with non-empty waiting queue - " +
										 "this makes no sense");
			}
        }

		// See whether the do_create() call did what it was supposed to and
		// print out an appropriate error message
		if (shouldCreate == SUCCESS && retval != null) {
			DebugOut.print("osp.IFLModules.PortCB", retval + " created, as expected");
		}
		else if (shouldCreate == SUCCESS && retval == null) {
			SimulationLogger.logSimInfo("osp.IFLModules.PortCB", "New port for " + task + " was not created when it should");
		}
		else if (shouldCreate == FAILURE && retval != null) {
			SimulationLogger.logSimInfo("osp.IFLModules.PortCB", retval + " was created when it should not have been");
		}
		else if (shouldCreate == FAILURE && retval == null) {
			DebugOut.print("osp.IFLModules.PortCB", "New port for " + task + " was not created, as expected");
		}
    }




    /**
       Destroys this port through do_destroy() and checks that the port, its
       owner and its blocked threads were left in a consistent state.
    */
    public final void destroyPort() {
        // The returned string is discarded.
        toString();
        SimulationLogger.logSimMessage(this, " trying to destroy " + this);
        
        // The owner is read before do_destroy(), which must clear it. Both the owner check and the
        // count check below depend on this early copy.
        IflTaskCB task = getOwner();
		int numPortsBefore;

        numPortsBefore = task.countPorts();
		((Port) this).do_destroy();
		portsDestroyed++;
		// The buffers are dropped right after destruction. From then on, isBufferEmpty() returns
		// false, and the message methods other than dequeueMessage throw if called.
		messageBuffer = null;
		receivedMessages = null;
		livePorts.removeElement( this );
		
		// Port must have been destroyed
		expectedStatus = PortDestroyed;
		if( expectedStatus != portStatus ) {
			SimulationLogger.logSimInfo(this, "After do_destroy(): Failed to set the status of " + this);			
		}
		// Task field must be cleared
		if( this.getOwner() != null ) {
			SimulationLogger.logSimInfo(this, 
				"After do_destroy(): Failed to clear up the task field of the destroyed " + this);			
		}
		Enumeration e = this.getThreadList().forwardIterator();
		while( e.hasMoreElements() ) {
			IflThreadCB bthread = (IflThreadCB)e.nextElement();
			// 22 is the killed status. A killed thread still in the blocked list was not removed
			// by do_destroy().
			if( bthread.getStatus() == ThreadKill ) {
				SimulationLogger.logSimInfo(this, "Call to do_destroy(" + this + ") didn't remove " 
						+ bthread + " from the list of blocked threads");
			}
			
			if( bthread.getStatus() != ThreadReady && bthread.getStatus() != ThreadRunning ) {
				SimulationLogger.logSimInfo(this, "Call to do_destroy(" + this + ") didn't resume " 
					+ bthread + ", which is blocked on the port");			
				}		
		}
		if( this.getNumberOfThreadsWaiting() > 0 ) {
			SimulationLogger.logSimInfo(this, "Call to destroy(" + this + ") didn't remove all its blocked threads:"
			+ "\n\t" + describePort(this) +
							"\n\tBlocked threads: " + this.getWaitingListString());			
		}
		// The number of ports of the task must have decreased
		if ( task.countPorts() != (numPortsBefore - 1) ) {
			SimulationLogger.logSimInfo(this, "Destroyed " + this +
									" without removing it from owner " + task);			
		}
    }//destroyPort

    /**
       Sends a message to this port through do_send() and checks the result,
       the port buffer and the state of the sending thread.
    */
    public final void sendMessage(Message message) {
        IflThreadCB thread = null; /* The thread that makes the send */
		long expectedResult = SUCCESS;
		Message mes = message;

        try {
            thread = MMU.getPTBR().getTask().getCurrentThread();
        } catch (Exception e) {}
        // A finished simulation ends the process unless running under the GUI or with exit
        // suppressed, in which case this method just returns.
        if (Simulation.isFinished()) {
            // The simulation is over: return or leave the program
            if (Simulation.guiMode || Simulation.appletMode) {
                return;
            }
            System.exit(0);
        }
        if (thread != null)
            SimulationLogger.logSimMessage(this, thread + " trying to send to " + this);
		else {
			SimulationLogger.logSimInfo(this, "Attempt to send to " + this + " when no thread is running");
			return;
		}



		// Whether do_send() is expected to succeed (100) or fail (101)
		if (mes.getLength() <= portBufferLength && mes != null)
				expectedResult = SUCCESS;
		else
				expectedResult = FAILURE;
		
		// Sampled before do_send(): waiting threads are checked only when the buffer started out
		// empty.
		boolean wasEmpty = (bytesUsed == 0);
        long retval = ((Port) this).do_send(mes);
		
		if( retval == SUCCESS ) {
			messagesSent++;
		}
        if (Simulation.isFinished()) {
            // The simulation is over: return or leave the program
            if (Simulation.guiMode || Simulation.appletMode) {
                return;
            }
            System.exit(0);
        }
        // Sending must fail if the thread was killed or the port was destroyed
		if( thread.getStatus() == ThreadKill || getPortStatus() == PortDestroyed ) 
			expectedResult = FAILURE;
        if (expectedStatus == PortDestroyed && retval == SUCCESS) {
            SimulationLogger.logSimInfo(this, "In send(" + thread + "," + this +
                    "): Returned SUCCESS but port " + " was destroyed");		
        }
		if( mes.getLength() >  portBufferLength && retval == SUCCESS ) {
				SimulationLogger.logSimInfo(this, "In send(" + thread + "," + this +
								 "," + mes + "): Returned SUCCESS but message " +
                                    "exceeds port buffer size" + 
									portBufferLength);
				DebugOut.print(this, thread + "'s real thread: " + thread.getRealThread());
		}		
		// bytesUsed still holds the value from before this send, because it is updated only at the
		// end of the method.
		if( bytesUsed + mes.getLength() > portBufferLength && retval == SUCCESS ) {
				SimulationLogger.logSimInfo(this, "In send(" + thread + "," + this +
								 "," + mes + "): Returned SUCCESS, but message doesn't " +
                                    "fit in the port buffer.\n\t  Total buffer size: " + portBufferLength +
								";\n\t  number of used bytes: " + bytesUsed);
		}		
		// 20 and 21 are the non-blocked states and 22 is killed. Any other status means the thread
		// is still suspended.
		if( thread.getStatus() != ThreadReady && 
			thread.getStatus() != ThreadKill && 
			thread.getStatus() != ThreadRunning ) { 
			SimulationLogger.logSimInfo(this, "After do_send(" + this + 
									"): Didn't resume " + thread + ", which was blocked on the port." +
							"\n\t  The thread is suspended on " + thread.currentEvent());			

		}

		if( wasEmpty ) {
			Enumeration e = this.getThreadList().forwardIterator();
			while( e.hasMoreElements() ) {
				ThreadCB bthread = (ThreadCB)e.nextElement();
				DebugOut.print(this, thread + "'s real thread: " + thread.getRealThread());
			}
			if( this.getNumberOfThreadsWaiting() != 0 && retval == SUCCESS ) {
				SimulationLogger.logSimInfo(this, "System call send(" + this + ") left some threads blocked on the port:" +
								"\n\t" + this.getWaitingListString());
			}
		}

        DebugOut.print(this, thread + "'s real thread: " + thread.getRealThread());

		if( expectedResult == SUCCESS && retval == SUCCESS ) {				
			SimulationLogger.logSimMessage(this, "Sending to " + this + " by " + thread + " suceeded, as expected");
		}
		else if( expectedResult == SUCCESS && retval == FAILURE ) {
			SimulationLogger.logSimInfo(this, "Sending to " + this + " by " + thread + " failed when it should have succeeded." 
							+ "\n\t  Possible reason: Port message buffer had no room and thread didn't wait for more room to become available");
		}
		else if( expectedResult == FAILURE && retval == SUCCESS ) {
			SimulationLogger.logSimInfo(this, "Sending to " + this + " by " + thread + " suceeded when it should have failed."
									+ "\n\tPossible reasons: thread or port might bave been destroyed while the thread was suspended");
		}
		else if( expectedResult == FAILURE && retval == FAILURE ) {
			SimulationLogger.logSimMessage(this, "Sending to " + this + " by " + thread + " failed, as expected");		
		}



		// The byte count follows the expected outcome (expectedResult), not retval. A send that was expected
		// to succeed but failed still adds its length.
		if( expectedResult == SUCCESS ) {
			bytesUsed += mes.getLength();
			if( !holdsMessage(mes) ) {
				SimulationLogger.logSimInfo(this, "After do_send(" + mes + ") to " + this + 
								": Message is not in the port's message buffer");						
			}
		}
    }//sendMessage

    /**
       Receives a message from this port through do_receive() and checks the
       returned message, the port buffer and the state of the receiving thread.
    */
    public final Message receiveMessage() {
        IflThreadCB aThread = null; /* A thread that will call the receive operation */
        TaskCB aTask = null; /* A task that will own the thread */
		long expectedResult = SUCCESS;
		Message mes;

        try {
            aTask = MMU.getPTBR().getTask();
            aThread = aTask.getCurrentThread();
        } catch (Exception e) {}
        if (Simulation.isFinished()) {
            // The simulation is over: return or leave the program
            if (Simulation.guiMode || Simulation.appletMode) {
                return null;
            }
            System.exit(0);
        }
        if (aThread != null)
            SimulationLogger.logSimMessage(this, aThread + " trying to receive from " + this);
		else {
			SimulationLogger.logSimInfo(this, "Attempt to receive from " + this + " when no thread is running");
			return null;
		}


		// Whether do_receive() is expected to succeed (100) or fail (101)
		if (aTask == this.getOwner())
				expectedResult = SUCCESS;
		else
				expectedResult = FAILURE;
		
		// Sampled before do_receive() because the receive itself changes the buffer.
		boolean wasEmpty = (bytesUsed == 0);
        mes = ((Port) this).do_receive();
		
        if (Simulation.isFinished()) {
            // The simulation is over: return or leave the program
            if (Simulation.guiMode || Simulation.appletMode) {
                return null;
            }
            System.exit(0);
        }

		SimulationLogger.logSimMessage(this, "Leaving receive(" + aThread + "," + this + ")");

		if( mes != null ) {
			messagesReceived++;
		}

        // Receiving must fail if the thread was killed
		if( aThread.getStatus() == ThreadKill ) 
			expectedResult = FAILURE;
        if (aTask != this.getOwner() && mes != null) {
			DebugOut.print(this, aThread + "'s real thread: " + aThread.getRealThread());
            SimulationLogger.logSimInfo(this, "Current " + aTask +
                    " received message on port " + this + " that it doesn't own");
		}

        // A port marked destroyed (via expectedStatus) must make the receive fail, whatever do_receive()
        // returned.
        if (expectedStatus == PortDestroyed) {
			expectedResult = FAILURE;
			if( mes != null) {
				DebugOut.print(this, aThread + "'s real thread: " + aThread.getRealThread());
				SimulationLogger.logSimInfo(this, "In receive(" + this + "):" +
										 " Returned SUCCESS but the port was previously destroyed");
			}
        }
        if (mes == null && expectedResult == SUCCESS) {
			SimulationLogger.logSimInfo(this, "Receiving from " + this + " by " + aThread + " failed when it should have succeeded."
				+ "\n\t  Possible reason: Port was empty and thread didn't wait for a message to arrive");		
        }
        if (!(isBufferEmpty()) && mes == null && expectedResult == SUCCESS) {
            SimulationLogger.logSimInfo(this, this +
                    " has messages in the buffer, but do_receive() returns null");
		}

		// The returned message must have been taken out of the buffer by dequeueMessage()
		if( mes != null ) {
			// The message is removed again so that receivedMessages only ever holds messages still
			// awaiting this check.
			if(  receivedMessages.contains( mes ) )
				receivedMessages.removeElement( mes );
			else {
				SimulationLogger.logSimInfo(this, "Call to do_receive() on " + this + " returned " + mes + 
				"\n\t  but this message wasn't previously removed from the message buffer" +
				"\n\t  by this receive() operation");			
			}
		}

		if( aThread.getStatus() != ThreadReady && 
			aThread.getStatus() != ThreadKill && 
			aThread.getStatus() != ThreadRunning ) { 
			SimulationLogger.logSimInfo(this, "After do_receive(" + this + 
									"): Didn't resume " + aThread + ", which was blocked on the port." +
							"\n\t  The thread is suspended on " + aThread.currentEvent());			

		}

		if( !wasEmpty || this.getPortStatus() != PortLive ) {
			
			Enumeration e = this.getThreadList().forwardIterator();
			while( e.hasMoreElements() && !wasEmpty ) {
				ThreadCB bthread = (ThreadCB)e.nextElement();
				DebugOut.print(this, aThread + "'s real thread: " + aThread.getRealThread());
			}
		}

        // Update the number of used bytes
		if( expectedResult == SUCCESS && mes != null ) {				
			try {
				bytesUsed -= mes.getLength();
			}
			catch(NoSuchElementException nsee ) {}
		}
        DebugOut.print(this, aThread + "'s real thread: " + aThread.getRealThread());

		if( expectedResult == SUCCESS && mes != null ) {				
			SimulationLogger.logSimMessage(this, "Receiving from " + this + " by " + aThread + " suceeded, as expected");
		}
		else if( expectedResult == SUCCESS && mes == null ) {
			SimulationLogger.logSimInfo(this, "Receiving from " + this + " by " + aThread + " failed when it should succeed");
		}
		else if( expectedResult == FAILURE && mes != null ) {
			SimulationLogger.logSimInfo(this, "Receiving from " + this + " by " + aThread + " succeeded when it should fail." 
							+ "\n\tPossible reasons: thread or port might bave been destroyed while the thread was suspended.");
		}
		else if( expectedResult == FAILURE && mes == null ) {
			SimulationLogger.logSimMessage(this, "Receiving from " + this + " by " + aThread + " failed, as expected");		
		}


		return mes;
    }//receiveMessage


	

    /**
       Returns a random port owned by task. If requireNonTrivial is set, only
       ports with fewer than two waiting threads or a non-empty buffer qualify.
	   
	   @param task the task that owns the port
       @return Port the chosen port, or null if none qualifies
    */
    static final Port selectOwnedPort(TaskCB task, boolean requireNonTrivial)
    {
        // The index list is sized by maxPortsPerTask. If a task holds more qualifying live ports
        // than that, an ArrayIndexOutOfBoundsException is thrown.
        int[] a = new int[maxPortsPerTask];
        int index = 0;

        for (int i = 0; i < livePorts.size(); i++) {
            if (((IflPortCB) livePorts.elementAt(i)).getOwner() == task) {

				// Ports with fewer than waitingThreadLimit waiting threads, or with buffered
				// bytes, qualify.
				if( (!requireNonTrivial 
					|| ((IflPortCB) livePorts.elementAt(i)).getNumberOfThreadsWaiting() < waitingThreadLimit
                    || ((IflPortCB) livePorts.elementAt(i)).bytesUsed != 0 ) ) {
					a[index] = i;
					index++;
				}
            }
        }
        if (index > 0) {
            /* Randomly choose one of the existing ports */
            int i = a[Simulation.random.uniformInt(index - 1,
                    0)];
            return (Port) livePorts.elementAt(i);
        }

        /* Failure: no ports found */
        return null;
    }

    /**
       Returns a random port not owned by task. If requireNonTrivial is set,
       only ports with fewer than two waiting threads or an empty buffer qualify.

	   @param task the task whose ports are skipped
       @return Port the chosen port, or null if none qualifies
    */
    static final Port selectForeignPort(TaskCB task, boolean requireNonTrivial) {
        // Sized for every task holding the maximum number of ports.
        int[] a = new int[maxPortsPerTask * TaskCB.MaxTasks];
        int index = 0;

        for (int i = 0; i < livePorts.size(); i++) {
            if (((IflPortCB) livePorts.elementAt(i)).getOwner() != task) {
                if( !requireNonTrivial 
                    || ((IflPortCB) livePorts.elementAt(i)).getNumberOfThreadsWaiting() < waitingThreadLimit
                    || ((IflPortCB) livePorts.elementAt(i)).bytesUsed <= 0 ) {
					a[index] = i;
					index++;
				}
            }
        }
		
        if (index > 0) {
			// Randomly choose one of the existing ports
            int i = a[Simulation.random.uniformInt(index - 1, 0)];

            return (Port) livePorts.elementAt(i);
        }
        /* Failure: no ports found */
        return null;
    }
	
	/** Returns a random integer from the interval 1 to portBufferLength. */
	static int drawMessageLength() {
		int k = 1;
		// Draws from 1..totalCombinations-1. The loop then finds the first k whose cumulative
		// count is at least that value, so each length is chosen in proportion to its count.
		int val = Simulation.random.uniformInt(totalCombinations - 1, 1);

		// This ends within the table because the last cumulative entry equals totalCombinations,
		// which is larger than the draw.
		while( val > lengthTable[k] ) {
			k++;
		}
		return k;	
	}
	
	/** 
	 * Builds the table for random generation of message length. 
	 * The entry lengthTable[i] contains the total number of occurrences
	 * of messages of length shorter or equal to i. 
	 */
	private static void buildLengthTable() {
		lengthTable = new int[portBufferLength + 1];
		int sum1, sum2, sum3;
		sum1 = sum2 = sum3 = 1;
		totalCombinations = 0;
		
		for(int i = 0; i <= portBufferLength; i++ ) {
			lengthTable[i] = 0;	
		}
		
		// Counts every ordered triple of lengths in 1..portBufferLength whose sum is
		// 3*meanMessageLength, and counts each member once. For example, mean 2 and buffer 3: the
		// triples (1,2,3) in 6 orders and (2,2,2) give counts 6, 9 and 6 for lengths 1, 2 and 3,
		// with a total of 21.
		while( sum1 <= portBufferLength ) {
			while( sum2 <= portBufferLength ) {
				while( sum3 <= portBufferLength ) {
					if( sum1 + sum2 + sum3  == 3*meanMessageLength ) {
						lengthTable[sum1]++; 
						lengthTable[sum2]++; 
						lengthTable[sum3]++; 
						totalCombinations += 3;					
					}
					sum3++;
				}
				sum3 = 1;
				sum2++;
			}
			sum1++;
			sum2 = 1;
		}
		int partialSum = 0;
        // This turns the counts into running totals, so index 0 stays 0. In the example above the
        // table becomes 6, 15 and 21.
        for(int i = 1; i <= portBufferLength; i++) {
        	lengthTable[i] += partialSum;
           	partialSum = lengthTable[i];
        }   

	}

} // class IflPortCB
