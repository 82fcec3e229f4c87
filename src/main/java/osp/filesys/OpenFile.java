package osp.filesys;

import osp.Devices.Device;
import osp.Devices.IORB;
import osp.IFLModules.IflOpenFile;
import osp.IFLModules.SystemEvent;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.GenericList;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;

/**
 * The OpenFile class represents an open file in the global open file table
 * and in the open file table of its task.
 */

public class OpenFile extends IflOpenFile {
	/**
	 * Global open file table. Read, write and close refuse any OpenFile that is not in this list,
	 * so an entry must be inserted here before it is used.
	 */
	static GenericList openFiles = null;

	static void initOpenFiles() {
		openFiles = new GenericList();
	}

	public OpenFile(INode iNode, TaskCB task) {
		super(iNode, task);
	}

	/**
	 * Opens the file specified relative to the working directory.
	 *
	 * @param relativePath path of the file to open
	 * @param task the task that opens the file
	 * @return the open file, or null if not successful
	 */
	public static OpenFile do_open(String relativePath, TaskCB task) {
		OpenFile openFile = null;
		// The path is made absolute by normalizing it. For example, "a//b" becomes "/a/b".
		String absolutePath = FileSys.normalizePath(relativePath);

		// First condition check: is the file name an existing entry?
		if (!FileSys.pathExists(absolutePath)) {
			if (OspErrors.fileSysFileNonExistent.isPassed()) {
				OspErrors.fileSysFileNonExistent.logMessage(
						"File does not exist. Should return null, but returns a dummy OpenFile object instead");
				return new OpenFile(null, null);
			}
			ModOut.print("osp.FileSys.OpenFile", "File `" + absolutePath + "' doesn't exist -- cannot open");
			return null;
		}
		// A mount point passes pathExists, so it has to be rejected separately after the existence
		// check.
		if (MountTable.isMountPoint(absolutePath)) {
			ModOut.print("osp.FileSys.OpenFile", "File `" + absolutePath + "' is a mount point -- cannot open");
			return null;
		}
		// get the inode corresponding to path name, create an open file table entry
		// pointing to that inode, etc
		INode iNode = DirectoryEntry.getINodeOf(absolutePath);
		// A constructor never yields null, so the null check that follows never fires.
		openFile = new OpenFile(iNode, task);
		
		if (openFile == null) {
			return null;
		}
		// increase the inode's open count by one
		if (OspErrors.fileSysNotIncrOpenCount.isPassed()) {
			OspErrors.fileSysNotIncrOpenCount.logMessage("Not incrementing open count of inode");
		} else {
			// The open count is raised before the entry is published. This count keeps the inode's
			// blocks alive when delete runs while the file is still open.
			iNode.incrementOpenCount();
		}
		// put the open file table entry in the global open file table
		if (OspErrors.fileSysNotInsertingToGlobalOpenTbl.isPassed()) {
			OspErrors.fileSysNotInsertingToGlobalOpenTbl.logMessage("Not inserting open file into global open file table");
		} else {
			openFiles.insert(openFile);
		}
		// put the open file table entry in the task's open file table
		if (OspErrors.fileSysNotInsertingToCurrOpenTbl.isPassed()) {
			OspErrors.fileSysNotInsertingToCurrOpenTbl
					.logMessage("Not inserting open file into current thread's open file table");
		} else {
			// The entry is recorded in the global table and in the task's table. Close removes it
			// only from the global table here.
			task.addOpenFile(openFile);
		}
		// return the open file table entry
		ModOut.print("osp.FileSys.OpenFile",
				"File `" + absolutePath + "' opened " + iNode.getOpenCount() + " times");

		if (OspErrors.fileSysReturnsNullInsteadOpenFile.isPassed()) {
			OspErrors.fileSysReturnsNullInsteadOpenFile.logMessage("Returning null instead of OpenFile object");
			return null;
		} else {
			return openFile;
		}

	}
	/**
	 * Closes this file. While I/O is pending, the close is only marked as
	 * pending.
	 *
	 * @return 100 on success, 101 on failure
	 */
	public int do_close() {
		if (!openFiles.contains(this)) {
			// file not in global open file table: there must be a bug
			if (OspErrors.fileSysClosingNullFile.isPassed()) {
				OspErrors.fileSysClosingNullFile.logMessage(
						"Trying to close a null or not open file. Should return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		}
		// While IORBs are outstanding, the close only sets the pending flag and returns 101. The
		// close has to be issued again after the last IORB finishes.
		if (getIorbCount() > 0) {
			// set the "close pending" flag of this OpenFile object. When the last IORB is
			// done, should re-do the close
			if (!OspErrors.fileSysIOpending.isPassed()) {
				if (OspErrors.fileSysSetClosePendingFlag.isPassed()) {
					OspErrors.fileSysSetClosePendingFlag.logMessage("Should set closePending flag, but doesn't");
					return FAILURE;
				}
				closePending = true;
				return FAILURE;
			}
			OspErrors.fileSysIOpending.logMessage("I/O pending: should return FAILURE, but doesn't");
		}
		// remove the open file table entry from the global open file table
		if (OspErrors.fileSysRemoveFromOpenTbl.isPassed()) {
			OspErrors.fileSysRemoveFromOpenTbl.logMessage("Failed to remove file from open file table");
		} else {
			// The entry is removed from the global table first, so later read and write calls on
			// this object fail the membership check.
			openFiles.remove(this);
		}

		// decrement the inode's open count
		if (OspErrors.fileSysDecrementOpenCount.isPassed()) {
			OspErrors.fileSysDecrementOpenCount.logMessage("Failed to decrement file open count");
		} else {
			getInode().decrementOpenCount();
		}

		ModOut.print(this, this + " closed; " + "INode's openFileCount=" + getInode().getOpenCount()
				+ ", iorbCount=" + getIorbCount());
		// if this inode has no open count and no links, deallocate its blocks
		INode iNode = getInode();
		// Blocks are freed only when no links and no opens remain. A file deleted while open is
		// reclaimed here, on its last close.
		if (iNode.getLinkCount() + iNode.getOpenCount() == 0) {
			iNode.releaseBlocks();
			ModOut.print(this, new StringBuilder().append("After do_close: ").append(iNode)
					.append(" cleaned up: ").append("device ").append(iNode.getDevice())
					.append(" now has ").append(INode.getFreeBlocks(iNode.getDevice())).append(" blocks free").toString());
			if (OspErrors.fileSysShouldRemoveInode.isPassed()) {
				OspErrors.fileSysShouldRemoveInode.logMessage("Failed to remove inode from inode table");
			} else {
				INode.unregisterInode(iNode);
			}
		}
		if (OspErrors.fileSysDoCloseWrongRetCode.isPassed()) {
			OspErrors.fileSysDoCloseWrongRetCode.logMessage("Returning FAILURE instead of SUCCESS");
			return FAILURE;
		}
		// close successful
		closePending = false;
		// The pending flag is cleared and the entry is passed to removeOpenFile() only after every earlier
		// step has succeeded.
		getTask().removeOpenFile(this);
		return SUCCESS;
	}
	/**
	 * Processes a read file request. The block is read from the inode
	 * associated to this file table entry.
	 *
	 * @param blockNumber block that will be read
	 * @param page that will be written to (i.e., read into)
	 * @param thread the thread whose memory pages are accessed
	 * @return 100 on success, 101 on failure
	 */
	public int do_read(int blockNumber, PageTableEntry page, ThreadCB thread) {

		// Reading through an entry that is not in the global table fails with 101 unless an
		// injected error is active.
		if (!openFiles.contains(this)) {
			// file not in global open file table: there must be a bug
			if (OspErrors.fileSysReadingNullFile.isPassed()) {
				OspErrors.fileSysReadingNullFile
						.logMessage("OpenFile object is null. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else if (OspErrors.fileSysReadingNotOpenFile.isPassed()) {
				OspErrors.fileSysReadingNotOpenFile.logMessage(
						"File not found in global open file table. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else {
				ModOut.print(this, this + " is not open ");
				return FAILURE;
			}
		}

		// Valid block indexes run from 0 to the block count minus 1. A read never extends the
		// file. For example, a 3-block file accepts blocks 0 to 2.
		if (blockNumber < 0 || blockNumber > getInode().getBlockCount() - 1) {
			if (OspErrors.fileSysReadingWithWrongOffset.isPassed()) {
				OspErrors.fileSysReadingWithWrongOffset
						.logMessage("Block is not within current file. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else {
				return FAILURE;
			}
		}

		SystemEvent event = new SystemEvent("FileRead");
		// The thread is registered on this event before any later failure path. Those paths call
		// notifyThreads so that waiters are not left hanging; the earlier exits return before the
		// registration.
		thread.suspendOn(event);

		IORB iorb = null;
		INode iNode = getInode();
		int destinationDeviceNumber = iNode.getDevice();
		// a page is needed to read the data into
		if (page == null) {
			if (OspErrors.fileSysInsufficientMemoryForRead.isPassed()) {
				OspErrors.fileSysInsufficientMemoryForRead.logMessage(
						"Insufficient memory to store data to be read. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else {
				event.notifyThreads();
				return FAILURE;
			}

		}
		// getBlock maps the file-relative index to a block number on the device.
		int diskBlockNumber = iNode.getBlock(blockNumber);

		// create a new IORB; enqueue it and do any necessary thread synch
		iorb = new IORB(thread, page, diskBlockNumber, destinationDeviceNumber, FileRead, this);
		ModOut.print(this, "Creating " + iorb);
		if (OspErrors.fileSysNoEnqueueOrSleep.isPassed()) {
			OspErrors.fileSysNoEnqueueOrSleep.logMessage("Won't enqueue IORB on I/O device");
			return SUCCESS;
		} else if (iorb != null) {
			// suspend thread if IORB not done
			if (Device.get(destinationDeviceNumber).enqueueIORB(iorb) == SUCCESS) {
				ModOut.print(this, thread + " is suspended on " + iorb);
				thread.suspendOn(iorb);
				if (osp.Utilities.Simulation.isFinished()) {
					if (osp.Utilities.Simulation.guiMode || osp.Utilities.Simulation.appletMode)
						return FAILURE;
					else
						System.exit(0);
				}
			}
			// Status 22 is checked after the suspension. A thread found in that state during the
			// I/O gets 101.
			if (thread.getStatus() == ThreadKill) {
				ModOut.print(this, thread + " was killed during do_read(" + iorb + "); cleaning up and returning FAILURE");
				event.notifyThreads();
				return FAILURE;
			} else {
				ModOut.print(this, thread + " is resumed after " + iorb + " has been processed");
			}
		} else {
			// iorb is null
			ModOut.error(this,
					"In do_read(" + this + "," + blockNumber + "," + page + "): Created a null IORB");
		}
		if (OspErrors.fileSysDoReadWrongRetcode.isPassed()) {
			OspErrors.fileSysDoReadWrongRetcode.logMessage("Returning FAILURE when SUCCESS is expected");
			return FAILURE;
		}
		event.notifyThreads();
		return SUCCESS;
	}
	/**
	 * Processes a write file request. The block is written into the inode
	 * associated to this file table entry.
	 *
	 * @param blockNumber block that will be written to. If it lies beyond the
	 * end of the file, the file is first extended up to this block.
	 * @param page whose contents are written to disk
	 * @param thread the thread whose memory page is written
	 * @return 100 on success, 101 on failure
	 */
	public int do_write(int blockNumber, PageTableEntry page, ThreadCB thread) {

		if (!openFiles.contains(this)) {
			// file not in global open file table: there must be a bug
			if (OspErrors.fileSysWritingToNullFile.isPassed()) {
				OspErrors.fileSysWritingToNullFile
						.logMessage("OpenFile is null. Should return null, but returns an IORB");
				return SUCCESS;
			} else if (OspErrors.fileSysWriteNoGlobalTbl.isPassed()) {
				OspErrors.fileSysWriteNoGlobalTbl.logMessage(
						"OpenFile object not in global open file table. Should return null, but returns an IORB");
				return SUCCESS;
			} else {
				ModOut.print(this, "In do_write(" + this + "," + blockNumber + "," + page + "): Null file");
				return FAILURE;
			}
		}

		// check if block is within the file
		if (blockNumber < 0) {
			if (OspErrors.fileSysWriteWrongOffset.isPassed()) {
				OspErrors.fileSysWriteWrongOffset
						.logMessage("Block is not within the current file. Should return null, but returns an IORB");
				return SUCCESS;
			} else {
				ModOut.print(this,
						"In do_write(" + this + "," + blockNumber + "," + page + "): Block not within the current file");
				return FAILURE;
			}
		}

		SystemEvent event = new SystemEvent("FileWrite");
		thread.suspendOn(event);
		INode iNode = getInode();
		int destinationDeviceNumber = iNode.getDevice();
		IORB iorb = null;

		// check that the blocks to be added fit into the free space of the device
		if (blockNumber + 1 - iNode.getBlockCount() > INode.getFreeBlocks(destinationDeviceNumber)) {
			if (OspErrors.fileSysWriteWrongNumberOfBytes.isPassed()) {
				OspErrors.fileSysWriteWrongNumberOfBytes.logMessage(
						"Number of bytes to write is invalid. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else {
				ModOut.print(this,
						"In do_write(" + this + "," + blockNumber + "," + page + "):\n\t  Number of blocks ("
								+ (blockNumber + 1 - iNode.getBlockCount()) + ") on device "
								+ destinationDeviceNumber + " in write() is < 0 or > free space size (" + INode
								.getFreeBlocks(destinationDeviceNumber) + ")");
				event.notifyThreads();
				return FAILURE;
			}
		}

		// Check if the caller has sent a valid PTE object
		if (page == null) {
			if (OspErrors.fileSysWriteNullPage.isPassed()) {
				OspErrors.fileSysWriteNullPage.logMessage("Memory page is null. Should return null, but returns an IORB");
				return SUCCESS;
			} else {
				ModOut.print(this, "In do_write(" + this + "," + blockNumber + "," + page + "): Memory page is null");
				event.notifyThreads();
				return FAILURE;
			}
		}

		// The new size is the larger of the current size and the written index plus 1, so a write
		// never shrinks the file.
		int newBlockCount = Math.max(blockNumber + 1, getInode().getBlockCount());
		ModOut.print(this, "Old file size = " + getInode().getBlockCount() + " blocks, " +
				"new file size = " + newBlockCount);
		// if file size has to be increased, then allocate the new extra space.
		// We have already checked that the device has enough free blocks for it.
		for (int i = iNode.getBlockCount() + 1; i <= newBlockCount; i++) {
			if (iNode.allocateBlock() == -1) {
				ModOut.warning(this, "In do_write(): problem allocating a disk block");
			}
		}

		// This lookup must follow the extension, or the index would lie past the end of the
		// vector.
		int diskBlockNumber = iNode.getBlock(blockNumber);


		// create a new IORB; enqueue it and do any necessary thread synch
		iorb = new IORB(thread, page, diskBlockNumber, destinationDeviceNumber, FileWrite, this);
		ModOut.print(this, "Creating " + iorb);
		if (OspErrors.fileSysWriteWontEnqueue.isPassed()) {
			OspErrors.fileSysWriteWontEnqueue.logMessage("Won't enqueue IORB or block on I/O device");
			return SUCCESS;
		} else if (iorb != null) {
			// suspend thread if IORB not done
			if (Device.get(destinationDeviceNumber).enqueueIORB(iorb) == SUCCESS) {
				ModOut.print(this, thread + " is suspended on " + iorb);
				thread.suspendOn(iorb);
				if (osp.Utilities.Simulation.isFinished()) {
					if (osp.Utilities.Simulation.guiMode || osp.Utilities.Simulation.appletMode)
						return FAILURE;
					else
						System.exit(0);
				}
			}
			// Status 22 after the suspension turns the result into 101, even though blocks may
			// already have been allocated for the write.
			if (thread.getStatus() == ThreadKill) {
				ModOut.print("osp.FileSys.OpenFile",
						thread + " was killed during do_write(" + iorb + "); cleaning up and returning FAILURE");
				event.notifyThreads();
				return FAILURE;
			} else {
				ModOut.print("osp.FileSys.OpenFile", thread + " is resumed after " + iorb + " has been processed by device");
			}
		} else {
			// iorb is null
			ModOut.error(this,
					"In do_write(" + this + "," + blockNumber + "," + page + "): Created a null IORB");
		}
		if (OspErrors.fileSysDoWriteWrongRetCode.isPassed()) {
			OspErrors.fileSysDoWriteWrongRetCode.logMessage("Returning FAILURE when SUCCESS is expected");
			return FAILURE;
		}

		event.notifyThreads();
		return SUCCESS;
	}

}
