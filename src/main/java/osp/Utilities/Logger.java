package osp.Utilities;

import osp.Devices.Device;
import osp.EventEngine.EventDriver;
import osp.Memory.MMU;
import osp.Resources.ResourceCB;
import osp.Tasks.TaskCB;
import osp.Threads.ThreadCB;
import osp.ports.Port;
import osp.filesys.FileSys;

/**

   This class writes log records (information, errors, assertion failures
   and warnings) to the simulation log and, for flagged records, to the
   simulation output.

   @see osp.Utilities.SysLogger

*/
public class Logger extends Simulation
{
    static boolean dumpOnWarning = true;

    /**
     * Drops text up to the first dot, for example "osp.Memory.MMU" gives "Memory.MMU". With no
     * dot, indexOf gives -1 and the whole text is kept.
     */
    static String stripFirstPackage(Object o)
    {
	String pkg;
	if (o instanceof String)
	{
	    pkg = o.toString();
	}
	else
	{
	    pkg = o.getClass().getName();
	}
	int i = pkg.indexOf('.');

	return pkg.substring(i+1);
    }
    
    /**
     * Keeps text after the last dot, for example "osp.Memory.MMU" gives "MMU".
     */
    static String getSimpleName( Object o )
    {
	String pkg;
	if (o instanceof String)
	{
	    pkg = o.toString();
	}
	else
	{
	    pkg = o.getClass().getName();
	}
	int i = pkg.lastIndexOf('.');

	return pkg.substring(i+1);
    }

    /**
     * Keeps the part between the first and last dot, for example "osp.Memory.MMU" gives "Memory".
     * With no dot, lbegin is 0 and lend is -1, so substring throws.
     */
    static String getPackageSegments( Object o )
    {
	String pkg;
	if (o instanceof String)
	{
	    pkg = o.toString();
	}
	else
	{
	    pkg = o.getClass().getName();
	}

	int lbegin = pkg.indexOf('.') + 1;
	int lend = pkg.lastIndexOf('.');

	return pkg.substring( lbegin, lend );
    }

    /**
     * Any failure while taking the snapshot is swallowed, so a bad snapshot cannot stop a
     * shutdown.
     */
    static synchronized void trySnapshot()
    {
	try
	{
	    new SnapshotTaker(0).takeSnapshot();
	}
	catch (Exception e){}
    }

    /**
     * A null source throws inside stripFirstPackage, before anything is written.
     */
    public final synchronized static void logInfo(String prefix, Object source, String message) 
    {
	/*
	   Logs an information record.

	   @param source the object or name the record is about

	   @param message the information to be appended to the log
	*/

	String prefixString = "[" + stripFirstPackage(source) + "]  " +  
	    ((Logger.dbgOutputFlag)?Thread.currentThread().getName():"") + 
	    "\n\t";

        // The empty attribute text keeps this record out of the simulation output; it goes to the
        // log only.
        writeLogEntry(prefix, prefixString + message, "");
        flushLog();
    } 

    final synchronized static void logError(String prefix, Object source, String message)
    {
	/*
	   Logs an error with the caller's stack trace, runs the error hooks
	   and ends the simulation.
	*/

        String stack = getFullStackTrace(2);
	// Exit code 200 is set before logging, so it holds even if writing the log fails.
	String prefixString = "[" + stripFirstPackage(source) + "]  " + 
	    ((Logger.dbgOutputFlag)?Thread.currentThread().getName():"") + 
	    "\n\t";

	/* update exit code */
	
	Simulation.exitCode=EXIT_ERROR;
	
	if (Simulation.guiMode == false)
	{
            // The entry is printed to stderr only outside GUI mode; the log gets it in every mode.
            System.err.println("\n\nError: " + message + "\n\n\t" + stack + "\n");
	}
	
        try 
        {
            // Failures to write are swallowed here, so the hooks and terminate still run.
            writeLogEntry(prefix, prefixString + message + "\n\n\t" + stack + "\n", "<<Error!>> ");
        }

        catch (Exception e) {}

	/*invoke error hooks to clean up all structures*/

	invokeErrorHooks();

 	/*end the simulation*/

	flushLog();
        // The log is flushed before the snapshot, so the record is saved even if shutdown stops
        // the process.
        trySnapshot();
        Simulation.stopSimulation();
    }

    final synchronized static void logAssertion(String prefix, boolean condition, Object source, String message)
    {
	/*
	   Logs a failed assertion with the caller's stack trace, runs the
	   error hooks and ends the simulation.  Does nothing if the
	   condition holds.

	   @param condition the assertion result to be tested

	   @param source the object or name the record is about

	   @param message the assertion string to be appended to the log
	*/

	if (condition == false)
	{
            String stack = getFullStackTrace(2);
	    String prefixString = "[" + stripFirstPackage(source) + "]  " + 
		((Logger.dbgOutputFlag)?Thread.currentThread().getName():"") + 
		"\n\t";

	    /* update exit code */

	    Simulation.exitCode=EXIT_CONSISTENCY_FAILED;

	    if (Simulation.guiMode == false)
	    {
		System.err.println("\n\n\nAssertion failed: " + message + "\n\n\t" + stack);
	    }

	    // This record leaves out the source prefix that the other record kinds carry.
	    writeLogEntry(prefix, message + "\n\n\t" + stack, "<<Assertion failed!>> ");

	    /*invoke error hooks to clean up all structures*/

	    invokeErrorHooks();

	    /*end the simulation*/

	    flushLog();
	    trySnapshot();
	    Simulation.stopSimulation();
	}
    }

    final synchronized static void logWarning(String prefix, Object source, String message) 
    {
	/*
	   Logs a warning with the caller's stack trace and runs the warning
	   hooks; the simulation goes on.

	   @param source the object or name the record is about

	   @param message the warning string to be appended to the log
	*/

	String stack = getFullStackTrace(2);
	String prefixString = "[" + stripFirstPackage(source) + "]  " + 
	    ((Logger.dbgOutputFlag)?Thread.currentThread().getName():"") + 
	    "\n\t";

	/* update exit code */

	Simulation.exitCode=EXIT_WARNINGS;
	
	/*log the warning to file*/

        writeLogEntry(prefix, prefixString + message + "\n\n\t" + stack, "<<Warning!>> ");

	/*invoke any callbacks for warnings*/

	invokeWarningHooks();
	// Skipped after warnNoStack clears the flag, so such warnings give no snapshot.
	if (Logger.dumpOnWarning) trySnapshot();

	/*flush the log*/

        flushLog();
    }

    /**
     * This does not set an exit code, run hooks or end the simulation.
     */
    public final static void logException(Exception e) 
    {
	/*
	   Logs the stack of the given exception as an error.
	*/

        String stack = getExceptionStack(e);

        // Always printed to stderr, even in GUI mode, unlike logError.
        System.err.println("\n\nError:\n\n" + stack + "\n");

        try 
        {
            writeLogEntry("", "\n\n" + stack + "\n", "<<Error!>> ");
        }
        catch (Exception ex) {}

        flushLog();
    }

    /**
     * Depth 1, not 2, so the trace starts one frame nearer the caller than in logError.
     */
    public final static void logErrorMessage(String message)
    {
	/*
	   Logs the given message and the stack trace from the site of this
	   call as an error.
	*/

        String stack = getFullStackTrace(1);

        System.err.println("\n\nError: " + message + "\n\n\t" + stack + "\n");

        try 
        {
            writeLogEntry("", message + "\n\n" + stack + "\n", "<<Error!>> ");
        }
        catch (Exception e) {}

        flushLog();
    }

    private synchronized static void writeLogEntry(String prefix, String message, String attributeString)
    {
        String secs = String.valueOf(EventDriver.getCurrentTime());
        String entry=prefix + secs + " " + attributeString + message + "\n";
 
        try 
        {
            // If the log writer is null, the catch below ends the process with status 1 and no
            // message.
            Simulation.logWriter.write(entry); 
        }
        catch (NullPointerException e)
        {
            /* no log writer set up */

	    System.exit(1);
        }
        catch (Exception e)
        {
            // Any other write failure is reported on stderr and in the output log, then the
            // process ends.
            System.err.println("\n\nProblem writing to the log file!\n");
            e.printStackTrace();
	    SimulationOutput.appendLog("Problem writing to the log file!");
	    System.exit(1);
        }

	try
	{
            // Only records with an attribute (error, assertion, warning) also go to the simulation
            // output.
            if(attributeString.equals("") == false)
	    {
                SimulationOutput.appendOutput(entry);
            }
	}
	catch (java.lang.OutOfMemoryError e)
	{
	    // An out of memory error while adding to the output is caught here and ends the process;
	    // other errors are not caught.
	    System.err.println("\n\nThe JVM is out of memory.\nIncrease the JVM execution max heap size with the option\n\t  `-mx' or `-Xmx'\n  per the documentation of your appletviewer.\n");
	    System.exit(1);
	}
    }

    private synchronized static void flushLog()
    {
        // Flush failures are reported but do not stop the run.
        try { Simulation.logWriter.flush(); }
        catch (Exception e)
        {
            System.err.println("\n\nProblem flushing the log file!!");
        }
    }

    /**
     * Runs the error hook of each component in a fixed order before the simulation ends.
     */
    private synchronized static void invokeErrorHooks()
    {
	ThreadCB.atError();
	TaskCB.atError();
	FileSys.atError();
	Device.atError();
	MMU.atError();
	ResourceCB.atError();
	Port.atError();
    }

    /**
     * Runs the warning hook of each component; unlike the error hooks, the simulation keeps going.
     */
    private synchronized static void invokeWarningHooks()
    {
	ThreadCB.atWarning();
	TaskCB.atWarning();
	FileSys.atWarning();
	Device.atWarning();
	MMU.atWarning();
	ResourceCB.atWarning();
	Port.atWarning();
    }
}
