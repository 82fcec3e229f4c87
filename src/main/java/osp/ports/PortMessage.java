package osp.ports;

import osp.IFLModules.IflMessage;

/**
    The PortMessage class is a message sent through a port.
*/
public class PortMessage extends IflMessage
{
    /**
     * The length is the number of port buffer bytes the message occupies.
     */
    public PortMessage(int myLength) {
        super(myLength);
    }

}
