package osp.Utilities;

/**
 * This class is used by the advanced triage person for debugging.
 * It enables the creation of temporary debugging messages in the
 * simulator core that do not interfere with the normal usage by the
 * DebugOut, another module and Logger functionality. 
 */
public class ModOut extends Simulation 
{			
    /**
     * Enable module output. Should only be called by the owner of this module.
     */
    public static void enable ()
    {
        enabled  = true;
    }


    /**
     * Disable module output. Should only be called by the owner of this module.
     */
    public static void disable ()
    {
        enabled  = false;
    }



    /**
     * Prints an information message to the current log file and to standard output.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static final synchronized void print (Object obj, String message)
    {
        if (!enabled){
            return;
        }

        Logger.logInfo (prefix, obj, message);
    }


    /**
     * Prints an error message to the current log file and to standard output.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static final synchronized void error (Object obj, String message)
    {
        if (!enabled){
            return;
        }
  
        Logger.logError (prefix, obj, message);
    }



    /**
     * Evaluates a condition and prints an assertion message to the
     * current log file and to standard output if the condition
     * evaluates to false.
     *
     * @param condition  The condition to be checked.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static final synchronized void checkCondition (boolean condition, Object obj, String message)
    {
        if (!enabled){
            return;
        }

        if (!condition) {
            Logger.logAssertion (prefix, condition, obj, message);
        }
    }          


    /**
     * Prints an warning message to the current log file and to standard output.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static final synchronized void warning (Object obj, String message)
    {
        if (!enabled){
            return;
        }

        // Unlike MyOut and DebugOut, a module warning sets dumpOnWarning before logging.
        Logger.dumpOnWarning = true;

        Logger.logWarning (prefix, obj, message);
    }          


    /**
     * Reports a bug in the module that uses ModOut.
     *      
     * @param obj A reference to the object that called upon this function.
     * @param message The message to print to the logger.
     */
    public static synchronized void fatalBug (Object obj, String message) 
    {
        // Once the simulation has finished this never reaches the logger: it returns in GUI or applet mode and
        // otherwise exits the JVM.
        if (Simulation.isFinished()) {
            if(guiMode || appletMode) {
                return;
            } else {
                System.exit(0);
            }
        }
    
        // Sets the exit code inherited from Simulation before logging the bug.
        exitCode = EXIT_BUG;   // It is a bug in the Module that uses ModOut!
    
        Logger.logInfo("Mod: OSP BUG! ", obj, message);
    }


    //////////////// private ///////////////////


    // Set to false to disable printing.
    private static boolean enabled        = true;
    private static String prefix          = new String ("Mod: ");
}
