/*
 * Static holder for the GUI output and log text areas. Text is added to them only in GUI or applet
 * mode.
 */
package osp.Utilities;

import javax.swing.JTextArea;

public class SimulationOutput {
    public static JTextArea outputArea;
    public static JTextArea logArea;
    
    public static void appendOutput(String s) {
        if (Simulation.guiMode || Simulation.appletMode) {
            // The append is queued on the Swing event thread, so callers on engine threads do not
            // touch the area directly.
            javax.swing.SwingUtilities.invokeLater(() -> outputArea.append(s));
        }
    }
    
    public static void appendLog(String s) {
        if (Simulation.guiMode || Simulation.appletMode) {
            logArea.append(s);
        } 
    }

    public static void clearAreas() {
        // The null checks let this run before the areas have been assigned.
        if (logArea != null) {
            logArea.setText("");
        }
        if (outputArea != null) {
            outputArea.setText("");
        }
    }
}
