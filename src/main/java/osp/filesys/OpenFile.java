package osp.filesys;

import osp.Devices.Device;
import osp.Devices.IORB;
import osp.IFLModules.IflOpenFile;
import osp.IFLModules.SystemEvent;
import osp.Memory.PageTableEntry;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.Utilities.GenericList;
import osp.Utilities.aa;
import osp.Utilities.h;

/**
 * The OpenFile class represents an open file in the global open file table
 * and in the open file table of its task.
 */

public class OpenFile extends IflOpenFile {
	/**
	 * Global open file table. Read, write and close refuse any OpenFile that is not in this list,
	 * so an entry must be inserted here before it is used.
	 */
	static GenericList openFiles2 = null;

	static void initOpenFiles() {
		openFiles2 = new GenericList();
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
	public static OpenFile openFile2(String relativePath, TaskCB task) {
		OpenFile openFile = null;
		// The path is made absolute by normalizing it. For example, "a//b" becomes "/a/b".
		String absolutePath = FileSys.normalizePath(relativePath);

		// First condition check: is the file name an existing entry?
		if (!FileSys.pathExists(absolutePath)) {
			if (h.aF.q()) {
				h.aF.new__2(
						"File does not exist. Should return null, but returns a dummy OpenFile object instead");
				return new OpenFile(null, null);
			}
			aa.else__2("osp.FileSys.OpenFile", "File `" + absolutePath + "' doesn't exist -- cannot open");
			return null;
		}
		// A mount point passes pathExists, so it has to be rejected separately after the existence
		// check.
		if (MountTable.isMountPoint(absolutePath)) {
			aa.else__2("osp.FileSys.OpenFile", "File `" + absolutePath + "' is a mount point -- cannot open");
			return null;
		}
		// get the inode corresponding to path name, create an open file table entry
		// pointing to that inode, etc
		INode iNode = DirectoryEntry.D(absolutePath);
		// A constructor never yields null, so the null check that follows never fires.
		openFile = new OpenFile(iNode, task);
		
		if (openFile == null) {
			return null;
		}
		// increase the inode's open count by one
		if (h.as.q()) {
			h.as.new__2("Not incrementing open count of inode");
		} else {
			// The open count is raised before the entry is published. This count keeps the inode's
			// blocks alive when delete runs while the file is still open.
			iNode.aH();
		}
		// put the open file table entry in the global open file table
		if (h.aM.q()) {
			h.aM.new__2("Not inserting open file into global open file table");
		} else {
			openFiles2.insert(openFile);
		}
		// put the open file table entry in the task's open file table
		if (h.x.q()) {
			h.x
					.new__2("Not inserting open file into current thread's open file table");
		} else {
			// The entry is recorded in the global table and in the task's table. Close removes it
			// only from the global table here.
			task.do_(openFile);
		}
		// return the open file table entry
		aa.else__2("osp.FileSys.OpenFile",
				"File `" + absolutePath + "' opened " + iNode.aE() + " times");

		if (h.aX.q()) {
			h.aX.new__2("Returning null instead of OpenFile object");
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
	public int cY() {
		if (!openFiles2.contains(this)) {
			// file not in global open file table: there must be a bug
			if (h.aC.q()) {
				h.aC.new__2(
						"Trying to close a null or not open file. Should return FAILURE, but doesn't");
			} else {
				return 101;
			}
		}
		// While IORBs are outstanding, the close only sets the pending flag and returns 101. The
		// close has to be issued again after the last IORB finishes.
		if (cO() > 0) {
			// set the "close pending" flag of this OpenFile object. When the last IORB is
			// done, should re-do the close
			if (!h.aO.q()) {
				if (h.ax.q()) {
					h.ax.new__2("Should set closePending flag, but doesn't");
					return 101;
				}
				eZ = true;
				return 101;
			}
			h.aO.new__2("I/O pending: should return FAILURE, but doesn't");
		}
		// remove the open file table entry from the global open file table
		if (h.byte_.q()) {
			h.byte_.new__2("Failed to remove file from open file table");
		} else {
			// The entry is removed from the global table first, so later read and write calls on
			// this object fail the membership check.
			openFiles2.remove(this);
		}

		// decrement the inode's open count
		if (h.else_.q()) {
			h.else_.new__2("Failed to decrement file open count");
		} else {
			cQ().aA();
		}

		aa.else__2(this, this + " closed; " + "INode's openFileCount=" + cQ().aE()
				+ ", iorbCount=" + cO());
		// if this inode has no open count and no links, deallocate its blocks
		INode iNode = cQ();
		// Blocks are freed only when no links and no opens remain. A file deleted while open is
		// reclaimed here, on its last close.
		if (iNode.aJ() + iNode.aE() == 0) {
			iNode.aC();
			aa.else__2(this, new StringBuilder().append("After do_close: ").append(iNode)
					.append(" cleaned up: ").append("device ").append(iNode.aF())
					.append(" now has ").append(INode.getFreeBlocks(iNode.aF())).append(" blocks free").toString());
			if (h.y.q()) {
				h.y.new__2("Failed to remove inode from inode table");
			} else {
				INode.unregisterInode(iNode);
			}
		}
		if (h.J.q()) {
			h.J.new__2("Returning FAILURE instead of SUCCESS");
			return 101;
		}
		// close successful
		eZ = false;
		// The pending flag is cleared and the entry is passed to cV() only after every earlier
		// step has succeeded.
		cV().if__3(this);
		return 100;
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
	public int int_(int blockNumber, PageTableEntry page, ThreadCB thread) {

		// Reading through an entry that is not in the global table fails with 101 unless an
		// injected error is active.
		if (!openFiles2.contains(this)) {
			// file not in global open file table: there must be a bug
			if (h.A.q()) {
				h.A
						.new__2("OpenFile object is null. Should return FAILURE, but returns SUCCESS");
				return 100;
			} else if (h.N.q()) {
				h.N.new__2(
						"File not found in global open file table. Should return FAILURE, but returns SUCCESS");
				return 100;
			} else {
				aa.else__2(this, this + " is not open ");
				return 101;
			}
		}

		// Valid block indexes run from 0 to the block count minus 1. A read never extends the
		// file. For example, a 3-block file accepts blocks 0 to 2.
		if (blockNumber < 0 || blockNumber > cQ().aI() - 1) {
			if (h.ai.q()) {
				h.ai
						.new__2("Block is not within current file. Should return FAILURE, but returns SUCCESS");
				return 100;
			} else {
				return 101;
			}
		}

		SystemEvent event = new SystemEvent("FileRead");
		// The thread is registered on this event before any later failure path. Those paths call
		// notifyThreads so that waiters are not left hanging; the earlier exits return before the
		// registration.
		thread.a(event);

		IORB iorb = null;
		INode iNode = cQ();
		int destinationDeviceNumber = iNode.aF();
		// a page is needed to read the data into
		if (page == null) {
			if (h.j.q()) {
				h.j.new__2(
						"Insufficient memory to store data to be read. Should return FAILURE, but returns SUCCESS");
				return 100;
			} else {
				event.notifyThreads();
				return 101;
			}

		}
		// getBlock maps the file-relative index to a block number on the device.
		int diskBlockNumber = iNode.getBlock(blockNumber);

		// create a new IORB; enqueue it and do any necessary thread synch
		iorb = new IORB(thread, page, diskBlockNumber, destinationDeviceNumber, 34, this);
		aa.else__2(this, "Creating " + iorb);
		if (h.H.q()) {
			h.H.new__2("Won't enqueue IORB on I/O device");
			return 100;
		} else if (iorb != null) {
			// suspend thread if IORB not done
			if (Device.get(destinationDeviceNumber).int_(iorb) == 100) {
				aa.else__2(this, thread + " is suspended on " + iorb);
				thread.a(iorb);
				if (osp.Utilities.b.new_()) {
					if (osp.Utilities.b.w || osp.Utilities.b.new_)
						return 101;
					else
						System.exit(0);
				}
			}
			// Status 22 is checked after the suspension. A thread found in that state during the
			// I/O gets 101.
			if (thread.getStatus() == 22) {
				aa.else__2(this, thread + " was killed during do_read(" + iorb + "); cleaning up and returning FAILURE");
				return 101;
			} else {
				aa.else__2(this, thread + " is resumed after " + iorb + " has been processed");
			}
		} else {
			// iorb is null
			aa.char__2(this,
					"In do_read(" + this + "," + blockNumber + "," + page + "): Created a null IORB");
		}
		if (h.aW.q()) {
			h.aW.new__2("Returning FAILURE when SUCCESS is expected");
			return 101;
		}
		event.notifyThreads();
		return 100;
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
	public int new_(int blockNumber, PageTableEntry page, ThreadCB thread) {

		if (!openFiles2.contains(this)) {
			// file not in global open file table: there must be a bug
			if (h.ap.q()) {
				h.ap
						.new__2("OpenFile is null. Should return null, but returns an IORB");
				return 100;
			} else if (h.E.q()) {
				h.E.new__2(
						"OpenFile object not in global open file table. Should return null, but returns an IORB");
				return 100;
			} else {
				aa.else__2(this, "In do_write(" + this + "," + blockNumber + "," + page + "): Null file");
				return 101;
			}
		}

		// check if block is within the file
		if (blockNumber < 0) {
			if (h.d.q()) {
				h.d
						.new__2("Block is not within the current file. Should return null, but returns an IORB");
				return 100;
			} else {
				aa.else__2(this,
						"In do_write(" + this + "," + blockNumber + "," + page + "): Block not within the current file");
				return 101;
			}
		}

		SystemEvent event = new SystemEvent("FileWrite");
		thread.a(event);
		INode iNode = cQ();
		int destinationDeviceNumber = iNode.aF();
		IORB iorb = null;

		// check that the blocks to be added fit into the free space of the device
		if (blockNumber + 1 - iNode.aI() > INode.getFreeBlocks(destinationDeviceNumber)) {
			if (h.void_.q()) {
				h.void_.new__2(
						"Number of bytes to write is invalid. Should return FAILURE, but returns SUCCESS");
				return 100;
			} else {
				aa.else__2(this,
						"In do_write(" + this + "," + blockNumber + "," + page + "):\n\t  Number of blocks ("
								+ (blockNumber + 1 - iNode.aI()) + ") on device "
								+ destinationDeviceNumber + " in write() is < 0 or > free space size (" + INode
								.getFreeBlocks(destinationDeviceNumber) + ")");
				event.notifyThreads();
				return 101;
			}
		}

		// Check if the caller has sent a valid PTE object
		if (page == null) {
			if (h.R.q()) {
				h.R.new__2("Memory page is null. Should return null, but returns an IORB");
				return 100;
			} else {
				aa.else__2(this, "In do_write(" + this + "," + blockNumber + "," + page + "): Memory page is null");
				event.notifyThreads();
				return 101;
			}
		}

		// The new size is the larger of the current size and the written index plus 1, so a write
		// never shrinks the file.
		int newBlockCount = Math.max(blockNumber + 1, cQ().aI());
		aa.else__2(this, "Old file size = " + cQ().aI() + " blocks, " +
				"new file size = " + newBlockCount);
		// if file size has to be increased, then allocate the new extra space.
		// We have already checked that the device has enough free blocks for it.
		for (int i = iNode.aI() + 1; i <= newBlockCount; i++) {
			if (iNode.aB() == -1) {
				aa.goto__2(this, "In do_write(): problem allocating a disk block");
			}
		}

		// This lookup must follow the extension, or the index would lie past the end of the
		// vector.
		int diskBlockNumber = iNode.getBlock(blockNumber);


		// create a new IORB; enqueue it and do any necessary thread synch
		iorb = new IORB(thread, page, diskBlockNumber, destinationDeviceNumber, 33, this);
		aa.else__2(this, "Creating " + iorb);
		if (h.aS.q()) {
			h.aS.new__2("Won't enqueue IORB or block on I/O device");
			return 100;
		} else if (iorb != null) {
			// suspend thread if IORB not done
			if (Device.get(destinationDeviceNumber).int_(iorb) == 100) {
				aa.else__2(this, thread + " is suspended on " + iorb);
				thread.a(iorb);
				if (osp.Utilities.b.new_()) {
					if (osp.Utilities.b.w || osp.Utilities.b.new_)
						return 101;
					else
						System.exit(0);
				}
			}
			// Status 22 after the suspension turns the result into 101, even though blocks may
			// already have been allocated for the write.
			if (thread.getStatus() == 22) {
				aa.else__2("osp.FileSys.OpenFile",
						thread + " was killed during do_write(" + iorb + "); cleaning up and returning FAILURE");
				return 101;
			} else {
				aa.else__2("osp.FileSys.OpenFile", thread + " is resumed after " + iorb + " has been processed by device");
			}
		} else {
			// iorb is null
			aa.char__2(this,
					"In do_write(" + this + "," + blockNumber + "," + page + "): Created a null IORB");
		}
		if (h.if_.q()) {
			h.if_.new__2("Returning FAILURE when SUCCESS is expected");
			return 101;
		}

		event.notifyThreads();
		return 100;
	}

}
