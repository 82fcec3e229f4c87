package osp.gui;

import javax.swing.SwingUtilities;

import osp.Utilities.DebugOut;
import osp.Utilities.Simulation;

/**
 * Bridges the simulation thread and the Swing display.
 */
public class GuiUpdater extends Simulation {

  /**
   * Runs the update of the running-simulation display on the AWT
   * event dispatch thread and waits for it to finish.
   */
  public static void updateGuiOnEventThread() {
    try {
      // The Thread object is only used as a Runnable. invokeAndWait calls its run on the event
      // thread without starting it.
      Thread t = new Thread(new Runnable() {
          public void run() { RDLInterpreter.dynamicSets.updateRunning(); }
          });
      t.setPriority(Thread.MAX_PRIORITY);
      // Blocks the caller until the update has run. This must not be called from the event thread,
      // where invokeAndWait throws an Error this catch does not handle.
      SwingUtilities.invokeAndWait(t);
    }
    catch (Exception e) {
      DebugOut.fatalBug("osp.GUI.Gui",
                        "Caught exception " + e.toString() +
                        " while updating the GUI");
    }
  }

}
