/*
 * Passes system records to Logger with the "Sys: " prefix. bug, error, assertion and warnNoStack
 * first check whether the simulation has finished: if it has, they return in GUI or applet mode
 * and otherwise exit the JVM with status 0. trace skips that check and is the only method that
 * disable turns off. bug sets the exit code and logs an info record, while error and failed
 * assertions end the simulation through Logger.
 */
package osp.Utilities;

/**

   This class handles logging of system records: traces, OSP bugs, errors,
   assertions and warnings, each prefixed with "Sys: ".

   @see osp.Utilities.Logger

*/
public class SysLogger extends Simulation
{
    private static boolean sysLogEnabled=true;

    private static String sysPrefix=new String("Sys: ");
	
    public static void enable() {
	sysLogEnabled=true;
    } 

    public static void disable() {
	sysLogEnabled=false;
    } 
      
    public static synchronized void trace(Object source, String text) 
    {

	if (sysLogEnabled==false) {
	    return;
	}
	
	Logger.logInfo(sysPrefix, source, text);
	
    }
    
    public static synchronized void bug(Object source, String text) 
    {
	if (Simulation.isFinished()) {
	    if (guiMode || appletMode) {
		return;
	    } else {
		System.exit(0);
	    }
	} 

	Simulation.exitCode=EXIT_BUG;

	Logger.logInfo("Sys: OSP BUG! ", source, text);
    }

    public static synchronized void error(Object source, String text)
    {
	if (Simulation.isFinished()) {
	    if (guiMode || appletMode) {
		return;
	    } else {
		System.exit(0);
	    }
	} 

	Logger.logError(sysPrefix, source, text);
    }  

    public static synchronized void assertion(boolean condition, Object source, String text) {
	
	if (Simulation.isFinished()) {
	    if (guiMode || appletMode) {
		return;
	    } else {
		System.exit(0);
	    }
	} 

	if (condition==false) {
	    Logger.logAssertion(sysPrefix, condition, source, text);
	}
    }

    public static synchronized void warnNoStack(Object source, String text) 
    {
	if (Simulation.isFinished())
	{
	    if (guiMode || appletMode)
	    {
		return;
	    }
	    else 
	    {
		System.exit(0);
	    }
	}

	// Clearing this shared flag stops logWarning from taking a snapshot, and it stays false for
	// later warnings unless something sets it again.
	Logger.dumpOnWarning=false;
	Logger.logWarning(sysPrefix, source, text);
    }

}
