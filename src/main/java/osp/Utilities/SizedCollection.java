package osp.Utilities;

/**
 * A collection that reports its size and membership.
 */
public interface SizedCollection
{
    /**
     * length
     * @return size of this collection (number of elements)
     */
    public int length();
    
    /**
     * isEmpty
     * @return true if collection is empty
     */
    public boolean isEmpty();    
    
    /**
     * contains
     * @param o object to search
     * @return true if element o exists in the collection
     */
    public boolean contains(Object o);
}
