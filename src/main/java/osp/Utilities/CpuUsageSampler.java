/*
 * Starts periodic CPU usage averaging by attaching a CpuUsageCallback to the simulation's event
 * driver.
 */
package osp.Utilities;

import osp.EventEngine.EventGenInterval;

/**
 * CpuUsageSampler
 * logs averaged CPU utilization information
 */

public class CpuUsageSampler extends Simulation
{
    public static void startSampler(int sampleSize, int sampleCount)
    {
	CpuUsageCallback cuc = new CpuUsageCallback(sampleSize, sampleCount);
	// The callback counts each call as one tick of its window, so this interval sets that tick's
	// length.
	EventGenInterval egi = new EventGenInterval(1);
	egi.addCallback(cuc, "CPU Usage Sampler");
	eventDriver.addChild(egi, "System Timer Event");
    }
}
