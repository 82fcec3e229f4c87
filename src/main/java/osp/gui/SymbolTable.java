/*
 * Holds the simulation parameters as a singly linked list of DataSymbol behind a placeholder head,
 * and moves their values between the variables store, the GUI components and configuration files.
 * loadFromFile reads a file through the simulation's initialization and sends failures to the log,
 * while saveToFile writes sections and lines back out. updateAll and redrawAll push values to the
 * components, validateAll checks integer ranges before a run, and computeTotal sums the members
 * for a statistic symbol. Every walk starts at firstParameter.next, so the head never takes part.
 */
package osp.gui;

import java.io.FileWriter;

import osp.Utilities.ParameterException;
import osp.Utilities.ParameterFile;
import osp.Utilities.ParameterFileException;
import osp.Utilities.ParameterRangeException;
import osp.Utilities.ParameterValueException;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.ParamNotFoundException;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationOutput;

class SymbolTable {

  /**
   * The placeholder head has no name or lookup name, and real entries hang off its next.
   */
  DataSymbol firstParameter = new DataSymbol();

  int sumOfValues;

  public DataSymbol addParameter(DataSymbol p) {
    DataSymbol temp, q;

    /* search for end of list */

    q = firstParameter;
    for (temp = firstParameter.next; temp != null; temp = temp.next) {
      q = temp;
    }
    
    // Duplicates are not checked. If two symbols share a lookup name, findParameter returns the
    // one added first.
    q.next = p;
    return temp;
  }

  public DataSymbol findParameter(String s) {
    DataSymbol p;
    
    p = firstParameter.next;
    while (p != null) {
      // Every listed symbol needs a non-null lookupName, because equals is called on it.
      if (p.lookupName.equals(s)) {
	return p;
      }
      p = p.next;
    }
    return null;
  }

  public void applyEditable(FormItem f, boolean yes_or_no) {
    DataSymbol p = firstParameter.next;

    while (p != null) {
      if (p.type == DataSymbol.DEVICE_TABLE_TYPE) {
	// The walk stops at the first device table whose first component is f. Other device tables
	// return false, and the walk goes on.
	if (p.setEditable(f, yes_or_no)) {
	  break;
	}
      }
      p = p.next;
    }
  }

  public DataSymbol updateAll() {
    DataSymbol p;
    
    p = firstParameter.next;
    while (p != null) {

      /* the DEVICE_TABLE_TYPES have no internal value, they */
      /* rebuild the disk menu instead */

      if (p.type != DataSymbol.DEVICE_TABLE_TYPE) {
	p.resetComponents();
      } else {
	p.updateValue();
      }
      p = p.next;
    }
    return null;
  }

  public void saveToFile(String outFileName) {

    FileWriter ofp = null;
    DataSymbol p;
    String section = null;

    try {
      ofp = new FileWriter(outFileName);

      p = firstParameter.next;
      while (p != null) {
	if (p.section != null) {
	  // A header is written only when a symbol's section differs from the previous symbol's.
	  // Symbols of one section must be adjacent to share a header: for example, sections A, B, A
	  // produce three headers.
	  if (!p.section.equals(section)) {
	    section = p.section;
	    
	    ofp.write("\n[" + section + "]\n");
	  }
	  
	  /* do not save keywords beginning with `#' */
	  
	  if ((p.name != null) && (p.name.charAt(0) != '#')) {
	    
	    // This refreshes text from the variables store so that write emits the current value.
	    p.updateValue();
	    p.write(ofp);
	  }
	} else if (p.type == DataSymbol.DEVICE_TABLE_TYPE) {
	  // A device table without a section still gets its per-disk lines, and they fall under
	  // whatever header was written last.
	  p.write(ofp);
	}
	p = p.next;
      }
      
      ofp.close();
    } catch (Exception e) {
      SimulationOutput.appendLog("Configuration file " + outFileName +
                                 " could not be written.\n");
      // Any exception in the loop, including one from write, ends here. The writer is closed and a
      // second failure is ignored.
      if (ofp != null) {
        try {
          ofp.close();
        } catch (Exception ignore) {}
      }
    }
  }

  /* loads the given configuration file */

  public void loadFromFile(String inFileName) {

    try {
      // The path is stored before the file is opened, so the next file dialog starts there even if
      // loading fails.
      Simulation.parameterFilePath = new String(inFileName);
      Simulation.paramFile = new ParameterFile(Simulation.parameterFilePath);

      Simulation.initializeSimulation();
    }
    catch (ParameterFileException pfe) {
      SimulationOutput.appendLog("Configuration file " + 
                                 Simulation.parameterFilePath +
                                 " was not found.");
      // Only a missing file returns early. Every other failure is logged, and the method then
      // simply ends.
      return;
    }
    catch(ParamNotFoundException pnfe) {
      SimulationOutput.appendLog
        ("Parameter \"" + pnfe.parameter + "\" not found in section \"" +
         pnfe.section + "\" of the parameter file.");
    }
    catch(ParameterValueException pve) {
      SimulationOutput.appendLog
        ("Parameter \"" + pve.parameter + "\" in section \"" +
         pve.section + "\" of the parameter file has an illegal value.");
    } 
    catch(ParameterRangeException pre) {
      SimulationOutput.appendLog
        ("Value of parameter \"" + pre.parameter + "\" in section \"" +
         pre.section + "\" of the parameter file must lie between " +
         pre.minValue + " and " + pre.maxValue + ".");
    }
    catch(ParamInconsistencyException pie) 
    {
      SimulationOutput.appendLog(pie.describe());
    }
    catch(ParameterException pe) {
      SimulationOutput.appendLog("Unidentified error encountered while " +
                                 "processing the parameter file.");
    }
  }

  public DataSymbol redrawAll() {
    DataSymbol p;
    
    p = firstParameter.next;
    while (p != null) {
      p.refreshComponents();
      p = p.next;
    }
    return null;
  }

  public boolean validateAll() {
    boolean anyOutOfRange = false;
    DataSymbol p;
    
    p = firstParameter.next;

    // The log areas are cleared first, so only this check's messages show. Every out-of-range
    // parameter is reported, not just the first one.
    SimulationOutput.clearAreas();

    while (p != null) {
      if (!p.isInRange()) {
	anyOutOfRange = true;

	// min and max are the values isInRange has just set, including any that were evaluated from
	// expressions.
	SimulationOutput.appendLog
	  ("Parameter \"" + p.displayName + 
	   "\" must be an integer between " +
	   p.min + " and " + p.max + ".\n");
      }
      p = p.next;
    }
    if (anyOutOfRange) {
      return false;
    } else {
      return true;
    }
  }

  public void computeTotal() {
    DataSymbol p;

    p = firstParameter.next;
    // The sum restarts at 0 on each call, and an empty table gives 0. For example, members with
    // values 3 and 4 give sumOfValues 7.
    sumOfValues = 0;

    while (p != null) {
      p.updateValue();
      sumOfValues += p.value;
      p = p.next;
    }
  }

}
