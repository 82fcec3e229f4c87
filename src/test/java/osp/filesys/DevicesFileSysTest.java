/*
 * Runs one no-GUI simulation with a file-system-heavy workload before the tests, then searches its
 * log with regular expressions for every file operation, for disk queuing and for snapshot
 * sections. The disk test recomputes each logged I/O time from the block numbers while tracking a
 * head position per disk. Path helpers and the mount table are also checked in-process, with the
 * private mount-point sort reached by reflection. Separate runs show that a bad disk shape is
 * refused and that the run's checks flag the listed -test faults.
 */
package osp.filesys;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

import osp.OspRun;
import osp.Devices.Device;
import osp.IFLModules.IflMountTable;
import osp.Utilities.ModOut;

/** The disks of [Devices], the file-system workload and the disk I/O, run as a user runs them. */
public class DevicesFileSysTest {

    /**
     * Set once in runFileSysWorkload, so every test reads the same run's log and output instead of
     * starting its own simulation.
     */
    static OspRun run;

    @BeforeClass
    public static void runFileSysWorkload() throws Exception {
        // Each argument is a "Section.Key value" override; 45 percent file-system and 5 percent
        // port events make every file operation likely to occur within 30000 ticks.
        run = OspRun.noGUI("General.SimulationLength 30000", "General.FileSysEventPercentage 45",
                           "General.PortEventPercentage 5");
    }

    static void assertLogged(String regex) {
        // Uses find rather than matches, so the pattern may occur anywhere in the log; the regex
        // itself is the failure message.
        assertTrue(regex, Pattern.compile(regex).matcher(run.log).find());
    }

    @Test
    public void fileSysWorkloadRunsEachOperationThroughTheDisks() {
        assertTrue(run.out, run.out.contains("Simulation ended successfully!"));
        assertFalse(run.log.contains("which is WRONG!"));
        assertFalse(run.log.contains("<<Error!>>"));
        // Either outcome passes as long as the log says it was expected.
        String outcome = " +(succeeded|failed), as expected";
        // Paths are quoted between a backtick and an apostrophe; a last character other than /
        // marks a file, while a trailing / marks a directory in the next line.
        assertLogged("System call create\\(`[^']*[^/']'\\)" + outcome);   // file
        assertLogged("System call create\\(`[^']*/'\\)" + outcome);       // directory
        assertLogged("System call delete\\(`[^']*[^/']'\\)" + outcome);
        assertLogged("System call delete\\(`[^']*/'\\)" + outcome);
        assertLogged("System call dir\\(`[^']*'\\)" + outcome);
        assertLogged("System call link\\(`[^']*' <- `[^']*'\\)" + outcome);
        assertLogged("System call open\\(`[^']*'\\)" + outcome);
        assertLogged("System call close\\(Openfile\\([^)]*\\)\\)" + outcome);
        assertTrue(run.log.contains("Read file event occurs"));
        assertTrue(run.log.contains("Write file event occurs"));
        // reads and writes go through IORBs on the disks, queued while the disk is busy,
        // and the disk interrupt resumes the thread
        assertLogged("System call read\\(Openfile[^\\n]*\\) succeeded, as expected");
        assertLogged("System call write\\(Openfile[^\\n]*\\) succeeded, as expected");
        assertLogged("Device 0 is busy -- enqueuing IORB\\(");
        assertLogged("Dequeuing IORB\\(");
        // Only devices 1 and 2 may appear here, so file reads and writes are required to go to the
        // two data disks and never to the swap device 0.
        assertLogged("Disk I/O for IORB\\(Id\\(\\d+\\),Device\\([12]\\),[^\\n]*,File(Read|Write),[^\\n]* completes");
        assertLogged("Thread\\([^)]*\\) is resumed after IORB\\(");
        // the snapshots' DEVICES and FILES sections
        assertTrue(run.log.contains("DEVICES:\n  Device 0: Swap Device   (mount point: /vm/)"));
        assertTrue(run.log.contains("  Device 1: Disk   (mount point: /etc/go/)"));
        assertTrue(run.log.contains("  Device 2: Disk   (mount point: /etc/)"));
        assertLogged("FILES:\n  Total number of files: \\d+\n  Total number of directories: \\d+");
    }

    /** Blocks are pages: platters * tracks * sectors * 512 bytes / 2^(16-PageAddressBits). */
    @Test
    public void disksHaveTheirBlockCountsAndSeekTimes() throws Exception {
        // Each disk's platters * tracks * sectors * 512 bytes is divided by 1024-byte pages, e.g.
        // 2*128*12*512 = 1572864 bytes, or 1536 blocks.
        assertLogged("Device 0: \\d+ out of 1536 blocks are free");   // 2*128*12*512/1024
        assertLogged("Device 1: \\d+ out of 512 blocks are free");    // 2*64*8*512/1024
        assertLogged("Device 2: \\d+ out of 1024 blocks are free");   // 4*32*16*512/1024
        // an I/O takes (2 + cylinders to move) * SeekTimePerCylinder ticks; a cylinder holds
        // platters * blocks per track blocks, and the head stays on the last one reached
        int[] seek = {15, 10, 12}, blocksPerCylinder = {2 * 6, 2 * 4, 4 * 8}, head = new int[3];
        Matcher m = Pattern.compile("which will take (\\d+) ticks\n\t  IORB\\(Id\\(\\d+\\),Device\\((\\d)\\)"
                                    + ",[^\n]*,Diskblock\\((\\d+)\\)").matcher(run.log);
        int n = 0;
        for (; m.find(); n++) {
            // Example: device 2 reading block 70 is on cylinder 70/32 = 2, so from cylinder 0 it
            // must take (2 + 2) * 12 = 48 ticks.
            int d = Integer.parseInt(m.group(2)), cylinder = Integer.parseInt(m.group(3)) / blocksPerCylinder[d];
            assertEquals(m.group(), (2 + Math.abs(cylinder - head[d])) * seek[d], Integer.parseInt(m.group(1)));
            // The head stays where this I/O left it, so the next I/O on the same disk is measured
            // from this cylinder.
            head[d] = cylinder;
        }
        // Guards against a pattern that never matches, which would otherwise pass silently.
        assertTrue(n > 0);
        // a track must hold whole pages
        OspRun bad = OspRun.noGUI("Devices.Disk1SectorsPerTrack 3");
        assertTrue(bad.log, bad.log.contains("Invalid disk configuration"));
        assertFalse(bad.out, bad.out.contains("Simulation ended successfully!"));
    }

    @Test
    public void pathsMapToTheDeepestMountPointAndMountPointsCannotBeOpenedOrCreated() throws Exception {
        // A missing leading slash is added and doubled slashes collapse; the next two calls add
        // and remove one trailing slash.
        assertEquals("/etc/go", FileSys.normalizePath("etc//go"));
        assertEquals("/etc/go/", FileSys.toDirectoryPath("/etc/go"));
        assertEquals("/etc/go", FileSys.stripTrailingSlash("/etc/go/"));
        // The mount table is built here without a simulation, so logging is switched off and the
        // device table is sized to the three disks first.
        ModOut.disable();   // no log file in-process
        Device.setTableSize(3);
        MountTable.init();
        // The private sort runs before any lookup so that lookups find the deepest mount point
        // first.
        Method sort = IflMountTable.class.getDeclaredMethod("sortMountPoints");
        sort.setAccessible(true);
        sort.invoke(null);
        // /etc/go/a lies under both /etc/ and /etc/go/, and the deeper one, device 1, wins.
        assertEquals(1, MountTable.do_getDeviceID("/etc/go/a"));
        assertEquals(1, MountTable.do_getDeviceID("/etc/go"));
        // /etc/gone only shares a prefix of characters with /etc/go, so it falls to /etc/ on
        // device 2; /usr/a is under no mount point and gives -1.
        assertEquals(2, MountTable.do_getDeviceID("/etc/gone"));
        assertEquals(0, MountTable.do_getDeviceID("/vm/3"));
        assertEquals(-1, MountTable.do_getDeviceID("/usr/a"));
        // A mount point is recognised with or without a trailing slash and with doubled slashes.
        for (String p : new String[] {"/etc/go", "/etc/go/", "//etc//go", "/vm"})
            assertTrue(p, MountTable.do_isMountPoint(p));
        for (String p : new String[] {"/etc/go/a", "/etc/gone", "/vm/1"})
            assertFalse(p, MountTable.do_isMountPoint(p));
        // Creating a mount point gives the same 101 whether or not the path ends in a slash.
        assertEquals(101, FileSys.do_create("/etc/go", 10));
        assertEquals(101, FileSys.do_create("/etc/", 10));
        assertNull(OpenFile.do_open("/etc/go/", null));
        assertNull(OpenFile.do_open("/vm", null));
    }

    /** -test faults in the disk queue and the block allocation are caught by the run's checks. */
    @Test
    public void checksCatchABrokenDiskQueueOrBlockCount() throws Exception {
        // Each row pairs a -test fault name with the log marker expected for it; the remaining
        // arguments repeat this class's workload so that the disk and file-system code runs.
        OspRun.assertFaultsCaught(new String[][] {{"deviceNotDequeuingIORB", "<<Error!>>"},
            {"deviceFailedToStartIdleDev", "<<Error!>>"}, {"fileSysAllocatingExtraBlock", "<<Error!>>"}},
            "General.FileSysEventPercentage 45", "General.PortEventPercentage 5");
    }
}
