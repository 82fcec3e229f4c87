package osp.EventEngine;

/**
 * Activates the child in place of the parent
 */

public class EventDistPassThru extends EventDist {

    /**
     * Pass through shall be used to switch over a child
     * only. Only one child should exist and it will be
     * activated in place of the parent.
     */
    public EventDistPassThru() {
        // Adds no behaviour of its own, so Activate() is the inherited one and runs every child.
        Name = "EventDistPassThru";
    }

    public String className() {
        return "EventDistPassThru";
    }
}
