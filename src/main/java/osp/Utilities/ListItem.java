package osp.Utilities;

/**
 * Package protected node of a GenericList.
 */
class ListItem
{
    /**
     * Creates an empty ListItem.
     */
    public ListItem ()
    {
        // data is left at null by this constructor.
        next = null;
        prev = null;
        removed = false;
    }



    /**
     * Creates a ListItem holding the given data and sets the next and
     * prev pointers to null.
     */
    public ListItem(Object data)
    {
        this.data = data;
        next = null;
        prev = null;
        removed = false;
    }


    
    ////////////////////////////////////////
    //
    // Place your data below
    //
    ////////////////////////////////////////
  
    // No need to define key here!!! This way we can 
    // easily specialize to objects with other keys (or other primary data).
    
    public boolean removed;
    
    /**
     * Held by reference; GenericList matches nodes on this field with ==.
     */
    public Object data;
  
    public ListItem next;
    
    public ListItem prev;
}
