/*
 * Declares a fixed catalog of TestCase objects as public static fields, built once when the class
 * initializes and shared by every class that reads them. Each case is given three strings: a name
 * identical to its own field name, a component class name, and a method name such as do_create or
 * findFrame. Cases are grouped by component and then by method, for Device, FileSys, MMU,
 * PageTableEntry, PageFaultHandler, PortCB, TaskCB and ThreadCB. Several components share a method
 * string such as do_create or do_kill, so only the component and method strings together say where
 * a case belongs. A separate debugEnabled switch starts false.
 */
package osp.Utilities;

/**
   Holds the test cases that check the methods of the simulated
   components.  Each test case names the component class and the
   method it belongs to.
*/

public class OspErrors {

    /**
     * Public, static and not final, so any class can flip it at run time and every reader sees the
     * one shared value; it starts false.
     */
    public static boolean debugEnabled=false;

/**
   Test cases for the <tt>Device</tt> component.
*/
    public static TestCase deviceFailedToStartIdleDev=new TestCase("deviceFailedToStartIdleDev", "Device", "do_enqueueIORB");
    /**
     * Like every case here, this one is built from its own field name, its component and its
     * method. This case and the next two all name Device.do_dequeueIORB, giving Device six cases
     * in all with the enqueue case above and the two cancel cases below. The fields are not final,
     * so assigning one replaces that case for every later reader.
     */
    public static TestCase deviceDequeueBogusIORB=new TestCase("deviceDequeueBogusIORB", "Device", "do_dequeueIORB");
    public static TestCase deviceNotDequeuingIORB=new TestCase("deviceNotDequeuingIORB", "Device", "do_dequeueIORB");
    public static TestCase deviceReturnsBogusIORB=new TestCase("deviceReturnsBogusIORB", "Device", "do_dequeueIORB");
    /**
     * Both do_cancelPendingIO cases carry the same component and method strings and differ only in
     * name.
     */
    public static TestCase deviceWrongRemovalOfIORB=new TestCase("deviceWrongRemovalOfIORB", "Device", "do_cancelPendingIO");
    public static TestCase deviceNonRemovalOfIORB=new TestCase("deviceNonRemovalOfIORB", "Device", "do_cancelPendingIO");

/**
   Test cases for the <tt>FileSys</tt> component.
*/
    public static TestCase fileSysPathnameIsMountPoint=new TestCase("fileSysPathnameIsMountPoint", "FileSys", "do_create");
    /**
     * Twelve more do_create cases follow the mount-point one, making thirteen for
     * FileSys.do_create, the largest single group in this class.
     */
    public static TestCase fileSysDirNameInvalid=new TestCase("fileSysDirNameInvalid", "FileSys", "do_create");
    public static TestCase fileSysFileNameInvalid=new TestCase("fileSysFileNameInvalid", "FileSys", "do_create");
    public static TestCase fileSysPathExists=new TestCase("fileSysPathExists", "FileSys", "do_create");
    public static TestCase fileSysDecreasingBlockSize=new TestCase("fileSysDecreasingBlockSize", "FileSys", "do_create");
    public static TestCase fileSysNotEnoughBlocks=new TestCase("fileSysNotEnoughBlocks", "FileSys", "do_create");
    public static TestCase fileSysSettingBlockOutOfRange=new TestCase("fileSysSettingBlockOutOfRange", "FileSys", "do_create");
    public static TestCase fileSysMakingBlocksEqual=new TestCase("fileSysMakingBlocksEqual", "FileSys", "do_create");
    public static TestCase fileSysAllocatingExtraBlock=new TestCase("fileSysAllocatingExtraBlock", "FileSys", "do_create");
    public static TestCase fileSysBlockCountIncorrect=new TestCase("fileSysBlockCountIncorrect", "FileSys", "do_create");
    public static TestCase fileSysByteCountIncorrect=new TestCase("fileSysByteCountIncorrect", "FileSys", "do_create");
    public static TestCase fileSysNotInsertingDirEntry=new TestCase("fileSysNotInsertingDirEntry", "FileSys", "do_create");
    /**
     * As in most FileSys groups, the do_create group closes with its return-code case.
     */
    public static TestCase fileSysDoCreateWrongRetCode=new TestCase("fileSysDoCreateWrongRetCode", "FileSys", "do_create");

    /**
     * Seven cases, from this one through fileSysDoLinkWrongRetCode, all name FileSys.do_link; for
     * example this one is built with the name fileSysLinkIsMountPoint, the component FileSys and
     * the method do_link.
     */
    public static TestCase fileSysLinkIsMountPoint=new TestCase("fileSysLinkIsMountPoint", "FileSys", "do_link");
    public static TestCase fileSysPathIsDir=new TestCase("fileSysPathIsDir", "FileSys", "do_link");
    public static TestCase fileSysLinkInvalidFile=new TestCase("fileSysLinkInvalidFile", "FileSys", "do_link");
    public static TestCase fileSysLinkTargetNonExistent=new TestCase("fileSysLinkTargetNonExistent", "FileSys", "do_link");
    public static TestCase fileSysLinkAlreadyExists=new TestCase("fileSysLinkAlreadyExists", "FileSys", "do_link");
    public static TestCase fileSysPathAndLinkOnDiffDevices=new TestCase("fileSysPathAndLinkOnDiffDevices", "FileSys", "do_link");  
    public static TestCase fileSysDoLinkWrongRetCode=new TestCase("fileSysDoLinkWrongRetCode", "FileSys", "do_link");

    /**
     * Five do_open cases; this group ends with fileSysReturnsNullInsteadOpenFile rather than a
     * return-code case.
     */
    public static TestCase fileSysFileNonExistent=new TestCase("fileSysFileNonExistent", "FileSys", "do_open");
    public static TestCase fileSysNotIncrOpenCount=new TestCase("fileSysNotIncrOpenCount", "FileSys", "do_open");
    public static TestCase fileSysNotInsertingToGlobalOpenTbl=new TestCase("fileSysNotInsertingToGlobalOpenTbl", "FileSys", "do_open");
    public static TestCase fileSysNotInsertingToCurrOpenTbl=new TestCase("fileSysNotInsertingToCurrOpenTbl", "FileSys", "do_open");
    public static TestCase fileSysReturnsNullInsteadOpenFile=new TestCase("fileSysReturnsNullInsteadOpenFile", "FileSys", "do_open");

    /**
     * Seven do_close cases follow, from fileSysClosingNullFile to fileSysDoCloseWrongRetCode.
     */
    public static TestCase fileSysClosingNullFile=new TestCase("fileSysClosingNullFile", "FileSys", "do_close");
    public static TestCase fileSysIOpending=new TestCase("fileSysIOpending", "FileSys", "do_close");
    public static TestCase fileSysSetClosePendingFlag=new TestCase("fileSysSetClosePendingFlag", "FileSys", "do_close");
    public static TestCase fileSysRemoveFromOpenTbl=new TestCase("fileSysRemoveFromOpenTbl", "FileSys", "do_close");
    public static TestCase fileSysDecrementOpenCount=new TestCase("fileSysDecrementOpenCount", "FileSys", "do_close");
    public static TestCase fileSysShouldRemoveInode=new TestCase("fileSysShouldRemoveInode", "FileSys", "do_close");
    public static TestCase fileSysDoCloseWrongRetCode=new TestCase("fileSysDoCloseWrongRetCode", "FileSys", "do_close");

    /**
     * Only three cases cover do_delete, the smallest FileSys group alongside do_dir.
     */
    public static TestCase fileSysDeletingNonexistentpath=new TestCase("fileSysDeletingNonexistentpath", "FileSys", "do_delete");
    public static TestCase fileSysDeletedFileKeptSpace=new TestCase("fileSysDeletedFileKeptSpace", "FileSys", "do_delete");
    public static TestCase fileSysDoDeleteWrongRetCode=new TestCase("fileSysDoDeleteWrongRetCode", "FileSys", "do_delete");

    /**
     * Seven do_read cases. fileSysDoReadWrongRetcode spells Retcode with a lowercase c in both the
     * field and its name string, so the two still match even though the other return-code cases
     * use RetCode.
     */
    public static TestCase fileSysReadingNullFile=new TestCase("fileSysReadingNullFile", "FileSys", "do_read");
    public static TestCase fileSysReadingNotOpenFile=new TestCase("fileSysReadingNotOpenFile", "FileSys", "do_read");
    public static TestCase fileSysReadingWithWrongOffset=new TestCase("fileSysReadingWithWrongOffset", "FileSys", "do_read");
    public static TestCase fileSysReadingWithWrongByteNumber=new TestCase("fileSysReadingWithWrongByteNumber", "FileSys", "do_read");
    public static TestCase fileSysInsufficientMemoryForRead=new TestCase("fileSysInsufficientMemoryForRead", "FileSys", "do_read");
    public static TestCase fileSysNoEnqueueOrSleep=new TestCase("fileSysNoEnqueueOrSleep", "FileSys", "do_read");
    public static TestCase fileSysDoReadWrongRetcode=new TestCase("fileSysDoReadWrongRetcode", "FileSys", "do_read");

    /**
     * Seven do_write cases, from fileSysWritingToNullFile to fileSysDoWriteWrongRetCode.
     */
    public static TestCase fileSysWritingToNullFile=new TestCase("fileSysWritingToNullFile", "FileSys", "do_write");
    public static TestCase fileSysWriteNoGlobalTbl=new TestCase("fileSysWriteNoGlobalTbl", "FileSys", "do_write");
    public static TestCase fileSysWriteWrongOffset=new TestCase("fileSysWriteWrongOffset", "FileSys", "do_write");
    public static TestCase fileSysWriteWrongNumberOfBytes=new TestCase("fileSysWriteWrongNumberOfBytes", "FileSys", "do_write");
    public static TestCase fileSysWriteNullPage=new TestCase("fileSysWriteNullPage", "FileSys", "do_write");
    public static TestCase fileSysWriteWontEnqueue=new TestCase("fileSysWriteWontEnqueue", "FileSys", "do_write");
    public static TestCase fileSysDoWriteWrongRetCode=new TestCase("fileSysDoWriteWrongRetCode", "FileSys", "do_write");

    /**
     * Three do_dir cases close the FileSys section, which holds fifty-two cases across eight
     * methods: 13 + 7 + 5 + 7 + 3 + 7 + 7 + 3.
     */
    public static TestCase fileSysDoDirShouldReturnNull=new TestCase("fileSysDoDirShouldReturnNull", "FileSys", "do_dir");
    public static TestCase fileSysDoDirRemovesEntry=new TestCase("fileSysDoDirRemovesEntry", "FileSys", "do_dir");
    public static TestCase fileSysDoDirAddsDuplicate=new TestCase("fileSysDoDirAddsDuplicate", "FileSys", "do_dir");


/**
   Test cases for the <tt>MMU</tt> component.
*/
    public static TestCase mmuPageFaultMissed=new TestCase("mmuPageFaultMissed", "MMU", "do_refer");
    /**
     * Seven more do_refer cases follow the first, so all eight MMU cases name the same method and
     * differ only in their names.
     */
    public static TestCase mmuForcePageFault=new TestCase("mmuForcePageFault", "MMU", "do_refer");
    public static TestCase mmuNullPageFaulted=new TestCase("mmuNullPageFaulted", "MMU", "do_refer");
    public static TestCase mmuWrongReferenceType=new TestCase("mmuWrongReferenceType", "MMU", "do_refer");
    public static TestCase mmuInterruptingNullThread=new TestCase("mmuInterruptingNullThread", "MMU", "do_refer");
    public static TestCase mmuRefTypeSetFalse=new TestCase("mmuRefTypeSetFalse", "MMU", "do_refer");
    public static TestCase mmuFrameNotDirtyOnWrite=new TestCase("mmuFrameNotDirtyOnWrite", "MMU", "do_refer");
    public static TestCase mmuDirtyFrameOnRead=new TestCase("mmuDirtyFrameOnRead", "MMU", "do_refer");

/**
   Test cases for the <tt>PageTableEntry</tt> component.
*/
    public static TestCase pgTblEntryLockNoUpdateCount=new TestCase("pgTblEntryLockNoUpdateCount", "PageTableEntry", "do_lock");
    /**
     * Every PageTableEntry case here but the last names do_lock.
     */
    public static TestCase pgTblEntryMissedPageFault=new TestCase("pgTblEntryMissedPageFault", "PageTableEntry", "do_lock");
    /**
     * Together with the two cases above and the unlock case below, these make five PageTableEntry
     * cases.
     */
    public static TestCase pgTblEntryForcePageFault=new TestCase("pgTblEntryForcePageFault", "PageTableEntry", "do_lock");
    public static TestCase pgTblEntryLockedPageInvalid=new TestCase("pgTblEntryLockedPageInvalid", "PageTableEntry", "do_lock");
    public static TestCase pgTblEntryUnlockNoUpdateCount=new TestCase("pgTblEntryUnlockNoUpdateCount", "PageTableEntry", "do_unlock");

/**
   Test cases for the <tt>PageFaultHandler</tt> component.
*/
    public static TestCase pfHandlerForgotToReserveFrame=new TestCase("pfHandlerForgotToReserveFrame", "PageFaultHandler", "do_handlePageFault");
    /**
     * Three findFrame cases follow the single do_handlePageFault case. PageFaultHandler is the
     * only group here that names a method without the do_ prefix.
     */
    public static TestCase pfHandlerReturnsBogusFrame=new TestCase("pfHandlerReturnsBogusFrame", "PageFaultHandler", "findFrame");
    public static TestCase pfHandlerUsingReservedFrame=new TestCase("pfHandlerUsingReservedFrame", "PageFaultHandler", "findFrame");
    public static TestCase pfHandlerReturningFrameWhenNoneAvailable=new TestCase("pfHandlerReturningFrameWhenNoneAvailable", "PageFaultHandler", "findFrame");


/**
   Test cases for the <tt>PortCB</tt> component.
*/
    public static TestCase portCBmaxPortsReached=new TestCase("portCBmaxPortsReached", "PortCB", "do_create");
    /**
     * Four more do_create cases join portCBmaxPortsReached. PortCB has twenty cases across four
     * methods: 5 + 4 + 6 + 5. do_create here is told apart from the FileSys, TaskCB and ThreadCB
     * cases of the same method only by the PortCB component string.
     */
    public static TestCase portCBnotAddingPort=new TestCase("portCBnotAddingPort", "PortCB", "do_create");
    public static TestCase portCBnotSettingOwner=new TestCase("portCBnotSettingOwner", "PortCB", "do_create");
    public static TestCase portCBdoCreateWrongRetCode=new TestCase("portCBdoCreateWrongRetCode", "PortCB", "do_create");
    /**
     * In this group one do_create case still follows the return-code case instead of coming before
     * it.
     */
    public static TestCase portCBsuccessWithoutDestroying=new TestCase("portCBsuccessWithoutDestroying", "PortCB", "do_create");

    /**
     * Four do_destroy cases.
     */
    public static TestCase portCBnotResumingThreadOnDestroy=new TestCase("portCBnotResumingThreadOnDestroy", "PortCB", "do_destroy");
    public static TestCase portCBkeepingBlockedThread=new TestCase("portCBkeepingBlockedThread", "PortCB", "do_destroy");
    public static TestCase portCBnotRemovingFromOwner=new TestCase("portCBnotRemovingFromOwner", "PortCB", "do_destroy");
    public static TestCase portCBdoDestroyWrongRetCode=new TestCase("portCBdoDestroyWrongRetCode", "PortCB", "do_destroy");

    /**
     * Six do_send cases, the largest PortCB group.
     */
    public static TestCase portCBnullMsg=new TestCase("portCBnullMsg", "PortCB", "do_send");
    public static TestCase portCBmsgBiggerThanBuffer=new TestCase("portCBmsgBiggerThanBuffer", "PortCB", "do_send");
    public static TestCase portCBdeadPort=new TestCase("portCBdeadPort", "PortCB", "do_send");
    public static TestCase portCBnotResumingThreadOnSend=new TestCase("portCBnotResumingThreadOnSend", "PortCB", "do_send");
    public static TestCase portCBnotRemovingThread=new TestCase("portCBnotRemovingThread", "PortCB", "do_send");
    public static TestCase portCBsendWrongRetCode=new TestCase("portCBsendWrongRetCode", "PortCB", "do_send");

    /**
     * Five do_receive cases. portCBRecvDeadPort capitalizes Recv while its neighbours use recv,
     * and its name string keeps that same spelling so the field and the name match.
     */
    public static TestCase portCBtaskNotOwner=new TestCase("portCBtaskNotOwner", "PortCB", "do_receive");
    public static TestCase portCBRecvDeadPort=new TestCase("portCBRecvDeadPort", "PortCB", "do_receive");
    public static TestCase portCBrecvNotResumingThread=new TestCase("portCBrecvNotResumingThread", "PortCB", "do_receive");
    public static TestCase portCBbogusMessage=new TestCase("portCBbogusMessage", "PortCB", "do_receive");
    public static TestCase portCBrecvWrongRetCode=new TestCase("portCBrecvWrongRetCode", "PortCB", "do_receive");


/**
   Test cases for the <tt>TaskCB</tt> component.
*/
    public static TestCase taskCBcreateSwapFile=new TestCase("taskCBcreateSwapFile", "TaskCB", "do_create");
    /**
     * Second and last TaskCB do_create case.
     */
    public static TestCase taskCBcreateWrongRetCode=new TestCase("taskCBcreateWrongRetCode", "TaskCB", "do_create");

    /**
     * Five do_kill cases for TaskCB; TaskCB has eight cases in all: 2 + 5 + 1.
     */
    public static TestCase taskCBfailedSetFrameFree=new TestCase("taskCBfailedSetFrameFree", "TaskCB", "do_kill");
    public static TestCase taskCBnotReleasedOwnership=new TestCase("taskCBnotReleasedOwnership", "TaskCB", "do_kill");
    public static TestCase taskCBshouldCloseSwapFile=new TestCase("taskCBshouldCloseSwapFile", "TaskCB", "do_kill");
    public static TestCase taskCBshouldDeleteSwapFile=new TestCase("taskCBshouldDeleteSwapFile", "TaskCB", "do_kill");
    public static TestCase taskCBkillWrongRetCode=new TestCase("taskCBkillWrongRetCode", "TaskCB", "do_kill");

    /**
     * Single case for do_addPort.
     */
    public static TestCase taskCBmaxPorts=new TestCase("taskCBmaxPorts", "TaskCB", "do_addPort");

/**
   Test cases for the <tt>ThreadCB</tt> component.
*/
    public static TestCase threadCBignoresMaxThreads=new TestCase("threadCBignoresMaxThreads", "ThreadCB", "do_create");
    /**
     * Three more do_create cases, four for ThreadCB.do_create in total. ThreadCB spans five
     * methods and seventeen cases: 4 + 4 + 4 + 2 + 3.
     */
    public static TestCase threadCBnotAddingThread=new TestCase("threadCBnotAddingThread", "ThreadCB", "do_create");
    public static TestCase threadCBcreateForgotToDispatch=new TestCase("threadCBcreateForgotToDispatch", "ThreadCB", "do_create");
    public static TestCase threadCBcreateWrongRetCode=new TestCase("threadCBcreateWrongRetCode", "ThreadCB", "do_create");

    /**
     * Four do_kill cases. TaskCB and ThreadCB both have do_kill groups, told apart only by the
     * component string.
     */
    public static TestCase threadCBkillFalseThreadDelete=new TestCase("threadCBkillFalseThreadDelete", "ThreadCB", "do_kill");
    public static TestCase threadCBforgotChangeStatus=new TestCase("threadCBforgotChangeStatus", "ThreadCB", "do_kill");
    public static TestCase threadCBforgotToCloseFiles= new TestCase("threadCBforgotToCloseFiles", "ThreadCB", "do_kill");
    public static TestCase threadCBkillWrongRetCode=new TestCase("threadCBkillWrongRetCode", "ThreadCB", "do_kill");

    /**
     * Four do_suspend cases.
     */
    public static TestCase threadCBsuspendNotNullifyingTaskThread=new TestCase("threadCBsuspendNotNullifyingTaskThread", "ThreadCB", "do_suspend");
    public static TestCase threadCBsuspendWrongStatus=new TestCase("threadCBsuspendWrongStatus", "ThreadCB", "do_suspend");
    public static TestCase threadCBforgotDispatchInSuspend=new TestCase("threadCBforgotDispatchInSuspend", "ThreadCB", "do_suspend");
    public static TestCase threadCBsuspendWrongRetCode=new TestCase("threadCBsuspendWrongRetCode", "ThreadCB", "do_suspend");

    /**
     * Two do_resume cases.
     */
    public static TestCase threadCBforgotToPutInReadyQueue=new TestCase("threadCBforgotToPutInReadyQueue", "ThreadCB", "do_resume");
    public static TestCase threadCBresumeWrongRetCode=new TestCase("threadCBresumeWrongRetCode", "ThreadCB", "do_resume");

    /**
     * Three do_dispatch cases end the catalog, bringing the class to 120 cases: 6 Device, 52
     * FileSys, 8 MMU, 5 PageTableEntry, 4 PageFaultHandler, 20 PortCB, 8 TaskCB and 17 ThreadCB.
     */
    public static TestCase threadCBdispatchNotSettingPTBR=new TestCase("threadCBdispatchNotSettingPTBR", "ThreadCB", "do_dispatch");
    public static TestCase threadCBdispatchNotSettingStatus=new TestCase("threadCBdispatchNotSettingStatus", "ThreadCB", "do_dispatch");
    public static TestCase threadCBdispatchWrongRetCode=new TestCase("threadCBdispatchWrongRetCode", "ThreadCB", "do_dispatch");

}
