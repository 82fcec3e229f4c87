package osp.EventEngine;

/**
 * Random with weights
 */

public class EventDistRndWeighted extends EventDist {

    private double totalWeight;

    public EventDistRndWeighted() {
        totalWeight = 0.0d;
        Name = "EventDistRndWeighted";
    }

    public String className() {
        return "EventDistRndWeighted";
    }

    /**
     * Adds a sub branch of type EventEngObj. The new child is then
     * named and deposited into the list queue.
     *
     * @param weight act weight
     * @param eeo    the engine eobject
     * @param newName new name of child
     */
    public void addChild(double weight, EventEngObj eeo, String newName) {
        if (newName != null) {
            eeo.name(newName);
        }
        childList.append(new WeightEvent(eeo, weight));
        // The sum of all weights is the upper bound of the random draw in Activate().
        totalWeight += weight; //add to total weights
    }

    /**
     * Adds a sub branch of type CallbackInterface. The new child is then
     * named and deposited into the list queue.
     *
     * @param weight act weight
     * @param func  add this function
     * @param newName change name
     */
    public void addCallback(double weight, CallbackInterface func, String newName) {
        EventCallback eeo = new EventCallback(func);

        if (newName != null) {
            eeo.name(newName);
        }
        childList.append(new WeightEvent(eeo, weight));
        totalWeight += weight; //add to total weights
    }

    /**
     * Chooses a child based on weight by some random value.
     */
    @Override
    public void Activate() {
        double runningTotal = 0;
        double randomValue;
        int childNumber = 0;
        int i;


        //get a random value from 0 to totalWeight
        randomValue = random.uniformDouble(totalWeight, 0.0);

        // The weight of the current child is added to the running total
        // before comparing it with the random value.

        // scan thru neighbors to find a suitable one
        for (i = 0; i < childList.length(); i++) {

            double locWeight;

            // get the current events weight
            locWeight = ((WeightEvent) childList.getAt(i)).Weight;

            // see if the current event could have been
            // the picked event

            if (randomValue < (runningTotal + locWeight)) {
                // If no band matches, or there are no children, childNumber stays 0, so the first
                // child is used.
                childNumber = i;
                break;
            } else {
                // add the current weight to the running total
                // so that it can be used later to compare the random value


                runningTotal += locWeight;
            }

        }
        ((WeightEvent) childList.getAt(childNumber)).data.Activate(); // call the event
    }
}
