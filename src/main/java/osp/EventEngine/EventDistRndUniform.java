package osp.EventEngine;

/**
 * Activates one child chosen uniformly at random
 */

public class EventDistRndUniform extends EventDist {

    public EventDistRndUniform() {
        Name = "EventDistRndUniform";
    }

    public String className() {
        return "EventDistRndUniform";
    }


    /**
     * Chooses a child randomly then activates it.
     */
    @Override
    public void Activate() {

        // Ex: if the list has 10 elements , a randomInt will get called
        // which will return an int from 1-10 , the [return-value]-1 will then
        // by used as the child that will get activated.

        int j = random.uniformInt(childList.length(), 1);
        ((SimEvent) childList.getAt(j - 1)).data.Activate();
    }

}
