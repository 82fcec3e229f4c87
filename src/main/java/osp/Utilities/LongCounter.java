/*
 * Holds one long that every holder of the same object can read, overwrite or step by one.
 */
package osp.Utilities;

/** 

   A mutable <tt>long</tt> value.

*/
public class LongCounter
{
    private long value;
    
    public LongCounter(long t) { value = t; }

    public long getValue() { return value; }

    public void setValue(long t) { value = t; }

    /**
     * At Long.MAX_VALUE this wraps to Long.MIN_VALUE without any error.
     */
    public void increment(){value++;}

    public void decrement(){value--;}
}
