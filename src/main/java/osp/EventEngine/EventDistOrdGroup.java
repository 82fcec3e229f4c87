package osp.EventEngine;

/**
 * Distributer allows user to group grouping branches
 * has 1 parent.
 */

public class EventDistOrdGroup extends EventDist {


    /**
     * Are we calling the first group ?
     */
    protected boolean firstTime;

    /**
     * We want the maximum group number.
     */
    protected int groupMax;

    /**
     * We want the minimum group number
     */
    protected int groupMin;

    /**
     * The Group where we are at
     */
    protected int groupIndex;


    // First group called: direction = 0
    // Last  group called: direction = 1

    public int direction = 0;


    public EventDistOrdGroup() {
        groupIndex = groupMax = 0;
        // Sentinel larger than any expected group, so the first checkGroup() call sets both
        // groupMin and groupIndex.
        groupMin = 65535;
        firstTime = true;
        Name = "EventDistOrdGroup";
    }

    /**
     * Returns a fixed label; it does not read or change Name the way className(String) does.
     */
    public String className() {
        return "EventDistOrdGroup";
    }

    /**
     * Adds a sub branch of type EventEngObj. The new child is then
     * named and deposited into the list queue.
     *
     * @param group  insert into this group
     * @param eeo    engine
     * @param newName change to this name
     */
    public void addChild(int group, EventEngObj eeo, String newName) {
        if (newName != null)
            eeo.name(newName);
        childList.append(new GroupEvent(eeo, group));

        // Keeps the group range current, so inc(), dec() and setGroup() work within it.
        checkGroup(group); //record max's and min's
    }

    /**
     * Adds a sub branch of type CallbackInterface. The new child is then
     * named and deposited into the list queue.
     *
     * @param group  this group
     * @param func   function
     * @param newName name
     */
    public void addCallback(int group, CallbackInterface func, String newName) {
        EventCallback eeo;

        eeo = new EventCallback(func);
        if (newName != null)
            eeo.name(newName);
        childList.append(new GroupEvent(eeo, group));

        checkGroup(group); //record max's and min's
    }

    /**
     * This function checks user's group number
     * and adjust the max/min, this must be called
     * everytime a group number is made.
     *
     * @param group group number
     * @return group
     */
    public int checkGroup(int group) {
        if (group > groupMax) {
            groupMax = group;
        }

        // The starting group follows the smallest group added so far.
        if (group < groupMin) {
            groupMin = group;
            groupIndex = group;
        }



        return group;
    }

    /**
     * Lets the user set the new group.
     * It gets error checking and keeps the current one should
     * it fail.
     *
     * @param group This is the group number..
     * @return the current group
     */
    public int setGroup(int group) {

        // An invalid request, including -1, leaves the current group unchanged.
        if ((group == -1) || (group > groupMax) || (group < groupMin))
            return groupIndex;

        groupIndex = group;
        return groupIndex;

    }


    public int inc() {
        firstTime = false;

        // Wraps around, for example from min 1 and max 3 the order is 2, 3, 1.
        if (groupIndex < groupMax)
            groupIndex++;
        else
            groupIndex = groupMin;
        return groupIndex;
    }

    public int dec() {
        firstTime = false;

        if (groupIndex > groupMin)
            groupIndex--;
        else
            groupIndex = groupMax;
        return groupIndex;
    }


    /**
     * The function which calls all the children of the current group.
     */
    @Override
    public void Activate() {
        int i;

        if (childCount() == 0)
            return;

        // The first activation runs the starting group; each later one moves first, forward when
        // direction is 0 and backward when it is 1.
        if (firstTime == false) {
            // we must perform the next group check
            if (direction == 0) {
                inc();
            } else if (direction == 1) {
                dec();
            }
        } else {
            firstTime = false;
        }

        for (i = 0; i < childList.length(); i++) {
            // Every child of the chosen group is activated in insertion order, and a group with no
            // members activates nothing.
            if (((GroupEvent) childList.getAt(i)).group == groupIndex)
                ((GroupEvent) childList.getAt(i)).data.Activate();
        }


    }
}
