package osp.Utilities;

import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * List that is allowed to have no size limit.
 * 
 * This is based on a circular doubly linked list.
 */
 public class GenericList
     implements SizedCollection
 {
     /**
      * Creates empty GenericList.
      */
     public GenericList ()
     {
         head = null;
         count = 0;
     }
 
     /**
      * Creates GenericList with one element.
      *
      * @param data - first element of the list.
      */
     public GenericList (Object data)
     {
         head = null;
 
         count = 0;
 
         insert (data);
     }
 
     ////////////////////////////////////////////
     //
     // Public functions that use SizedCollection
     //
     ////////////////////////////////////////////
 
     /**
      * @return the number of elements in the list
      */
     public final int length ()
     {
         return count;
     }
 
     /**
      * @return true if list is empty
      */
     public final boolean isEmpty()
     {
         return (count == 0);
     }
     
     ////////////////////////////////////////////
     //
     // Public functions for insertion
     //
     ////////////////////////////////////////////
 
     /**
      * Insert at the head of the list.
      * @param data
      */
     public final synchronized void insert (Object data)
     {
         // A lone node links to itself both ways, so head.prev is always the tail and every walk
         // of count steps wraps back to head.
         ListItem headNew = new ListItem (data);
 
         if (count == 0) { // ok. insert single element head node
             headNew.next = headNew;
             headNew.prev = headNew;
             head = headNew;
         }
         else if (count == 1) { // ok. insert second element
             ListItem currentOld = head;
             // With one old node, the new head and the old node point at each other in both
             // directions.
             headNew.next = headNew.prev = currentOld;
             head = headNew;
             currentOld.next = headNew;
             currentOld.prev = headNew;
         }
         else { // normal insert at the head
             ListItem currentOld = head;
             headNew.next = currentOld;
             headNew.prev = currentOld.prev;
             // The old tail must be relinked to the new node before head.prev is overwritten on
             // the next line.
             currentOld.prev.next = headNew;
             currentOld.prev = headNew;
             head = headNew;
         }
         
         count++;
     }
 
 
     /**
      * Insert at the tail of the list (keeps head unchanged!)
      * @param data
      */
     public final synchronized void append (Object data)
     {
         ListItem lastNew = new ListItem (data);
 
         if (count == 0) { // ok. insert single element head node
             lastNew.next = lastNew;
             lastNew.prev = lastNew;
             head = lastNew;
         }
         else if (count == 1) { // ok. insert second element
             // Head stays unchanged; the new node becomes the tail through head.prev.
             head.next = lastNew;
             head.prev = lastNew;
             lastNew.next = lastNew.prev = head;
         }
         else { // normal insert at the tail
             ListItem headOld = head;
             lastNew.next = headOld;
             lastNew.prev = headOld.prev;
             // As in insert, the old tail is fixed up before head.prev moves to the new node.
             headOld.prev.next = lastNew;
             headOld.prev = lastNew;
         }
         
         count++;
     }
 
     ////////////////////////////////////////////
     //
     // Public functions that do not use SizedCollection
     //
     ////////////////////////////////////////////
 
     /**
      * Search the list head - tail and return true if found
      */
     public final synchronized boolean contains (Object target)
     {
         ListItem node = findNode (target);
 
         return (node != null);
     }
 
 
 
     /**
      * Cursors are built non-cyclic, so each stops once it reaches a node it has already returned.
      */
     public final synchronized Enumeration forwardIterator ()
     {
         return new Cursor (this, true, false);
     }
     
 
     public final synchronized Enumeration backwardIterator ()
     {
         return new Cursor (this, false, false);
     }
     
 
     /**
      * Returns null rather than an empty enumeration when target is not in the list.
      */
     public final synchronized Enumeration backwardIterator(Object target)
     {
         ListItem node = findNode (target);
         if (node == null){
             return null;
         }
         
         return new Cursor (this, false, false, node);
     }
 
 
     public final synchronized Enumeration forwardIterator(Object target)
     {
         ListItem node = findNode (target);
         if (node == null){
             return null;
         }
         
         return new Cursor (this, true, false, node);
     }
 
 
     /**
      * Removes an object from the list.
      * @return returns a pointer to the item removed or null if not found.
      */
     public final synchronized Object remove(Object data)
     {
         // Lookup is by reference (==), not equals(), so an equal but distinct object is not
         // removed.
         ListItem element = findNode (data);
 
         if (element == null){
             return null;
         }
         
         element = unlinkNode (element);
 
         if (element == null){
             return null;
         }
         else{
             return (element.data);
         }
     }
 
     
     /**
      * Removes the head of the list.
      * @return pointer to the item removed or null if none.
      */
     public final synchronized Object removeHead()
     {
         if (count == 0) {
             return null;
         }
     
         ListItem element = unlinkNode (head);
     
         if (element == null){
             return null;
         }
         else{
             return (element.data);
         }
     }
 
     /**
      * Removes the tail of the list.
      * @return pointer to the item removed or null if none.
      */
     public final synchronized Object removeTail()
     {
         if (count == 0) {
             return null;
         }
     
         // head.prev is the tail of the circular list.
         ListItem element = unlinkNode (head.prev);
     
         if (element == null){
             return null;
         }
         else{
             return (element.data);
         }
     }
 
     /**
      * Returns the element at the head of the list without removal. Returns
      * 'null' if empty.
      */
     public final synchronized Object getHead ()
     {
         if (count == 0) {
             return null;
         }
         else {
             return head.data;
         }
     }
 
 
     /**
      * Returns the element at the tail of the list without removal. Returns
      * 'null' if empty.
      */
     public final synchronized Object getTail ()
     {
         if (count == 0) {
             return null;
         }
         else {
             return head.prev.data;
         }
     }
 
     /**
      * Returns the object at a give position. Returns 'null' if no object at
      * this position
      */
     public final synchronized Object getAt (int position)
     {
         if (!(position >= 0 && position < count)) {
             return null;
         }
 
         // nodeAt cannot return null here because the range was checked above.
         return nodeAt (position).data;
     }
 
 
     /**
      * Sets the object at a given position. Does nothing
      * if position is out of range.
      */
     public final synchronized void setAt (int position, Object newData)
     {
         if (!(position >= 0 && position < count)) {
             return;
         }
 
         nodeAt (position).data = newData;
     }
     
 
     /**
      * Adds a new object next to the current one.
      */
     public final synchronized void appendToCurrent (Object newData)
     {
         // Uses currentItem, the node a Cursor of this list last returned; it is null until a
         // Cursor has returned a node.
         ListItem node = new ListItem(newData);
     
         if (currentItem.next == null) {
             currentItem.next = node;
             node.prev = currentItem;
             node.next = null;
         }
         else{
             ListItem nextNode = currentItem.next;
             node.next = nextNode;
             node.prev = currentItem;
             nextNode.prev = node;
             currentItem.next = node;
         }
     
         // The count rises even though head is not touched, so getAt and the cursors take the new
         // node into account.
         count++;
     
     }
 
 
 
     /**
      * Adds a new item before the current one.
      */
     public final synchronized void prependAtCurrent (Object newData)
     {
         ListItem node = new ListItem(newData);
     
         if (currentItem.prev == null) {
             currentItem.prev = node;
             node.next = currentItem;
             node.prev = null;
         }
         else{
             ListItem prevNode = currentItem.prev;
             node.prev = prevNode;
             node.next = currentItem;
             prevNode.next = node;
             currentItem.prev = node;
             if (currentItem == head)
                 head = node;
         }
     
         count++;
     }
 
  
     
 
 
     /**
      * Returns a string listing the elements of this list, using
      * getFullID() where the element provides it.
      */
     @Override
     public synchronized String toString()
     {
         StringBuffer s = new StringBuffer ("(");
 
         Object obj;
 
         // Iteration here takes the lock again from the same thread, which Java monitors allow.
         for(Enumeration en = this.forwardIterator(); en.hasMoreElements(); ) {
             obj = en.nextElement();
             
             String str;
             
             try{
                 Class myClass = obj.getClass();
 
                 // Any element without a public getFullID(), or whose call fails, falls back to
                 // toString().
                 Method myMethod = myClass.getMethod("getFullID");
                 
                 str = (String)myMethod.invoke(obj);
             } 
             catch(Exception e){
                 str = obj.toString();
             }
             
             s.append(str);
 
             if(en.hasMoreElements()) s.append(",");
         }
         s.append(")");
         
         return s.toString();
     }
     
 
     /************************************************************
      *
      *  Place private functions here so they are easy to find...
      *
      ************************************************************/
 
 
     /**
      * Returns the ListItem at a give position. Returns 'null' if
      * the position is out of range.
      */
     private synchronized ListItem nodeAt (int position)
     {
         if (!(position >= 0 && position < count)) {
             return null;
         }
 
         ListItem node = head;
 
         // Walks forward from head; getAt(0) is the head and getAt(count-1) is the tail.
         for (int i = 0; i < position; i++) {
             node = node.next;
         }
 
         return node;
     }
 
 
     
     /**
      * Removes an item from the list. Application does not see these.
      * Make sure that an object cannot be found elsewhere in the list.
      */
     private synchronized ListItem unlinkNode (ListItem node)
     {
         // Checks by the node's data reference, so a node holding a data object that is also in
         // another node can still be unlinked.
         if (findNode(node.data) == null){
             return null; // not on list
         }
 
         if (count == 0){ // list empty
             return null;
         }
 
         if (count == 1){ // only single node
             // With one node, the node removed is the head whatever node was passed in.
             ListItem tmp = head;
             
             head = null; // otherwise remove single element
             
             count--;
             
             tmp.removed = true;
             
             return tmp;
         }
 
         // normal remove
         node.next.prev = node.prev;
         // On a circular list both neighbours always exist, so no null checks are needed.
         node.prev.next = node.next;
     
         // Change the head if you delete it
         if (node == head) {
             // Without moving head, it would still point at the node now off the list.
             head = node.next;
         }
 
         count--;
     
         // The node keeps its next and prev links after removal; only this flag marks it as gone.
         node.removed = true;
     
         return node;    
     }
 
 
    
     /**
      * Finds the ListItem that contains the object 'target'. Returns null if not found
      */
     private synchronized ListItem findNode (Object target)
     {
         int i;
         ListItem node = head;
   
         // The search is bounded by count, not by a null link, because the list has no null link
         // to stop on.
         for (i = 0; i < count; i++) {
             if ((node.data) == target) {
                 return node;
             }
             
             // check next
             node = node.next;
         }
   
         return null;
     }
   
 
     /**
      * Finds the node pointing to the object equal to target. Returns null if not found
      */
     private synchronized ListItem findNodeByEquals (Object target)
     {
         int i;
         ListItem node = head;
   
         // Throws NullPointerException if a stored element is null and is compared before a match
         // is found.
         for (i = 0; i < count; i++) {
             if ((node.data).equals(target)) {
                 return node;
             }
             
             // check next
             node = node.next;
         }
   
         return null;
     }
   
       
 
 
 
     /**
      * An Enumeration over the enclosing list; each node it returns becomes the list's
      * currentItem.
      */
     final class Cursor implements Enumeration
     {
         Cursor  (GenericList list, boolean directionForward, boolean cyclic)
         {
             this.list = list;
             
             this.current = list.head;
             
             this.start = list.head;
             
             // An empty list yields a cursor that reports no elements straight away.
             this.done = (list.count == 0);
             
             this.forward = directionForward;
             
             this.cyclic = cyclic;
             
             // Remembers returned nodes so a circular walk can tell when it has come back to one.
             visited = new GenericList();
         }
         
         
         Cursor (GenericList list, boolean directionForward, boolean cyclic, ListItem atNode)
         {
             this.list = list;
             
             this.current = atNode;
             
             this.start = atNode;
             
             this.done = (list.count == 0);
             
             this.forward = directionForward;
   
             this.cyclic = cyclic;
   
             visited = new GenericList();
         }
   
   
         public boolean hasMoreElements()
         {
             return !done;       
         }
   
   
         public Object nextElement()
         {
             // Locks the list so that node links do not change during one step.
             synchronized (list) {
                 if(!done){
                     
                     Object result = current.data;
                     
                     currentItem = current; // set the enclosing list's currentItem
                     
                     // Avoid endless loop if cycled through whole list    
                     visited.append(current);
   
                     // Update current
                     if (forward) {
                         current = current.next;
                     }
                     else{ // backward
                         current = current.prev;
                     }
   
                     // Stop once a visited node comes up again, unless cyclic
                     if (visited.contains(current) && cyclic == false){ // normal
                         done = true; 
                     }
   
                     // Stops if the list has been emptied while iterating.
                     if (list.count == 0) {
                         done = true;
                     }
                     
                     return result;
                 }
                 else{ // for safety
                     return null;
                 }
             }
         }
   
   
       private GenericList list;
       private ListItem current;
       private ListItem start;
       private boolean done;
       private boolean forward;
       private boolean cyclic;
       private GenericList visited;
     }
   
/************************************************************
 *
 *  Place private data here so they are easy to find...
 *
 ************************************************************/
 
     ListItem head;
     /**
      * This is evaluated when head is still null, so currentItem starts as null.
      */
     ListItem currentItem = head; // local pointer
     int count;
  
}
