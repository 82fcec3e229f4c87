package osp.Utilities;

/**
 * This class is used by programmers for debugging.
 * It enables the creation of debugging messages in the
 * simulator core that do not interfere with the normal usage by the
 * another module and Logger function.
 */
public class DebugOut 
{			
    /**
     * Enable debug output. Should only be called by the owner of this module.
     */
    public static void enable ()
    {
        enabled  = true;
    }


    /**
     * Disable debug output. Should only be called by the owner of this module.
     */
    public static void disable ()
    {
        enabled  = false;
    }



    /**
     * Prints an debug information message to the current log file and to standard output.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static synchronized void print (Object obj, String message)
    {
        if (!enabled){
            return;
        }

        Logger.logInfo (prefix, obj, message);
    }


    /**
     * Prints an debug information message to the current log file and to standard output
     * if the given level is at most 5.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static synchronized void printLevel (int level, Object obj, String message)
    {
        if (!enabled){
            return;
        }

        // Levels 5 and below print; higher levels are dropped.
        if (5 >= level) {
            Logger.logInfo (prefix, obj, message);
        }
    }


    /**
     * Prints an debug error message to the current log file and to standard output.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static synchronized void error (Object obj, String message)
    {
        if (!enabled){
            return;
        }
  
        Logger.logError (prefix, obj, message);
    }


    /**
     * Evaluates a condition and prints a debug assertion message to the current log
     * file and to standard output if the condition evaluates to false.
     *
     * @param condition  The condition to be checked.
     *
     * @param obj  The object to be printed.
     *
     * @param message  The message to be printed.
     */
    public static synchronized void checkCondition (boolean condition, Object obj, String message)
    {
        if (!enabled){
            return;
        }

        if (!condition) {
            Logger.logAssertion (prefix, condition, obj, message);
        }
    }          


    public static synchronized void warning (Object obj, String message)
    {
        if (!enabled){
            return;
        }

        // Clears dumpOnWarning before logging, as MyOut does.
        Logger.dumpOnWarning = false;

        Logger.logWarning (prefix, obj, message);
    }          


    /**
     * Reports a bug found while debugging.
     *      
     * @param obj  A reference to the object that called upon this function.
     *
     * @param message  The message to print to the logger.
     */
    public static synchronized void fatalBug (Object obj, String message) 
    {
        // Unlike ModOut.fatalBug, this does nothing when disabled and sets no exit code.
        if (!enabled){
            return;
        }

        Logger.logInfo ("Dbg: OSP BUG! ", obj, message);
    }


    //////////////// private ///////////////////


    // Set to false to disable printing.
    private static boolean enabled        = true;
    private static String prefix          = new String ("Dbg: ");
}
