package osp.filesys;

import java.util.Vector;

import osp.Devices.Device;
import osp.IFLModules.IflMountTable;

/**
    The MountTable class keeps the mount points of all
    {@link osp.Devices.Device}s and maps paths in the file
    system to the device that owns them.
*/

public class MountTable extends IflMountTable
{
    private static String[] deviceNames;
    private static int[] sortedIndices;
    /**
        Collects the mount points of all devices and sorts the
        device indices by mount point depth, deepest first, so that
        the longest matching mount point is found first.
    */
    public static void init()
    {
      // init must run before do_getDeviceID, which reads both arrays. Each device slot holds its mount
      // point, or null if the device has none.
      deviceNames = new String[Device.getTableSize()];
      for (int i = 0; i < deviceNames.length; i++)
        deviceNames[i] = getMountPoint(i);

      sortedIndices = new int[deviceNames.length];
      Vector vec = new Vector();

      for (int i = 0; i < deviceNames.length; i++)
      {
        if (deviceNames[i] != null)
        {
          int j = 0;
          // Insertion sort by depth, deepest first. The "<=" puts a new entry after existing ones
          // of equal depth, so ties keep ascending device order.
          while (j < vec.size() && pathDepth(deviceNames[i]) <= pathDepth(deviceNames[((Integer) vec.elementAt(j)).intValue()]))
            j++;
          vec.insertElementAt(new Integer(i), j);
        }
      }

      // Replaces the array from above. Only devices with a mount point are kept.
      sortedIndices = new int[vec.size()];
      for (int i = 0; i < vec.size(); i++)
      {
        sortedIndices[i] = ((Integer) vec.elementAt(i)).intValue();
      }
    }

    /**
        <p>Checks if the given path is exactly the mount point
        of some device. If the path belongs to a device but does
        not match its mount point exactly, this method returns false.

        @param path The full path which is to be checked.
        @return true if the path is exactly a mount point,
        false otherwise.
    */
    public static boolean do_isMountPoint(String path)
    {
      String directoryPath;
      boolean retval = true;
      int deviceId;

      directoryPath = FileSys.toDirectoryPath(path);

      deviceId = getDeviceId(directoryPath);
      if (deviceId == -1)
        retval = false;
      else if (directoryPath.equals(getMountPoint(deviceId)))
        retval = true;
      else
        retval = false;

      return retval;
    }

    /**
        <p>Returns the id of the device corresponding to the
        longest mount point that is a prefix of the given path.
        If the path contains no corresponding mount point,
        this method returns -1.
        @param path The full path which is to be checked.
        @return the deviceId. -1 If the path exists on no device.
    */
    public static int do_getDeviceID(String path)
    {
      int retval = -1;

      String pathString = FileSys.normalizePath(path+"/"); 

      // Deepest mount points come first, so the first prefix match is the longest.
      for (int i = 0; i < sortedIndices.length; i++)
      {
        if (pathString.startsWith(deviceNames[sortedIndices[i]]))
          return sortedIndices[i];
      }

      return retval;
    }

    private static int pathDepth(String path)
    {
      String pathString = FileSys.normalizePath(path);
      int i = 0;
      int j = 0;
      int k = 0;

      // Counts separators, ignoring a trailing one. For "/a/b": j=0 gives i=1, j=2 gives i=2, then
      // no more "/" is found, so the result is 2.
      while ((j = pathString.indexOf("/", k)) != -1 && j != pathString.length() - 1)
      {
        k = j + "/".length();
        i++;
      }

      return i;
    }

}
