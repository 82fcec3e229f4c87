/*
 * Gives the GUI named access to simulator settings and statistics that live as static fields or
 * accessors on Simulation and on the MMU, file system, port, resource, task, thread and device
 * modules. Each getter and setter walks an if/else chain of exact, case-sensitive names, and the
 * first match reads or writes one value. An unknown name is reported on standard error and gets a
 * default (false, null or 0), or is ignored on set; nothing is thrown for it. Names containing
 * "Disk?" act on the disk row picked by the shared static currentDisk. The page offset size
 * travels as a selector index in pageAddressBitsSel, and reading "#PageAddressBitsSel" refreshes
 * that index from the MMU, so it should come before "PageAddressBits" for the two to agree.
 */
package osp.gui;

import osp.Devices.Device;
import osp.EventEngine.EventEngObj;
import osp.Hardware.Disk;
import osp.IFLModules.IflDevice;
import osp.IFLModules.IflFileSys;
import osp.IFLModules.IflMMU;
import osp.IFLModules.IflOpenFile;
import osp.IFLModules.IflPortCB;
import osp.IFLModules.IflResourceCB;
import osp.IFLModules.IflResourceTable;
import osp.IFLModules.IflTaskCB;
import osp.IFLModules.IflThreadCB;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.Simulation;

/**
 * Works as a name-keyed bridge rather than a data holder: apart from the two fields below, every
 * value it returns or changes belongs to another module. Avoidance and Detection, used in
 * setIntVariable, are neither declared nor imported here, so they are members inherited through
 * EventEngObj.
 */
public class InterfaceVariables extends EventEngObj {
    
    /**
     * Static, so every instance shares it; it is the row of IflDevice.deviceParameters that every
     * "Disk?" get and set uses, and it must be a valid row index or those array accesses throw.
     */
    public static int currentDisk            = 0;
    
    // Index of the selected page offset size: 0..4 stand for 8..12 bits
    public int pageAddressBitsSel = 0;
    
    /**
     * Package-private, so only code in osp.gui can create one.
     */
    InterfaceVariables() {
        super();
        // Resets the shared disk index, so creating any instance sends later "Disk?" reads and
        // writes back to device 0.
        currentDisk = 0;
    }
    
    /**
     * A null name throws NullPointerException at the first equals call; an unknown name returns
     * false, which a caller can't tell apart from a flag that is off.
     */
    public boolean getBooleanVariable(String name) {
        if(name.equals("SimulationOutputFlag")) {
            return Simulation.simOutputFlag;
        }
        else if(name.equals("ModuleOutputFlag")) {
            return Simulation.moduleOutputFlag;
        }
        else if(name.equals("DbgOutputFlag")) {
            return Simulation.dbgOutputFlag;
        }
        else if(name.equals("UseLocalAccessPattern")) {
            return IflMMU.useLocalAccessPattern;
        }
        else {
            // Reports the bad name and carries on, so the GUI keeps running with the default
            // false.
            reportGetError(name);
            return false;
        }
    }
    
    /**
     * Only "LogFile" is known; the field's own reference is returned, and an unknown name gives
     * null, so callers must check for it.
     */
    public String getStringVariable(String name) {
        if(name.equals("LogFile")) {
            return Simulation.logFileName;
        }
        else {
            reportGetError(name);
            return null;
        }
    }
    
    /**
     * A long chain with no lookup table: adding a name means adding a branch here and, if it is
     * settable, one in setIntVariable with the same spelling. A 0 result may be a real zero or an
     * unknown name.
     */
    public int getIntVariable(String name) {
        if(name.equals("NumberOfSnapshots")) {
            return Simulation.snapshotCount;
        }
        else if(name.equals("SimulationLength")) {
            return Simulation.simLength;
        }
        else if(name.equals("AverageTicksBetweenEvents")) {
            return Simulation.averageTicksBetweenEvents;
        }
        else if(name.equals("CountMemoryRead")) {
            return IflMMU.readCount;
        }
        else if(name.equals("CountMemoryWrite")) {
            return IflMMU.writeCount;
        }
        else if(name.equals("MemoryReadPercentage")) {
            return IflMMU.readPercentage;
        }
        else if(name.equals("MemoryWritePercentage")) {
            return IflMMU.writePercentage;
        }
        else if(name.equals("MemoryEventPercentage")) {
            return IflMMU.memoryEventPercentage;
        }
        else if(name.equals("FramesOfPhysicalMemory")) {
            // Frame count is read through an accessor and written through IflMMU.setFrameCount,
            // unlike most values here which are plain field writes.
            return IflMMU.getFrameCount();
        }
        else if(name.equals("#VirtualAddressBits")) {
            return IflMMU.getVirtualAddressBits();
        }
        else if(name.equals("PageAddressBits")) {
            // Starts at 9 so an out-of-range selector falls back to a 9-bit offset. The result is
            // the virtual address width minus the offset bits, the same quantity setIntVariable
            // stores in IflMMU.pageAddressBits; with 16 virtual bits and selector 1 the offset is
            // 9 and the result is 7. It reads this object's selector, not the MMU, so it can
            // disagree with the MMU until "#PageAddressBitsSel" is read or set.
            int pageAddrBits = 9;
            switch(pageAddressBitsSel) {
                case 0: pageAddrBits= 8;
                        break;
                case 1: pageAddrBits= 9;
                        break;
                case 2: pageAddrBits= 10;
                        break;
                case 3: pageAddrBits= 11;
                        break;
                case 4: pageAddrBits= 12;
                        break;
                default: break;
            }
            return IflMMU.getVirtualAddressBits()-pageAddrBits;
        }
        else if(name.equals("#PageAddressBitsSel")) {
            // Works backwards from the MMU: the offset is virtual bits minus
            // IflMMU.pageAddressBits, e.g. 16 − 6 = 10, giving selector 2. A difference outside
            // 8..12 matches no case, so the previous selector is kept and returned. This read
            // overwrites pageAddressBitsSel as a side effect.
            switch(IflMMU.getVirtualAddressBits()-IflMMU.pageAddressBits) {
                case 8: pageAddressBitsSel= 0;
                        break;
                case 9: pageAddressBitsSel= 1;
                        break;
                case 10: pageAddressBitsSel= 2;
                         break;
                case 11: pageAddressBitsSel= 3;
                         break;
                case 12: pageAddressBitsSel= 4;
                         break;
                default: break;
            }
            return pageAddressBitsSel;
        }
        else  if(name.equals("CountDirList")) {
            return IflFileSys.dirListCount;
        }
        else  if(name.equals("CountDirCreate")) {
            return IflFileSys.dirCreateCount;
        }
        else  if(name.equals("CountFileCreate")) {
            return IflFileSys.fileCreateCount;
        }
        else  if(name.equals("CountFileOpen")) {
            return IflOpenFile.openedCount;
        }
        else  if(name.equals("CountFileClose")) {
            return IflOpenFile.closedCount;
        }
        else  if(name.equals("CountFileLink")) {
            return IflFileSys.fileLinkCount;
        }
        else  if(name.equals("CountDirDelete")) {
            return IflFileSys.dirDeleteCount;
        }
        else  if(name.equals("CountFileDelete")) {
            return IflFileSys.fileDeleteCount;
        }
        else  if(name.equals("CountFileRead")) {
            return IflOpenFile.fileReadCount;
        }
        else  if(name.equals("CountFileWrite")) {
            return IflOpenFile.fileWriteCount;
        }
        else  if(name.equals("CountSwapIns")) {
            return IflOpenFile.swapReadCount;
        }
        else  if(name.equals("CountSwapOuts")) {
            return IflOpenFile.swapWriteCount;
        }
        else if(name.equals("FileSysEventPercentage")) {
            return IflFileSys.fileSysEventPercentage;
        }
        else if(name.equals("OpenFilePercentage")) {
            return IflFileSys.openFilePercentage;
        }
        else if(name.equals("CloseFilePercentage")) {
            return IflFileSys.closeFilePercentage;
        }
        else if(name.equals("CreateFilePercentage")) {
            return IflFileSys.createFilePercentage;
        }
        else if(name.equals("DeleteFilePercentage")) {
            return IflFileSys.deleteFilePercentage;
        }
        else if(name.equals("ReadFilePercentage")) {
            return IflFileSys.readFilePercentage;
        }
        else if(name.equals("WriteFilePercentage")) {
            return IflFileSys.writeFilePercentage;
        }
        else if(name.equals("LinkFilePercentage")) {
            return IflFileSys.linkFilePercentage;
        }
        else if(name.equals("CreateDirPercentage")) {
            return IflFileSys.createDirPercentage;
        }
        else if(name.equals("DeleteDirPercentage")) {
            return IflFileSys.deleteDirPercentage;
        }
        else if(name.equals("ListDirPercentage")) {
            return IflFileSys.listDirPercentage;
        }
        else if(name.equals("FilesEventPercentage")) {
            return IflFileSys.filesEventPercentage;
        }
        else if(name.equals("DirsEventPercentage")) {
            return IflFileSys.dirsEventPercentage;
        }
        else if(name.equals("PortEventPercentage")) {
            return IflPortCB.eventPercentage;
        }
        else if(name.equals("PortCreatePercentage")) {
            return IflPortCB.createPercentage;
        }
        else if(name.equals("PortDestroyPercentage")) {
            return IflPortCB.destroyPercentage;
        }
        else if(name.equals("PortSendPercentage")) {
            return IflPortCB.sendPercentage;
        }
        else if(name.equals("PortReceivePercentage")) {
            return IflPortCB.receivePercentage;
        }
        else if(name.equals("MaxPortsPerTask")) {
            return IflPortCB.maxPortsPerTask;
        }
        else if(name.equals("MeanMessageLength")) {
            return IflPortCB.meanMessageLength;
        }
        else if(name.equals("PortBufferLength")) {
            return IflPortCB.portBufferLength;
        }
        else if(name.equals("PortCreateCount")) {
            return IflPortCB.portsCreated;
        }
        else if(name.equals("PortDestroyCount")) {
            return IflPortCB.portsDestroyed;
        }
        else if(name.equals("PortSendCount")) {
            return IflPortCB.messagesSent;
        }
        else if(name.equals("PortReceiveCount")) {
            return IflPortCB.messagesReceived;
        }
        else if (name.equals("ResourceAcquireCount")) {
            return IflResourceCB.acquireCount;
        }
        else if (name.equals("ResourceReleaseCount")) {
            return IflResourceCB.releaseCount;
        }
        else if (name.equals("MaxTasks")) {
            return IflTaskCB.MaxTasks;
        }
        else if(name.equals("CountTaskKill")) {
            return IflTaskCB.killedCount;
        }
        else if(name.equals("CountTaskCreate")) {
            return IflTaskCB.createdCount;
        }
        else if(name.equals("AverageNumberOfTasks")) {
            // The statistic's value is narrowed by the (int) cast, so any fraction it has is
            // dropped rather than rounded.
            return (int) IflTaskCB.averageTasksStat.getValue();
        }
        else if(name.equals("#TaskLifeExpectancy")) {
            // Reads the stored statistic; it only changes when "#TaskLifeExpectancy" is set, which
            // recomputes it from thread and task averages.
            return (int) IflTaskCB.killTimeStat.getValue();
        }
        else if(name.equals("#ServerTaskPercentage")) {
            // Always 0, and setIntVariable has no branch for this name, so setting it only prints
            // the unknown-name message.
            return 0;
        }
        else if (name.equals("CountThreadCreate")) {
            return IflThreadCB.numCreated;
        }
        else if (name.equals("CountThreadKill")) {
            return IflThreadCB.numKilled;
        }
        else if (name.equals("CurrentTime")) {
            // Clamps the clock to the configured length, so a clock at 1050 with a length of 1000
            // shows 1000; the minimum is taken before the int cast.
            return (int)Math.min(Simulation.eventDriver.getCurrentTime(),
                                 Simulation.simLength);
        }
        else if(name.equals("NumberOfDevices")) {
            // Read from Device but written through IflDevice.setTableSize in setIntVariable.
            return Device.getTableSize();
        }
        else if(name.equals("ThreadLifeExpectancy")) {
            return (int) IflThreadCB.lifeExpectancy.getValue();
        }
        else if(name.equals("AverageNumberOfThreads")) {
          return (int) IflThreadCB.averageThreadCount.getValue();
        }
        else if(name.equals("MaxThreadsPerTask")) {
            return IflThreadCB.MaxThreadsPerTask;
        }
        else if(name.equals("Disk?NumberOfPlatters")) {
            // Each "Disk?" value comes from the parameter table row at currentDisk and the column
            // named by an IflDevice constant, not from a live Disk object.
            return IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_PLATTERS];
        }
        else if(name.equals("Disk?TracksPerPlatter")) {
            return IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_TRACKS];
        }
        else if(name.equals("Disk?SectorsPerTrack")) {
            return IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_SECTORS];
        }
        else if(name.equals("Disk?RevolutionsPerTick")) {
            return IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_REVOLUTIONS];
        }
        else if(name.equals("Disk?SeekTimePerCylinder")) {
            return IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_SEEK_TIME];
        }
        else if(name.equals("Disk?BytesPerSector")) {
            // Fixed at 512 and not taken from the table; the matching set branch changes nothing.
            return 512;
        }
        else if(name.equals("ResourceEventPercentage")) {
            return IflResourceCB.resourceEventPercentage;
        }
        else if(name.equals("ResourceAcquirePercentage")) {
            return IflResourceCB.acquirePercentage;
        }
        else if(name.equals("ResourceReleasePercentage")) {
            return IflResourceCB.releasePercentage;
        }
        else if(name.equals("MaxResourceInstance")) {
            return IflResourceCB.maxResourceInstance;
        }
        else if(name.equals("ResourceTableSize")) {
            return IflResourceTable.getResourceCount();
        }
        else if(name.equals("DeadlockMethod")) {
            // Returned as stored; setIntVariable writes one of the inherited constants Avoidance
            // or Detection, so a get after a set yields that constant's value, not the number that
            // was set.
            return IflResourceCB.deadlockMethod;
        }
        else if(name.equals("DetectionInterval")) {
            return IflResourceCB.detectionInterval;
        }
        else {
            // Unknown names land here and return 0 after the error line.
            reportGetError(name);
            return 0;
        }
    }
    
    /**
     * An unknown name goes to reportGetError, so the error text says "get" even though this is a
     * set.
     */
    public void setBooleanVariable(String name, boolean value) {
        if (name.equals("SimulationOutputFlag")) {
            Simulation.simOutputFlag = value;
        }
        else if(name.equals("ModuleOutputFlag")) {
            Simulation.moduleOutputFlag = value;
        }
        else if(name.equals("DbgOutputFlag")) {
            Simulation.dbgOutputFlag = value;
        }
        else if(name.equals("UseLocalAccessPattern")) {
            IflMMU.useLocalAccessPattern = value;
        }
        else {
            reportGetError(name);
        }
    }
    
    /**
     * A null text throws NullPointerException from the String constructor, leaving the log file
     * name unchanged.
     */
    public void setStringVariable(String name, String text) {
        if(name.equals("LogFile")) {
            Simulation.logFileName = new String(text);
        }
        else {
            // Unlike the other setters it prints its own message instead of calling
            // reportGetError.
            System.err.println("Could not set " + name + " in interface variables.");
        }
    }
    
    /**
     * No value is range-checked here; n goes straight into the target field or setter. No branch
     * throws ParamInconsistencyException itself, so it can only come out of a called method such
     * as setFrameCount, setResourceCount or setTableSize.
     */
    public void setIntVariable(String name, int n)
    throws ParamInconsistencyException {
        if (name.equals("NumberOfSnapshots")) {
            Simulation.snapshotCount = n;
        }
        else if(name.equals("SimulationLength")) {
            Simulation.simLength = n;
        }
        else if(name.equals("AverageTicksBetweenEvents")) {
            Simulation.averageTicksBetweenEvents=n;
        }
        else if (name.equals("CurrentTime")) {
            // Moves the event driver's clock directly; the getter for this name clamps what it
            // shows to simLength, but nothing here does.
            Simulation.eventDriver.setCurrentTime(n);
        }
        else if(name.equals("CountMemoryRead")) {
            IflMMU.readCount = n;
        }
        else if(name.equals("CountMemoryWrite")) {
            IflMMU.writeCount = n;
        }
        else if(name.equals("MemoryReadPercentage")) {
            IflMMU.readPercentage = n;
        }
        else if(name.equals("MemoryWritePercentage")) {
            IflMMU.writePercentage = n;
        }
        else if(name.equals("FramesOfPhysicalMemory")) {
            // Uses the module's setter rather than a field write, so any checks or side effects of
            // a frame count change happen there.
            IflMMU.setFrameCount(n);
        }
        else if(name.equals("MemoryEventPercentage")) {
            IflMMU.memoryEventPercentage = n;
        }
       
        else if(name.equals("#VirtualAddressBits")) {
        }
        else if(name.equals("PageAddressBits")) {
        }
        else if(name.equals("#PageAddressBitsSel")) {
            // The "#VirtualAddressBits" and "PageAddressBits" branches just above accept their
            // names but change nothing, so they never reach the unknown-name message. Here n is
            // stored as the selector whatever its value, and the offset defaults to 9 when n is
            // outside 0..4, so n = 7 is kept as 7 while a 9-bit offset is applied.
            int pageAddrBits = 9;
            pageAddressBitsSel=n;
            switch(n) {
                case 0: pageAddrBits= 8;
                        break;
                case 1: pageAddrBits= 9;
                        break;
                case 2: pageAddrBits= 10;
                        break;
                case 3: pageAddrBits= 11;
                        break;
                case 4: pageAddrBits= 12;
                        break;
                default: break;
            }
            // Stores the page number width, not the offset: with 16 virtual bits and n = 3 the
            // offset is 11 and IflMMU.pageAddressBits becomes 5. The getters above turn this back
            // into the selector.
            IflMMU.pageAddressBits = IflMMU.getVirtualAddressBits() -
                                      pageAddrBits;
        }
        else  if(name.equals("CountDirList")) {
            // These counters can be written as well as read, so the GUI can reset or preload them;
            // nothing here keeps them consistent with each other.
            IflFileSys.dirListCount = n;
        }
        else  if(name.equals("CountDirCreate")) {
            IflFileSys.dirCreateCount = n;
        }
        else  if(name.equals("CountFileCreate")) {
            IflFileSys.fileCreateCount = n;
        }
        else  if(name.equals("CountFileOpen")) {
            IflOpenFile.openedCount = n;
        }
        else  if(name.equals("CountFileClose")) {
            IflOpenFile.closedCount = n;
        }
        else  if(name.equals("CountFileLink")) {
            IflFileSys.fileLinkCount = n;
        }
        else  if(name.equals("CountDirDelete")) {
            IflFileSys.dirDeleteCount = n;
        }
        else  if(name.equals("CountFileDelete")) {
            IflFileSys.fileDeleteCount = n;
        }
        else  if(name.equals("CountFileRead")) {
            IflOpenFile.fileReadCount = n;
        }
        else  if(name.equals("CountFileWrite")) {
            IflOpenFile.fileWriteCount = n;
        }
        else  if(name.equals("CountSwapIns")) {
            IflOpenFile.swapReadCount = n;
        }
        else  if(name.equals("CountSwapOuts")) {
            IflOpenFile.swapWriteCount = n;
        }
        else if (name.equals("FileSysEventPercentage")) {
            IflFileSys.fileSysEventPercentage = n;
        }
        else if (name.equals("OpenFilePercentage")) {
            IflFileSys.openFilePercentage = n;
        }
        else if (name.equals("CloseFilePercentage")) {
            IflFileSys.closeFilePercentage = n;
        }
        else if (name.equals("CreateFilePercentage")) {
            IflFileSys.createFilePercentage = n;
        }
        else if (name.equals("DeleteFilePercentage")) {
            IflFileSys.deleteFilePercentage = n;
        }
        else if (name.equals("ReadFilePercentage")) {
            IflFileSys.readFilePercentage = n;
        }
        else if (name.equals("WriteFilePercentage")) {
            IflFileSys.writeFilePercentage = n;
        }
        else if (name.equals("LinkFilePercentage")) {
            IflFileSys.linkFilePercentage = n;
        }
        else if (name.equals("CreateDirPercentage")) {
            IflFileSys.createDirPercentage = n;
        }
        else if (name.equals("DeleteDirPercentage")) {
            IflFileSys.deleteDirPercentage = n;
        }
        else if (name.equals("ListDirPercentage")) {
            IflFileSys.listDirPercentage = n;
        }
        else if (name.equals("FilesEventPercentage")) {
            IflFileSys.filesEventPercentage = n;
        }
        else if (name.equals("DirsEventPercentage")) {
            IflFileSys.dirsEventPercentage = n;
        }

        else if(name.equals("CountTaskKill")) {
            IflTaskCB.killedCount = n;
        }
        else if (name.equals("CountTaskCreate")) {
            IflTaskCB.createdCount = n;
        }
        else if (name.equals("MaxTasks")) {
            IflTaskCB.MaxTasks = n;
        }
        else if(name.equals("AverageNumberOfTasks")) {
            // Statistics objects are written through setValue instead of field assignment.
            IflTaskCB.averageTasksStat.setValue(n);
        }
        else if (name.equals("CountThreadCreate")) {
            IflThreadCB.numCreated = n;
        }
        else if (name.equals("CountThreadKill")) {
            IflThreadCB.numKilled = n;
        }
        else if (name.equals("ThreadLifeExpectancy")) {
            IflThreadCB.lifeExpectancy.setValue(n);
        }
        else if (name.equals("AverageNumberOfThreads")) {
            IflThreadCB.averageThreadCount.setValue(n);
        }
        else if (name.equals("MaxThreadsPerTask")) {
            IflThreadCB.MaxThreadsPerTask = n;
        }
        else if(name.equals("PortEventPercentage")) {
            IflPortCB.eventPercentage = n;
        }
        else if(name.equals("PortCreatePercentage")) {
            IflPortCB.createPercentage = n;
        }
        else if(name.equals("PortDestroyPercentage")) {
            IflPortCB.destroyPercentage = n;
        }
        else if(name.equals("PortSendPercentage")) {
            IflPortCB.sendPercentage = n;
        }
        else if(name.equals("PortReceivePercentage")) {
            IflPortCB.receivePercentage = n;
        }
        else if(name.equals("MaxPortsPerTask")) {
            IflPortCB.maxPortsPerTask = n;
        }
        else if(name.equals("MeanMessageLength")) {
            IflPortCB.meanMessageLength = n;
        }
        else if(name.equals("PortBufferLength")) {
            IflPortCB.portBufferLength = n;
        }
        else if(name.equals("PortCreateCount")) {
            IflPortCB.portsCreated = n;
        }
        else if(name.equals("PortDestroyCount")) {
            IflPortCB.portsDestroyed = n;
        }
        else if(name.equals("PortSendCount")) {
            IflPortCB.messagesSent = n;
        }
        else if(name.equals("PortReceiveCount")) {
            IflPortCB.messagesReceived = n;
        }
        else if (name.equals("ResourceAcquireCount")) {
            IflResourceCB.acquireCount = n;
        }
        else if (name.equals("ResourceReleaseCount")) {
            IflResourceCB.releaseCount = n;
        }
        else if (name.equals("ResourceEventPercentage")) {
            IflResourceCB.resourceEventPercentage = n;
        }
        else if (name.equals("ResourceAcquirePercentage")) {
            IflResourceCB.acquirePercentage = n;
        }
        else if (name.equals("ResourceReleasePercentage")) {
            IflResourceCB.releasePercentage = n;
        }
        else if (name.equals("MaxResourceInstance")) {
            IflResourceCB.maxResourceInstance = n;
        }
        else if(name.equals("ResourceTableSize")) {
            // Goes through IflResourceTable.setResourceCount, matching the getter's
            // getResourceCount.
            IflResourceTable.setResourceCount(n);
        }
        else if(name.equals("DetectionInterval")){
            IflResourceCB.detectionInterval = n;
        }
        else if(name.equals("DeadlockMethod")) {
            // Only 0 picks avoidance; any other value, negative ones included, picks detection.
            if(n == 0) {
                IflResourceCB.deadlockMethod = Avoidance;
            }
            else {
                IflResourceCB.deadlockMethod = Detection;
            }
        }
        else if(name.equals("Disk?NumberOfPlatters")) {
            // Writes only the parameter table row at currentDisk; no Disk object is built or
            // replaced by these branches.
            IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_PLATTERS] = n;
        }
        else if(name.equals("Disk?TracksPerPlatter")) {
            IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_TRACKS] = n;
        }
        else if(name.equals("Disk?SectorsPerTrack")) {
            IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_SECTORS] = n;
        }
        else if(name.equals("Disk?RevolutionsPerTick")) {
            IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_REVOLUTIONS] = n;
        }
        else if(name.equals("Disk?SeekTimePerCylinder")) {
            IflDevice.deviceParameters[currentDisk][IflDevice.PARAM_SEEK_TIME] = n;
        }
        else if(name.equals("Disk?BytesPerSector")) {
            // NO FURTHER BYTES PER SECTOR BEYOND THE CURRENT VALUES
        }
        else if(name.equals("NumberOfDevices")) {
            // Resizes the device table through IflDevice; the getter reads the size back from
            // Device.
            IflDevice.setTableSize(n);
        }
        else if(name.equals("Disk?NumberOfPlatters")) {
            IflDevice.setDevice(currentDisk, new Disk(currentDisk, n,
                                ((Disk)Device.get(currentDisk)).getTracksPerPlatter(),
                                ((Disk)Device.get(currentDisk)).getSectorsPerTrack(),
                                ((Disk)Device.get(currentDisk)).getBytesPerSector(),
                                ((Disk)Device.get(currentDisk)).getRevsPerTick(),
                                ((Disk)Device.get(currentDisk)).getSeekTimePerCylinder()));
        }
        else if(name.equals("Disk?TracksPerPlatter")) {
            IflDevice.setDevice(currentDisk, new Disk(currentDisk,
                                ((Disk)Device.get(currentDisk)).getPlatters(), n,
                                ((Disk)Device.get(currentDisk)).getSectorsPerTrack(),
                                ((Disk)Device.get(currentDisk)).getBytesPerSector(),
                                ((Disk)Device.get(currentDisk)).getRevsPerTick(),
                                ((Disk)Device.get(currentDisk)).getSeekTimePerCylinder()));
        }
        else if(name.equals("Disk?SectorsPerTrack")) {
            IflDevice.setDevice(currentDisk, new Disk(currentDisk,
                                ((Disk)Device.get(currentDisk)).getPlatters(),
                                ((Disk)Device.get(currentDisk)).getTracksPerPlatter(),
                                n,
                                ((Disk)Device.get(currentDisk)).getBytesPerSector(),
                                ((Disk)Device.get(currentDisk)).getRevsPerTick(),
                                ((Disk)Device.get(currentDisk)).getSeekTimePerCylinder()));
        }
        else if(name.equals("Disk?RevolutionsPerTick")) {
            IflDevice.setDevice(currentDisk, new Disk(currentDisk,
                                ((Disk)Device.get(currentDisk)).getPlatters(),
                                ((Disk)Device.get(currentDisk)).getTracksPerPlatter(),
                                ((Disk)Device.get(currentDisk)).getSectorsPerTrack(),
                                ((Disk)Device.get(currentDisk)).getBytesPerSector(), n,
                                ((Disk)Device.get(currentDisk)).getSeekTimePerCylinder()));
        }
        else if(name.equals("Disk?SeekTimePerCylinder")) {
            IflDevice.setDevice(currentDisk, new Disk(currentDisk,
                                ((Disk)Device.get(currentDisk)).getPlatters(),
                                ((Disk)Device.get(currentDisk)).getTracksPerPlatter(),
                                ((Disk)Device.get(currentDisk)).getSectorsPerTrack(),
                                ((Disk)Device.get(currentDisk)).getBytesPerSector(),
                                ((Disk)Device.get(currentDisk)).getRevsPerTick(), n));
        }
        else if(name.equals("#TaskLifeExpectancy")) {
            // The value n is not used: the task life is derived from thread statistics. The
            // thread-per-task ratio is rounded up, multiplied by the thread life expectancy, and
            // the product rounded up again. With a thread life of 40, 6 threads and 2 tasks on
            // average, the ratio is 3 and the stored value is 120.
            IflTaskCB.killTimeStat.setValue((int)Math.ceil(((float)IflThreadCB.lifeExpectancy.getValue() *
             Math.ceil(IflThreadCB.averageThreadCount.getValue()/IflTaskCB.averageTasksStat.getValue()))));
        }
        else {
            // Unknown or read-only names only print a message; no exception reaches the caller.
            System.err.println("Trying to set unknown or non-configurable variable: `" + name + "'");
        }
    }
    
    /**
     * Shared by the getters and setBooleanVariable; it only writes to standard error and does not
     * stop the caller, which then returns its own default.
     */
    public void reportGetError(String varName) {
        System.err.println("Could not get " + varName + " in interface variables.");
    }
}
