package osp.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import osp.Devices.Device;
import osp.Hardware.Disk;
import osp.IFLModules.IflDevice;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationOutput;

public class ButtonListener implements ActionListener {

  public static final int ACTION_QUIT = 1;

  public static final int ACTION_OPEN = 2;
  public static final int ACTION_SAVE = 3;
  public static final int ACTION_START = 4;
  public static final int ACTION_PAUSE = 5;
  public static final int ACTION_STOP = 6;

  public static final int ACTION_ADD_DEVICE = 33;
  public static final int ACTION_REMOVE_DEVICE = 34;

  public static final int ACTION_OTHER = 128;

  /**
   * Fixed at construction; selects what actionPerformed does.
   */
  int action = 0;

  /* if the Run or Quit action is performed, the (possible) change */
  /* it should make to the button's title must be propagated */

  FormItem runButton = null, quitButton = null;
  DataSymbol deviceParameter = null;

  ButtonListener(int _action) {
    action = _action;
  }

  public void setRunButton(FormItem f) {
    runButton = f;
  }

  public void setQuitButton(FormItem f) {
    quitButton = f;
  }

  /**
   * Switches simRunning to simSuspended to suspend, simSuspended to simRunning to resume, and
   * simNotStarted to open the log and start.
   */
  public void togglePause() {
    JButton currentButton, quit;
    JLabel status;

    currentButton = (JButton) (runButton.getComponent());
    quit = null;
    if (quitButton != null) {
      quit = (JButton) (quitButton.getComponent());
    }
    status = (JLabel) (RDLInterpreter.dynamicSets.statusLabel.getComponent());

    if (quit != null) {
      quit.setText("Quit");
    }
 
    /* implement a state machine here */

    if (RDLInterpreter.simState == RDLInterpreter.simRunning) {
      if (Simulation.engineThread != null) {
        // The mode changes before suspending. If setSuspended throws, the mode stays simSuspended
        // while the button keeps its old text.
        RDLInterpreter.simState = RDLInterpreter.simSuspended;

	try {
	  Simulation.engineThread.setSuspended(true);
	  currentButton.setText("Resume");
          
          status.setForeground(new Color(0,0,255));
          status.setText(" Simulation suspended ");
	
          currentButton.repaint();
	} catch (Exception ignore) {
	  SimulationOutput.appendLog("Cannot pause simulation" +
				     '\n');
	}
      } else {

	/* the thread was not running anyway, show SIM END message */

	RDLInterpreter.dynamicSets.showEndStatus();
      }

    } else if (RDLInterpreter.simState == RDLInterpreter.simSuspended) {
      if (Simulation.engineThread != null) {
        RDLInterpreter.simState = RDLInterpreter.simRunning;

	try {
	  Simulation.engineThread.setSuspended(false);
	  currentButton.setText("Pause");

	  status.setForeground(new Color(0,128,0));
	  status.setText("Simulation in progress ...");

	  currentButton.repaint();
	} catch (Exception ignore) {
	  SimulationOutput.appendLog("Cannot resume simulation" +
				     '\n');
	}
      }
    } else if (RDLInterpreter.simState == RDLInterpreter.simNotStarted) {
      // The log is opened first. If that fails, nothing starts and the mode stays simNotStarted.
      try {
	if (Simulation.appletMode) {
	  Simulation.logWriter = new StringWriter();
	} else {
	  Simulation.logWriter = new FileWriter(Simulation.logFileName);
	}
      } catch (Exception ignore) {
        SimulationOutput.appendLog("Cannot open log for writing."
				   + '\n');
	return;
      }

      status.setForeground(new Color(0,128,0));
      status.setText("Simulation in progress ..."); 

      currentButton.setText("Pause");
      currentButton.repaint();
      /* make the button sensitive again */

      currentButton.setEnabled(true);
      RDLInterpreter.simState = RDLInterpreter.simRunning;
      // The GUI thread is recorded after the simulation has been started.
      Simulation.startEngine();
      Simulation.guiThread = Thread.currentThread();
    }
  }

  public void chooseFile(boolean openFile) {

    String filename;
    JFileChooser fc;
    File f;

    // Files are only opened or saved while runWindowsOpen is 0.
    if (RDLInterpreter.runWindowsOpen != 0) {
      return;
    }
    
    // The dialog opens at the current configuration file.
    filename = new String(Simulation.parameterFilePath);
    fc = new JFileChooser(new File(filename));
    int returnVal;

    if (openFile) {
      returnVal = fc.showOpenDialog(runButton.getComponent());
    } else {
      returnVal = fc.showSaveDialog(runButton.getComponent());
    }

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      f = fc.getSelectedFile();
      if (f == null) {
        SimulationOutput.appendLog("Please type a VALID filename");
        return;
      }

      // A file that does not exist is refused only when opening; saving may create it.
      if (!f.exists() && openFile) {
        SimulationOutput.appendLog("File " + f +
                                   " does not exist ");
        return;
      }

      if (f.isDirectory()) {
        SimulationOutput.appendLog(f +
                                   " is a directory.");
        return;
      } 
      
      filename = f.toString();

      // After loading, updateAll pulls the new values into the GUI. After saving, redrawAll pushes
      // the values that were written.
      if (openFile) {
	RDLInterpreter.symbols.loadFromFile(filename);

	/* reflect all of the changes in the GUI */

	RDLInterpreter.symbols.updateAll();

      } else {
	RDLInterpreter.symbols.saveToFile(filename);

	/* reflect all of the changes in the GUI */

	RDLInterpreter.symbols.redrawAll();
      }
    }
  }

  public void setDeviceParameter(DataSymbol p) {
    deviceParameter = p;
  }

  public void actionPerformed(ActionEvent event) {

    switch (action) {
    case ACTION_QUIT:
      if (RDLInterpreter.runWindowsOpen == 0) {
	System.exit(0);
      }
      break;

    case ACTION_OPEN:
      chooseFile(true);
      break;

    case ACTION_SAVE:
      chooseFile(false);
      break;

    case ACTION_START:
      // Nothing starts unless runWindowsOpen is 0 and every parameter is in range.
      if (RDLInterpreter.runWindowsOpen == 0) {
	JLabel status = (JLabel) (RDLInterpreter.dynamicSets.statusLabel.getComponent());

	/* do not run if there are invalid values */

	if (RDLInterpreter.symbols.validateAll()) {

	  // runWindowsOpen is raised only once validation has passed. ACTION_STOP lowers it again, never
	  // below zero.
	  RDLInterpreter.runWindowsOpen ++;

	  RDLInterpreter.registry.setFocus(runButton, true);

	  /* clear the values of all GUI components */
  
	  RDLInterpreter.dynamicSets.resetControls();

	  status.setForeground(
                   RDLInterpreter.dynamicSets.statusLabel.defaultColor);
	  status.setText(RDLInterpreter.dynamicSets.statusLabel.label);

	  /* clear the current simulation log contents */

	  SimulationOutput.clearAreas();

	  Simulation.resetStatus();
	}
      }
      break;

    case ACTION_PAUSE:
      togglePause();
      break;

    case ACTION_STOP:
      if ((RDLInterpreter.simState != RDLInterpreter.simEnded) &&
	  (RDLInterpreter.simState != RDLInterpreter.simNotStarted)) {
	Simulation.stopSimulation();
        RDLInterpreter.simState = RDLInterpreter.simEnded;
      }

      if (RDLInterpreter.runWindowsOpen > 0) {
	RDLInterpreter.runWindowsOpen --;
      }

      RDLInterpreter.registry.setFocus(runButton, false);

      // A stop that brings runWindowsOpen back to 0 with the mode at simEnded ends the process.
      if ((RDLInterpreter.runWindowsOpen == 0) && 
          (RDLInterpreter.simState == RDLInterpreter.simEnded)) {
	System.exit(0);
      }
      break;

    case ACTION_ADD_DEVICE:

      int disk;
      Disk t[], temp;
      JComboBox comboBox;

      /* do not attempt to add a device when any other window is focused */

      if (RDLInterpreter.runWindowsOpen != 0) {
	break;
      }

      // Assumes the combo box item count equals the device table size.
      comboBox = (JComboBox) (deviceParameter.components.nextComponent.getComponent());

      int numDevices = comboBox.getItemCount();

      // At most 5 devices, counting item 0.
      if (numDevices > 4) {
        SimulationOutput.appendLog("Maximum number of devices reached" + 
                                   '\n');
	break;
      }

      try {

  	/* create the new device and push it into the table */

        disk = numDevices;

        // The new disk takes the index equal to the current item count; with items 0 to 2, the new
        // disk is 3.
        t = new Disk[disk + 1];
        t[disk] = new Disk(disk, 1, 1, 1, 512, 1, 1);

        comboBox.addItem("Disk " + disk);

        /* rebuild the device array with room for the new disk */

        // Copies devices 0 to numDevices - 1 in front of the new disk.
        for (int i = 0; i < numDevices; i ++) {
          temp = (Disk) (Device.get(i));
	  t[i] = temp;
        }
        IflDevice.setDevices(t);
        Device.setTableSize(numDevices + 1);
      
        comboBox.setSelectedIndex(disk);
        InterfaceVariables.currentDisk = disk;

        /* refresh the GUI from the parameters */

	RDLInterpreter.symbols.updateAll();

      } catch (ParamInconsistencyException pie) {
	SimulationOutput.appendLog(pie.describe());
      }
      comboBox.repaint();

      break;

    case ACTION_REMOVE_DEVICE:

      /* do not attempt to remove a device */
      /* when any other window is focused */

      if (RDLInterpreter.runWindowsOpen != 0) {
	break;
      }

      comboBox = (JComboBox) (deviceParameter.components.nextComponent.getComponent());

      numDevices = comboBox.getItemCount();
      disk = comboBox.getSelectedIndex();

      /* don't delete the swap device */

      if (disk == 0) {
        SimulationOutput.appendLog("Can't delete swap device" + 
                                   '\n');
        break;
      }

      // Removing shifts later disks down one slot, so the last menu entry is the one dropped. For
      // example, with 4 devices and disk 1 removed, slots 1 and 2 take disks 2 and 3, slot 3 is
      // cleared, and the size becomes 3.
      if ((numDevices > 1) && (disk > 0)) {
        comboBox.removeItemAt(numDevices - 1);

  	/* remove this device from the static table */

        for (int i = disk; i < (numDevices - 1); i ++) {
          IflDevice.setDevice(i, Device.get(i + 1));
        }

        IflDevice.setDevice((numDevices - 1), null);

        IflDevice.setTableSize(numDevices - 1);

        /* refresh the GUI from the parameters */

	RDLInterpreter.symbols.updateAll();

	comboBox.repaint();
      }
    }
  }

}
