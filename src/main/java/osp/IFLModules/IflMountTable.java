/*
 * Maps device ids to mount-point path prefixes, and checks the answers of
 * MountTable.do_getDeviceID and do_isMountPoint against its own lookup. A disagreement is logged
 * as sim-info, but the MountTable's answer is still returned. sortMountPoints must run before any
 * lookup; until then sortedMountIndices is empty, and every path counts as unmatched. Lookups scan
 * mount points deepest first, so the first prefix match is the most specific one.
 */
package osp.IFLModules;

import java.util.Vector;

import osp.Devices.Device;
import osp.Utilities.GlobalVariables;
import osp.Utilities.SimulationLogger;
import osp.filesys.MountTable;

/*
 * Mount points of the devices: mountPoints[i] is the mount point of device i.
 */

public class IflMountTable extends GlobalVariables
{

    /**
     * Device ids ordered by descending separator count; with the table shown it becomes [1, 0, 2,
     * 4, 3], i.e. /etc/go/, /vm/, /etc/, /be/, /.
     */
    private static int[] sortedMountIndices;
    private static String[] mountPoints = {
        "/vm/", "/etc/go/", "/etc/", "/", "/be/"
    };


    static
    {
        // empty until sortMountPoints() is called //
        sortedMountIndices = new int[0];
    }


    static void sortMountPoints()
    {
        int i, j;
        Vector sorted = new Vector();

        int s, s1;
        for (i = 0; i < Device.getTableSize(); i++) {
            if (mountPoints[i] == null)
                continue;
            // now add mountPoints[i] into sorted array //
            for (j = 0; j < sorted.size(); j++) {
                // deeper mount points go first //
                s = countSeparators(mountPoints[i]);
                s1 = countSeparators(mountPoints[((Integer)(sorted.elementAt(j))).intValue()]);
                if (s > s1)
                    break;
            }
            // Inserting before the first entry with fewer separators keeps equal depths in
            // ascending device order and puts "/" last. For example, /be/ (count 1) goes in just
            // before / (count 0).
            sorted.insertElementAt(new Integer(i), j);
        }
        sortedMountIndices = new int[sorted.size()];
        for (i = 0; i < sorted.size(); i++) {
            sortedMountIndices[i] = ((Integer)(sorted.elementAt(i))).intValue();
        }
    }

    public static String getMountPoint(int deviceId)
    {
        if (deviceId < 0 || deviceId >= Device.getTableSize())
        {
            // produce sim-info //
            SimulationLogger.logSimInfo("osp.IFLModules.IflMountTable",
                    "getMountPoint(" + deviceId + "): Invalid device Id");
            return null;
        }
        return mountPoints[deviceId];
    }

    public static int getDeviceId(String pathName)
    {
        // look up in mountPoints array first.
        int deviceId = -1;
        int i;
        // A slash is appended before normalizing because every mount point in the table ends with
        // one.
        String canonical = IflFileSys.normalizePath(pathName + "/");

        for (i = 0; i < sortedMountIndices.length; i++) {
            if (canonical.startsWith(mountPoints[sortedMountIndices[i]]))
            {
                deviceId = sortedMountIndices[i];
                break;
            }
        }

        // i only reaches the length when the loop never broke, so deviceId stays -1 and that
        // expected value is still compared below.
        if (i >= sortedMountIndices.length) {
            // NOT FOUND //
            // produce sim-info //
            SimulationLogger.logSimInfo("osp.IFLModules.MountTable",
                    "Trying to create a file with an invalid file name: " + pathName);
        }

        int w = MountTable.do_getDeviceID(pathName);
        if (w != deviceId) {
            SimulationLogger.logSimInfo("osp.IFLModules.MountTable",
                    "do_getDeviceID(" + IflFileSys.normalizePath(pathName) + ") returns wrong device Id " + w + "; should be " + deviceId);
        }
        // The MountTable's own result is returned even when it differs from the expected one.
        return w;
    }

    public static boolean isMountPoint(String mountName)
    {
        boolean expectedResult = false;

        String normalized = IflFileSys.toDirPath(mountName);
        int mountIndex = findMountIndex(normalized);

        // Only an exact match with the deepest matching prefix counts: "/etc/go/x" matches
        // /etc/go/ but is not equal to it, so the expected result stays false.
        if (mountIndex >= 0 && normalized.equals(mountPoints[mountIndex]))
            expectedResult = true;

        boolean w = MountTable.do_isMountPoint(mountName);
        if (w != expectedResult) {
            SimulationLogger.logSimInfo("osp.IFLModules.MountTable",
                    "do_isMountPoint(" + mountName + ") says " + w + ", which is wrong\n" + describeMountTable());
        }
        return w;
    }

    private static int countSeparators(String path)
    {
        // count separators in full path, not counting a trailing one //
        int count = 0;
        int start = 0;
        int index;
        // The loop stops at a trailing slash, so "/etc/go/" gives 2 and "/" gives 0.
        while ((index = path.indexOf("/", start)) != -1 && index != (path.length() - 1))
        {
            start = index + "/".length();
            count++;
        }
        return count;
    }


    // returns the device of the deepest mount point that is a prefix of pathName //
    private static int findMountIndex(String pathName)
    {
        // Returns -1 when no prefix matches, which is always the case before sortMountPoints has
        // filled the index array.
        pathName = IflFileSys.normalizePath(pathName);
        int r = -1;
        for (int i = 0; i < sortedMountIndices.length; i++) {
            if (pathName.startsWith(mountPoints[sortedMountIndices[i]]))
            {
                r = sortedMountIndices[i];
                break;
            }
        }
        return r;
    }


    private static String describeMountTable()
    {
        StringBuffer buf = new StringBuffer("\t  OSP Mount table:\n");
        for (int i = 0; i < Device.getTableSize(); i++)
        {
            buf.append("\t\tDevice " + i + ":   " + mountPoints[i] + "\n");
        }
        buf.append("\n");
        return buf.toString();
    }


}
