package osp.Utilities;

/**
 * Simulation specific logging.
 * This makes filtering out simulation specific messages easier.
 *
 */
public class SimulationLogger extends Simulation {

    /**
     * Static, so enabling or disabling affects every caller.
     */
    private static boolean simEnabled = true;
    private static String simPrefix = new String("Sim: ");

    /**
     * Turns on simulation logging (simulation logs are default on)
     */
    public static void enableSimLog() {
        simEnabled = true;
    }

    /**
     * Turns off simulation logging
     */
    public static void disableSimLog() {
        simEnabled = false;
    }

    /**
     * Logs a message with "Sim: " in front of it, if simulation logging is on.
     */
    public static synchronized void logSimMessage(Object caller, String message) {
        if (!simEnabled) {
            return;
        }

        Logger.logInfo(simPrefix, caller, message);
    }

    /**
     * Logs an OSP bug with "Sim: OSP BUG! " in front of the message and
     * records the bug as the exit code.
     *
     * This also checks to see if the simulation has ended and should return
     * immediately if so.
     */
    public static synchronized void logSimBug(Object origin, String message) {
        // After the run has finished, GUI and applet runs ignore the call, and a text run ends the
        // JVM at once with status 0.
        if (isFinished()) {
            if (guiMode || appletMode) {
                return;
            } else {
                System.exit(0);
            }
        }

        // Records the bug so stopSimulation reports it, unless a later status overwrites it.
        exitCode = EXIT_BUG;

        Logger.logInfo("Sim: OSP BUG! ", origin, message);
    }

    /**
     * Logs an error message with "Sim: " in front of it.
     *
     * This also checks to see if the simulation has ended and should return
     * immediately if so.
     */
    public static synchronized void logSimInfo(Object origin, String message) {
        if (isFinished()) {
            if (guiMode || appletMode) {
                return;
            } else {
                System.exit(0);
            }
        }

        // Despite its name, this logs through logError.
        Logger.logError(simPrefix, origin, message);
    }

    /**
     * If assertion is false, log the failed assertion with "Sim: " in front
     * of the message.
     *
     * This also checks to see if the simulation has ended and should return
     * immediately if so.
     */
    public static synchronized void assertSim(boolean assertion, Object origin, String message) {
        if (isFinished()) {
            if (guiMode || appletMode) {
                return;
            } else {
                System.exit(0);
            }
        }

        if (!assertion) {
            // Logs only failed assertions.
            Logger.logAssertion(simPrefix, assertion, origin, message);
        }
    }

    /**
     * Logs a warning with "Sim: " in front of it, with dumping on warnings
     * turned off.
     *
     * This also checks to see if the simulation has ended and should return
     * immediately if so.
     */
    public static synchronized void logSimWarning(Object origin, String message) {
        if (isFinished()) {
            if (guiMode || appletMode) {
                return;
            } else {
                System.exit(0);
            }
        }

        // Stays off after this call; it affects every later warning, not only this one.
        Logger.dumpOnWarning = false;
        Logger.logWarning(simPrefix, origin, message);
    }
}
