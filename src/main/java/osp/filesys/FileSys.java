package osp.filesys;

import java.util.Enumeration;
import java.util.Vector;

import osp.IFLModules.IflFileSys;
import osp.Memory.MMU;
import osp.Utilities.ModOut;
import osp.Utilities.OspErrors;

/**
 * The FileSys class handles the filesystem.
 * A directory is implemented in a directory table in the DirectoryEntry
 * class.
 * Note: pathnames ALWAYS use "/" as a file separator.
 */

public class FileSys extends IflFileSys
{
	/**
	 * This holds the bytes per block: 2 raised to the difference of the two MMU bit counts. For
	 * example, 16 and 10 bits give 64 bytes.
	 */
	private static int blockDivisor;
	static int defaultBlockSize = 1;

	/**
	 * Initializes the tables of the file system.
	 *
	 * This is the first function in this class that must be called.
	 */
	public static void initFileSystem()
	{
		//init the mount table
		MountTable.init();

		//keep track of open files
		OpenFile.initOpenFiles();

		//initialize the directory entry table
		DirectoryEntry.initEntryTable();

		//initialize information about blocks in a device
		INode.initBlockTables();

		// number of bytes per block
		blockDivisor = (int)Math.pow(2,(MMU.getVirtualAddressBits()
										- MMU.getPageAddressBits()));
	}

	/**
	 * Returns true if the pathname qualifies as a directory with the
	 * convention: starts with "/" and ends with "/"
	 *
	 * @param pathname pathname string
	 */
	private static boolean isDirectoryPath(String pathname)
	{
		// Only a path that both starts and ends with "/" counts as a directory. The paths used
		// here are normalized, so the leading slash is always present.
		if (pathname.startsWith("/") && pathname.endsWith("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if pathname qualifies as a file name with the convention
	 * that a file name does not end with "/".
	 *
	 * @return true or false
	 * @param pathname pathname string
	 */
	private static boolean isFilePath(String pathname)
	{
		if (pathname.endsWith("/")) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the parent path of the pathname. This is simply the pathname path
	 * string without the last file or directory name.
	 *
	 * @param pathname pathname
	 */
	private static String getParentPath(String pathname)
	{
		//keep track of last "/"
		int marker;

		String path = normalizePath(pathname);
		if (path.endsWith("/")) {
			// The trailing slash of a directory is skipped, so "/a/b/" gives "/a/" and "/a/b" also
			// gives "/a/". For "/" the marker is -1 and the result is empty.
			marker = path.lastIndexOf("/", path.length() - 2);
		} else {
			marker = path.lastIndexOf("/");
		}
		return new String(path.substring(0, marker + 1));
	}

	/**
	 * Determines whether pathname exists as a file, directory, or mount point
	 * If it exists, return true; else, return false
	 *
	 * @param pathname pathname of the entry
	 */
	private static boolean entryExists(String pathname)
	{
		String path = toDirectoryPath(pathname);

		// first check: is pathname the root name of the filesystem? If so, ...
		if (path.equals("/")) {
			return true;
		}

		// second check: is the pathname a mountpoint? If so, ...
		if (MountTable.isMountPoint(path)) {
			return true;
		}

		// third check: is the pathname a path or a file name? If so, ..
		if (DirectoryEntry.getINodeOf(path) != null) {
			return true;
		}

		// fourth check: does it exist without the trailing slash? If so, ...
		if (DirectoryEntry.getINodeOf(stripTrailingSlash(path)) != null) {
			return true;
		}
		// otherwise, say no..
		return false;
	}

	/**
	 * Returns true if the pathname is the root, a mount point, or has an inode.
	 *
	 * @param pathname any path string
	 */
	static boolean pathExists(String pathname)
	{
		String path = toDirectoryPath(pathname);
		//if the path is the root name of the filesystem
		if (path.equals("/")) {
			return true;
		}

		//if the path is a mountpoint
		if (MountTable.isMountPoint(path)) {
			return true;
		}
		//if no inode belongs to the path
		if (DirectoryEntry.getINodeOf(path) == null) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if pathname exists as a directory or mountpoint, false otherwise
	 */
	private static boolean isDirectory(String pathname)
	{
		String path = toDirectoryPath(pathname);

		//if the path is the root name of the filesystem
		if (path.equals("/")) {
			return true;
		}

		//if the path is a mountpoint
		if (MountTable.isMountPoint(path)) {
			return true;
		}

		//otherwise a directory entry must exist under the path with trailing "/"
		return DirectoryEntry.hasEntry(path);
	}

	/**
	 * Normalizes the path name as follows:
	 * A path is a String that may or may not start with '/' and may or may not
	 * end with '/'.
	 * The result starts with a single '/' and has no repeated '/'.
	 */
	static String normalizePath(String rawPath)
	{
		// A slash is always prepended, then double slashes are collapsed one at a time. For
		// example, "a//b" becomes "//a//b", then "/a//b", then "/a/b".
		String path = new String("/" + rawPath);

		String twoMoreSlashes = new String("//");

		int i;

		while ((i = path.indexOf(twoMoreSlashes)) != -1) {
			path = new String(path.substring(0, i) + path.substring(i
					+ twoMoreSlashes.length() - 1, path.length()));
		}

		return path;
	}

	/**
	 * Convenience function that adds '/' at the end of a path name if needed.
	 */
	static String toDirectoryPath(String path)
	{
		return normalizePath(path + "/");
	}

	/**
	 * Returns the normalized path without its trailing '/'
	 */
	static String stripTrailingSlash(String path)
	{
		String temp = toDirectoryPath(path);
		// The trailing slash is dropped. For "/" the result is the empty string.
		return temp.substring(0, temp.length() - 1);
	}

	/**
	 *  Creates a file in the pathname, or a directory if the pathname
	 *  ends with '/', like /A/ or /A/B/.
	 *  If the parent directory does not exist, an attempt is made to create
	 *  it first. If this fails, or the parent is not a directory, a failure
	 *  is reported.
	 *
	 * @param path pathname to be created
	 * @param size number of bytes in file
	 * @return 100 on success, 101 on failure
	 */
	public final static int do_create(String path, int size)
	{
		int deviceNumber, entryType, blockSize;

		String pathName = normalizePath(path);
		ModOut.print("osp.FileSys.FileSys", "Creating file: create(" + pathName +
					 "," + size + ")");

		//Condition check: was a mount point given (instead of a file path name)?
		if (MountTable.isMountPoint(pathName)) {
			if (OspErrors.fileSysPathnameIsMountPoint.isPassed()) {
				OspErrors.fileSysPathnameIsMountPoint
				.logMessage("Pathname is a mount point. Should return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		}

		// find out what type of file is being created
		if (isDirectoryPath(pathName)) {
			// A directory always gets the default size of one byte, whatever size the caller
			// passed.
			size = defaultBlockSize;
			entryType = DirEntry;
		} else if (isFilePath(pathName)) {
			entryType = FileEntry;
		} else {
			return FAILURE;
		}

		// if parent path does not exist, create it
		if (!pathExists(getParentPath(pathName))) {
			// This call is passed the parent path and the default size. The check right after it
			// detects whether a parent now exists.
			create(getParentPath(pathName),defaultBlockSize);
		}
		if (!pathExists(getParentPath(pathName))) {
			ModOut.print("osp.FileSys.FileSys", "Couldn't create intermediate " +
						 "directory for " + pathName);
			return FAILURE;
		}

		// The parent must be a directory. An existing file used as a parent is rejected.
		if (!isDirectory(getParentPath(pathName))) {
			ModOut.print("osp.FileSys.FileSys",
						 new StringBuilder().append("File ").append(pathName).append(" cannot be created, because ")
						 .append("the intermediate path ").append(stripTrailingSlash(getParentPath(
									 pathName))).append(" exists but is not a directory").toString());
			return FAILURE;
		}
		// Check whether path name already exists
		if (entryExists(pathName)) {
			if (OspErrors.fileSysPathExists.isPassed()) {
				OspErrors.fileSysPathExists
				.logMessage("Path already exists. Should return FAILURE, but doesn't");
			} else {
				ModOut.print("osp.FileSys.FileSys",
							 "File/directory " + pathName + " exists -- can't create");
				return FAILURE;
			}
		}

		// The device is taken from the mount of the path, and both the free-space check and the
		// allocation use it.
		deviceNumber = (MountTable.getDeviceId(pathName));

		// convert the size in bytes to a number of blocks
		blockSize = (int)Math.ceil((float)size / blockDivisor);
		if (OspErrors.fileSysDecreasingBlockSize.isPassed()) {
			OspErrors.fileSysDecreasingBlockSize
			.logMessage("Decreasing blockSize from " + blockSize + " to " + --blockSize + "");
		}
		//Check: is the path a file path? If so, print file size
		if (entryType == FileEntry) {
			ModOut.print("osp.FileSys.FileSys", "New file size " + blockSize + " blocks");
		}
		//Check: is the number of free blocks on device strictly less than file size?
		//If so, ...

		if (INode.getFreeBlocks(deviceNumber) < blockSize) {
			if (OspErrors.fileSysNotEnoughBlocks.isPassed()) {
				OspErrors.fileSysNotEnoughBlocks
				.logMessage("Not enough free blocks. Should return FAILURE, but doesn't");
			} else {
				ModOut.print("osp.FileSys.FileSys", "Not enough free blocks on device " + deviceNumber);
				return FAILURE;
			}
		}

		// create an iNode for this new entry
		INode iNode = new INode(deviceNumber);
		if (iNode == null) {
			return FAILURE;
		}

		// register the new iNode in the iNode table (to check iNode usage)
		INode.registerInode(iNode);

		// This counts the first link, which keeps the inode alive after delete until the link
		// count and the open count both reach zero.
		iNode.incrementLinkCount();

		// allocate the blocks of the file
		for (int i = 0; i < blockSize; i++) {
			if (iNode.allocateBlock() == -1) {
				ModOut.print("osp.FileSys.FileSys", "In do_create: " +
							 "Not enough space on device for " + iNode + " for file " +
							 pathName + " of size " + size);
				return FAILURE;
			}
		}

		// error injection: allocate one extra block
		if (OspErrors.fileSysAllocatingExtraBlock.isPassed()) {
			int spaceLeft = INode.getFreeBlocks(deviceNumber);

			iNode.allocateBlock();
			OspErrors.fileSysAllocatingExtraBlock
			.logMessage("Allocating an extra block; free blocks changed from " + spaceLeft +
					" to " + INode.getFreeBlocks(deviceNumber));
		}
		// error injection: make the block count too small
		if (OspErrors.fileSysBlockCountIncorrect.isPassed()) {
			OspErrors.fileSysBlockCountIncorrect
			.logMessage("Making inode blockCount less than correct value");
			iNode.setBlockCount(iNode.getBlockCount() - 1);
		}

		// define a new directory entry table entry
		DirectoryEntry newEntry = new DirectoryEntry(pathName, entryType, iNode);

		// add the new entry to the directory entry table
		if (OspErrors.fileSysNotInsertingDirEntry.isPassed()) {
			OspErrors.fileSysNotInsertingDirEntry.logMessage("Not inserting directory entry into table");
		} else {
			DirectoryEntry.addEntry(newEntry);
		}

		// log the creation
		if (entryType == FileEntry) {
			ModOut.print("osp.FileSys.FileSys",
						 new StringBuilder().append(iNode).append("\n\t  ")
						 .append("File `").append(pathName).append("', blocksize=")
						 .append(blockSize).append(" created on device ").append(deviceNumber).toString());
		} else {
			ModOut.print("osp.FileSysFileSys", "Directory `" + pathName +
						 "' created on device " + deviceNumber);
		}

		if (OspErrors.fileSysDoCreateWrongRetCode.isPassed()) {
			OspErrors.fileSysDoCreateWrongRetCode.logMessage("Should return SUCCESS, but returns FAILURE");
			return FAILURE;
		} else {
			return SUCCESS;
		}
	}

	/**
	 *  Creates a hard link to a file. The link must be on the same device
	 *  as the file and must not exist yet.
	 *
	 * @param path is an existing file
	 * @param linkName is a non-existing file name
	 * @return 100 on success, 101 on failure
	 */
	public final static int do_link(String path, String linkName)
	{
		String pathName, link;

		pathName = normalizePath(path);
		link = normalizePath(linkName);
		int type = FileEntry;

		//Condition check: is link file name a mount point?
		if (MountTable.isMountPoint(link)) {
			if (OspErrors.fileSysLinkIsMountPoint.isPassed()) {
				OspErrors.fileSysLinkIsMountPoint
				.logMessage("Link name is a mount point. Should return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		}
		// check whether link name is a valid equivalent file name for pathname
		if (isDirectory(pathName)) {
			if (OspErrors.fileSysPathIsDir.isPassed()) {
				OspErrors.fileSysPathIsDir.logMessage("Path name is a directory. Should return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		} else if (isFilePath(link) && pathExists(pathName)) {
			type = FileEntry;
		} else {
			if (OspErrors.fileSysLinkInvalidFile.isPassed()) {
				OspErrors.fileSysLinkInvalidFile
				.logMessage("Link name is an invalid file name. Should return FAILURE, but doesn't");
				return SUCCESS;
			} else if (OspErrors.fileSysLinkTargetNonExistent.isPassed()) {
				OspErrors.fileSysLinkTargetNonExistent.logMessage(
					"Link target file name doesn't exist. Should return FAILURE, but returns SUCCESS");
				return SUCCESS;
			} else {
				return FAILURE;
			}
		}
		// The parent of the link must already exist as a directory. Unlike do_create, no parent
		// is created here.
		if (!isDirectory(getParentPath(link))) {
			return FAILURE;
		}

		// check whether linkName already exists
		if (entryExists(link)) {
			if (OspErrors.fileSysLinkAlreadyExists.isPassed()) {
				OspErrors.fileSysLinkAlreadyExists
				.logMessage("Link name already existsShould return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		}

		// Condition check: is the path name and link file name on the same device?
		if (MountTable.getDeviceId(pathName) != MountTable.getDeviceId(link)) {
			if (OspErrors.fileSysPathAndLinkOnDiffDevices.isPassed()) {
				OspErrors.fileSysPathAndLinkOnDiffDevices
				.logMessage("Path name and link name aren't on same device. Should return FAILURE, but doesn't");
			} else {
				return FAILURE;
			}
		}

		// find inode of path name
		INode iNode = DirectoryEntry.getINodeOf(pathName);
		if (iNode == null) {
			return FAILURE;
		}

		// add directory entry with linkName to point to same inode as
		// the entry for path name
		DirectoryEntry.addEntry(
			new DirectoryEntry
				(link, type, iNode));
		// make sure inode knows that it has another pointer to it
		iNode.incrementLinkCount();

		ModOut.print("osp.FileSys.FileSys", "File link `" + link + "' -> `" + pathName + "' created");

		if (OspErrors.fileSysDoLinkWrongRetCode.isPassed()) {
			OspErrors.fileSysDoLinkWrongRetCode.logMessage("Should return SUCCESS, but returns FAILURE");
			return FAILURE;
		} else {
			return SUCCESS;
		}
	}

	/**
	 * Remove the specified pathName. If the file is opened currently,
	 * it should be deleted after it is closed, i.e. the associated
	 * inode should be also deallocated then.
	 *
	 * @param pathname is relative to current directory, or root if
	 *                 it's an absolute pathName
	 * @return 100 on success, 101 on failure
	 */
	public final static int do_delete(String pathname)
	{
		String path = normalizePath(pathname);
		// check whether the path and inode exist
		if (!pathExists(path)) {
			if (OspErrors.fileSysDeletingNonexistentpath.isPassed()) {
				OspErrors.fileSysDeletingNonexistentpath.logMessage("Returns SUCCESS when path doesn't exist");
				return SUCCESS;
			}
			ModOut.print("osp.FileSys.FileSys", "File `" + path + "' doesn't exist -- cannot delete");
			return FAILURE;
		}

		// cannot delete mount points
		if (MountTable.isMountPoint(path)) {
			ModOut.print("osp.FileSys.FileSys", "Cannot delete mount points: `" + path + "'");
			return FAILURE;
		}
		// cannot delete directories that are non-empty
		if (isDirectory(path)) {
			// A directory with any path beneath it cannot be deleted, see isEmptyDirectory.
			if (!isEmptyDirectory(path)) {
				ModOut.print("osp.FileSys.FileSys", "Cannot delete non-empty " +
							 "directory: `" + path + "'");
				return FAILURE;
			}
		}

		INode iNode = DirectoryEntry.getINodeOf(path);

		ModOut.print("osp.FileSys.FileSys", "Request to delete `" + path + "'; " + iNode);

		if (iNode == null) {
			ModOut.error("osp.FileSys.FileSys", "Something wrong: the inode doesn't exist, although " +
						 "the directory listing says the file " + path + " exists");
			return FAILURE;
		}

		// if the iNode being removed is a pure link, then just decrease its
		// pure link count by one
		if (iNode.getLinkCount() > 0) {
			iNode.decrementLinkCount();
			ModOut.print("osp.FileSys.FileSys",
						 new StringBuilder().append("Deleting a hard link to `").append(path).append("'\n\t  ")
						 .append("link count: ").append(iNode.getLinkCount()).append(";  open count: ").append(
								 iNode.getOpenCount()).toString());
		} else if (iNode.getOpenCount() > 0) {
			ModOut.print("osp.FileSys.FileSys", iNode + " stays: the file is still open");
		}
		// if the directory entry containing path and iNode exists, remove the pair

		DirectoryEntry.removeEntry(path);

		// If the iNode has no link count and open count, deallocate its blocks
		// and deregister the inode
		if (iNode.getLinkCount() + iNode.getOpenCount() == 0) {
			if (OspErrors.fileSysDeletedFileKeptSpace.isPassed()) {
				OspErrors.fileSysDeletedFileKeptSpace.logMessage("Not deallocating space of deleted file");
			} else {
				iNode.releaseBlocks();
			}

			ModOut.print("osp.FileSys.FileSys",
						 new StringBuilder().append(iNode).append(" cleaned up: ").append("device ").append(
								 iNode.getDevice()).append(" now has ").append(INode
										 .getFreeBlocks(iNode.getDevice())).append(" blocks free").toString());

			INode.unregisterInode(iNode);
		}
		if (OspErrors.fileSysDoDeleteWrongRetCode.isPassed()) {
			OspErrors.fileSysDoDeleteWrongRetCode.logMessage("Returns FAILURE instead of SUCCESS");
			return FAILURE;
		} else {
			return SUCCESS;
		}
	}

	/**
	 * Return a vector filled with the pathnames of all entries directly
	 * inside a directory.
	 *
	 * @param pathname the pathname to the directory to list
	 * @return vector with the pathnames of the entries one level below the
	 *         directory, or null if the directory doesn't exist
	 */
	public final static Vector do_dir(String pathname)
	{
		String path = toDirectoryPath(pathname);
		ModOut.print("osp.FileSys.FileSys", "Listing directory `" + path + "'");

		//Check: is pathname not a directory?
		if (!isDirectory(path)) {
			ModOut.print("osp.FileSys.FileSys", "Directory `" + path + "' " +
						 "doesn't exist");
			if (OspErrors.fileSysDoDirShouldReturnNull.isPassed()) {
				OspErrors.fileSysDoDirShouldReturnNull.logMessage("Should return null, but won't");
			} else {
				return null;
			}
		}

		Vector directoryList = new Vector();

		// need to go through list of all files and select those that are
		// one level below
		Enumeration e = DirectoryEntry.listEntries();
		while (e.hasMoreElements()) {
			DirectoryEntry de = (DirectoryEntry)e.nextElement();

			// strip trailing slash to find entries that start with path
			// (path is always terminated with a slash)
			String name = stripTrailingSlash(de.getName());

			// Only direct children are kept: the name has the prefix, is not the directory itself,
			// and has no further "/" after the prefix.
			if (name.startsWith(path) && !de.getName().equals(path) &&
					name.indexOf("/", path.length()) == -1) {
				directoryList.addElement(de.getName());
			}
		}
		// any corrupted entries?
		if (OspErrors.fileSysDoDirRemovesEntry.isPassed() && directoryList.size() > 0) {
			// remove an arbitrary entry
			OspErrors.fileSysDoDirRemovesEntry.logMessage("Removing entry 0 from listing");
			directoryList.removeElementAt(0);
		}
		if (OspErrors.fileSysDoDirAddsDuplicate.isPassed() && directoryList.size() > 0) {
			// add an arbitrary entry in
			OspErrors.fileSysDoDirAddsDuplicate.logMessage("Adding a duplicate entry to listing");
			directoryList.addElement(directoryList.elementAt(0));
		}

		return directoryList;
	}

	/**
	 * Returns true if the directory is empty
	 */
	private static boolean isEmptyDirectory(String pathname)
	{
		String path = toDirectoryPath(pathname);

		Enumeration e = DirectoryEntry.listEntries();
		while (e.hasMoreElements()) {
			DirectoryEntry de = (DirectoryEntry)e.nextElement();
			// Any entry under the prefix counts, at any depth.
			if (de.getName().startsWith(path) && !de.getName().equals(path)) {
				return false;
			}
		}
		return true;
	}


	public static void atError()
	{
	}

	public static void atWarning()
	{
	}
}
