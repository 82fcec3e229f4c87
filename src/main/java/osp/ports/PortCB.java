package osp.Ports;

import osp.IFLModules.IflPortCB;
import osp.IFLModules.SystemEvent;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.Simulation;
import osp.Utilities.OspErrors;
import osp.Utilities.ModOut;

/**
 *   A port is a task communication mechanism which allows tasks to send and
 *   receive message asynchronously. Each port is allocated to an owner task
 *   upon its creation.
 * 
 *   <p>
 *   The total number of bytes that can be in a port at any given moment is
 *   limited by the PortBufferLength.
 * 
 *   If a thread is blocked on a port send operation (invoking do_send)
 *   or a receive operation (invoking do_receive), it is suspended on the
 *   corresponding PortCB object.
 *
 *   @OSPProject Ports
 */
public class PortCB extends IflPortCB
{
    /**
     * store how many bytes in this port have been used
     */
    private int bufferBytesUsed;

    /**
     *    Constructor.
     */
    public PortCB()
    {
        super();
    }


    /**
     *    This method is called once at the beginning of the simulation.
     */
    public static void init()
    {

    }

    /**
     *   This static method creates a new port owned by the current task.
     * 
     *   If the number of task's ports has reached the maximum number 
     *   of ports per task, it will fail.
     * 
     *   @return PortCB object; null if there is any problem
     *   
     */
    public static PortCB do_create()
    {
        //create the new port
        PortCB newPortCB = new PortCB();
        ModOut.print("osp.Ports.PortCB", "Creating new " + newPortCB);
        

        // The current task is the one whose page table is in the PTBR; the new port belongs to
        // that task.
        TaskCB myTask = MMU.getPTBR().getTask();

        // do not go over the max number of allowable ports
        if (myTask.getPortCount() >= MaxPortsPerTask) {
            if(OspErrors.portCBmaxPortsReached.isPassed()) {
                OspErrors.portCBmaxPortsReached.logMessage(" Max number of ports reached. Should return FAILURE, but didn't");
            }
            else {

                ModOut.print("osp.Ports.PortCB", "In do_create(" + newPortCB + "): " + myTask + " has reached maximum number of ports allowed");
                return null;
            }
        }
        //append the port to the ports of the task
        if (OspErrors.portCBnotAddingPort.isPassed())
        {
            OspErrors.portCBnotAddingPort.logMessage("Not adding port to task");
        }
        else if (myTask.addPort(newPortCB) == 101)
        {
            ModOut.print("osp.Ports.PortCB", "In do_create(" + newPortCB + "): Adding port to task failed");
            return null;
        }
        // The port starts with an empty buffer; do_send and do_receive keep this count equal to
        // the total length of the queued messages.
        newPortCB.bufferBytesUsed = 0;
        if(OspErrors.portCBnotSettingOwner.isPassed())
        {
            OspErrors.portCBnotSettingOwner.logMessage("Not setting port owner");
        }
        else
            //set the portcb's owner to current task
            newPortCB.setTask(myTask);

        // mark the port as alive
        newPortCB.setStatus(10);

        if(OspErrors.portCBdoCreateWrongRetCode.isPassed())
        {
            OspErrors.portCBdoCreateWrongRetCode.logMessage("Returning FAILURE when SUCCESS expected");
            return null;
        }
        return newPortCB;
    }

    /**
     * Destroys a port and frees all waiting threads
     */
    public void do_destroy()
    {
        if(OspErrors.portCBsuccessWithoutDestroying.isPassed())
        {
            OspErrors.portCBsuccessWithoutDestroying.logMessage("Returning without destroying port");
            return;
        }
        ModOut.print(this, "Destroying " + this);
        // The byte count is cleared and the status set to dead (11) before waking threads, so
        // woken senders and receivers leave their loops and return failure.
        bufferBytesUsed = 0;
        // mark the port as dead
        setStatus(11);

        // free all threads waiting on the port
        this.notifyThreads();

        //remove port from the task
        if (OspErrors.portCBnotRemovingFromOwner.isPassed())
        {
            OspErrors.portCBnotRemovingFromOwner.logMessage("Not removing port from owner task");
        }
        else if (getTask().removePort(this) == 101)
            ModOut.print(this, "In destroy(" + this + "): Can't remove port from task");

        // The owner is cleared last, because getTask() is still needed just above to remove the
        // port from its task.
        setTask(null);
    }

    /** 
     *   Sends message to the port, enforcing synchronization. The port
     *   must have enough buffer bytes available to store the entire
     *   message before allowing the send operation to continue. If there
     *   is not enough available buffer bytes, then invoking thread
     *   blocks on this port.
     * 
     *   @OSPProject Ports
     */
    public int do_send(Message msg)
    {
        ThreadCB currentThread = MMU.getPTBR().getTask().getCurrentThread();
        ModOut.print(this, currentThread + " is sending " + msg + " to " + this);

        if (msg == null) {
            if(OspErrors.portCBnullMsg.isPassed()) {
                OspErrors.portCBnullMsg.logMessage(" Message is null. Should return FAILURE, but returns SUCCESS");
                return 100;
            }
            ModOut.print(this, currentThread + " tried to send null message to " + this);

            return 101;
        }

        else if (msg.getLength() > PortBufferLength) {
            // a message bigger than the whole buffer can never fit
            if(OspErrors.portCBmsgBiggerThanBuffer.isPassed()) {
                OspErrors.portCBmsgBiggerThanBuffer.logMessage("Message is bigger than buffer. Should return FAILURE, but didn't");

            }
            else {
                ModOut.print(this, "In do_send(" + currentThread + "," + this + "): " + msg + " is bigger " +
                        "than port buffer size " + PortBufferLength);
                return 101;
            }
        }

        SystemEvent receivedEvent = new SystemEvent("PortSend");
        // The sender is suspended on receivedEvent before it blocks on the port; the exits after
        // this point notify it, a killed thread's as well.
        currentThread.suspend(receivedEvent);

        // we don't enforce that the task owning this port is the same task send is being called on
        while ((this.bufferBytesUsed + msg.getLength() > PortBufferLength) && this.getStatus() == 10) {
            // Status 22 means the thread was killed while waiting; it is removed from the port's
            // wait list before failing.
            if (currentThread.getStatus() == 22) {
                this.removeThread(currentThread);
                ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Thread is dead");
                receivedEvent.notifyThreads();
                return 101;
            }
            else {

                ModOut.print(this, "In do_send(" + currentThread + "," + this + "): " + msg + " doesn't fit in port buffer; bytes used: "
                        + this.bufferBytesUsed + "; total buffer size " + PortBufferLength);
                // suspend current thread on this
                currentThread.suspend(this);


                if (Simulation.isFinished()) {
                    if (Simulation.guiMode || Simulation.appletMode) {
                        return 101;

                    }
                    else {
                        System.exit(0);
                    }
                }
            }
        }
        if (currentThread.getStatus() == 22) {
            this.removeThread(currentThread);
            ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Thread is dead");

            receivedEvent.notifyThreads();
            return 101;
        }
        if (this.getStatus() != 10) {
            if(OspErrors.portCBdeadPort.isPassed()) {
                OspErrors.portCBdeadPort.logMessage("Port is dead. Should return FAILURE, but returns SUCCESS");
                return 100;
            }
            // port is already dead
            ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Port is dead");

            receivedEvent.notifyThreads();
            return 101;
        }

        appendMessage(msg);

        // if buffer was empty, resume threads waiting to receive
        if (this.bufferBytesUsed == 0) {
            this.notifyThreads();
        }

        // add the length of the message to the number of bytes used by the port
        this.bufferBytesUsed += msg.getLength();

        if(OspErrors.portCBsendWrongRetCode.isPassed()) {
            OspErrors.portCBsendWrongRetCode.logMessage("Returning FAILURE when SUCCESS expected");
            return 101;
        }

        receivedEvent.notifyThreads();
        return 100;
    }

    /** 
     *   Receives a message from the port, enforcing synchronization. The
     *   port must be non-empty before allowing the receive operation to
     *   continue. If the port is empty (no message), then invoking
     *   thread blocks on this port.
     *
     * @return the message received; null on failure.
     * 
     *   @OSPProject Ports
     */
    public Message do_receive()
    {
        ThreadCB currentThread = MMU.getPTBR().getTask().getCurrentThread();
        ModOut.print(this, currentThread + " is receiving from " + this);

        // require that current task is owner of port
        if(this.getTask() != MMU.getPTBR().getTask()) {
            if(OspErrors.portCBtaskNotOwner.isPassed()) {
                OspErrors.portCBtaskNotOwner.logMessage("Current task is not port owner. Should return null, but won't");

            }
            else {

                ModOut.print(this, "In do_receive(" + currentThread + "," + this + "): Current task is not owner");
                return null;
            }
        }

        SystemEvent receivedEvent = new SystemEvent("PortReceive");
        currentThread.suspend(receivedEvent);

        // wait while the port is alive but has no messages
        while (this.getStatus() == 10 && this.isEmpty()) {

            if (currentThread.getStatus() == 22) {
                // if the thread has been killed
                this.removeThread(currentThread);

                receivedEvent.notifyThreads();
                return null;
            }

            ModOut.print(this, "In do_receive(" + currentThread + "," + this + "):"
                    + " port's buffer is empty; suspending thread");
            // suspend current thread on this
            currentThread.suspend(this);


            if (Simulation.isFinished()) {
                if (Simulation.guiMode || Simulation.appletMode) {
                    return null;
                }
                else {
                    System.exit(0);
                }
            }
        }
        if (currentThread.getStatus() == 22) {
            this.removeThread(currentThread);
            ModOut.print(this, "In do_receive(" + currentThread + "," + this + "): Thread is dead");

            receivedEvent.notifyThreads();
            return null;
        }
        if (this.getStatus() != 10) {
            // port is already dead, simply return null
            if(OspErrors.portCBRecvDeadPort.isPassed()) {
                OspErrors.portCBRecvDeadPort.logMessage("Port is dead. Should return null, but won't");
            }

            else {
                receivedEvent.notifyThreads();
                return null;
            }
        }
        Message message = this.removeMessage();

        // reduce the port's used buffer bytes by the amount read
        this.bufferBytesUsed -= message.getLength();

        // wake up all threads suspended on the port, e.g. senders waiting for buffer space
        this.notifyThreads();

        if(OspErrors.portCBbogusMessage.isPassed()) {
            OspErrors.portCBbogusMessage.logMessage("Returning bogus message");
            return new Message(5);
        }

        if(OspErrors.portCBrecvWrongRetCode.isPassed()) {
            OspErrors.portCBrecvWrongRetCode.logMessage("Returning null when success expected");
            return null;
        }
        receivedEvent.notifyThreads();
        return message;
    }

    /**
     * Called by OSP after printing an error message.
     * 
     *  @OSPProject Ports
     */
    public static void atError()
    {

    }

    /** Called by OSP after printing a warning message.
     *  
     *  @OSPProject Ports
     */
    public static void atWarning()
    {

    }
}
