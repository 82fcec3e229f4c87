package osp.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Class with global static constants and variables.
 * These are common to the Simulation and GUI code.
 *
 * Add new entries at the end.
 */

public class GlobalVariables
{
    /********************************* PageFault framework ************************************/
    
    //******************************* ReturnCode ***********************************************/

    /**
     * Represents success.
     */
    public static final int SUCCESS    = 100;
	 
    /**
     * Represents failure.
     */
    public static final int FAILURE    = 101;

    /**
     * Represents NotEnoughMemory.
     */
    public static final int NotEnoughMemory     = 102;

    /**
     * Represents DuplicatePageFault.
     */
    public static final int DuplicatePageFault     = 103;
     
    /********************************** Global Policy ****************************************/

    public static final int Avoidance = 0;

    /**
     * Policy values share the numbers 0 and 1 with other groups here; each group is only
     * meaningful inside its own context.
     */
    public static final int Detection = 1;


    /************************************used in DeadlockDetection***********************/

    public static final int Denied = 0;

    /**
     * The same numbers are used as TaskLive and TaskTerm, so printableStatus reports the
     * Denied/Suspended/Granted names for 0, 1 and 2.
     */
    public static final int Suspended = 1;

    public static final int Granted = 2;

    /************************************ used in Thread registers ************************************/
     
    /**
     * Indicates no value assigned
     */
    public static final int NONE = -1;
    
    /********************************* Status ****************************************/

   /**
     * Represents Status = TaskLive.
     */
    public static final int TaskLive   =  0;
	 
   /**
     * Represents Status = TaskTerm.
     */
    public static final int TaskTerm   =  1;

    /**
     * Represents Status = PortLive.
     */
    public static final int PortLive   =  10;

     /**
     * Represents Status = PortDestroyed.
     */
    public static final int PortDestroyed   =  11;
     
     /**
      * Represents Status = ThreadReady.
      */
     public static final int ThreadReady    =  20;
     /**
      * Represents Status = ThreadRunning.
      */
     public static final int ThreadRunning  =  21;
     
     /**
      * Represents Status = ThreadKill.
      */
     public static final int ThreadKill     =  22;
     
     /**
      * Represents Status = ThreadWaiting.
      */
     public static final int ThreadWaiting  =  30;


     
    
    /********************************* Access ********************************************/

     
   /**
     * Represents ReadAccess by MMU.
     */
    public static final int MemoryRead     =  21;

   /**
     * Represents WriteAccess by MMU.
     */
    public static final int MemoryWrite     =  22;

    /**
     * Represents MemoryLock access by MMU.
     */
    public static final int MemoryLock     =  23;
    
    
    /**
     * Represents WriteAccess of page.
     */
    public static final int FileWrite     =  33;

   /**
     * Represents ReadAccess of page.
     */
    public static final int FileRead      =  34;

    

    
    /********************************* Disk Device ****************************************/
    
    /**
     * Represents no disk device.
     */
    public static final int NoDevice    =  -1;
    
    /**
     * Represents Swap disk.
     */
    public static final int SwapDeviceID     =  0;
	 
    /**
     * Represents DiskDevice1
     */
    public static final int Disk1     =  1;



     /**
      * Represents DiskDevice2
      */
     public static final int Disk2     =  2;


     /**
      * Represents DiskDevice3
      */
     public static final int Disk3     =  3;


     /**
      * Represents DiskDevice4
      */
     public static final int Disk4     =  4;
     
     /**
      * Maximum number of disks
      */
     public static final int MaxDisk = 4;

     /********************************* Interrupt Type ****************************************/
     
     /**
      * Page Fault
      */
     public static final int PageFault    =  0;
  
     /**
      * IO interrupt
      */
     public static final int DiskInterrupt     =  1;
    
     /**
      * Timer interrupt
      */
     public static final int TimerInterrupt      =  2;

     /**
      * Number of interrupt types
      */
     
     public static final int NumOfInterruptTypes     =  3;
     
     /********************************* File Entry Type ****************************************/
 	
      /**
       * Type = FileEntry
       */
      public static final int FileEntry = 111;
     
    
     /**
      * Type = DirectoryEntry
      */
     public static final int DirEntry = 112;
    
    /**
     * Path separator for file and directory names, used with the swap mount point below.
     */
    public static final String DirSeparator = "/";
    
    /**
     * Used when MMU asks for mounting a swap device during simulation set-up.
     */
   	public static final String SwapDeviceMountPoint = "/vm/";
    
     /********************************* Daemon Task ****************************************/
     
     /**
      * make TaskID = 0 reserved for Daemon Task.
      */
     public static final int DaemonTaskID =  0;
    

    /********************************* User options ****************************************/

    public static String userOption;




    //******************************* Utility functions ***************************************/

    /**
     * Returns a printable string for any return code given as a parameter.
     * 
     * @param code The given return code.
     * 
     * @return The corresponding string.
     */
    public static final String printableRetCode (int code)
    {
        // Every code other than the three checked here, FAILURE included, prints as "FAILURE".
        if (code==SUCCESS){
            return "SUCCESS";
        }
        else if (code==NotEnoughMemory){
            return "NotEnoughNenory";
        }else if (code == DuplicatePageFault){
            return "DuplicatePageFault";
        }
            
        return "FAILURE";
    }
    



    
    /**
     * Returns a printable string for a boolean return code given as parameter.
     * 
     * @param ok The given return code.
     * @return The corresponding string.
     */
    public static final String printableRetCode (boolean ok)
    {
        if (ok){
            return "SUCCESS";
        }
        else{
            return "FAILURE";
        }
    }



    /**
     * Returns a printable string for any status given as a parameter.
     * 
     * @param status  The given status.
     * 
     * @return The corresponding string.
     */
    public static final String printableStatus (int status)
    {
        // Order matters: 0 to 2 match the deadlock results first, so TaskLive and TaskTerm are
        // never returned for those numbers.
        if (status == Granted){
            return "Granted";
        }
        else if (status == Suspended){
            return "Suspended";
        }
        else if (status == Denied){
            return "Denied";
        }
        else if (status == TaskLive){
            return "TaskLive";
        }
        else if (status == TaskTerm){
            return "TaskTerm";
        }
        else if (status == PortLive) {
            return "PortLive";
        }
        else if (status == PortDestroyed){
            return "PortDestroyed";
        }
        else if (status == ThreadReady){
            return "ThreadReady";
        }
        else if (status == ThreadRunning){
            return "ThreadRunning";
        }
        else if (status == ThreadKill){
            return "ThreadKill";
        }
        else if (status >= ThreadWaiting){
            return "ThreadWaiting" + (status - ThreadWaiting);
        }

        // Values below 30 that match no name, negatives among them, print as "NONE".
        return "NONE";
    }


	
    /**
     * Returns a printable short string for a status 
     * 
     * @param status The given status.
     * 
     * @return The corresponding string.
     */
    public static final String printableShortStatus (int status)
    {
		
        // Task and port statuses share "L" because only their live states are abbreviated the same
        // way.
        if (status == TaskLive){
            return "L";
        }
        else if (status == TaskTerm){
            return "T";
        }
        else if (status == PortLive) {
            return "L";
        }
        else if (status == PortDestroyed){
            return "D";
        }
        else if (status == ThreadReady){
            return "RD";
        }
        else if (status == ThreadRunning){
            return "RU";
        }
        else if (status == ThreadKill){
            return "KL";
        }
        else if (status >= ThreadWaiting){
            // For example 31 gives "W1".
            return "W" + (status - ThreadWaiting);
        }
        else{
            return "NN";
        }
    }


    /**
     * Returns a printable string for any request type given as a parameter.
     * 
     * @param request  The request to print.
     * 
     * @return The corresponding string.
     */
    public static final String printableRequest (int request)
    {
        // MemoryRead and MemoryWrite use the same numbers as ThreadRunning and ThreadKill, so the
        // meaning depends on which printer the caller picks.
        if (request == MemoryRead){
            return "MemoryRead";
        }
        else if (request == MemoryWrite){
            return "MemoryWrite";
        }
        else if (request == MemoryLock){
            return "MemoryLock";
        } 
        else if (request == FileWrite){
            return "FileWrite";
        }
        else if (request == FileRead){
            return "FileRead";
        }
        else{
            return "Unknown";
        }
    }
        

    /**
     * Returns a printable string for any device given as a parameter.
     * 
     * @param disk  The disk to print.
     * 
     * @return The corresponding string.
     */
    public static final String printableDevice (int disk)
    {
        if (disk == SwapDeviceID){
            return "SwapDeviceID";
        }
        else if (disk == Disk1){
            return "Disk1";
        }
        else if (disk == Disk2){
            return "Disk2";
        }
        else if (disk == Disk3){
            return "Disk3";
        }
        else if (disk == Disk4){
            return "Disk4";
        }
        else if (disk == NoDevice){
            return "NoDevice";
        }
        else{
            return "Unknown";
        }
    }




    /**
     * Returns a printable string for any interrupt type given as a parameter.
     * 
     * @param interrupt  The interrupt to print.
     * 
     * @return The corresponding string.
     */
    public static final String printableInterrupt (int interrupt)
    {
        if (interrupt == PageFault){
            return "PageFault";
        }
        else if (interrupt == DiskInterrupt){
            return "DiskInterrupt";
        }
        else if (interrupt == TimerInterrupt){
            return "TimerInterrupt";
        }
        else{
            return "Unknown";
        }
    }

    /**
     * Returns a printable string for any entry type given as a parameter.
     * 
     * @param type  The type to print.
     * 
     * @return The corresponding string.
     */
    public static final String printableType (int type)
    {
        if (type == FileEntry) {
            return "FileEntry";
        }
        else if (type == DirEntry) {
            return "DirEntry";
        }
        else {
            return "Unknown";
        }
    }


    /*************************************************************
     * 
     * 
     *************************************************************/

    /**
     * Returns a string describing the current calling sequence.
     * This function always returns the immediate calling function.
     * For example, if the function f1() calls the function f2()
     * which in turn calls the function getPartialStackTrace(), the
     * second line will reveal the file name and line number where
     * f1() is calling f2().
     *
     * @return One line describing the calling sequence.
     */
    public static final String getPartialStackTrace ()
    {
        return getPartialStackTrace (0, 1);
    }


    /**
     * Returns a string describing the current calling sequence.
     * This function decreases the level of depth by "skipCallers". A value
     * of "0" means the next level back, a value of two means skipping
     * two levels and so on.
     *
     * @param skipCallers  skip calling functions (0 means just one level back, 1 two levels, etc)
     *
     * @return One line describing the calling sequence.
     */
    public static final String getPartialStackTrace (int skipCallers)
    {
        return getPartialStackTrace (skipCallers, 1);
    }


    /**
     * Returns a string describing the full calling sequence.
     *
     * @return the entire stack trace.
     */
    public static final String getFullStackTrace ()
    {
        // A depth of -1 means the trace is taken to its end.
        return getPartialStackTrace (0, -1);
    }


    /**
     * Returns a string describing the full calling sequence but starting at a given level.
     * This function decreases the level of depth by "skipCallers". A value
     * of "0" means the next level back, a value of two means skipping
     * two levels and so on.
     *
     * @param skipCallers  skip calling functions (0 means just one level back, 1 two levels, etc)
     *
     * @return the entire stack trace.
     */
    public static final String getFullStackTrace (int skipCallers)
    {
        return getPartialStackTrace (skipCallers, -1);
    }


    /**
     * Returns a string describing the current calling sequence.
     * This function decreases the level of depth by "skipCallers". A value
     * of "0" means the next level back, a value of two means skipping
     * two levels and so on.
     *
     * @param skipCallers  skip the names of "skipCallers" functions
     *        (0 means just one level back, 1 two levels, etc)
     *
     * @param depth  How many levels of the trace to dump.
     *        A value of -1 means all levels.
     *
     * @return dump one line describing the calling sequence.
     */
    public static final String getPartialStackTrace (int skipCallers, int depth)
    {
        // The trace is made inside this method, so its lines count this method and the overloads
        // calling it.
        Throwable tw = new Throwable();

        StringWriter sw = new StringWriter();

        tw.printStackTrace (new PrintWriter (sw, true));

        String trace = sw.getBuffer().toString();

        int start=-1;
        // Skips the header line and the frames of this utility itself, plus skipCallers more; for
        // example skipCallers 0 moves past three newlines.
        for (int i=0; i<skipCallers+3; i++) {
            start = trace.indexOf ("\n", start+1);
        }

        int n = trace.indexOf ("\n", start+1);

        // With depth -1 the loop runs until no newline is left, and n then stops at the last
        // character.
        for (int i=0; depth==-1 || i<depth-1; i++) {
            n = trace.indexOf("\n", n+1);
            if (n == -1) {
                n = trace.length() - 1;
                break;
            }
        }

        // When depth runs past the end, n is length-1, so the final character of the trace is
        // dropped before trim.
        return trace.substring (start+1, n).trim();
    }



    /**
     * This function returns the stack trace of a 
     * given exception.
     *
     * @param ex  The exception whose stack trace to collect.
     *
     * @return dump the entire stack trace in a string.
     */
    public static final String getExceptionStack (Exception ex)
    {
        StringWriter sw = new StringWriter();

        ex.printStackTrace (new PrintWriter (sw, true));

        return sw.getBuffer().toString();
    }
}
