package osp.IFLModules;

import osp.Utilities.Simulation;
import osp.ports.Port;
import osp.ports.PortMessage;

public class PortThread extends IflRealThread {
    private final int sendType = 0;
    private final int receiveType = 1;
    private Port sender;
    private Port receiver;
    private PortMessage message;
    private int mode;

    public PortThread(Port port, PortMessage message) {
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
        Simulation.eventEngine.iflLock.acquire();
        if (this.mode == sendType) {
            sender.send(message);
        }

        if (this.mode == receiveType) {
            receiver.receive();
        }

        exitThread(this);

    }

}
