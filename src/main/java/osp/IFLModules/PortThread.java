package osp.IFLModules;

import osp.Utilities.Simulation;
import osp.ports.Port;
import osp.ports.Message;

public class PortThread extends IflRealThread {
    private final int sendType = 0;
    private final int receiveType = 1;
    private Port sender;
    private Port receiver;
    private Message message;
    private int mode;

    public PortThread(Port port, Message message) {
        super("PortSendThread");
        this.sender = port;
        this.message = message;
        mode = sendType;
    }

    public PortThread(Port port) {
        super("PortReceiveThread");
        this.receiver = port;
        mode = receiveType;
    }

    public void run() {
        // iflLock is taken before the port is touched. Exactly one of send or receive runs, chosen
        // by which constructor built the thread.
        Simulation.eventDriver.iflLock.acquire();
        if (this.mode == sendType) {
            sender.sendMessage(message);
        }

        if (this.mode == receiveType) {
            receiver.receiveMessage();
        }

        exitThread(this);

    }

}
