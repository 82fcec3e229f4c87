package osp.gui;

import java.io.FileWriter;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import osp.Devices.Device;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.SimulationOutput;

/**
 * The class DataSymbol is used to store an abstract representation
 * of the various user-adjustable parameters. It is based on a design
 * similar to that of an Abstract Syntax Tree: most items are <I>nodes</I>
 * of some class <code>DataSymbol</code>.
 * <P>
 * The following types of DataSymbols are distinguished: <BR>
 * <UL>
 * <LI>INT_TYPE refers to an integer that the user can change</LI>
 * <LI>STATISTIC_TYPE refers to an integer that the program changes</LI>
 * <LI>BOOLEAN_TYPE refers to a true/false flag</LI>
 * <LI>STRING_TYPE refers to a text value</LI>
 * <LI>EXPRESSION_TYPE arises when some parameters are specified as operators</LI>
 * <LI>OPERATOR_TYPE gives the value of an operator</LI>
 * <LI>CONSTANT_TYPE corresponds to a constant terminal in an expression</LI>
 * <LI>DEVICE_TABLE_TYPE corresponds to the option that the user selects
 *     to pick a specific device (disk).
 * </UL>
 * <P>
 * @see		osp.gui.SymbolTable, osp.gui.FormItem
 */


class DataSymbol {

  /* ************** Constants definitions ****************** */

  public static final int BOOLEAN_TYPE = 1;
  public static final int INT_TYPE = 2;
  public static final int STRING_TYPE = 3;
  public static final int DEVICE_TABLE_TYPE = 4;
  public static final int STATISTIC_TYPE = 128;

  public static final int OPERATOR_TYPE = 5;
  public static final int EXPRESSION_TYPE = 6;
  public static final int CONSTANT_TYPE = 7;


  /* ************** Fields ****************** */
  
  FormItem components;   /* EACH Symbol points to a chain of GUI components */
                         /* This chain represents all text fields, labels, */
                         /* etc. that must be kept in the edit fields so */
                         /* that `components.nextComponent' represents the component */
                         /* that can display the TEXT */

  int type;
  
  /**
   * Links this symbol into its SymbolTable's list; a table's head symbol carries no parameter, and
   * walks start at firstParameter.next.
   */
  DataSymbol next;
  SymbolTable members = null;
  public String displayName = null;

  int value;     /* Refers to the actual int value of the parameter */
  String name,    /* describes the variable / component */
         text;    /* describes the text that should be displayed */
  String lookupName;  /* the name by which to identify this symbol */
  String section;     /* describes the configuration file section */
    
  boolean boolValue;

  boolean minIsExpression = false, maxIsExpression = false;

  int min = 0, max = 0;

  DataSymbol minExpression, maxExpression;

  private DataSymbol operands[];
  private int operandCount = 0;
  private int operandCapacity = 0;

  /**
   * Used for list heads such as SymbolTable.firstParameter. The FormItem created here is only a
   * chain head; every walk starts at components.nextComponent.
   */
  DataSymbol() {
    components = new FormItem();
    type = 0;
    name = null;
    lookupName = null;
    next = null;
  }

  DataSymbol(int _type, String _lookupName, String _name) {
    components = new FormItem();
    type = _type;
    name = _name;
    lookupName = _lookupName;
    next = null;
  }

  /**
   * Shares the FormItem chain instead of creating one, so components added through either symbol
   * appear in both. Value, text, section, range and operands are not carried over, and next is
   * cleared so the copy starts unlinked.
   */
  DataSymbol(DataSymbol copyFrom) {
    components = copyFrom.components;
    type = copyFrom.type;
    name = copyFrom.name;
    lookupName = copyFrom.lookupName;
    next = null;
    displayName = copyFrom.displayName;
  }

  /**
   * Each setRange overload sets both flags, so a later call fully replaces the earlier bounds of
   * both ends.
   */
  public void setRange(int _min, int _max) {
    minIsExpression = false;
    maxIsExpression = false;
    min = _min;
    max = _max;
  }

  public void setRange(DataSymbol _min, int _max) {
    minIsExpression = true;
    maxIsExpression = false;
    minExpression = _min;
    max = _max;
  }

  public void setRange(int _min, DataSymbol _max) {
    minIsExpression = false;
    maxIsExpression = true;
    min = _min;
    maxExpression = _max;
  }

  public void setRange(DataSymbol _min, DataSymbol _max) {
    minIsExpression = true;
    maxIsExpression = true;
    minExpression = _min;
    maxExpression = _max;
  }

  public void setDisplayName(String name) {
    displayName = name;
  }

  /**
   * Bounds given as expressions are re-read on every call and stored into min and max, so callers
   * that print min and max afterwards show the bounds just tested. The max bound is only re-read
   * once the value has passed the min test.
   */
  public boolean isInRange() {

    /* the only parameter types that need to be checked are ints */

    if ((type != INT_TYPE) && (type != STATISTIC_TYPE)) {
      return true;
    }

    if (minIsExpression) {
      min = minExpression.updateValue();
    }
    if (value < min) {
      return false;
    }

    if (maxIsExpression) {
      max = maxExpression.updateValue();
    }
    if (value > max) {
      return false;
    }

    /* else */

    return true;
  }

  /* these methods act like a stack, They are needed for evaluating */
  /* the `EXPRESSION_TYPE' DataSymbols */

  public void setOperandCapacity(int _capacity) {
    // A capacity of zero or less leaves the operands array as it was. evaluate reads every one of
    // the operandCapacity slots, so exactly that many operands must be pushed first.
    operandCapacity = _capacity;
    if (operandCapacity > 0) {
      operands = new DataSymbol[operandCapacity];
    }
  }

  /**
   * A push onto a full stack is dropped without notice.
   */
  public void pushOperand(DataSymbol op) {
    if (operandCapacity > operandCount) {
      operands[operandCount ++] = op;
    }
  }

  /**
   * Returns null when the stack is empty.
   */
  public DataSymbol popOperand() {
    if (operandCount > 0) {
      return operands[--operandCount];
    } else {
      return null;
    }
  }

  /**
   * Appends to the end of the component chain, after the head item. The returned value is always null,
   * since the loop only ends when temp is null.
   */
  public FormItem addComponent(FormItem newOne) {
    FormItem temp, p = this.components;

    /* search for end of list */

    for (temp = components.nextComponent; temp != null; temp = temp.nextComponent) {
      p = temp;
    }
    
    p.nextComponent = newOne;

    return temp;
  }

  /**
   * Writes one "name text" line per ordinary parameter. Any exception ends output for this symbol
   * and is reported in the log.
   */
  public void write(FileWriter ofp) {
    int indexOfSeperator;
    DataSymbol p;
    int disk, stopDisk, disk2;
    String head, tail, name1;

    try {
      switch (type) {
      default:

	/* parameters containing `?' are only written per device */

	if (name.indexOf('?', 0) != -1) {
	  // Names containing '?' are templates, written once per disk through the DEVICE_TABLE_TYPE
	  // entry.
	  break;
	}

	ofp.write(name + " " + text + "\n");
	break;

      case DEVICE_TABLE_TYPE:

	if (members != null) {

	/* write as many lines of keyword=value pairs as there are devices */

	stopDisk = osp.Devices.Device.getTableSize();

	// Disk 0 is never written here; the loop covers disks 1 to tableSize - 1.
	disk2 = InterfaceVariables.currentDisk;

	/* write resources for all other disks */

	try {
	for (disk = 1; disk < stopDisk; disk ++) {
	  // Walks the members table, not the table this symbol belongs to.
	  for (p = members.firstParameter.next;
	       p != null;
	       p = p.next) {

	    /* locate the `?' character */

	    indexOfSeperator = p.name.indexOf('?', 0);
	    // Only the first '?' is replaced. For example, name "a?b" for disk 3 is written as "a3b".
	    if (indexOfSeperator == -1) {

	      /* this isn't a device parameter, so ignore it */

	      continue;
	    }

	    head = p.name.substring(0, indexOfSeperator);
	    tail = p.name.substring(indexOfSeperator + 1, p.name.length());
	    name1 = new String(head + Integer.toString(disk) + tail);

	    // currentDisk is switched so that updateValue reads this disk's values. It is restored
	    // when the loop ends, even by an exception.
	    InterfaceVariables.currentDisk = disk;
	    p.updateValue();

	    ofp.write(name1 + " " + p.text + "\n");
	  }
	}
	} finally {
	InterfaceVariables.currentDisk = disk2;
	}
	}
	break;
      }
    } catch (Exception e) {
      SimulationOutput.appendLog
	("Parameter \"" + name + "\" could not be written to the configuration file.\n");
    }
  }
  
  /* Changes the String value associated with this node and also */
  /* records the corresponding integer value as best as possible */

  public void parseValue(String _text) {

    // text is replaced before parsing. After a NumberFormatException, text is put back and value
    // keeps its previous number.
    String previousText = text;
    text = new String(_text);

    try {
      switch (type) {
      case BOOLEAN_TYPE:
	// Any nonzero integer means true; "2" gives true.
	value = Integer.parseInt(text);
	if (value == 0) {
	  boolValue = false;
	} else {
	  boolValue = true;
	}
	RDLInterpreter.variables.setBooleanVariable(name, boolValue);
	break;

      case INT_TYPE:
	// value is stored before the interpreter check, so it keeps the new number even when an
	// inconsistency is logged.
	value = Integer.parseInt(text);
	try {
	  RDLInterpreter.variables.setIntVariable(name, value);
	} catch (ParamInconsistencyException pie) {
	  SimulationOutput.appendLog(pie.describe());
	}
	break;

      case STRING_TYPE:
	RDLInterpreter.variables.setStringVariable(name, text);
	break;

      case OPERATOR_TYPE:
	value = Integer.parseInt(text);
	break;

      case CONSTANT_TYPE:
	value = Integer.parseInt(text);
	break;
      }
    } catch (NumberFormatException neverMind) {
      text = previousText;
      // Earlier output is cleared so the error message stands alone.
      SimulationOutput.clearAreas();

      SimulationOutput.appendLog
	("Parameter \"" + name + "\" in section \"" + section + "\" is given illegal value.\n" +
	 "***Previous value restored.\n");
    }
  }

  /* writes the integer value as a text string in the `text' field */

  public int updateValue() {

    // Pulls the interpreter's current value into text and value. For BOOLEAN_TYPE and STRING_TYPE,
    // value is left unchanged, so the number returned is the last one parsed.
    switch (type) {
    case BOOLEAN_TYPE:
      boolValue = RDLInterpreter.variables.getBooleanVariable(name);
      if (boolValue) {
	text = new String("1");
      } else {
	text = new String("0");
      }
      break;

    case INT_TYPE:
      value = RDLInterpreter.variables.getIntVariable(name);
      text = Integer.toString(value);
      break;

    case STRING_TYPE:
      text = RDLInterpreter.variables.getStringVariable(name);
      break;

    case DEVICE_TABLE_TYPE:
      JComboBox comboBox;

      // The first component in the chain must be a JComboBox.
      comboBox = (JComboBox) (components.nextComponent.getComponent());

      int tableSize = Device.getTableSize();
      int itemCount = comboBox.getItemCount();

      // Selecting item 0 first means the selected item is never the one removed. Item 0 is kept
      // and "Disk n" entries are rebuilt. For example, with 5 items and a table size of 3, items 4
      // down to 1 are removed and "Disk 1" and "Disk 2" are added.
      if (tableSize != itemCount) {
	comboBox.setSelectedIndex(0);
	for (int disk = itemCount - 1; disk >= 1; disk --) {
	  comboBox.removeItemAt(disk);
	}
	for (int disk = 1; disk < tableSize; disk ++) {
	  comboBox.addItem("Disk " + disk);
	}
	comboBox.repaint();
      }
      break;

    case STATISTIC_TYPE:
      // computeTotal calls updateValue on every entry of members, so that table must not
      // contain this symbol, or the calls recurse without end.
      if (members != null) {
	members.computeTotal();
	value = members.sumOfValues;
	text = Integer.toString(value);
      }
      break;
    }

    return value;
  }
  
  /**
   * Symbols that are not expressions return their stored value unchanged. Operands may themselves
   * be expressions and are evaluated recursively.
   */
  public int evaluate() {

    DataSymbol temp = null, savedOperands[],
               arg1, arg2;
    float leftValue = 0.0f, rightValue;
    int i;
    float intermediateResult = 0.0f;

    switch (type) {
    case EXPRESSION_TYPE:

      /* save the operands, since evaluating consumes the stack */

      savedOperands = new DataSymbol[operandCapacity];
      // evaluate consumes the stack, so the operands are saved here and restored afterwards.
      for (i = 0; i < operandCapacity; i ++) {
	savedOperands[i] = operands[i];
      }

      operandCount = 0;

      /* evaluate as a postfix expression using the operand stack */

      for (i = 0; i < operandCapacity; i ++) {

	temp = savedOperands[i];

	switch (temp.type) {
	case OPERATOR_TYPE:

	  int operator = temp.value;
	  
	  /* consume the two topmost operands */
	  
	  arg1 = popOperand();
	  // arg1 is the topmost operand, so it is the left-hand value. For example, pushing A=10, then
	  // B=4, then subtract gives 4 - 10 = -6.
	  arg2 = popOperand();

	  leftValue = arg1.evaluate();
	  rightValue = arg2.evaluate();

	  /* 0 = add, 1 = subtract, 2 = multiply, 3 = divide */

	  switch (operator) {
	  // Operator values other than 0 to 3 reuse the previous intermediate result, which starts at
	  // 0.
	  case 0:
	    intermediateResult = leftValue + rightValue;
	    break;
	  case 1:
	    intermediateResult = leftValue - rightValue;
	    break;
	  case 2:
	    intermediateResult = leftValue * rightValue;
	    break;
	  case 3:
	    intermediateResult = leftValue / rightValue;
	    break;
	  }
	  
	  /* result replaces operands 1 and 2 */

	  temp = new DataSymbol(CONSTANT_TYPE, null, null);
	  // The float result is truncated toward zero: 7/2 gives 3 and -7/2 gives -3. Dividing by zero
	  // in float gives infinity, which the int cast turns into Integer.MAX_VALUE.
	  pushOperand(temp);
	  temp.parseValue(Integer.toString((int) intermediateResult));

	  break;

	default:
	  pushOperand(temp);
	}
      }

      // temp is the last slot processed; for a well-formed postfix expression it is the final
      // result constant. An expression with no operands leaves temp null here.
      value = temp.evaluate();

      /* now restore the operands */

      for (i = 0; i < operandCapacity; i ++) {
	operands[i] = savedOperands[i];
      }

      break;

    }

    return value;
  }

  /**
   * Returns the first chain item with a matching name, skipping the head, or null if none matches.
   */
  public FormItem findComponent(String q) {
    FormItem p;

    p = components.nextComponent;
    while (p != null) {
      if (p.name.equals(q)) {
	return p;
      }
      p = p.nextComponent;
    }
    return null;
  }

  public void setSection(String _section) {
    section = _section;
  }

  /* push values of underlying data into all GUI components */

  public FormItem resetComponents() {
    FormItem p;

    p = components.nextComponent;
    while (p != null) {
      p.updateComponent();
      p = p.nextComponent;
    }
    return null;
  }

  /* push values of underlying data into all GUI components */

  public FormItem refreshComponents() {
    FormItem p;
    p = components.nextComponent;
    while (p != null) {
      p.pushValue();
      p = p.nextComponent;
    }
    return null;
  }

  /**
   * Returns true only when f is this symbol's first component, which lets the caller stop at the
   * matching device table. members must be set, and each of its parameters must have a
   * JTextField as its first component.
   */
  public boolean setEditable(FormItem f, boolean status) {

    /* if the device table not this one, then pass through */

    if (components.nextComponent != f) {
      return false;
    }

    DataSymbol p = members.firstParameter.next;

    while (p != null) {
      JTextField field = (JTextField) (p.components.nextComponent.getComponent());
      field.setEditable(status);
      p = p.next;
    }

    return true;
  }

}
