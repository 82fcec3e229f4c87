package osp.Utilities;

/**
 * Represents a test case that is being preformed, this class allows easy
 * logging of the results of a test
 */
public class TestCase extends Logger {

    /**
     * Reported as passed only while OspErrors.debugEnabled is also true; see isPassed.
     */
    public boolean passed = false;
    String testClass, testId, description;
    protected static boolean logEnabled = true;
    protected static String testPrefix = new String("Tst: ");

    /* --------------------------------------------------------------------------
    Method: TestCase
    Description: 
       Constructor
    Phase: test
    Arguments: (args)
        args: the test case's description, class, and Id: strings
    Return Value: new TestCase object
    Side Effects: none
    Calls: none
     ----------------------------------------------------------------------- */
    public TestCase(String description, String testClass, String testId) {
        this.testClass = testClass;
        this.testId = testId;
        this.description = description;
    }

    /* --------------------------------------------------------------------------
    Method: isPassed
    Description: 
       reports the result of the test
    Phase: test
    Arguments: none
    Return Value: boolean - true if the test case passed and error checking
       is enabled
    Side Effects: none
    Calls: none
     ----------------------------------------------------------------------- */
    public boolean isPassed() {
        // A passed test reads as failed if error checking has been turned off since.
        return passed && OspErrors.debugEnabled;
    }

    /* --------------------------------------------------------------------------
    Method: setPassed
    Description: 
       set passed to b, and turn on/off error checking based on b
    Phase: test
    Arguments: (b)
       b: the completion status of the test
    Return Value: [void]
    Side Effects: turns on/off error checking
    Calls: none
     ----------------------------------------------------------------------- */    
    public void setPassed(boolean b) {
        passed = b;
        // Turns global error checking on or off for every test case, not only this one.
        OspErrors.debugEnabled = b;
    }

    /* --------------------------------------------------------------------------
    Method: logMessage
    Description: 
       Logs string msg with information regarding which test case it
       was made from
    Phase: test
    Arguments: (msg)
       msg: the string to log
    Return Value: [void]
    Side Effects: none
    Calls: Logger.logInfo
     ----------------------------------------------------------------------- */    
    public void logMessage(String msg) {
        // logEnabled is static, so this switch covers every test case.
        if (!logEnabled)
            return;

        logInfo(testPrefix, "osp.Utilities.TestCase", "[" + testClass + "(" + testId + ")] "
                + description + ":\n" + "\t" + msg);
    }
}
