/*
 * Holds one int that any holder of the same object can read, overwrite or step by one.
 */
package osp.Utilities;

/** 

   A mutable <tt>int</tt> value.

*/

public class IntCounter
{
    private int value;

    public IntCounter(int t) { value = t; }

    public int getValue() { return value; }

    public void setValue(int t) { value = t; }

    /**
     * At Integer.MAX_VALUE this wraps to Integer.MIN_VALUE without any error.
     */
    public void increment(){ value++; }

    public void decrement(){ value--; }
}
