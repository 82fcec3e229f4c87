/*
 * Builds a Swing interface from a text description file and ties its widgets to simulation
 * parameters. load splits the file into logical lines and passes each one to handleLine.
 * handleLine either builds a widget wrapped in a FormItem and adds it to the shared registry, or,
 * between ACTION and END, passes the line to parseCommand, which declares symbols and expressions
 * and binds items to them. A container builder makes its item current so that later items nest in
 * it, and an END outside an action block steps back up. All state is static, so the constructor
 * creates the registries before load runs.
 */
package osp.gui;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import osp.IFLModules.IflDevice;
import osp.Utilities.ParamInconsistencyException;
import osp.Utilities.ParamNotFoundException;
import osp.Utilities.ParamSumException;
import osp.Utilities.ParameterException;
import osp.Utilities.ParameterFileException;
import osp.Utilities.ParameterRangeException;
import osp.Utilities.ParameterValueException;
import osp.Utilities.Simulation;

public class RDLInterpreter {

    /**
     * Size of the token buffer for one logical line, continuation lines included; a line with more
     * tokens indexes past the array, and load's generic handler then ends the process.
     */
    private static int maxTokens = 100;

    private static String fileName = null;
    private static int lineNumber = 0;
    private static StreamTokenizer tokenizer = null;

    public static ElementRegistry registry;
    public static SymbolTable symbols;
    public static DynamicSetRegistry dynamicSets;
    public static InterfaceVariables variables;

    /**
     * State values are bits, so simSuspended is simEnded and simRunning together.
     */
    public static int simEnded = (1 << 0);
    public static int simRunning = (1 << 1);
    public static int simSuspended = 3;
    public static int simNotStarted = 0;
    public static int simState = simNotStarted;
    public static int runWindowsOpen = 0;

    /**
     * Scratch values shared by the container and progress-bar builders; each builder overwrites
     * them from tokens 6 and 7 before use, so nothing carries over between lines.
     */
    private static int width = 0;
    private static int height = 0;

  /**
   * Set by a SECTION command and stamped on each symbol declared later by BOOL, INT, STRING or DEF
   * SUM; it stays null until the first SECTION line.
   */
  private static String sectionName = null;
  /**
   * True between an ACTION line and its END. Lines with unknown keywords reach parseCommand only
   * while this is set, and the END that clears it does not close a container.
   */
  private static boolean inAction = false;

  /**
   * Creates the shared registries, loads the description, then binds children, refreshes every
   * symbol, creates devices and shows the frame, in that order because each step works on what the
   * step before it built. A null name does nothing. Each listed parameter error prints a message
   * and exits; any other exception prints a trace and leaves the process running.
   */
  public RDLInterpreter (String configFileName) {

    try {

      if (configFileName != null) {

	System.out.println ("\nInitializing GUI, please wait ...");

	Simulation.initializeSimulation ();

	registry = new ElementRegistry ();
	symbols = new SymbolTable ();
	dynamicSets = new DynamicSetRegistry ();
	variables = new InterfaceVariables ();

	load (configFileName);

	registry.bindChildren ();
	symbols.updateAll ();

	IflDevice.createDevices ();

	registry.showFrame ();
      }

    } catch (ParameterFileException pfe) {
      System.err.println (pfe.describe ());    
      System.exit (1);
    } catch (ParamNotFoundException pnfe) {
      System.out.println ("Parameter " + pnfe.parameter + 
			  " in section " + pnfe.section + 
			  " not found in the parameter file.");
      System.exit (1);
    } catch (ParamSumException pse) {
      System.err.println (pse.describe ());
      System.exit (1);
    } catch (ParameterValueException pve) {
      System.out.println ("Parameter " + pve.parameter + 
			  " in section " + pve.section + 
			  " has illegal value in the parameter file.");
      System.exit (1);
    } catch (ParameterRangeException prre) {
      System.out.println ("Parameter " + prre.parameter + 
			  " in section " + prre.section + 
			  " is out of bounds in the parameter file.");
      System.exit (1);      	
    } catch (ParameterException pe) {
      System.err.println (pe.describe ());
      System.exit (1);
    } catch (ParamInconsistencyException pie) {
      System.err.println (pie.describe ());
      System.exit (1);
    } catch (Exception e) {
      e.printStackTrace ();
      System.out.println ("Can't start the OSP GUI.");
    }

  }
  
  

  /**
   * Token layout: 2 is the orientation (V or H), 3 and 4 are passed to FormItem, 5 is the layout
   * type, 6 and 7 are scale percentages, and 8 is a constraint value. Tokens 9 and 10 give the
   * minimum and maximum, then come the optional anchors 11 and 12 and a colour name at 13. An
   * optional slot is null when the line leaves it out, because load clears the buffer after each
   * line.
   */
  private static void buildProgressBar (String[] tokens, int len) {

    // -1 stands for an anchor that the line leaves out.
    int yAnchor = -1; 
    int xAnchor = -1;

    ProgressBarWidget progressBar = new ProgressBarWidget ();

    ColorParser colorParser = new ColorParser ();

    int layoutType = Integer.parseInt (tokens[5]);

    width = Integer.parseInt (tokens[6]);
    height = Integer.parseInt (tokens[7]);
    progressBar.setPercentages (width, height);

    progressBar.setMinimum (Integer.parseInt (tokens[9]));
    progressBar.setMaximum (Integer.parseInt (tokens[10]));
    progressBar.setValue (0);

    if (tokens[11] != null) xAnchor = Integer.parseInt (tokens[11]);
    if (tokens[12] != null) yAnchor = Integer.parseInt (tokens[12]);

    if (tokens[13] != null) {
      colorParser.setColorByName (tokens[13]);
      progressBar.setForeground (colorParser.color);
    }

    // The label is fixed because tokens[2] holds the orientation letter here rather than a
    // caption.
    FormItem item = new FormItem (progressBar, tokens[1], "progress",
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt(tokens[4]),
				  FormItem.KIND_PROGRESS,
				  layoutType);

    registry.addChild (item);

    // Only a container of layout type 5 gets explicit constraints. A vertical bar puts tokens[8]
    // in the second constraint slot; a horizontal bar puts it in the first and also locks its
    // size.
    if (item.container.layoutType == 5) {

      if (tokens[2].equals("V")) {
	progressBar.setOrientation(JProgressBar.VERTICAL);
	item.setConstraints (-1,
			     Integer.parseInt (tokens[8]),
			     -1, -1, yAnchor, xAnchor);
      } else {
	progressBar.setOrientation(JProgressBar.HORIZONTAL);
	progressBar.lockSize ();
	item.setConstraints (Integer.parseInt (tokens[8]),
			     -1,
			     -1, -1, yAnchor, xAnchor);
      }
    }

    progressBar.bind (item);
  }

  //--------------------------------------------------------------------
  private static void buildComboBox (String[] tokens, int len) {

    int layoutType = Integer.parseInt (tokens[5]);
    JComboBox comboBox = new JComboBox ();

    int numberEntries = Integer.parseInt (tokens[2]);

    for (int i = 0; i < numberEntries; i++) {
      comboBox.addItem (tokens[i + 6]);
    }

    FormItem item = new FormItem (comboBox, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_COMBO,
				  layoutType);
    registry.addChild (item);

    if (tokens[6 + numberEntries] != null) {
      FormItemListener formItemListener 
	= new FormItemListener (Integer.parseInt (tokens[6 + numberEntries]),
				item);

      // The same listener receives both selection changes and focus changes.
      comboBox.addActionListener (formItemListener);
      comboBox.addFocusListener (formItemListener);      
    }
  }

  //--------------------------------------------------------------------
  private static void buildLabel (String[] tokens, int len) {

    ColorParser colorParser = new ColorParser ();

    int layoutType = Integer.parseInt (tokens[5]);
    JLabel label = new JLabel (tokens[2]);

    // Token 6 is an optional colour name for the label text.
    if (tokens[6] != null) {
      colorParser.setColorByName (tokens[6]);
      label.setForeground (colorParser.color);
    }

    FormItem item = new FormItem (label, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_LABEL,
				  layoutType);
    registry.addChild (item);
  }

  //--------------------------------------------------------------------
  private static void buildTextField (String[] tokens, int len) {

    // Token 6 is required and goes to the widget's constructor. Token 7, when present and equal to
    // 0, makes the field read-only; leaving it out or giving any other number keeps the field
    // editable.
    TextFieldWidget textField 
      = new TextFieldWidget (Integer.parseInt (tokens[6]));

    int layoutType = Integer.parseInt (tokens[5]);

    FormItem item = new FormItem (textField, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_TEXT,
				  layoutType);
    registry.addChild (item);

    if ((tokens[7] != null) &&
	(Integer.parseInt (tokens[7]) == 0))
	textField.setEditable (false);

  }

  //--------------------------------------------------------------------
  private static void buildTextArea (String[] tokens, int len) {

    JTextArea textArea = new JTextArea ();

    int layoutType = Integer.parseInt (tokens[5]);

    FormItem item = new FormItem (textArea, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_TEXT_AREA, 
				  layoutType);
    registry.addChild (item);

      // switch to a monospaced font of the current size

      Font oldFont = textArea.getFont ();
      Font newFont = new Font ("Courier", Font.PLAIN, oldFont.getSize ());
      textArea.setFont (newFont);

    // Same read-only rule as for a text field, with the flag at token 6.
    if ((tokens[6] != null) &&
	(Integer.parseInt (tokens[6]) == 0))
	textArea.setEditable (false);

  }

  //--------------------------------------------------------------------
  private static void buildButton (String[] tokens, int len) {

    JButton button = new JButton (tokens[2]);

    // Token 6 is the required action code; a later BUTACT line can attach a second listener to the
    // same button.
    ButtonListener actionListener 
      = new ButtonListener (Integer.parseInt (tokens[6]));

    int layoutType = Integer.parseInt (tokens[5]);

    FormItem item = new FormItem (button, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_BUTTON,
				  layoutType);
    registry.addChild (item);
    button.addActionListener (actionListener);
  }

  //--------------------------------------------------------------------
  private static void buildCheckBox (String[] tokens, int len) {

      int layoutType = Integer.parseInt (tokens[5]);

      JCheckBox checkBox = new JCheckBox (tokens[2]);

      FormItem item = new FormItem (checkBox, tokens[1], tokens[2],
			      Integer.parseInt (tokens[3]),
			      Integer.parseInt (tokens[4]),
			      FormItem.KIND_CHECKBOX, 
			      layoutType);
      registry.addChild (item);
  }

  //--------------------------------------------------------------------
  private static void buildRadioButton (String[]tokens, int len) {

    int layoutType = Integer.parseInt (tokens[5]);

    JRadioButton radioButton = new JRadioButton (tokens[2]);

    // Registered with the checkbox kind, so code that switches on componentKind treats it like a
    // checkbox.
    FormItem item = new FormItem (radioButton, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_CHECKBOX, 
				  layoutType);
    registry.addChild (item);

  }

  //--------------------------------------------------------------------
  private static void buildFrame (String[] tokens, int len) {

    JFrame frame = new JFrame (tokens[2]);

    int layoutType = Integer.parseInt (tokens[5]);

    FormItem item = new FormItem (frame, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_FRAME,
				  layoutType);
    // Tokens 3 and 4 go both to the item and to its size. The frame becomes the current container,
    // so the items that follow are added inside it until an END ascends.
    item.setSize (Integer.parseInt (tokens[3]),
		  Integer.parseInt (tokens[4]));

    registry.addChild (item);
    registry.setCurrent (item);

    FrameListener frameListener = new FrameListener (item);

    frame.addWindowListener (frameListener);
    frame.addComponentListener (frameListener);

  }

  //--------------------------------------------------------------------
  private static void buildPanel (String[] tokens, int len) {

    ScalablePanel panel = new ScalablePanel ();

    int layoutType = Integer.parseInt (tokens[5]);

    width = Integer.parseInt (tokens[6]);
    height = Integer.parseInt (tokens[7]);

    panel.setScale (width, height);

    // The option in token 8 is checked by its first letter only. B gives a titled border with the
    // caption from tokens[2], H activates the panel, and any other letter or a missing token
    // changes nothing.
    if (tokens[8] != null) {
      if (tokens[8].charAt (0) == 'B') {
	panel.setBorder (new TitledBorder (tokens[2]));
      } else if (tokens[8].charAt (0) == 'H') {
	panel.activate ();
      }
    }

    FormItem item = new FormItem (panel, tokens[1], tokens[2],
				  Integer.parseInt (tokens[3]),
				  Integer.parseInt (tokens[4]),
				  FormItem.KIND_PANEL,
				  layoutType);
    registry.addChild (item);
    // Making the panel current nests the following items in it until the matching END.
    registry.setCurrent (item);

    panel.attach (item);
  }

  //--------------------------------------------------------------------
  private static void buildTabPanel (String[] tokens, int len) {

      TabPanel tabPanel = new TabPanel (JTabbedPane.TOP);

      int layoutType = Integer.parseInt (tokens[5]);

      width = Integer.parseInt (tokens[6]);
      height = Integer.parseInt (tokens[7]);

      tabPanel.setPercentages (width, height);

      // Only the B option is recognized for tab panels.
      if ((tokens[8] != null) && (tokens[8].charAt (0) == 'B')) {
	tabPanel.setBorder (new TitledBorder (tokens[2]));
      }

      FormItem item = new FormItem (tabPanel, tokens[1], tokens[2],
				    Integer.parseInt (tokens[3]),
				    Integer.parseInt (tokens[4]),
				    FormItem.KIND_TABS,
				    layoutType);
      registry.addChild (item);
      registry.setCurrent (item);
      tabPanel.bind (item);
  }

    //--------------------------------------------------------------------
    private static void buildScrollPanel (String[] tokens, int len) {
	
	int layoutType = Integer.parseInt (tokens[5]);

	width = Integer.parseInt (tokens[6]);
	height = Integer.parseInt (tokens[7]);
	ScrollPanel scrollPanel = new ScrollPanel (width, height);

	// An option starting with F locks the scroll panel's size.
	if ((tokens[8] != null) && (tokens[8].charAt (0) == 'F')) {
	    scrollPanel.lockSize ();
	}

	FormItem item = new FormItem (scrollPanel, tokens[1], tokens[2],
				      Integer.parseInt (tokens[3]),
				      Integer.parseInt (tokens[4]),
				      FormItem.KIND_SCROLL,
				      layoutType);
	registry.addChild (item);
	registry.setCurrent (item);

	scrollPanel.bind (item);
    }

    //--------------------------------------------------------------------
    private static void buildRootPanel (String[] tokens, int len) {

	int layoutType = Integer.parseInt (tokens[5]);

	width = Integer.parseInt (tokens[6]);
	height = Integer.parseInt (tokens[7]);

	RootPanel rootPanel = new RootPanel (width, height);

	if ((tokens[8] != null) && (tokens[8].charAt (0) == 'B')) {
	    rootPanel.setBorder (new TitledBorder (tokens[2]));
	}

	FormItem item = new FormItem (rootPanel, tokens[1], tokens[2],
				      Integer.parseInt (tokens[3]),
				      Integer.parseInt (tokens[4]),
				      FormItem.KIND_ROOT,
				      layoutType);
	registry.addChild (item);
	registry.setCurrent (item);

	rootPanel.attachTo (item);
    }

  //--------------------------------------------------------------------

  public static int handleLine (String[] tokens, int len) {

      if (len > 0) {

	    if (tokens[0].equals ("END")) {
		if (inAction) {
		    inAction = false;
		} else {
		    registry.ascend ();
		}
	    } else if (tokens[0].equals ("FRAME")) {
		buildFrame (tokens, len);
	    } else if (tokens[0].equals ("PANEL")) {
		buildPanel (tokens, len);
	    } else if (tokens[0].equals ("TABPANEL")) {
		buildTabPanel (tokens, len);
	    } else if (tokens[0].equals ("ROOTPANEL")) {
		buildRootPanel (tokens, len);
	    } else if (tokens[0].equals ("SCROLLPANEL")) {
		buildScrollPanel (tokens, len);
	    } else if (tokens[0].equals ("BUTTON")) {
		buildButton (tokens, len);
	    } else if (tokens[0].equals ("LABEL")) {
		buildLabel (tokens, len);
	    } else if (tokens[0].equals ("PROGRESSBAR")) {
		buildProgressBar (tokens, len);
	    } else if (tokens[0].equals ("COMBOBOX")) {
		buildComboBox (tokens, len);
	    } else if (tokens[0].equals ("TEXTAREA")) {
		buildTextArea (tokens, len);
	    } else if (tokens[0].equals ("CHECKBOX")) {
		buildCheckBox (tokens, len);
	    } else if (tokens[0].equals ("RADIOBUTTON")) {
		buildRadioButton (tokens, len);
	    } else if (tokens[0].equals ("TEXTFIELD")) {
		buildTextField (tokens, len);
	    } else if (tokens[0].equals ("START")) {
		registry.selectByName (tokens[1]);
	    } else if (tokens[0].equals ("ACTION")) {
		inAction = true;
	    } else if (inAction) {
		parseCommand (tokens, len);
	    }

	}

	return 0;
    }

      //--------------------------------------------------------------------

  private static void parseCommand (String[] tokens, int len) {

    if (tokens[0].equals ("BUTACT")) {

      FormItem item = 
	registry.findNode (tokens[1]);

      if (item != null) {

	// Only buttons take actions; a name that resolves to any other kind of item is ignored.
	switch (item.componentKind) {

	case FormItem.KIND_BUTTON:

	  ButtonListener actionListener =
	    new ButtonListener (Integer.parseInt (tokens[2]));

	  ((JButton)item.getComponent()).addActionListener (actionListener);

	  // Codes up to 20 take the names of a run button and a quit button in tokens 3 and 4; larger
	  // codes take a parameter symbol name in tokens[3] instead.
	  if (Integer.parseInt (tokens[2]) <= 20) {

	    if (tokens[3] != null) {

	      actionListener.setRunButton (registry.findNode (tokens[3]));
	    }

	    if (tokens[4] != null) {

	      actionListener.setQuitButton (registry.findNode (tokens[4]));
	    }
	    
	  }  else { // these tokens are symbols

	    if (tokens[3] != null) {

	      DataSymbol symbol = symbols.findParameter (tokens[3]);

	      actionListener.setDeviceParameter (symbol);
	    }
	  }
	  break;

	default:
	  break;
	}
      }

    } else if (tokens[0].equals ("BOOL")) {

      DataSymbol data;

      // Each token after BOOL declares one boolean symbol whose name and display name are both
      // that token.
      for (int i = 1; i < len; i++) {
	data = 
	  new DataSymbol (DataSymbol.BOOLEAN_TYPE, tokens[i], tokens[i]);
	symbols.addParameter (data);
	data.setSection (sectionName);
      }

    } else if (tokens[0].equals ("INT")) {

      DataSymbol data;
      DataSymbol data1;
      DataSymbol data2;

      // Declarations come in triples of name, lower bound and upper bound. A bound is used as a
      // symbol when a symbol has that name; otherwise it is parsed as an integer. Example: INT X 0
      // 10 gives X the range 0 to 10, and a later INT Y 1 X ties Y's upper bound to symbol X.
      for (int i = 1; i < len; i+=3) {
	data = 
	  new DataSymbol (DataSymbol.INT_TYPE, tokens[i], tokens[i]);
	symbols.addParameter (data);

	data1 = symbols.findParameter (tokens[i + 1]);
	data2 = symbols.findParameter (tokens[i + 2]);

	if (data1 == null) {
	  if (data2 == null) {
	    data.setRange (Integer.parseInt (tokens[i + 1]),
		    Integer.parseInt (tokens[i + 2]));
	  } else {
	    data.setRange (Integer.parseInt (tokens[i + 1]),
		    data2);
	  }
	} else {
	  if (data2 == null) {
	    data.setRange (data1,
		    Integer.parseInt (tokens[i + 2]));
	  } else {
	    data.setRange (data1, data2);
	  }
	}

	data.setSection (sectionName);
      }
    } else if (tokens[0].equals ("STRING")) {

      DataSymbol data;

      for (int i = 1; i < len; i++) {
	data = 
	  new DataSymbol (DataSymbol.STRING_TYPE, tokens[i], tokens[i]);
	symbols.addParameter (data);
	data.setSection (sectionName);
      }

    } else if (tokens[0].equals ("ALU")) {

	DataSymbol result;
	DataSymbol arg;

	result = 
	    new DataSymbol (DataSymbol.EXPRESSION_TYPE, tokens[1], tokens[1]);
	symbols.addParameter (result);
	result.setOperandCapacity (len - 2);

	// Operands are read in order. A known symbol is pushed as it is, ADD, SUB, MUL and DIV become
	// operator symbols with codes 0 to 3, and anything else becomes a constant parsed from the
	// token. Words are already upper-cased by load, so lower-case operator names match too.
	// Example: ALU T A MUL 2 gives capacity 3 and pushes symbol A, operator 2 and constant 2.
	for (int i = 2; i < len; i++) {
	    arg = symbols.findParameter (tokens[i]);
	
	    // not a known symbol: an operator code or a variable name

	    if (arg == null) {
		arg = new DataSymbol (DataSymbol.OPERATOR_TYPE, null, null);
		
		if (tokens[i].equals ("ADD")) {
		    arg.parseValue (Integer.toString (0));
		} else if (tokens[i].equals ("SUB")) {
		    arg.parseValue (Integer.toString (1));
		} else if (tokens[i].equals ("MUL")) {
		    arg.parseValue (Integer.toString (2));
		} else if (tokens[i].equals ("DIV")) {
		    arg.parseValue (Integer.toString (3));
		} else {
		    arg = new DataSymbol (DataSymbol.CONSTANT_TYPE, null, null);
		    arg.parseValue (tokens[i]);
		}
	    }

	    result.pushOperand (arg);
	}

    } else if (tokens[0].equals ("ASSOC")) {

    // ASSOC binds a new symbol to one item and collects copies
    // of the bindings of the items that follow it.

	DataSymbol data1;
	DataSymbol data;

	data = 
	    new DataSymbol (DataSymbol.DEVICE_TABLE_TYPE, tokens[1], tokens[1]);
	symbols.addParameter (data);
	
	data.members = new SymbolTable ();

	FormItem item =
	    registry.findNode (tokens[2]);

	// If the first item is missing, the symbol stays registered with an empty member table; a
	// missing later item stops the loop and keeps the members copied so far.
	if (item == null) return;

	data.addComponent (item);

	for (int i = 3; i < len; i++) {

	    FormItem item1 =
		registry.findNode (tokens[i]);

	    if (item1 == null) return;

	    data1 = item1.binding;

	    // Each member is built from the item's binding as it stands now, so it depends on lines
	    // read earlier.
	    data.members.addParameter (new DataSymbol (data1));
	}

    } else if (tokens[0].equals ("SECTION")) {

	sectionName = tokens[1];

    } else if (tokens[0].equals ("DYNSET")) {

	// Both controls must exist; otherwise nothing is set.
	FormItem item1 = registry.findNode (tokens[1]);
	if (item1 == null) return;
	
	FormItem item2 = registry.findNode (tokens[2]);
	if (item2 == null) return;

	dynamicSets.setControls (item1, item2);

    } else if (tokens[0].equals ("DINT")) {

	// Tokens: display title, then the symbol whose updateValue sets the bar maximum, then a
	// progress bar item and a label item, in that order, since IntDisplay.refresh casts the first
	// to JProgressBar and the second to JLabel.
	IntDisplay intDisplay 
	    = new IntDisplay (tokens[1]);

	DataSymbol symbol = symbols.findParameter (tokens[2]);
	if (symbol == null) return;

	FormItem item1 = registry.findNode (tokens[3]);
	if (item1 == null) return;

	FormItem item2 = registry.findNode (tokens[4]);
	if (item2 == null) return;

	intDisplay.setElements (symbol, item1, item2);

	// The IntDisplay constructor also uses the title as the name of the variable it reads and
	// resets.
	dynamicSets.addSection (intDisplay);

    } else if (tokens[0].equals ("DEF")) {

	// DEF SUM defines a cumulative sum over the listed symbols;
	// otherwise the listed items are bound to an existing symbol.

	DataSymbol data;
	DataSymbol data1;
	FormItem item;
	EventHandler receiver = null;

	if (tokens[1].equals ("SUM")) {

	    // SUM layout: token 2 is the name, 3 and 4 are the integer range, and the rest are member
	    // symbol names that must already exist. The first unknown name ends the command, and the
	    // members added before it are kept.
	    data =
		new DataSymbol (DataSymbol.STATISTIC_TYPE, tokens[2], null);
	    data.setRange (Integer.parseInt (tokens[3]),
		    Integer.parseInt (tokens[4]));
	    symbols.addParameter (data);
	    data.setSection (sectionName);

	    data.members = new SymbolTable ();

	    for (int i = 5; i < len; i++) {

		data1 = 
		    symbols.findParameter (tokens[i]);

		if (data1 == null) return;

		data.members.addParameter (new DataSymbol (data1));
	    }

	} else {

	    data =
		symbols.findParameter (tokens[1]);

	    if (data == null) return;
	    
	    // Each remaining token names an item that is bound to the symbol and gets an EventHandler
	    // for both actions and focus changes.
	    for (int i = 2; i < len; i++) {

		if (tokens[i].equals ("ER")) {

		    // the next token names an item whose label becomes the symbol's display name
		    i++;

		    item =
			registry.findNode (tokens[i]);

		    if (item == null) return;

		    data.setDisplayName (item.label);

		} else {

		    item =
			registry.findNode (tokens[i]);

		    if (item == null) return;

		    receiver = new EventHandler (item);
		    item.addActionHandler (receiver);
		    item.addFocusHandler (receiver);

		    // The link runs both ways: the item is bound to the symbol, and the symbol records the
		    // item as a component.
		    item.bind (data);
		    data.addComponent (item); 
		}
	    }
	}
    }
  }

    /**
     * Reads the file, or in applet mode the resource relative to the applet URL, and passes each
     * logical line to handleLine. Comments start with '%', newlines are significant, and a line
     * ending in a backslash joins the next one. A failed read is reported as a missing file, and
     * that or any other exception, including a null name, ends the process; on success it returns
     * 0.
     */
    public static int load (String configFileName) {

	int tokenCount = 0;
	int nextToken = 0;
	int returnCode = 0;

	Reader reader = null;
	BufferedReader bufferedReader = null;

	// Slots are reset to null after each handled line, which is how the builders tell an omitted
	// optional token from a given one.
	String[] tk = new String[maxTokens];

	try {

	    fileName = configFileName;
	
	    if (fileName != null) {

		URL url;

		if (Simulation.appletMode) {

		    url = new URL (Simulation.appletUrl, fileName);

		    System.out.println ("<RDLInterpreter> Trying to read file from " + url.toString ());
		    bufferedReader = new BufferedReader (new InputStreamReader (url.openStream ()));
		    tokenizer = new StreamTokenizer (bufferedReader);
		    System.out.println ("Hello");
		} else {
		    reader = new FileReader (fileName);
		    tokenizer = new StreamTokenizer (reader);
		}

		String tokenValue;
		boolean lineIsContinued = false;
		
		tokenizer.commentChar ('%');
		// A backslash set off by spaces then arrives as a word token equal to a single backslash,
		// which the end-of-line check compares against.
		tokenizer.wordChars ('\\', '\\');
		// a trailing '\' continues the line
		tokenizer.eolIsSignificant (true);
		
		nextToken = tokenizer.nextToken ();
		while (nextToken != tokenizer.TT_EOF) {
		    // At a newline, a line ending in a backslash drops that token and keeps collecting;
		    // otherwise the collected tokens are handled and cleared. Blank lines have no tokens
		    // and change nothing.
		    if (nextToken == tokenizer.TT_EOL) {
			lineNumber++;
			if (tokenCount >= 1) {
			    if (tk[tokenCount - 1].equals ("\\")) {
				lineIsContinued = true;
				tokenCount--;
			    } else {
				lineIsContinued = false;
				handleLine (tk, tokenCount);
				for (int i = 0; i < tokenCount; i++) {
				    tk[i] = null;
				}
				tokenCount = 0;
			    }
			}
			nextToken = tokenizer.nextToken ();
			continue;
		    }
		    // Numbers are truncated to integer text, so 2.5 becomes 2. Words are upper-cased,
		    // which is why keywords and names are compared in capitals, while quoted strings keep
		    // their case.
		    if (nextToken == tokenizer.TT_NUMBER) {
			tokenValue = 
			    new String (Integer.toString ((int)tokenizer.nval));
		    } else if (nextToken == tokenizer.TT_WORD) {
			tokenValue = new String (tokenizer.sval.toUpperCase ());
		    } else if (tokenizer.sval != null) {
			tokenValue = new String (tokenizer.sval);
		    } else {
			// Any other character is a token of its own.
			tokenValue = String.valueOf ((char) nextToken);
		    }
		    tk[tokenCount++] = tokenValue;
		    nextToken = tokenizer.nextToken ();
		} // while 

		// a last line that no newline ends
		if (tokenCount >= 1) {
		    handleLine (tk, tokenCount);
		}
	    
		// The close call matches the reader that the current mode opened.
		if (!Simulation.appletMode) {
		    reader.close ();
		} else {
		    bufferedReader.close ();
		}

	    } else {
		throw new Exception("null file name");
	    }

	} catch (IOException e) {
	    System.out.println ("\nException: GUI configuration file `" + 
				configFileName + "' not found\n");
	    System.exit (1);
	} catch (Exception e) {
	    System.out.println ("\nRDLInterpreter: Exception: " + e.getMessage () + "\n");
	    System.exit (1);
	}

	return 0;

    }

}
