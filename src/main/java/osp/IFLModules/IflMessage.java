package osp.IFLModules;

import osp.Utilities.GlobalVariables;

/*
 * A message with a globally unique message-id and a message-length.
 * The actual message content is not kept; only its length is recorded.
 */

public class IflMessage extends GlobalVariables
{
	
    private int messageId;		// globally unique message-id
    private int length; 		// the length of a message
    private static int messageCount;	// total number of messages 

    static
    {
	// there is no message at beginning
	messageCount = 0;
    }

    // Constructors ===========================================================

    /**
    *  Constructor
    */
    public IflMessage()
    {
		// IDs come from one static counter, so they are assigned 0, 1, 2… in construction order
		// across all messages, with no synchronization.
		this.messageId = messageCount;  // messageCount is next message to be given
		messageCount++;
    }


	/**
	*  Constructor
	*  @param length The length of the message
	*/
    public IflMessage(int length)
    {
		this.messageId = messageCount;
		messageCount++;
		// The no-argument constructor leaves the length at 0.
		this.length = length;
    }


	// Property Retrieval =====================================================

    /**
    *   Retrieves the message-id of the message
    */
    public int getMessageId()
    {
	return this.messageId;
    }

    /**
    *   Retrieves the length of the message
    */
    public int getLength()
    {
	return this.length;
    }


    // General Methods ========================================================

    /**
    *  Prints a string of the message
    */
    public String toString()
    {
	StringBuffer buf = new StringBuffer();
	buf.append("Message(");
	buf.append("Id(");
	buf.append(String.valueOf(this.messageId));
	buf.append("),");
	buf.append("Len(");
	buf.append(String.valueOf(this.length));
	buf.append("))");
	return buf.toString();
    }

}
