package osp.filesys;

import java.util.Enumeration;
import java.util.Hashtable;

import osp.IFLModules.IflDirectoryEntry;

/**
 * A directory entry maps a pathname to an inode.
 *
 * All entries are kept in one flat table keyed by pathname, so nesting is
 * only expressed by the pathnames themselves. Listing a directory traverses
 * the whole table, looking for pathnames below the directory.
 */
public class DirectoryEntry extends IflDirectoryEntry {
    /*
     * entries is a static table that maps pathnames to DirectoryEntry objects
     */
    private static java.util.Hashtable entries = null;

    /**
     * Creates the entry table
     */
    static void initEntryTable() {
        // This is a flat table. Nesting exists only in the key strings.
        entries = new Hashtable();
    }

    /**
     * Creates a new DirectoryEntry using pathName, type and inode
     */
    public DirectoryEntry(String pathName, int type, INode inode) {
        super(pathName,type,inode);
    }

    /**
     * Returns the inode for pathName or null if no such path exists
     */
    public static INode do_getINodeOf(String pathName) {
        DirectoryEntry dirEntry = findEntry(pathName);
        if (dirEntry == null) {
            return null;
        } else {
            return dirEntry.getINode();
        }
    }

    /**
     * Gets the DirectoryEntry associated with pathName or return null if no such
     * entry exists
     */
    private static DirectoryEntry findEntry(String pathName) {
        // look the path up first with a trailing '/', then without
        DirectoryEntry directoryEntry = (DirectoryEntry)entries.get
                (FileSys.toDirectoryPath(pathName));
        if (directoryEntry != null) {
            return directoryEntry;
        }
        directoryEntry = (DirectoryEntry)entries.get
                (FileSys.stripTrailingSlash(pathName));
        if (directoryEntry != null) {
            return directoryEntry;
        }
        return null;
    }

    /**
     * adds a new DirectoryEntry to the system
     */
    static void addEntry(DirectoryEntry directoryEntry) {
        // The key is the entry's stored path, exactly as given. An existing key is replaced
        // silently.
        entries.put(directoryEntry.getName(), directoryEntry);
    }

    /**
     * Removes the entry from the system
     */
    static DirectoryEntry removeEntry(String pathName) {
        // remove the path first with a trailing '/', then without
        pathName = FileSys.toDirectoryPath(pathName);
        DirectoryEntry directoryEntry = (DirectoryEntry)entries.remove(pathName);
        if (directoryEntry != null) {
            return directoryEntry;
        }
        pathName = FileSys.stripTrailingSlash(pathName);
        directoryEntry = (DirectoryEntry)entries.remove(pathName);
        if (directoryEntry != null) {
            return directoryEntry;
        }
        return null; // pathName not in table
    }

    /**
     * returns true if pathName is a key of the entry table
     */
    static boolean hasEntry(String pathName) {
        // This is an exact key match with no normalization. Callers must pass the stored form of
        // the path.
        return entries.containsKey(pathName);
    }

    /**
     * returns all entries of the entry table
     */
    static Enumeration listEntries() {
        return (entries.elements());
    }


}
