package osp.Memory;

import osp.IFLModules.IflFrameTableEntry;

/**
   The FrameTableEntry class, representing a single physical memory page frame.
   @OSPProject Memory
*/


public class FrameTableEntry extends IflFrameTableEntry
{
    /** 
     * Constructs a FrameTableEntry instance: allocates and initializes
     * the corresponding IflFrameTableEntry. The newly allocated frame table 
     * entry gets a frame ID taken by the argument.
     * @param frameID  The ID of the frame that this entry refers to
     * @OSPProject Memory
     */
    public FrameTableEntry(int frameID) 
    {
        // The frame ID is the entry's index in the frame table, as set up in MMU.init.
        super(frameID);
    }
}
