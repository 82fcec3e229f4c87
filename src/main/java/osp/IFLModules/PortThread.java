/*
 * Runs one port operation on its own real thread. The two-argument constructor sets send mode for
 * the given message, and the one-argument constructor sets receive mode. run takes iflLock,
 * performs the one operation the mode selects, then calls exitThread.
 */
package osp.IFLModules;

import osp.Utilities.Simulation;
import osp.ports.Port;
import osp.ports.Message;

public class PortThread extends IflRealThread {
    private final int sendType = 0;
    private final int receiveType = 1;
    private Port sendPort;
    private Port receivePort;
    private Message message;
    private int mode;

    public PortThread(Port port, Message message) {
        super("PortSendThread");
        this.sendPort = port;
        this.message = message;
        mode = sendType;
    }

    public PortThread(Port port) {
        super("PortReceiveThread");
        this.receivePort = port;
        mode = receiveType;
    }

    public void run() {
        Simulation.eventDriver.iflLock.acquire();
        if (this.mode == sendType) {
            sendPort.sendMessage(message);
        }

        if (this.mode == receiveType) {
            receivePort.receiveMessage();
        }

        exitThread(this);

    }

}
