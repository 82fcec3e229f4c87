package osp.Utilities;

/**
 * This class is used by the advanced triage person for debugging.
 * It enables the creation of temporary debugging messages in the
 * simulator core that do not interfere with the normal usage by the
 * Debug, ModOut and Logger functionality.
 */
public class  MyOut 
{			

    public static void on()
    {
        // Output is on by default; see the field below.
        enabled  = true;
    }


    public static void off()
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

        // Unlike ModOut, a warning from here clears dumpOnWarning before logging.
        Logger.dumpOnWarning = false;

        Logger.logWarning (prefix, obj, message);
    }          


    /**
     * Asks the logger to take a snapshot.
     */
    public static final synchronized void snapshot ()
    {
        // Runs even when output is disabled.
        Logger.trySnapshot ();
    }


    //////////////// Variables ///////////////////


    // Set to false to disable printing
    private static boolean enabled        = true;
    private static String prefix          = new String ("My:  ");
}
