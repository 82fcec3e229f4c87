/*
 * Static control point of the simulator. It holds the shared configuration and run state, reads
 * the parameter file, loads each module's settings, adds the monitors, starts the engine thread
 * and tears the run down. startSimulation opens the parameter file and then either builds the GUI
 * interpreter or, without a GUI, runs initializeSimulation, opens the log writer and calls
 * startEngine. paramFile must be set before any loader runs, because every loader reads from it.
 * During the run, other code records an outcome in exitCode. stopSimulation turns that code into
 * the final message, then interrupts every registered real thread and the engine thread.
 */
package osp.Utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JProgressBar;

import osp.OSP;
import osp.Devices.Device;
import osp.EventEngine.EngineThread;
import osp.EventEngine.EventDriver;
import osp.Hardware.HClock;
import osp.IFLModules.IflDevice;
import osp.IFLModules.IflFileSys;
import osp.IFLModules.IflMMU;
import osp.IFLModules.IflOpenFile;
import osp.IFLModules.IflPortCB;
import osp.IFLModules.IflRealThread;
import osp.IFLModules.IflResourceCB;
import osp.IFLModules.IflTaskCB;
import osp.IFLModules.IflThreadCB;
import osp.IFLModules.StarvationChecker;
import osp.Memory.MMU;
import osp.gui.RDLInterpreter;

/**
 * This class is the main interface to the engine. It creates a new engine
 * thread object to start the engine in a separate thread. It also reads
 * the parameter file and creates the main modules in OSP. Finally, it
 * has the method to stop the whole simulator system.
 */
@SuppressWarnings(
{
    "serial", "unchecked"
})
public class Simulation extends GlobalVariables {
    
    public static OSP osp;
    public static EventDriver eventDriver;
    public static EngineThread engineThread;
    public static Thread guiThread;
    public static Thread mainThread;
    // Registered real threads, read as Thread and cast to IflRealThread in dumpThreads.
    // stopSimulation interrupts and removes every entry, so the vector is empty afterwards.
    public static Vector threads = new Vector();
    public static RandomVariates random;
    public static boolean appletMode = false;
    public static URL appletUrl;
    public static JProgressBar progressBar;
    // Overrides all four output flags in startEngine when true. stopSimulation silences the same
    // channels unconditionally.
    public static boolean messagesOff = false;
    public static boolean guiMode = true;
    public static Writer logWriter;
    public static String logFileName = "OSP.log";
    public static String parameterFilePath = "Misc" + File.separator + "params.osp";
    public static String guiFilePath = "Misc" + File.separator + "wgui.rdl";
    public static ParameterFile paramFile;
    // Default used until loadGeneralParameters reads AverageTicksBetweenEvents. That parameter is
    // required, so a missing entry aborts loading.
    public static int averageTicksBetweenEvents = 10;
    public static boolean simOutputFlag = true;
    public static boolean moduleOutputFlag = true;
    public static boolean dbgOutputFlag = false;
    // Divisor for the snapshot interval in addMonitors. A value of zero makes that division throw.
    public static int snapshotCount = 1;
    // Run length in clock ticks. It sets the snapshot interval, the applet progress bar maximum
    // and the early-close test in stopSimulation.
    public static int simLength = 0;
    public static final int ENGINE_PRIORITY = 5;
    public static SnapshotTaker snapshotTaker;
    public static StarvationChecker starvationChecker;
    public static final int LONG_TIMEOUT = 15000;
    // Passed to the StarvationChecker that addMonitors builds.
    public static final int STARVATION_TIMEOUT = 20000;
    public static final int SHORT_TIMEOUT = 10000;
    public static final int MAX_LOG_LINES = 15;
    public static final int MS_PER_SECOND = 1000;
    // Outcome codes stored in exitCode. stopSimulation maps each one to its final message, and a
    // code with no case there leaves the message empty.
    public static final int EXIT_WARNINGS = 300;
    public static final int EXIT_CONSISTENCY_FAILED = 400;
    public static final int EXIT_SUCCESS = 100;
    public static final int EXIT_ERROR = 200;
    public static final int EXIT_GUI_CLOSED = 500;
    public static final int EXIT_BUG = 600;
    public static final int DEFAULT_STATUS = EXIT_SUCCESS;
    // Starts at EXIT_SUCCESS and is reset by resetStatus and startEngine. Other code overwrites it
    // during the run; SimulationLogger.logSimBug, for example, sets EXIT_BUG.
    public static int exitCode = DEFAULT_STATUS;
    // Set by markFinished or by stopSimulation once the result is printed, and cleared by
    // resetStatus. initializeSimulation and the SimulationLogger checks read it through
    // isFinished.
    private static boolean finished = false;
    // Set when startEngine runs. While it is null, stopSimulation reports zero elapsed seconds.
    private static Date startTime;

    //**************************************************************************
    //*                           General Method                               *
    //**************************************************************************

    public static final boolean isFinished() {
        return finished;
    }

    // Once this is set during parameter loading, initializeSimulation calls stopSimulation after
    // all the loaders have run.
    public static final void markFinished() {
        finished = true;
    }

    // Called first in loadGeneralParameters, so a repeated run starts unfinished and with a
    // success code.
    public static final void resetStatus() {
        exitCode = DEFAULT_STATUS;
        finished = false;
    }

    //**************************************************************************
    //*                         Parameter Loading                              *
    //**************************************************************************

    /**
     * This should load all of the general parameters, but not the module
     * specific ones.
     */
    public static void loadGeneralParameters() throws ParameterException {
        String section = "General";

        // The reset runs before any parameter is read. A loader that calls markFinished later is
        // therefore not undone by it.
        Simulation.resetStatus();
        // Required entries: a missing one throws ParameterException out to the caller, leaving the
        // remaining fields at their old values.
        simOutputFlag = paramFile.getBoolean(section, "SimulationOutputFlag");
        moduleOutputFlag = paramFile.getBoolean(section, "ModuleOutputFlag");
        try {
            // Optional entry: when it is absent, the previous debug flag value is kept.
            dbgOutputFlag = paramFile.getBoolean(section, "DbgOutputFlag");
        } catch (ParameterException ex) {
            // If not found its ok, just don't change it.
        }
        snapshotCount = paramFile.getInt(section, "NumberOfSnapshots");
        simLength = paramFile.getInt(section, "SimulationLength");
        averageTicksBetweenEvents = paramFile.getInt(section, "AverageTicksBetweenEvents");
        try {
            // Optional entry: the default name is restored when it is absent, so a log name from
            // an earlier load is not carried over.
            logFileName = paramFile.getString(section, "LogFile");
        } catch (ParameterException ex) {
            logFileName = "OSP.log";
        }
    }

    /**
     * Adds the snapshot taker and starvation checker to the event tree
     */
    public static void addMonitors() {
        // Add the snapshot taker
        try {
            // The interval is an integer division. For example, simLength 1000 with 3 snapshots
            // gives a snapshot every 333 ticks. If snapshotCount is zero, the ArithmeticException
            // is caught below, no snapshot taker is added, and the starvation checker is still
            // attempted.
            snapshotTaker = new SnapshotTaker(simLength / snapshotCount);
            eventDriver.addChild(snapshotTaker, "Snapshot Taker");
        } catch (Exception e) {
            // Failures are printed rather than rethrown, so each monitor is added or skipped on
            // its own.
            System.err.println("Exception while adding Snapshot Taker " + "to the event tree: " + e);
        }

        // Add the starvation checker to the event tree
        try {
            starvationChecker = new StarvationChecker(STARVATION_TIMEOUT);
            eventDriver.addChild(starvationChecker, "Starvation Checker");
        } catch (Exception e) {
            System.err.println("Exception while adding Starvation Checker " + "to the event tree: " + e);
        }
    }

    /**
     * Builds a text report of the IFL counters and the simulation parameters.
     */
    public static String buildStatisticsReport() {
        // Builds the report from the IFL counters and settings, the general parameters, the MMU
        // frame count and the per-device geometry, in blocks separated by blank lines.
        StringBuffer sb = new StringBuffer();

        sb.append("iflPortCreateCount " + IflPortCB.portsCreated + "\n");
        sb.append("iflPortDestroyCount " + IflPortCB.portsDestroyed + "\n");
        sb.append("iflPortSendCount " + IflPortCB.messagesSent + "\n");
        sb.append("iflPortReceiveCount " + IflPortCB.messagesReceived + "\n");
        sb.append("iflCountMemoryRead " + IflMMU.readCount + "\n");
        sb.append("iflCountMemoryWrite" + IflMMU.writeCount + "\n");
        sb.append("iflCountDirList " + IflFileSys.dirListCount + "\n");
        sb.append("iflCountDirCreate " + IflFileSys.dirCreateCount + "\n");
        sb.append("iflCountFileCreate " + IflFileSys.fileCreateCount + "\n");
        sb.append("iflCountFileOpen " + IflOpenFile.openedCount + "\n");
        sb.append("iflCountFileClose " + IflOpenFile.closedCount + "\n");
        sb.append("iflCountFileLink " + IflFileSys.fileLinkCount + "\n");
        sb.append("iflCountDirDelete " + IflFileSys.dirDeleteCount + "\n");
        sb.append("iflCountFileDelete " + IflFileSys.fileDeleteCount + "\n");
        sb.append("iflCountFileRead " + IflOpenFile.fileReadCount + "\n");
        sb.append("iflCountFileWrite " + IflOpenFile.fileWriteCount + "\n");
        sb.append("iflCountTaskKill " + IflTaskCB.killedCount + "\n");
        sb.append("iflCountTaskCreate " + IflTaskCB.createdCount + "\n");
        sb.append("iflCountThreadCreate " + IflThreadCB.numCreated + "\n");
        sb.append("iflCountThreadKill " + IflThreadCB.numKilled + "\n");

        sb.append("\n");
        sb.append("simulationOutputFlag " + simOutputFlag + "\n");
        sb.append("moduleOutputFlag  " + moduleOutputFlag + "\n");
        sb.append("dbgOutputFlag  " + dbgOutputFlag + "\n");
        sb.append("numberOfSnapshots  " + snapshotCount + "\n");
        sb.append("logFile  " + logFileName + "\n");
        sb.append("simulationLength  " + simLength + "\n");
        sb.append("averageTicksBetweenEvents  " + averageTicksBetweenEvents + "\n");

        sb.append("\n");
        sb.append("filesEventPercentage " + IflFileSys.fileSysEventPercentage + "\n");
        sb.append("memoryEventPercentage  " + IflMMU.memoryEventPercentage + "\n");
        sb.append("PortEventPercentage  " + IflPortCB.eventPercentage + "\n");


        sb.append("\n");
        sb.append("iflAverageNumberOfTasks  " + IflTaskCB.averageTasksStat + "\n");
        sb.append("iflTaskLifeExpectancy  " + IflTaskCB.killTimeStat + "\n");
        sb.append("MaxTasks  " + IflTaskCB.MaxTasks + "\n");

        sb.append("\n");
        sb.append("iflThreadLifeExpectancy " + IflThreadCB.lifeExpectancy + "\n");
        sb.append("iflAverageNumberOfThreads  " + IflThreadCB.averageThreadCount + "\n");
        sb.append("MaxThreadsPerTask  " + IflThreadCB.MaxThreadsPerTask + "\n");

        sb.append("\n");
        sb.append("filesEventPercentage  " + IflFileSys.filesEventPercentage + "\n");
        sb.append("dirsEventPercentage  " + IflFileSys.dirsEventPercentage + "\n");
        sb.append("createFilePercentage  " + IflFileSys.createFilePercentage + "\n");
        sb.append("openFilePercentage " + IflFileSys.openFilePercentage + "\n");
        sb.append("closeFilePercentage  " + IflFileSys.closeFilePercentage + "\n");
        sb.append("deleteFilePercentage  " + IflFileSys.deleteFilePercentage + "\n");
        sb.append("readFilePercentage  " + IflFileSys.readFilePercentage + "\n");
        sb.append("writeFilePercentage  " + IflFileSys.writeFilePercentage + "\n");
        sb.append("linkFilePercentage  " + IflFileSys.linkFilePercentage + "\n");
        sb.append("createDirPercentage  " + IflFileSys.createDirPercentage + "\n");
        sb.append("deleteDirPercentage  " + IflFileSys.deleteDirPercentage + "\n");
        sb.append("listDirPercentage  " + IflFileSys.listDirPercentage + "\n");

        sb.append("\n");
        sb.append("memoryReadPercentage " + IflMMU.readPercentage + "\n");
        sb.append("memoryWritePercentage " + IflMMU.writePercentage + "\n");
        sb.append("useLocalAccessPattern " + IflMMU.useLocalAccessPattern + "\n");
        sb.append("pageAddressBits " + IflMMU.pageAddressBits + "\n");

        // Taken from MMU rather than IflMMU, so it shows the frame count the memory module
        // reports.
        sb.append("framesOfPhysicalMemory " + MMU.getFrameCount() + "\n");

        sb.append("\n");
        sb.append("PortCreatePercentage " + IflPortCB.createPercentage + "\n");
        sb.append("PortDestroyPercentage " + IflPortCB.destroyPercentage + "\n");
        sb.append("PortSendPercentage " + IflPortCB.sendPercentage + "\n");
        sb.append("PortReceivePercentage " + IflPortCB.receivePercentage + "\n");
        sb.append("MaxPortsPerTask " + IflPortCB.maxPortsPerTask + "\n");
        sb.append("MeanMessageLength " + IflPortCB.meanMessageLength + "\n");
        sb.append("PortBufferLength " + IflPortCB.portBufferLength + "\n");

        sb.append("\n");
        sb.append("numOfDevices " + Device.getTableSize() + "\n");
        // IflDevice.deviceParameters needs at least Device.getTableSize() rows of five values. Per
        // the labels, the columns are platters, tracks, sectors, revolutions per tick and seek
        // time.
        for (int i = 0; i < Device.getTableSize(); i++) {
            sb.append("Disk " + i + "NumberOfPlatters "
                    + IflDevice.deviceParameters[i][0] + "\n");
            sb.append("Disk " + i + "TracksPerPlatter "
                    + IflDevice.deviceParameters[i][1] + "\n");
            sb.append("Disk " + i + "SectorsPerTrack "
                    + IflDevice.deviceParameters[i][2] + "\n");
            sb.append("Disk " + i + "RevolutionsPerTick "
                    + IflDevice.deviceParameters[i][3] + "\n");
            sb.append("Disk " + i + "SeekTimePerTrack  "
                    + IflDevice.deviceParameters[i][4] + "\n\n");
        }
        // Only the finished text is returned; nothing is written out here.
        return sb.toString();
    }

    public static void initializeSimulation()
            throws ParameterException, ParamInconsistencyException {

        // General parameters load first because that call also resets exitCode and finished. The
        // module loaders follow, and any of them can throw and abort the rest.
        loadGeneralParameters();
        IflTaskCB.loadParameters();
        IflThreadCB.loadConfig();
        IflPortCB.loadParameters();
        IflDevice.loadParameters();
        IflMMU.readParameters();
        IflFileSys.loadConfig();
        IflResourceCB.configure();
        // Task life expectancy is derived as thread life times threads per task, rounded up. For
        // example, lifeExpectancy 40, 6 threads on average and 2 tasks give ceil(40 * ceil(6 / 2))
        // = 120. This step relies on the thread and task loaders having already run.
        IflTaskCB.killTimeStat.setValue(
                (int) Math.ceil((float) IflThreadCB.lifeExpectancy.getValue()
                * Math.ceil(
                IflThreadCB.averageThreadCount.getValue()
                / IflTaskCB.averageTasksStat.getValue())));
        // The check comes after every loader, so a loader that marked the run finished stops it
        // before the engine starts.
        if (isFinished()) {
            stopSimulation();
        }
    }

    public static void startSimulation() {
        try {
            // When the parameter file cannot be opened, the error is logged and nothing else is
            // set up.
            paramFile = new ParameterFile(parameterFilePath);
        } catch (ParameterFileException ex) {
            Logger.logErrorMessage("Parameter file " + parameterFilePath + " not found. " + ex.describe());
            return;
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }

        if (guiMode) {
            try {
                // In GUI mode only the interpreter is built from guiFilePath. No parameters are
                // loaded and the engine is not started in this branch.
                new RDLInterpreter(guiFilePath);
            } catch (Exception e) {
                Logger.logException(e);
                return;
            }
        } else {
            if (appletMode) {
                System.err.println("\nRunning as an applet...");
            } else {
                System.err.println("\nRunning without GUI...");
            }

            try {
                System.err.println("Reading parameters...");
                // Runs before the log writer is created, because logFileName comes from the
                // parameters it loads.
                initializeSimulation();
                if (appletMode) {
                    // Applet mode keeps the log in memory and sizes the progress bar to simLength
                    // ticks, so progressBar must already be set.
                    logWriter = new StringWriter();
                    progressBar.setMaximum(simLength);
                } else {
                    // Creates or overwrites the log file named in the parameters, relative to the
                    // working directory.
                    logWriter = new FileWriter(logFileName);
                }
                System.err.println("Starting simulation...\n");
                startEngine();
            } catch (ParamNotFoundException ex) {
                // Reports which parameter and section were missing, instead of the generic
                // description the next handler logs.
                Logger.logErrorMessage(
                        "\n***Parameter " + ex.parameter
                        + " in section " + ex.section
                        + " not found in the parameter file.");
                return;
            } catch (ParameterException ex) {
                Logger.logErrorMessage(ex.describe());
                return;
            } catch (ParamInconsistencyException ex) {
                Logger.logErrorMessage(ex.describe());
                return;
            } catch (Exception e) {
                Logger.logException(e);
                return;
            }
        }
    }

    /**
     * This method starts the engine in a separate thread allowing the system
     * to access the GUI
     */
    public static void startEngine() {
        // Created before anything else so that stopSimulation can interrupt it even if it is
        // stopped early.
        engineThread = new EngineThread();

        // Clears any outcome left by parameter loading, so the run is judged only by what happens
        // after this point.
        exitCode = DEFAULT_STATUS;

        // While messagesOff is set, every output channel is turned off whatever its flag says.
        if (simOutputFlag && !messagesOff) {
            SimulationLogger.enableSimLog();
        } else {
            SimulationLogger.disableSimLog();
        }

        if (moduleOutputFlag && !messagesOff) {
            ModOut.enable();
        } else {
            ModOut.disable();
        }

        // MyOut follows the same flag as ModOut, so module output and MyOut are always switched
        // together.
        if (moduleOutputFlag && !messagesOff) {
            MyOut.on();
        } else {
            MyOut.off();
        }

        if (dbgOutputFlag && !messagesOff) {
            DebugOut.enable();
        } else {
            DebugOut.disable();
        }

        // Paired with the end time in stopSimulation to report elapsed seconds.
        startTime = Calendar.getInstance().getTime();

        String startMessage = new String("Simulation Start Time: " + startTime);
        String paramMessage = new String("Parameter file: " + parameterFilePath);

        // The GUI output area only receives this text in GUI or applet mode. The legend below goes
        // to the log alone.
        SimulationOutput.appendOutput(startMessage + "\n" + paramMessage + "\n\n");
        Logger.logInfo("Sim: ", "osp.EventEngine.EventDriver", startMessage + "\n\t" + paramMessage
                + "\n\n" + "\tLegend:\n" + "\t  Thread(X:Y/S) means: thread X of task Y, status=S\n" + "\t  Task(X/S) means: task X, status=S\n" + "\t  Page(X:Y/Z) means: page X of task Y in frame Z\n" + "\t  Openfile(X:Y/Z) means: open file X of task Y on device Z\n" + "\t  Port(X:Y/S) means: port X of task Y has status S\n" + "\tStatus code abbreviations:\n" + "\t  RD(ThreadReady), RU(ThreadRunning),\n" + "\t  Wn(ThreadWaiting, n=waitlevel), KL(ThreadKill)\n" + "\t  L(TaskLive), T(TaskTerm), NN(NONE)\n" + "\t  L(PortLive), D(PortDestroyed), NN(NONE)\n\n");

        // Priority 5 matches Thread.NORM_PRIORITY. The thread starts only after all output
        // channels are configured.
        engineThread.setPriority(ENGINE_PRIORITY);
        engineThread.start();
    }

    /**
     * Stops the engine and end the simulator. Calling this method directly
     * before Simulator ends will cause a completely immediate stop to the
     * simulator!
     */
    public static synchronized void stopSimulation() {
        // Becomes true only for EXIT_SUCCESS. It is handed to the applet callback at the end.
        boolean successful = false;
        boolean killCurrentThread = false;

        long elapsedMillis = 0;

        // If the engine never started, startTime is null and the elapsed time stays zero.
        if (startTime != null) {
            Date endTime = Calendar.getInstance().getTime();

            elapsedMillis = endTime.getTime() - startTime.getTime();
        }

        // Whole seconds only: 12345 ms is reported as 12 seconds.
        String elapsedMessage = new String("Elapsed time: "
                + (elapsedMillis / MS_PER_SECOND) + " seconds\n");

        // Logged before the channels are silenced below, so it can still appear if simulation
        // logging is on.
        SimulationLogger.logSimMessage("osp.Utilities.Simulation", elapsedMessage);

        // With no event driver there is nothing to tear down. In this case finished is not set,
        // and no final message is printed.
        if (eventDriver == null) {
            return;
        }

        // Output is silenced before teardown. finished is set once the result is printed: a real
        // thread that sees it returns at once, or exits without a GUI.
        MyOut.off();
        ModOut.disable();
        SimulationLogger.disableSimLog();
        DebugOut.disable();

        // A flush failure is ignored so that the shutdown continues.
        try {
            if (logWriter != null) {
                logWriter.flush();
            }
        } catch (Exception e) {
        }

        if (guiMode) {
            RDLInterpreter.dynamicSets.showEndStatus();
            // In GUI mode, a success code with the clock short of the end counts as an early
            // close. For example, with simLength 1000 and the clock at 500, exitCode becomes
            // EXIT_GUI_CLOSED.
            if ((exitCode == EXIT_SUCCESS) && (HClock.get() < simLength - 1)) {
                exitCode = EXIT_GUI_CLOSED;
            }
        }

        // The engine is stopped before the message is chosen. exitCode is read only after this
        // call.
        eventDriver.stopEngine();

        String exitMessage = "";

        switch (exitCode) {
            case EXIT_SUCCESS:
                exitMessage = "\n\n\nSimulation ended successfully!";
                successful = true;
                break;
            case EXIT_ERROR:
                exitMessage = "\n\n\nSimulation ended with an error.";
                break;
            case EXIT_WARNINGS:
                exitMessage = "\n\n\nSimulation ended, but warnings were issued.";
                break;
            case EXIT_CONSISTENCY_FAILED:
                exitMessage = "\n\n\nSimulation ended due to a failed" + " consistency check.";
                break;
            case EXIT_GUI_CLOSED:
                exitMessage = "\n\nGUI window closed before simulation finished";
                break;
            case EXIT_BUG:
                exitMessage = "\n\n\nSimulation ended, but an OSP bug was found" + " & reported.";
                break;
        }

        String baseMessage = exitMessage + "\n" + elapsedMessage;
        String finalMessage;

        if (appletMode) {
            finalMessage = baseMessage + "\nIf satisfied with the results, press the Submit button\n";
        } else {
            // Outside applet mode, the message points to the log file named by logFileName.
            finalMessage = baseMessage + "\nDetails are in the log file " + logFileName + "\n";
        }

        System.out.println(finalMessage);
        finished = true;

        if (appletMode) {
            SimulationOutput.appendOutput(finalMessage);
        }

        Thread current = Thread.currentThread();
        Thread thread;
        // Takes the head entry each pass until the vector is empty. Live threads other than the
        // caller are interrupted. If the caller is in the list, its interrupt is deferred until
        // after the engine thread is interrupted.
        while (threads.size() > 0) {
            thread = (Thread) threads.firstElement();
            if ((thread != current) && thread.isAlive()) {
                DebugOut.print("osp.Utilities.Simulation", "While stopping OSP: Current thread " + Thread.currentThread().getName() + " is interrupting real thread " + thread.getName());
                thread.interrupt();
            } else if (thread == current) {
                killCurrentThread = true;
            }
            threads.removeElementAt(0);
        }

        engineThread.interrupt();

        if (killCurrentThread) {
            current.interrupt();
        }

        // Applet mode reports the outcome to the OSP object. Without a GUI the JVM exits with
        // status 0, and in GUI mode it keeps running.
        if (appletMode) {
            osp.appletCompleted(successful, finalMessage);
        } else {
            if (!guiMode) {
                System.exit(0);
            }
        }
    }

    public static void logStackTrace() {
        // The stack trace is logged first, then the registered threads and the engine lock state.
        DebugOut.print("osp.Utilities.Simulation", "***Stack trace:\n" + GlobalVariables.getFullStackTrace(1));
        dumpThreads();
    }

    // Every registered thread is cast to IflRealThread, and eventDriver must be non-null. The dump
    // is printed through DebugOut, so it appears only while debug output is enabled.
    public static void dumpThreads() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < threads.size(); i++) {
            Thread t = (Thread) threads.elementAt(i);
            if (t != null) {
                sb.append("\tThread: " + t.getName() + "; Alive: " + (t.isAlive() ? "yes" : "no") + "; Suspended: " + (((IflRealThread) t).isRunning() ? "yes" : "no") + "; Interrupted: " + (t.isInterrupted() ? "yes" : "no") + "\n");
            }
        }
        DebugOut.print("osp.Utilities.Simulation", "\n\tEngine lock: Locked = " + eventDriver.engineLock.isLocked() + "; locker = " + eventDriver.engineLock.locker + "\n" + sb);
    }
}
