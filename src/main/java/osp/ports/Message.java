package osp.ports;

import osp.IFLModules.IflMessage;

/** 
 * A message sent through a port.
 * 
 * @OSPProject Ports
 */
public class Message extends IflMessage
{
    /**
     *  Constructor
     *
     *  @param length The size of the the message in bytes.
     */
    public Message (int length)
    {
        // length is the message size in bytes; Port.do_send counts it against the port's buffer
        // limit.
        super(length);
    };
}
