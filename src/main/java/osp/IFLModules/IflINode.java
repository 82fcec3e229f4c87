package osp.IFLModules;

import java.util.Vector;

import osp.Devices.Device;
import osp.filesys.DirectoryEntry;
import osp.filesys.INode;
import osp.filesys.MountTable;
import osp.Utilities.GlobalVariables;
import osp.Utilities.SimulationLogger;

/**
  This class has all necessary data and methods to create and access INodes
  and is instantiated for each file and directory.
  */
public class IflINode extends GlobalVariables
{
    /** This device ID of the disk this INode resides in
     * initialized in the constructor
     */
    private int device;

    /** The counter for the number of threads that are currently having
    this file opened. */

    private int openCount;

    /** OSP's own open count, checked against openCount
    */
    public int osOpenCount;

    /** The number of hard links to this file
    */
    private int linkCount;

    /** OSP's own link count, checked against linkCount */
    public int osLinkCount;
    /**
     * The subclass keeps this through setBlockCount. It is compared with allocatedBlocks.size()
     * after every allocation and release.
     */
    private int blockCount;

    /** Counter reset by initializeTables(); gives each INode its ID
     */
    static int idCounter = 0;

    /** The INode ID */
    private int id = 0;

    /** Number of free blocks on each device, indexed by device ID
     *@see initializeTables()
     */
    private static int freeBlockCounts[]; // a table, first index is the devID

    /** An on/off table for the allocated and free blocks of each device,
     * first index is the device ID */
    private static boolean blockAllocated[][];

    /** The blocks allocated to this file
    */
    private Vector allocatedBlocks;

    /** The constructor to be used for the INode
     */
    public IflINode(int devID)
    {
	// initialize the device ID, openCount and linkCount
	device = devID;

	// use the static variable to automatically give a unique ID
	id = idCounter++;

	// The student counts and the OSP shadow counts both start at zero, so checkLinkCounts can
	// compare them pair by pair.
	openCount = 0;
	osOpenCount = 0;
	blockCount = 0;
	linkCount = 0;
	osLinkCount = 0;

	allocatedBlocks = new Vector();

    }

    /** The initialization of the tables used to
     * assist in the support of the INode data structure.
     * See 'freeBlockCounts' and 'blockAllocated' in Variables
     */
    static void initializeTables()
    {
	// the next INode is ready for IDs past this point
	idCounter = 0;

	// There is one entry per device in the device table. Each is filled with that device's
	// getUnit() value before any block is allocated.
	freeBlockCounts = new int[Device.getTableSize()];

	// at the start every block of every device is free
	for(int i=0; i < Device.getTableSize(); i++)
	    freeBlockCounts[i] = Device.get(i).getUnit();

	// an empty allocation map for every mounted device
	// blockAllocated[i][j] is true if block j of device i is allocated
	blockAllocated = new boolean[Device.getTableSize()][];
	// Rows are created only for devices that have a mount point. The other rows stay null.
	for (int i=0; i < blockAllocated.length; i++)
	    if (MountTable.getMountPoint(i) != null)
		blockAllocated[i] = new boolean[Device.get(i).getUnit()];
    }

    public final int getDevice()
    {
	return device;
    }

    public final int getBlockCount()
    {
	return blockCount;
    }

    public final void setBlockCount(int my_count)
    {
	blockCount = my_count;
    }


    public final int getOpenCount()
    {
	return openCount;
    }

    public final void incrementOpenCount()
    {
	openCount++;
    }

    public final void decrementOpenCount()
    {
	openCount--;
    }

    public final int getLinkCount()
    {
	return linkCount;
    }

    public final void incrementLinkCount()
    {
	linkCount++;
    }

    public final void decrementLinkCount()
    {
	linkCount--;
    }

    public String toString()
    {
	return ("Inode(Id("+id+"),Device("+device+"),BlockCount("+blockCount+
		"),OpenCount("+openCount+"),LinkCount("+linkCount+"))");
    }

    /** a static method that can be used to access the freeBlockCounts array
     *<p>
     * @param devID the device you want to know the free blocks avaiable for
     *@return the number of free blocks in the device (multiply by IflMMU.pageCount for the space)
     */
    public static int getFreeBlockCount(int devID)
    {
	// devID must be a valid index into the device table; it is not bounds-checked here.
	return freeBlockCounts[devID];
    }

    /** Returns the free space in the selected device.
     *@param path the device ID
     *@return the free space of drive (in bytes)
     */
    public static int getFreeSpace(int path)
    {
	// Free blocks times IflMMU.pageCount. For example, 10 free blocks with a pageCount of 64 give
	// 640.
	return getFreeBlockCount(path) * IflMMU.pageCount;
    }

    /** Is this block included in the iNode table
     *@param diskBlock the block that needs to be checked
     *@return 'true' if the given block is used in this iNode, 'false' otherwise
     */
    boolean hasBlock(int diskBlock)
    {
	// This is a linear scan over the file's blocks. A file with no blocks returns false.
	for(int i=0; i < allocatedBlocks.size(); i++)
	    if(diskBlock == ((Integer)allocatedBlocks.elementAt(i)).intValue())
		return true;
	return false;
    }

    /** Return the disk block that stores the my_block-th page of the file
     *@param my_block the id of the page that you want to fetch
     *@return the disk block id which contains the page
     */
    int getBlock(int my_block)
    {
        // my_block is a position within the file, not a disk block number. A position past the
        // allocated blocks throws ArrayIndexOutOfBoundsException.
        return ((Integer)allocatedBlocks.elementAt(my_block)).intValue();
    }

    /** Allocates a free disk block to this file and accounts for
     * it in the allocation tables.
     *@return the disk block allocated.  Return -1 if there is no
     *block left.
     */
    public final int allocateBlock()
    {
	// the INode subclass picks the block
	int diskBlock = ((INode) this).do_allocateFreeBlock();
	// A -1 from do_allocateFreeBlock is passed back unchanged, and no table is touched.
	if(diskBlock == -1)      // device is full!
	    return -1;

	// error if already allocated!
	if(blockAllocated[device][diskBlock])
	    SimulationLogger.logSimInfo(this, "Attempt to allocate non-free block "+diskBlock+" on device "+device);

	Integer block = new Integer(diskBlock);
	allocatedBlocks.addElement(block);
	blockAllocated[device][diskBlock] = true;
	// The block is appended before this comparison, so the subclass's blockCount must already
	// include it.
	if(blockCount!=allocatedBlocks.size())
	    SimulationLogger.logSimInfo(this, "While allocating block "+diskBlock+" to "+this+
					": Discrepancy in block counts.\n\t  OSP value="+allocatedBlocks.size()+
					"; student value="+blockCount);
	// This runs before freeBlockCounts is decremented. The scan reads only blockAllocated and the
	// subclass's answers.
	checkAllocationTables("While allocating free block "+diskBlock+" to "+this);

	freeBlockCounts[device]--;

	return diskBlock;
    }

    /** Release all blocks attached to this INode.
     */
    public final void releaseBlocks()
    {
	// the INode subclass releases its blocks first
        ((INode) this).releaseDiskBlocks();

	// Blocks are taken from the front one at a time. Each element is removed before the tables are
	// updated, so a block number outside the table still leaves the vector and the loop always
	// ends. Such a block is not added back to freeBlockCounts.
	while(allocatedBlocks.size() > 0) {
	    try {
		int diskBlock = ((Integer)allocatedBlocks.elementAt(0)).intValue();

		// remove the block num from the table
		allocatedBlocks.removeElementAt(0);

		// update allocation maps!
		blockAllocated[device][diskBlock] = false;
		freeBlockCounts[device]++;
	    } catch(ArrayIndexOutOfBoundsException e) {
		e.printStackTrace();
	    }
	}

	allocatedBlocks.removeAllElements();
	// By this point the subclass's releaseDiskBlocks must have set blockCount to 0.
	if(blockCount!=allocatedBlocks.size())
	    SimulationLogger.logSimInfo(this, "While releasing blocks of "+this+
					": Discrepancy in block counts.\n\t  OSP value="+allocatedBlocks.size()+
					"; student value="+blockCount);

	checkAllocationTables("While releasing blocks for "+this);
    }

    /** check that the allocation tables are consistant
     *@param s a string to print in the error message
     */
    static void checkAllocationTables(String s)
    {
	// Every block of every mounted device is scanned, so each allocation or release costs time in
	// proportion to the total block count. A device without a mount point has no table row.
	for(int d=0;d<Device.getTableSize();d++) {
	    Device dev = Device.get(d);
	    if(blockAllocated[d] == null)
		continue;
	    for(int b=0;b<dev.getUnit();b++) {
		checkBlockAllocation(s, b, d);
	    }
	}
    }

    /** check that the allocation table is consistant
     *@param s a string to print in the error message
     *@param block the block number to check
     *@param devID the device where block is
     *@return value student's function returns about this block; its opposite should be the
     *same as blockAllocated table
     */
    private static boolean checkBlockAllocation(String s, int block, int devID)
    {
	// ask INode whether the block is free
	boolean freeReportedByStudent = INode.isBlockFree(block, devID);
        // The subclass reports "free" and OSP records "allocated", so the two values must be
        // opposites.
        if(freeReportedByStudent != (!blockAllocated[devID][block]))
	    SimulationLogger.logSimInfo("osp.IFLModules.INode",
					s+"\n\t  Discrepancy in block allocation tables for device "+devID+
					" block "+block+":\n\t  Student table says "+
					(!freeReportedByStudent ? "allocated" : "free")+
					"\n\t  OSP says "+(blockAllocated[devID][block] ? "allocated" : "free"));
	return freeReportedByStudent;      // return student's answer
    }

    /** Reports a mismatch in the reference counts for this INode.
     *@param filename the name of the file at hand.
     */
    final void checkLinkCounts(String filename)
    {
	// getINodeOf runs before either count is compared.
	DirectoryEntry.getINodeOf(filename);
	if(linkCount!=osLinkCount)
	    SimulationLogger.logSimInfo("osp.IFLModules.INode",
	    "Discrepancy in the hard link count for the inode of file `"+
	    filename+"':\n\t  OSP value: "+osLinkCount+
	    "Student value: "+linkCount);
	if(openCount!=osOpenCount)
	    SimulationLogger.logSimInfo("osp.IFLModules.INode",
	    "Discrepancy in the open count for the inode of file `"+
	    filename+"':\n\t  OSP value: "+osOpenCount+
	    "Student value: "+openCount);
    }

}
