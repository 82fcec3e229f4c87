/*
 * Checked exception whose describe method always returns a fixed description.
 */
package osp.Utilities;

public class OspError extends Exception{

    public OspError()
    {}
    
    public String describe()
    {
        return "OSP Error Exception";
    }
}
