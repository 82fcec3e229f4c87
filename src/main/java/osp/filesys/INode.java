package osp.filesys;

import java.util.Vector;

import osp.Devices.Device;
import osp.IFLModules.IflINode;
import osp.Utilities.GenericList;
import osp.Utilities.ModOut;

/**
 * An INode represents a file, directory, or mount point. An INode
 * is pointed to by zero or more DirectoryEntries.
 */

public class INode extends IflINode
{
	/**
	 * blocks holds the device block numbers allocated to this inode
	 */
	private Vector blocks = new Vector();

	/**
	 * blockUsed is a table with 1 entry for each block on each device
	 */
	private static boolean[][]blockUsed;

	/**
	 * freeBlockCount is a table with 1 entry for each device, which
	 * contains the number of free blocks on the device
	 */
	private static int[]freeBlockCount;

	/**
	 * inodes is a list containing all inodes that are still in use
	 */
	private static GenericList inodes;

	/**
	 *  Create a new iNode for a file, directory or mount point.
	 *
	 *  @param device the device that holds this file, directory
	 *         or mount point
	 */
	public INode(int device)
	{
		super(device);
	}

	/**
	 * Initializes the block usage tables
	 */
	static void initBlockTables()
	{
		int _i;

		// The inode registry is reset here, together with the block tables.
		inodes = new GenericList();

		// create blocks
		blockUsed = new boolean[Device.getTableSize()][];
		for (_i = 0; _i < blockUsed.length; _i++) {
			// Bitmaps exist only for devices that have a mount. Any other device keeps a null row,
			// so a block lookup on it fails.
			if (MountTable.getMountPoint(_i) != null) {
				blockUsed[_i] = new boolean[Device.get(_i).getUnit()];
			}
		}

		// fill free block counts of each device, initially the whole device
		freeBlockCount = new int[Device.getTableSize()];
		for (_i = 0; _i < Device.getTableSize(); _i++) {
			// Free counts are set for every device, including devices without a bitmap.
			freeBlockCount[_i] = Device.get(_i).getUnit();
		}
	}

	/**
	 * Keep a reference to an inode in the inode list of inodes in use
	 */
	static void registerInode(INode iNode)
	{
		inodes.append(iNode);
	}

	/**
	 * Remove inode from inode list
	 */
	static void unregisterInode(INode iNode)
	{

		inodes.remove(iNode);
	}

	/**
	 * Return available device blocks
	 */
	static int getFreeBlocks(int deviceNumber)
	{
		return freeBlockCount[deviceNumber];
	}

	/**
	 * Checks whether a block is in use or not.
	 */
	public static boolean isBlockFree(int blockNumber, int deviceNumber)
	{
		if (deviceNumber < 0 || deviceNumber >= Device.getTableSize()) {
			return false;
		}
		// This checks the device number only. A block number outside the device throws
		// ArrayIndexOutOfBoundsException.
		return !blockUsed[deviceNumber][blockNumber];
	}

	/**
	 * Allocate the next free block. For this implementation, we allocate an unused block
	 * from the device and return that block number, or -1 if there is none
	 */
	public int do_allocateFreeBlock()
	{
		// This is a first-fit scan over the device bitmap. It returns -1 for an invalid device or
		// a full device.
		int deviceNumber = getDevice();
		if (deviceNumber < 0 || deviceNumber >= Device.getTableSize()) {
			return -1;
		}
		for (int blockNumber = 0; blockNumber < Device.get(deviceNumber).getUnit(); blockNumber++) {
			if (blockUsed[deviceNumber][blockNumber] == false) {
				// allocate this block
				blockUsed[deviceNumber][blockNumber] = true;

				// record it for the device
				Integer newBlock = new Integer(blockNumber);
				if (blocks.contains(newBlock)) {
					ModOut.warning(this, "In do_allocateFreeBlock(): " +
									"something wrong -- allocating duplicate block to " + this);
				}
				blocks.addElement(newBlock);
				// The block list and the block count grow together, so getBlockCount() always equals the list
				// size after each allocation.
				setBlockCount(getBlockCount() + 1);

				// decrease free block count of device
				freeBlockCount[deviceNumber]--;
				return blockNumber;
			}
		}
		return -1;
	}

	/**
	 * Frees the blocks associated with this iNode
	 */
	public void releaseDiskBlocks()
	{
		Vector old = blocks;
		int deviceNumber = getDevice();
		if (deviceNumber < 0 || deviceNumber >= Device.getTableSize()) {
			return;
		}
		if (old == null) {
			return;
		}
		// Blocks are released from the front of the list. A bad index is printed and the loop goes
		// on, but that element has already been removed, so the loop still ends.
		while (old.size() > 0) {
			try {
				int freeBlockNumber = ((Integer)old.elementAt(0)).intValue();
				old.removeElementAt(0);
				blockUsed[deviceNumber][freeBlockNumber] = false;

				// increase free block count of device
				freeBlockCount[deviceNumber]++;
			}
			catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// block count is now zero
		setBlockCount(0);
	}

	/**
	 * Returns the blocknumber at i, e.g. getBlock(0) would return
	 * the block number associated with block 0
	 */
	int getBlock(int i)
	{
		// An index outside 0 to size-1 throws. Callers check the range first.
		return ((Integer)blocks.elementAt(i)).intValue();
	}

	/**
	 * Returns a string describing the blocks allocated to this
	 * iNode
	 */
	String describeBlocks()
	{
		StringBuffer out = new StringBuffer("Allocated space for " + this);
		for (int i = 0; i < blocks.size(); i++) {
			try {
				int ithBlock = ((Integer)blocks.elementAt(i)).intValue();
				out.append(" " + ithBlock);
				if (blockUsed[getDevice()][ithBlock]) {
					out.append("(taken)");
				} else {
					out.append("(free)");
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return out.toString();
	}
}
