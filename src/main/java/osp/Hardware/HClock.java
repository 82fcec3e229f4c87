package osp.Hardware;

import osp.Utilities.Simulation;

/**	
	Controls access to internal system clock	
*/
public class HClock {

	/**
	 * Simulated time from the event driver, not wall-clock time.
	 */
	public static final long get() {
		return Simulation.eventDriver.getCurrentTime();
	}
}
