package osp.EventEngine;

import osp.Hardware.CPU;
import osp.IFLModules.IflDevice;
import osp.IFLModules.IflFileSys;
import osp.IFLModules.IflMMU;
import osp.IFLModules.IflPortCB;
import osp.IFLModules.IflRealThread;
import osp.IFLModules.IflResourceCB;
import osp.IFLModules.IflTaskCB;
import osp.IFLModules.IflThreadCB;
import osp.Utilities.Logger;
import osp.Utilities.RandomVariates;
import osp.Utilities.Simulation;

/**
 * EngineThread driver
 * create for the driveGoto to support the eventDriver
 * 
 */

public class EngineThread extends Thread {

    /**
     * While true, EventDriver.go() waits on the engine thread's monitor before it activates the
     * next event.
     */
    boolean suspended = false;

    public EngineThread() {
        super("EngineThread");
        suspended = false;
    }

    /**
     * Only a change from suspended to running wakes the engine. Callers reach this through the
     * engine thread's monitor, which notify() requires.
     */
    public synchronized void setSuspended(boolean state) {
        boolean old = suspended;
        suspended = state;
        if (old && !suspended)
            Simulation.engineThread.notify();//wake-up engine 
    }

    /**
     * This is the EngineThread body implementation
     */
    @Override
    public void run() {

        // The driver and the random source are created before module initialisation, because the
        // initialisers schedule events on them.
        Simulation.eventDriver = new EventDriver("Root");
        EventDriver.setCurrentTime(0);

        Simulation.random = new RandomVariates(9);

        // 1> Initialize the modules first... ie hardware, software ,utility, ifl..etc.
        try {

            CPU.iflInit();

            IflDevice.initialize();

            // Calls the initialize function for the MMU which creates
            // the MMU device .
            IflMMU.initialize();

            // Thread numbering restarts for every run.
            IflRealThread.resetThreadCount();

            //calls the initialize for the filesystem
            IflFileSys.resetState();

            //calls the initialize function for the Communications Manager
            IflPortCB.initialize();

            //calls the initialize function for the CPU Scheduler
            IflTaskCB.initialize();

            //calls back for threading
            IflThreadCB.initialize();

            //calls the initialize function for the Resource Manager
            IflResourceCB.initialize();

            //  > Create the tasks
            IflTaskCB.scheduleEvents();

            //calls back for threading (last)
            IflThreadCB.scheduleThreadEvents();


            // 2> Register any Event Generators
            IflPortCB.registerEventGenerators();

            IflMMU.createMemoryEvents();

            IflFileSys.setupEventGenerator();

            IflResourceCB.registerEventGenerators();

            Simulation.addMonitors();

            // 3> Finally all the initialization gets called before any events are activated
            IflTaskCB.initializeTasks();

            // Blocks until the simulation ends; any exception it raises is logged here and not
            // rethrown, and ends the run with an error.
            Simulation.eventDriver.go();


        }
        catch (Exception e) {
            System.out.println("Exception at the end of OSP 2 run: " + e.getMessage());
            Logger.logException(e);
            Simulation.exitCode = Simulation.EXIT_ERROR;
            Simulation.stopSimulation();
        }
    }


}
