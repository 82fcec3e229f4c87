/*
 * Keeps a static hashtable of directory entries keyed by path and checks
 * DirectoryEntry.do_getINodeOf() against it, logging whenever the two disagree. Directory entries
 * are keyed by their toDirPath form and other entries by their withoutTrailingSlash form, and
 * addEntry normalizes the name before storing it. initEntries must run before any lookup, add or
 * remove, because the table is null until then. findEntry and removeEntry try the directory key
 * first and then the plain key.
 */
package osp.IFLModules;

import java.util.Enumeration;
import java.util.Hashtable;

import osp.Utilities.SimulationLogger;
import osp.filesys.DirectoryEntry;
import osp.filesys.INode;

/**
 * Keeps its own table of entries, keyed by normalized name, to cross-check what
 * DirectoryEntry.do_getINodeOf() reports.
 */
public class IflDirectoryEntry extends osp.Utilities.GlobalVariables {

    private String name;
    private INode inode;
    private int type;

    public IflDirectoryEntry(String name, int type, INode inode){
	// Each type gets the same key form that findEntry and removeEntry probe. A null inode is only
	// logged and is still stored.
	if(type == DirEntry)
	    this.name = IflFileSys.toDirPath(name);
	else 
	    this.name = IflFileSys.withoutTrailingSlash(name);
	this.inode = inode;
	this.type = type;
	if(inode == null)
	    SimulationLogger.logSimInfo(this, "Null inode passed to DirectoryEntry constructor");
    }
    
    public final String getName(){
	return name;
    }
    
    public final INode getINode(){
	return inode;
    }
    
    public final int getType(){
	return type;
    }
    
    static Hashtable entries;
    static void initEntries(){
	entries = new Hashtable();
    }

    @Override
    public String toString(){
	return "DirectoryEntry(" + name + "," + inode +"," + printableType(type)+")";
    }
    
    /**
     * The result is always the student lookup's answer. The local table only decides whether a
     * mismatch is logged, which happens when exactly one of the two sources knows the path.
     */
    public static INode getINodeOf(String arg) {
	INode inode = DirectoryEntry.do_getINodeOf(arg);
	IflDirectoryEntry entry = IflDirectoryEntry.findEntry(arg);
	if (entry==null) {
	    if (inode==null) 
		return null;
	    else 
		SimulationLogger.logSimInfo("osp.IFLModules.DirectoryEntry", "File `"+arg+"' doesn't exist (or should not exist), but do_getINodeOf("+arg+") returns non-null");
	}
	else {
	    if (inode==null) 
		SimulationLogger.logSimInfo("osp.IFLModules.DirectoryEntry", "File `"+arg+"' exists (or should exist), but do_getINodeOf("+arg+") returns null");
	}
	return inode;
	       
    }

    static INode lookupINode(String path) {
	INode inode = DirectoryEntry.do_getINodeOf(path);
	if (inode==null) 
	    SimulationLogger.logSimInfo("osp.IFLModules.DirectoryEntry", "File `"+path+"' exist, but do_getINodeOf() returns null");
	return inode;
    }
        
    static IflDirectoryEntry findEntry(String arg) {
	/* Look for directories first! */
        IflDirectoryEntry d = (IflDirectoryEntry) entries.get(IflFileSys.toDirPath(arg));
	if (d!=null)
	    return d;
	return (IflDirectoryEntry) entries.get(IflFileSys.withoutTrailingSlash(arg)); 
    }
	
    static void addEntry(IflDirectoryEntry de)	{
	de.name = IflFileSys.normalizePath(de.name);
	entries.put(de.name, de);
    }

    static IflDirectoryEntry removeEntry(String arg) {
	/* Remove directories first! */
        String filename = IflFileSys.toDirPath(arg);
	IflDirectoryEntry retval = (IflDirectoryEntry)entries.remove(filename);
	if (retval != null)
	    return retval;
	// The plain key is derived from the directory form, not from arg, so both probes start from
	// the same path.
	filename = IflFileSys.withoutTrailingSlash(filename);
	return (IflDirectoryEntry) entries.remove(filename);
    }
	
    /**
     * This is an exact key match with no path conversion, so the caller must pass the stored form.
     */
    static boolean containsEntry(String arg) { 
	return entries.containsKey(arg);
    }
	
    static Enumeration allEntries() {
	return entries.elements();
    }

    public static final void listDirectory(String arg) {
	String name = IflFileSys.toDirPath(arg);
	StringBuffer s = new StringBuffer("Contents of directory "+name+"\n");
	for (Enumeration en = allEntries();en.hasMoreElements(); ) {
	    IflDirectoryEntry entry = (IflDirectoryEntry) en.nextElement();
	    String fileName = IflFileSys.withoutTrailingSlash(entry.name);
	    // Only direct children are kept. With name "/a/", "/a/b" passes, but "/a/b/c" fails
	    // because a "/" appears after the prefix. The directory itself fails the length test.
	    if (fileName.length() > name.length() &&
		fileName.startsWith(name) && 
		fileName.indexOf("/",name.length())==-1)
		    s.append("\t    "+fileName+"\n");
	}
	s.append("\t---------------- End --------------");
	SimulationLogger.logSimMessage("osp.IFLModules.DirectoryEntry", s.toString());
    }

}
