/*
 * Keeps a linked list of IntDisplay sections behind a placeholder head, along with the Start
 * button and the status label, and drives them through a run. resetControls clears every section
 * and re-arms Start before a run. updateRunning refreshes each section while the simulation runs.
 * showEndStatus reports the exit code. setControls has to be called before any method that touches
 * startButton or statusLabel.
 */
package osp.gui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;

import osp.EventEngine.EventDriver;
import osp.Utilities.Simulation;

public class DynamicSetRegistry {

  IntDisplay sections;

  FormItem startButton, statusLabel;

  DynamicSetRegistry() {
    sections = new IntDisplay();
  }

  public IntDisplay addSection(IntDisplay si) {
    IntDisplay temp, p;

    /* search for end of list */

    p = sections;
    for (temp = sections.next; temp != null; temp = temp.next) {
      p = temp;
    }
    
    // The new section is linked after the current last one. The returned temp is always null,
    // because the loop stops only when temp is null.
    p.next = si;
    return temp;
  }

  public void setControls(FormItem theStartButton, FormItem theStatusLabel) {
    startButton = theStartButton;
    statusLabel = theStatusLabel;
  }

  public IntDisplay findSection(String q) {
    IntDisplay p;

    // The walk starts after the head node, so the placeholder made by the constructor is never
    // compared. The first section with an equal title wins.
    p = sections.next;
    while (p != null) {
      if (p.title.equals(q)) {
	return p;
      }
      p = p.next;
    }
    return null;
  }

  public void resetControls() {
    IntDisplay p;
    
    p = sections.next;
    while (p != null) {
      // Each section is reset and then refreshed, so its display shows the cleared values.
      p.reset();
      p.refresh();
      p = p.next;
    }

    ((JButton) (startButton.getComponent())).setText("Start");
    ((JButton) (startButton.getComponent())).setEnabled(true);
  }

  /**
   * Start stays disabled and the mode becomes simEnded whatever the exit code. Codes other than
   * 100, 200, 300 and 400 leave the label unchanged.
   */
  public void showEndStatus() {
    JLabel label;

    label = ((JLabel) (statusLabel.getComponent()));

    RDLInterpreter.simState = RDLInterpreter.simEnded;

    ((JButton) (startButton.getComponent())).setEnabled(false);

    switch (Simulation.exitCode) {

    case Simulation.EXIT_SUCCESS:
      label.setForeground(new Color(255,55,155));
      label.setText("Simulation ended successfully!");
      break;
      
    case Simulation.EXIT_ERROR:
      label.setForeground(new Color(255,0,0));
      label.setText
	("Simulation ended with an error. Please see the log file.");
      break;

    case Simulation.EXIT_WARNINGS:
      label.setForeground(new Color(255,77,0));
      label.setText
	("Simulation ended, but warnings were issued. Please see the log file.");
      break;

    case Simulation.EXIT_CONSISTENCY_FAILED:
      label.setForeground(new Color(255,0,77));
      label.setText
	("Simulation ended due to a failed consistency check. Please see the log file.");
      break;
    }
  }

  public void updateRunning() {
    IntDisplay p;
    
    EventDriver ed;
    ed = Simulation.eventDriver;

    p = sections.next;
    while (p != null) {
      // Each section is updated before it is refreshed, so the display shows the values just read.
      p.update();
      p.refresh();
      p = p.next;
    }

    // From 50 time units before simLength onwards, the mode is set to simEnded.
    if (ed.getCurrentTime() >= (Simulation.simLength - 50)) {
      // For example, with simLength 1000, any current time from 950 onwards sets the mode to
      // simEnded.
      RDLInterpreter.simState = RDLInterpreter.simEnded;
    }

    RDLInterpreter.registry.focused.getComponent().repaint();
  }

}
