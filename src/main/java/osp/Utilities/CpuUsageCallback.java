package osp.Utilities;

import osp.EventEngine.CallbackInterface;
import osp.EventEngine.EventEngObj;
import osp.Memory.MMU;
import osp.Threads.ThreadCB;

/**
 * CpuUsageCallback
 * callback handler. Averages Cpu Usage
 * @see Simulation 
 */
 
public class CpuUsageCallback extends GlobalVariables implements CallbackInterface 
{
    /**
     * Counts are made per window: busyTicks is the number of ticks within the current window that
     * had a running thread.
     */
    private int ticksInWindow = 0, busyTicks = 0, windowLength = 0, sampleCount = 0, writeIndex = 0;
    private int samples[];
    public static double lastUsage = 0.0;
    
    public CpuUsageCallback(int sampleSize, int sampleCount)
    {
	ticksInWindow = 0;
	busyTicks = 0;

	windowLength = sampleSize;
	this.sampleCount = sampleCount;
	// One slot more than sampleCount is allocated, but writeIndex wraps at sampleCount, so the
	// last slot is never written.
	samples = new int[sampleCount + 1];
	writeIndex = 0;
    }

    /**
     * voidCallback
     * implements voidCallback
     * averages cpu utilization
     */
    public void voidCallback()
    {
	ThreadCB t = null;
	try
	{
	    t = MMU.getPTBR().getTask().getCurrentThread();
	}
	catch (java.lang.NullPointerException npe){}

	// The tick that closes a window only stores the sample and starts a new window; the CPU state
	// on that tick is not counted.
	if (ticksInWindow < windowLength)
	{
	    if (t != null)
		busyTicks++;
	}
	else
	{
	    samples[writeIndex] = busyTicks;
	    busyTicks = 0;
	    
	    writeIndex++;
	    if (writeIndex == sampleCount)
		writeIndex = 0;
	    lastUsage = weightedUsage();
	    
	    ticksInWindow = 0;
	}
	ticksInWindow++;
    }

    /**
     * Recent windows weigh more: with 4 samples the weights are 1, 0.75, 0.5 and 0.25. The result
     * is the weighted busy ticks divided by the weighted window length; a zero denominator gives
     * NaN or Infinity.
     */
    private double weightedUsage()
    {
	double denominator = 0;
	double numerator = 0.0;
	double multiple = sampleCount;
	double weight[] = new double[sampleCount];
	int wIndex = sampleCount - 1;

	for (int i = sampleCount - 1; i >= 0; i--)
	{
	    weight[i] = (i + 1) / multiple;
	}
	
	// Reading starts just before writeIndex, the next slot to be written, so at the newest sample;
	// negative indices wrap around to the end of the array.
	for (int i = writeIndex - 1; i >= writeIndex - sampleCount; i--)
	{
	    int read = i;
	    if (i < 0)
		read = sampleCount + i;
	    numerator += samples[read] * weight[wIndex];
	    denominator = denominator + windowLength * weight[wIndex];
	    wIndex--;
	}
	return (numerator / denominator);
    }
    
    public double usrEvalFunc(EventEngObj n, long t, String u){return 0;}
    public void usrActivateFunc(EventEngObj n, long t, String u){}
    public int switchCallback(EventEngObj n, long t, String u){return 0;} 

}
