/*
 * Message ports owned by a task: do_create registers a port with the current task, do_send queues
 * messages into a buffer of portBufferLength bytes, do_receive lets the owner take them out, and
 * do_destroy marks the port dead. bufferUsed counts the queued bytes, so senders wait while a
 * message does not fit and receivers wait while the buffer is empty. Both sides suspend the
 * current thread on the port and are woken by notifyThreads on it. At many steps an OspErrors
 * check that reports isPassed diverts to the deviating behaviour its log message names.
 */
package osp.ports;

import osp.IFLModules.IflPortCB;
import osp.IFLModules.SystemEvent;
import osp.Memory.MMU;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;
import osp.Utilities.Simulation;

/**
    The Port class represents a port through which threads
    exchange messages.
*/
public class Port extends IflPortCB
{
    /** Number of buffer bytes used by the queued messages. */
    private int bufferUsed;

    public static void init()
    {

    }

    /** Creates a port, adds it to the current task, makes the task
     * its owner and sets its status to alive.
    */
    public static Port do_create()
    {
        Port port = new Port();

        ModOut.print("osp.Ports.PortCB", "Creating new " + port);

        // The port's task is the one the current page table belongs to.
        TaskCB task = MMU.getPTBR().getTask();
        // A task already at maxPortsPerTask gets null, and no port is registered.
        if (task.getPortCount() >= maxPortsPerTask)
        {
          if (!OspErrors.portCBmaxPortsReached.isPassed())
          {
            ModOut.print("osp.Ports.PortCB", "In do_create(" + port + "): " + task + " has reached maximum number of ports allowed");
            return null;
          }
          else
            OspErrors.portCBmaxPortsReached.logMessage(" Max number of ports reached. Should return FAILURE, but didn't");
        }

        if (OspErrors.portCBnotAddingPort.isPassed())
          OspErrors.portCBnotAddingPort.logMessage("Not adding port to task");
        else if (task.addPort(port) == FAILURE)
        {
          ModOut.print("osp.Ports.PortCB", "In do_create(" + port + "): Adding port to task failed");
          return null;
        }

        // The byte count starts at zero before the port is marked alive, so the first send sees an
        // empty buffer.
        port.bufferUsed = 0;
        if (OspErrors.portCBnotSettingOwner.isPassed())
          OspErrors.portCBnotSettingOwner.logMessage("Not setting port owner");
        else
          port.setOwner(task);

        port.setPortStatus(PortLive);

        if (OspErrors.portCBdoCreateWrongRetCode.isPassed())
        {
          OspErrors.portCBdoCreateWrongRetCode.logMessage("Returning FAILURE when SUCCESS expected");
          return null;
        }

        return port;
    }

    /** Destroys a port, and notifies any threads blocked on the port.
    */
    public void do_destroy()
    {
        if (OspErrors.portCBsuccessWithoutDestroying.isPassed())
        {
          OspErrors.portCBsuccessWithoutDestroying.logMessage("Returning without destroying port");
          return;
        }

        ModOut.print(this, "Destroying " + this);
        bufferUsed = 0;
        // Status changes before notifyThreads so the threads woken here find the port not live and
        // leave their wait loops, which run only while it is live.
        setPortStatus(PortDestroyed);
        notifyThreads();

        if (OspErrors.portCBnotRemovingFromOwner.isPassed())
          OspErrors.portCBnotRemovingFromOwner.logMessage("Not removing port from owner task");
        else if (getOwner().removePort(this) == FAILURE)
          ModOut.print(this, "In destroy(" + this + "): Can't remove port from task");

        // The owner is cleared only after removePort, which reaches the task through getOwner.
        setOwner(null);
    }

    /** Enqueues a message in the port buffer. The current thread is
     *  suspended while the message does not fit in the buffer.
    */
    public int do_send(Message msg)
    {
        ThreadCB currentThread = MMU.getPTBR().getTask().getCurrentThread();
        ModOut.print(this, currentThread + " is sending " + msg + " to " + this);

        // A null message is rejected before the thread is suspended on any event.
        if (msg == null)
        {
          int retval;
          if (OspErrors.portCBnullMsg.isPassed())
          {
            OspErrors.portCBnullMsg.logMessage(" Message is null. Should return FAILURE, but returns SUCCESS");
            retval = SUCCESS;
          }
          else
          {
            retval = FAILURE;
            ModOut.print(this, currentThread + " tried to send null message to " + this);
          }

          return retval;
        }

        if (msg.getLength() > portBufferLength) 
        {
          if (!OspErrors.portCBmsgBiggerThanBuffer.isPassed())
          {
            ModOut.print(this, "In do_send(" + currentThread + "," + this + "): " + msg + " is bigger than port buffer size " + portBufferLength);
            return FAILURE;
          }
          else
            OspErrors.portCBmsgBiggerThanBuffer.logMessage("Message is bigger than buffer. Should return FAILURE, but didn't");
        }

        // The thread is suspended on a fresh PortSend event while the send runs; the normal return
        // and the kill and dead-port failures notify that event before leaving.
        SystemEvent msgSentEvent = new SystemEvent("PortSend");
        currentThread.suspendOn(msgSentEvent);

        // Example: with a 10-byte buffer holding 7 bytes, a 4-byte message waits since 7+4 > 10;
        // after a receive frees 3 bytes the count is 4 and 4+4 fits. The test is rechecked after
        // each wake-up, and a port that stops being live also ends the wait.
        while (bufferUsed + msg.getLength() > portBufferLength && getPortStatus() == PortLive)
        {
          // A thread killed while waiting is taken off the port and the send fails.
          if (currentThread.getStatus() == ThreadKill)
          {
            removeThread(currentThread);
            ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Thread is dead");
            msgSentEvent.notifyThreads();
            return FAILURE;
          }

          ModOut.print(this, "In do_send(" + currentThread + "," + this + "): " + msg + " doesn't fit in port buffer; bytes used: " + bufferUsed + "; total buffer size " + portBufferLength);
          currentThread.suspendOn(this);

          // Once the simulation has ended, GUI and applet runs return failure while other runs
          // exit the JVM.
          if (Simulation.isFinished())
            if (Simulation.guiMode || Simulation.appletMode)
              return FAILURE;
            else
              System.exit(0);
        }

        // The kill check repeats here because the loop may not run at all, or may end on the same
        // wake-up that killed the thread.
        if (currentThread.getStatus() == ThreadKill)
        {
          removeThread(currentThread);
          ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Thread is dead");
          msgSentEvent.notifyThreads();
          return FAILURE;
        }

        if (getPortStatus() != PortLive) 
        {
          int retval;
          if (OspErrors.portCBdeadPort.isPassed())
          {
            OspErrors.portCBdeadPort.logMessage("Port is dead. Should return FAILURE, but returns SUCCESS");
            retval = SUCCESS;
          }
          else 
          {
            retval = FAILURE;
            ModOut.print(this, "In do_send(" + currentThread + "," + this + "): Port is dead");
            msgSentEvent.notifyThreads();
          }

          return retval;
        }

        enqueueMessage(msg);

        // The empty test comes before bufferUsed is raised, so it catches the move from empty to
        // non-empty and wakes receivers blocked on an empty buffer; after the increment it would
        // miss that for any message of positive length.
        if (bufferUsed == 0)
          notifyThreads();

        bufferUsed += msg.getLength();

        if (OspErrors.portCBsendWrongRetCode.isPassed())
        {
          OspErrors.portCBsendWrongRetCode.logMessage("Returning FAILURE when SUCCESS expected");
          return FAILURE;
        }
        msgSentEvent.notifyThreads();
        return SUCCESS;
    }

    /**
     * Takes the next message out of the port buffer. Only the owner task
     * may receive; the current thread is suspended while the buffer is empty.
    */
    public Message do_receive()
    {
        ThreadCB currentThread = MMU.getPTBR().getTask().getCurrentThread();
        ModOut.print(this, currentThread + " is receiving from " + this);

        // Only the task that owns the port may receive; any other task gets null.
        if (getOwner() != MMU.getPTBR().getTask())
        {
          if (!OspErrors.portCBtaskNotOwner.isPassed())
          {
            ModOut.print(this, "In do_receive(" + currentThread + "," + this + "): Current task is not owner");
            return null;
          }
          else
            OspErrors.portCBtaskNotOwner.logMessage("Current task is not port owner. Should return null, but won't");
        }

        SystemEvent msgReceivedEvent = new SystemEvent("PortReceive");
        currentThread.suspendOn(msgReceivedEvent);

        // Waits while the port is live and holds no message; a destroyed port ends the wait, and
        // the check below then returns null even if messages remain queued.
        while (getPortStatus() == PortLive && isMessageBufferEmpty())
        {
          if (currentThread.getStatus() == ThreadKill)
          {
            removeThread(currentThread);
            msgReceivedEvent.notifyThreads();
            return null;
          }

          ModOut.print(this, "In do_receive(" + currentThread + "," + this + "): port's buffer is empty; suspending thread");
          currentThread.suspendOn(this);

          if (Simulation.isFinished())
            if (Simulation.guiMode || Simulation.appletMode)
              return null;
            else
              System.exit(0);
        } 

        if (currentThread.getStatus() == ThreadKill)
        {
          removeThread(currentThread);
          ModOut.print(this, "In do_receive(" + currentThread + "," + this + "): Thread is dead");
          msgReceivedEvent.notifyThreads();
          return null;
        }

        if (getPortStatus() != PortLive)
        {
          if (!OspErrors.portCBRecvDeadPort.isPassed())
          {
            msgReceivedEvent.notifyThreads();
            return null;
          }
          else
            OspErrors.portCBRecvDeadPort.logMessage("Port is dead. Should return null, but won't");
        }

        Message retval = dequeueMessage();
        // Taking a message out lowers bufferUsed by its length, and the wake-up that follows lets
        // senders waiting for room recheck their fit.
        bufferUsed -= retval.getLength();

        notifyThreads();

        if (OspErrors.portCBbogusMessage.isPassed())
        {
          OspErrors.portCBbogusMessage.logMessage("Returning bogus message");
          // The dequeued message is dropped here, though its bytes were already taken off
          // bufferUsed.
          return new Message(5);
        }
        else if (OspErrors.portCBrecvWrongRetCode.isPassed())
        {
          OspErrors.portCBrecvWrongRetCode.logMessage("Returning null when success expected");
          return null;
        }

        msgReceivedEvent.notifyThreads();
        return retval;
    }

    /**
     * Empty hooks for errors and warnings, like the empty init above.
     */
    public static void atError()
    {

    }

    public static void atWarning()
    {

    }
}
