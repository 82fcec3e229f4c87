package osp.EventEngine;

import java.util.Enumeration;

import osp.Utilities.GenericList;
import osp.Utilities.Simulation;
import osp.Utilities.TimeEventQueue;

/**
 * This is the general object which handles
 * the tree like relation between the event nodes.
 * It allows you to creat children and stores their
 * names.
 */

public class EventEngObj extends Simulation {

    /**
     * Static, so the one clock is shared by every node and every driver.
     */
    private static long currentTime; //member data of EventDriver

    protected GenericList childList; //this holds *all* the children

    protected String Name = defaultName;

    // Every Event-Node has an ID.
    protected long Id = 0;

    protected static boolean Debug = false;

    protected static String defaultName;


    /**
     * Call this constructor to create a base class.
     * This inits the list.
     */
    public EventEngObj() {
        childList = new GenericList();
    }

    /**
     * Passing null reads the name; any other value also renames the node.
     */
    public String className(String name) {
        if (name == null)
            return Name;
        Name = name;
        return Name;
    }

    public void whoAmI() {
        System.out.println(
                "  Class: " + className(null) + "  Name: \"" + Name + "\"" +
                        "  Children: " + childCount());
    }

    /**
     * Number of children.
     */
    public int childCount() {
        return childList.length();
    }

    /**
     * Displays the 3 basic information of this node
     */
    public void showTree(String parent) {
        Enumeration cur;

        if (parent.length() != 0)
            System.out.println("[parent: \"" + parent + "\"]");
        else
            System.out.println("[top]");

        whoAmI(); //print description to stdout

        if (childCount() != 0) {
            if (childCount() == 1) {
                System.out.print("  >child: ");
            } else { //more than 1 child
                System.out.print("  >children: ");
            }
        }

        //print names of immediate kids
        for (cur = childList.forwardIterator(); cur.hasMoreElements(); ) {
            System.out.print(" \"" + ((SimEvent) cur.nextElement()).data.name("") + '"');
        }


        System.out.println();

        // Print the next layer in the tree by recursing this method
        for (cur = childList.forwardIterator(); cur.hasMoreElements(); ) {
            ((SimEvent) cur.nextElement()).data.showTree(name(""));
        }
    }

    //SimEvent is only a container for the particular kid.

    public String name(String name) {
        // An empty string reads the name without changing it. A null argument would throw.
        if (name.length() == 0)
            return Name;
        Name = new String(name);
        return Name;
    }


    /**
     * This function is usually extended.
     * To ensure that every one's child's also get evaluated we
     * call children only...
     *
     * @param queue q
     */
    public void Evaluate(TimeEventQueue queue) {
        EvaluateChildren(queue);
    }

    /**
     * Evalute the children only
     *
     * @param queue q
     */
    public void EvaluateChildren(TimeEventQueue queue) {
        // Evaluation recurses through the whole subtree, so every generator below gets to queue
        // its events.
        for (Enumeration cur = childList.forwardIterator(); cur.hasMoreElements();) {
            ((SimEvent) cur.nextElement()).data.Evaluate(queue);
        }
    }

    /**
     * Call all the children activate functions
     */
    public void Activate() {
        ActivateChildren();
    }

    /**
     * Call only the children's activate functions
     */
    public void ActivateChildren() {
        for (Enumeration cur = childList.forwardIterator(); cur.hasMoreElements();) {
            ((SimEvent) cur.nextElement()).data.Activate();
        }
    }

    public void addChild(EventEngObj eeo, String newName) {
        if (newName != null)
            eeo.name(newName);
        childList.append(new SimEvent(eeo));
    }

    public static void setCurrentTime(long time) {
        currentTime = time;
    }

    public static long getCurrentTime() {
        return currentTime;
    }

    /**
     * Each EventNode has it's own ID.
     *
     * @return The ID
     */
    public long getID() {
        return Id;
    }


    /**
     * Adds a call back as a child. The only reason the function takes the same args is for the Generators.
     *
     * @param func  function to add
     * @param newName name change
     */
    public void addCallback(CallbackInterface func, String newName) {
        EventCallback eeo = new EventCallback(func);

        if (newName != null)
            eeo.name(newName);

        childList.append(new SimEvent(eeo));
    }

}/// end of class EventEngObj
