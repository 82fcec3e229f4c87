package osp.Utilities;

/**
 * PriorityQueue implementation
 * doubly linked list kept in ascending priority order
 */

public class PriorityQueue extends GlobalVariables
{
  //linked-list
  protected PriorityQueue next, prev, head, tail;
  protected int priority;
  /**
   * The element count is kept here rather than by walking the list.
   */
  protected LongCounter count;

  /**
   * Default constructor
   */
  public PriorityQueue()
    {
      head = tail = null;
      next = prev = null;
      count = new LongCounter(0);
    }
  /**
   * getHead
   * @return head of the queue
   */
  public PriorityQueue getHead(){return head;}
  /**
   * getTail
   * @return tail of the queue
   */    
  public PriorityQueue getTail(){return tail;}
    
  /**
   * remove
   * removes object "t" 
   */
    public void remove(PriorityQueue t)
      {
	//sanity check
	if (count.getValue() == 0)
	  return;

	//remove head case
	if (t == head)
	  {
	    count.decrement();
	    head = head.next;
	    if (head != null)
	      head.prev = null;
	    else
	      tail = null;
	    return;
	  }

	//remove tail case
	if (t == tail)
	  {
	    count.decrement();
	    tail = tail.prev;
	    if (tail != null)
	      tail.next = null;
	    return;
	  }

	//somehwere in the middle
	PriorityQueue l = head;
	// The loop stops before tail; the tail case was already handled above.
	while (l != tail)
	  {
	    if (l == t)
	      {
		//remove from list
		count.decrement();
		t.prev.next = t.next;
		t.next.prev = t.prev;
		return;
	      }
	    l = l.next;
	  }
      }
    /**
     * insert
     * inserts object t in list based on priority
     */
    public void insert(PriorityQueue t)
      {	
	//empty case
	if (size() == 0)
	  {
	    tail = t;
	    head = t;
	    t.prev = null;
	    t.next = null;
	    count.increment();
	    return;
	  }
	
	//it will be inserted somewhere in between
	count.increment();

	//head insert case
	if (t.priority < head.priority)
	  {
	    //fix head pointer
	    head.prev = t;
	    t.next = head;
	    head = t;
	    t.prev = null;
	    return;
	  }
	
	//somehwere in-b/w
	if (t.priority < tail.priority)
	  {
	    PriorityQueue h = head.next;
	    while (h != null)
	      {
		if (t.priority < h.priority)
		  {
		    t.next = h;
		    t.prev = h.prev;
		    h.prev.next = t;
		    h.prev = t;
		    return;
		  }  
		h = h.next;
	      }
	    return;
	  }
	
	//tail insert
	tail.next = t;
	t.prev = tail;
	tail = t;
	tail.next = null;
      }

    /**
     * size
     * returns current queue size
     * @return long size of the queue in question
     */
    public long size(){return count.getValue();}

    /**
     * setPriority
     * sets the priority of this object
     * @param x priority value to be set
     */
    public void setPriority(int x){priority = x;}
    /**
     * getPriority
     * gets the current priority of this object
     * @return int priority value of this object
     */
    public int getPriority(){return priority;}
}
