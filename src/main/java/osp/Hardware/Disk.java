package osp.Hardware;

import osp.Devices.Device;
import osp.Memory.MMU;
import osp.Utilities.ParamInconsistencyException;

/**	
	Disk Interface class
*/

public class Disk extends Device {

	/** The number of platters in the disk. */
	private int platters;

	/** The number of tracks on each platter. */
	private int tracksPerPlatter;

	/** The number of sectors on each track. */
	private int sectorsPerTrack;

	/** The number of data bytes in each sector. */
	private int bytesPerSector;

	/** The number of revolutions per time tick. */
	private int revsPerTick;

	/** The amount of time it takes to move the head across cylinder. */
	private int seekTimePerCylinder;

	/** The current position of the head (number of the cylinder). */
	private int headPosition;

	/** The total number of cylinders swept by this disk. */
	private int totalCylindersSwept = 0;

	/** The total number of times this disk has seeked in. */
	private int seekCount = 0;

	/** The average number of cylinders swept per seek. */
	private double averageCylindersSwept = 0;

	/** The number of blocks on each track. */

	private int blocksPerTrack;
	public int totalPagesRead = 0;
	public int totalPagesWritten = 0;

	public Disk(int id, int p, int tpp, int spt, int bps, int rpk, int stpc)
	throws ParamInconsistencyException
	{
		// Device size in blocks is total disk bytes over block size; e.g. 2*10*8*512 = 81920 bytes
		// with 4096-byte blocks gives 20 blocks.
		super(id, p * tpp * spt * bps / (int) Math.pow(2, MMU.getVirtualAddressBits() - MMU.getPageAddressBits()));
		// Block size is 2^(virtual address bits - page address bits) bytes, so one block holds one
		// page.
		int blockSize = (int) Math.pow(2, MMU.getVirtualAddressBits() - MMU.getPageAddressBits());		
		platters = p;
		tracksPerPlatter = tpp;

		bytesPerSector = bps;

		revsPerTick = rpk;
		seekTimePerCylinder = stpc;
		// A track must hold a whole number of blocks; only disk 0 is exempt and has its sector
		// count rounded instead.
		if ((spt * bps) % blockSize != 0) {
			// for disk 0, when the track size is not a multiple of
			// the block size, the number of sectors per track is rounded up
			// so that ((bps * spt) % blockSize) == 0
                    if (id != SwapDeviceID)
			throw new ParamInconsistencyException(
				"Invalid disk configuration for " + this + '\n' +
				"\t  Block size isn't multiple of sector size" + '\n' +
				"\t  or track size isn't multiple of block size:" + '\n' +
				"\t\t Block size: " + blockSize + '\n' +
				"\t\t Sector size: " + bps + '\n' +
				"\t\t Sectors per track: " + spt + '\n' +
				"\t You must change page/block size or sectorsPerTrack"
		    );
		    // Rounds sectors per track up to the next multiple of sectors per block; e.g.
		    // blockSize 4096, bps 512 gives 8, and 20 sectors become 24.
		    int sectorsPerBlock = blockSize / bps;
		    spt = ((spt / sectorsPerBlock) + 1) * sectorsPerBlock;
		}
		sectorsPerTrack = spt;
		// Exact after the check or rounding above; e.g. 24*512/4096 = 3 blocks per track.
		blocksPerTrack = sectorsPerTrack * bytesPerSector / blockSize; 
	}
	
	/** Access method for number of platters. */
	public final int getPlatters() {
		return platters;
	}

	/** Access method for number of block pages read. */
	public final int getTotalPagesRead() {
		return totalPagesRead;
	}

	/** Access method for number of block pages written. */
	public final int getTotalPagesWritten() {
		return totalPagesWritten;
	}

	/** Access method for number of tracks per platter. */
	public final int getTracksPerPlatter() {
		return tracksPerPlatter;
	}

	/** Access method for number of sectors per track. */
	public final int getSectorsPerTrack() {
		return sectorsPerTrack;
	}

	/** Access method for number of data bytes per sector. */
	public final int getBytesPerSector() {
		return bytesPerSector;
	}

	/** Access method for number of revolutions per tick. */
	public final int getRevsPerTick() {
		return revsPerTick;
	}

	/** Access method for number of ticks for seek each cylinder. */
	public final int getSeekTimePerCylinder() {
		return seekTimePerCylinder;
	}

	/** Access method for number of cylinder to seek. */
	public final int getHeadPosition() {
		return headPosition;
	}

	/** Modifier method for seek head -- calculates and sets avg and total number
	    of cylinders swept
	    @param c The number of the cylinder to seek to. */
	public final void setHeadPosition(int c) {
		// Distance in cylinders from the old head position, counted whichever way the head moves.
		int d = Math.abs(c - headPosition);
		totalCylindersSwept += d;
		// Running mean with seekCount bumped during the expression; e.g. average 4 over 2 seeks
		// then d=10 gives (4*2+10)/3 = 6.
		averageCylindersSwept = (averageCylindersSwept * seekCount++ + d) / seekCount;
		headPosition = c;
	}

	/** Access method for average number of cylinders swept. */
	public final double getAverageCylindersSwept() {
		return averageCylindersSwept;
	}

	/** Access method for total number of cylinders swept. */
	public final int getTotalCylindersSwept() {
		return totalCylindersSwept;
	}

	/**	Converts block number to cylinder number.
		@param block The block number to be converted. */
	public final int blockToCylinder(int block) {
		// Blocks are numbered track by track across all platters, so one cylinder holds
		// blocksPerTrack*platters blocks.
		return block / blocksPerTrack / platters;
	}
}
