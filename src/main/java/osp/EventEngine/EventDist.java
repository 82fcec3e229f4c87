package osp.EventEngine;

/**
 * This is the events distributor.
 */

// Event Distributors are used to pass the traffic around the network
// they usually have one parent, thus the 'regular' distributors
// have no Evaluate() functions.


public class EventDist extends EventEngObj {

}
