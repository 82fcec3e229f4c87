package osp.IFLModules;

import osp.Resources.ResourceCB;
import osp.Utilities.GlobalVariables;
import osp.Utilities.Simulation;

/**
  This is the resource table for the simulation.
*/

public class IflResourceTable extends GlobalVariables {

    private static int resourceCount;
    private static ResourceCB[] resources;

    /** Instantiate all the resources in the table */
    
    static void createResources() {

        // Sized from the current resource count, so setResourceCount must be called first; a later
        // change to the count does not resize the table.
        resources = new ResourceCB[getResourceCount()];
        
        for (int i = 0; i < getResourceCount(); i++) {
            // Each resource gets a random instance count bounded by maxResourceInstance - 1 and 1.
            int maxInstances = Simulation.random.uniformInt(IflResourceCB.maxResourceInstance-1, 1);
            resources[i] = new ResourceCB(maxInstances);
        }
    }

    /** Return the i-th resource from the table */
    
    public static final ResourceCB getResource(int i) {
        // No bounds check: i must be in 0..getResourceCount()-1 and createResources must have run.
        return resources[i];
    }

    /** Return the resource count */
    
    public static final int getResourceCount() {
        return resourceCount;
    }

    /** Set the resource count */
    
    public static final void setResourceCount(int rc) {
        resourceCount = rc;
    }
}
