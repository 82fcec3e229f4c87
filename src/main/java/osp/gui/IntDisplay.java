/*
 * Mirrors one integer interface variable, looked up by the display's name, into a progress bar and
 * a label. setElements must run before refresh, which casts the first element to JProgressBar and
 * the second to JLabel. update copies the variable into value and text, and refresh shows them,
 * taking the bar maximum from the source symbol. reset sets both the display and the variable to
 * zero, and logs a failed write instead of throwing.
 */
package osp.gui;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JToolTip;

import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.SimulationOutput;

class IntDisplay {

    FormItem[] elements;
    int value;
    String text;
    IntDisplay next;
    DataSymbol source;

    String name;
    String title;

    int minValue = 0;
    int maxValue = 0;

    IntDisplay () {
	name = null;
	title = null;
	next = null;
    }

    IntDisplay (String title) {
	this.title = title;
	name = title;
	next = null;
    }

    public void setRange (int minValue, 
			  int maxValue) {
	this.minValue = minValue;
	this.maxValue = maxValue;
    }

    public boolean isInRange () {

	// Both bounds are inclusive, so with the default 0..0 range only the value 0 counts as in
	// range.
	if ((value < minValue) || (value > maxValue)) {
	    return false;
	}

	return true;
    }

    public void setElements (DataSymbol source, 
			  FormItem element1,
			  FormItem element2) {

	this.source = source;
	elements = new FormItem[2];
	this.elements[0] = element1;
	this.elements[1] = element2;	
    }

    public void update () {
	value = RDLInterpreter.variables.getIntVariable (name);
	text = Integer.toString (value);
    }

    public void reset () {
        value = 0;
	text = Integer.toString (value);
	try {
	    RDLInterpreter.variables.setIntVariable (name, 0);
	} catch (ParamInconsistencyException pie) {
	    SimulationOutput.appendLog (pie.describe ());
	}
    }

    public void refresh () {

	JProgressBar bar = (JProgressBar) elements[0].getComponent ();
	JLabel label = (JLabel) elements[1].getComponent ();

	bar.setMaximum (source.updateValue ());
	bar.setValue (value);
	label.setText (text);
	
	bar.setToolTipText ("bar scale: 0 to " + bar.getMaximum () + 
			    "; " + value + " events total");

	JToolTip tip = bar.createToolTip();
	tip.paintImmediately (tip.getVisibleRect ());
    }

}
