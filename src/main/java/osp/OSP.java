/*
 * Runs the simulator either as a Swing applet or from the command line, and in both cases it sets
 * static fields of Simulation before starting it. As an applet, init reads page parameters,
 * switches the simulator to applet mode with an in-memory log, and builds a panel with a message
 * area, a progress bar and Start and Submit buttons. Start launches the simulation,
 * appletCompleted enables Submit and reports the outcome, and Submit posts the collected log to a
 * server address derived from the page URL. From the command line, main parses options into
 * Simulation and GlobalVariables fields and then calls startSimulation.
 */
package osp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import osp.Utilities.GlobalVariables;
import osp.Utilities.HttpConnection;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationOutput;
import osp.Utilities.TestCase;

public class OSP extends JApplet
{
  public OSP() {
    super();
    // Sets the Swing root-pane client property that turns off its check on access to the system
    // event queue.
    getRootPane().putClientProperty("defeatSystemEventQueueCheck",Boolean.TRUE);
  }

  /* -------------------------------- GUI Components ------------------- */

  JButton startButton;
  JButton submitButton;
  JLabel statusLabel;
  String storeToDir;
  String currentFile;

  /* -------------------------------- OSP GUI ------------------------------- */

  static String banner = "\r\n" +
  "OSP 2 - An Environment for Operating System Projects (Release 0.94 of January 2007)\r\n" +
  "Copyright (C) 1999 - 2007 Sample Software Group";

  public void init()
  {
    System.err.println(banner);

    Simulation.guiMode = false;  // no GUIs when running from the web
    Simulation.messagesOff = true;

    Simulation.osp = this;
    currentFile = getParameter("currentFile");
    // The parameter name is "configFile" followed by the currentFile value, so currentFile "2"
    // looks up "configFile2".
    Simulation.parameterFilePath = getParameter("configFile"+currentFile);
    storeToDir = getParameter("storeToDir");
    // A missing parameter file name is only reported on stderr; init still goes on to build the
    // GUI.
    if( Simulation.parameterFilePath == null )
      System.err.println("<OSP::init> Could not retrieve parameters file name");

    Simulation.appletMode = true;
    Simulation.appletUrl = getCodeBase();
    // The simulation log is kept in this in-memory writer, and SubmitListener sends its text as
    // the "results" property.
    Simulation.logWriter = new StringWriter();
    Simulation.mainThread = Thread.currentThread();

    // Show application GUI

    JPanel pane1 = new JPanel();
    pane1.setMinimumSize(new Dimension(400, 200));
    pane1.setPreferredSize(new Dimension(550, 300));
    pane1.setMaximumSize(new Dimension(600, 400));

    statusLabel = new JLabel("To start OSP 2 press the Start button");
    statusLabel.setForeground(Color.blue);
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    pane1.add(statusLabel);

    // Create the simulation output/log area

    SimulationOutput.outputArea = SimulationOutput.logArea = new JTextArea();
    SimulationOutput.outputArea.setBorder(new TitledBorder("Simulation Messages"));
    SimulationOutput.outputArea.setEditable(false);
    SimulationOutput.outputArea.setAutoscrolls(true);
    SimulationOutput.outputArea.setLineWrap(true);
    SimulationOutput.outputArea.setWrapStyleWord(true);
    Font font = SimulationOutput.outputArea.getFont();
    SimulationOutput.outputArea.setFont(new Font("Courier",Font.PLAIN,font.getSize()));

    // Overriding the three size methods pins the scroll pane to these dimensions whatever the
    // FlowLayout would otherwise give it.
    pane1.add( new JScrollPane(SimulationOutput.outputArea) {
      public Dimension getMinimumSize() { return new Dimension(300, 100); }
      public Dimension getPreferredSize() { return new Dimension(540, 220); }
      public Dimension getMaximumSize() { return new Dimension(600, 300); }
    });

    // Create and assign handlers for the buttons

    JPanel pane2 = new JPanel();
    startButton = new JButton("Start");
    pane2.add(startButton);
    startButton.addActionListener(new StartListener());

    // The bar runs from 0 to 1000 and starts empty, with its value drawn as text.
    Simulation.progressBar = new JProgressBar(0, 1000);
    Simulation.progressBar.setValue(0);
    Simulation.progressBar.setStringPainted(true);
    pane2.add(Simulation.progressBar);

    submitButton = new JButton("Submit");
    pane2.add(submitButton);
    // Submit stays disabled until appletCompleted enables it at the end of a run.
    submitButton.setEnabled(false);
    submitButton.addActionListener(new SubmitListener());

    // Layout and show the window

    pane1.add(pane2);
    Container contentPane = getContentPane();
    contentPane.setLayout(new FlowLayout());
    contentPane.add(pane1);
  }

  public void start()
  {
  }

  /**
   * When the browser stops the applet, the running simulation is stopped too.
   */
  public void stop()
  {
    System.out.println("stopping...");
    Simulation.stopSimulation();
  }

  public void destroy()
  {
    System.out.println("preparing to unload...");
  }

  public static void main(String[] args)
  {
    System.err.println(banner);

    // The initial value only looks at the first argument; the loop below also handles -noGUI in
    // any position.
    Simulation.guiMode =
      (args.length == 0 || !args[0].equals("-noGUI"));

    // Options that take a value read the next argument through args[++i] and skip it, so
    // "-paramFile p.txt" consumes both entries; if such an option is the last argument, the index
    // runs past the array and throws ArrayIndexOutOfBoundsException.
    for( int i = 0; i < args.length; i++ )
    {
      if( args[i].equals("-help") )
      {
        System.out.println("\n"+"OSP 2 command line options:");
        System.out.println( 
          "         -help - print this message\n" + 
          "        -noGUI - run the simulator without the GUI\n" + 
          "    -paramFile - use next argument as the simulation parameter file\n" + 
          "      -guiFile - use next argument as the GUI configuration file\n" + 
          "   -userOption - use next argument to set the global variable userOption\n" + 
          "  -messagesOff - block all messages except snapshots and system warnings/errors\n" + 
          "      -debugOn - include debugging messages in the OSP 2 log file\n" + 
          "\t\t (takes lots of disk space!)\n");
        // -help exits at once, so options after it are never processed and the simulation does not
        // start.
        System.exit(0);
      }
      else if( args[i].equals("-noGUI") )
        Simulation.guiMode = false;
      else if( args[i].equals("-paramFile") )
        Simulation.parameterFilePath = args[++i];
      else if( args[i].equals("-guiFile") )
        Simulation.guiFilePath = args[++i];
      else if( args[i].equals("-userOption") )
        GlobalVariables.userOption = args[++i];
      else if( args[i].equals("-debugOn") )
        Simulation.dbgOutputFlag = true;
      else if( args[i].equals("-messagesOff") )
        Simulation.messagesOff = true;

      // Hidden option: mark a named test as passed

      else if( args[i].equals("-test") )
      {
        BufferedReader console = new BufferedReader( new InputStreamReader(System.in));
        String name="";
        System.out.print("\n Enter the name of a test to "+"conduct: ");
        try
        {
          name = console.readLine();
        }
        catch(IOException error)
        {
        }
        try
        {
          // The typed name is looked up as a field of OspErrors, and that field's TestCase is
          // marked passed; a name with no such field prints an error and exits with status 1.
          Class testClass = Class.forName("osp.Utilities.OspErrors");
          ((TestCase)testClass.getField(name).get(testClass)).setPassed(true);
        }
        catch(ClassNotFoundException error)
        {
        }
        catch(NoSuchFieldException error)
        {
          System.err.println("\n***No test with such name exists: "+name+"\n");
          System.exit(1);
        }
        catch(IllegalAccessException error)
        {
        }
      }

      // Unknown OSP option

      else
      {
        // Any argument that matches no option ends the program with status 1 before the simulation
        // starts.
        System.err.println("\n*** Unknown OSP 2 parameter: "+args[i]+"\n");
        System.exit(1);
      }
    }

    // Called only after every argument has been parsed, so all option fields are set when the
    // simulation begins.
    Simulation.startSimulation();
  }

  /**
   * A true result shows the success text, while a false one points the user to the log and passes
   * the message to the browser status line.
   */
  public void appletCompleted(boolean result, String message)
  {
    submitButton.setEnabled(true);
    if( result )
    {
      statusLabel.setText("Simulation ended successfully." +
                          " Now press the Submit button");
      showStatus("Simulation ended successfully!");
    }
    else
    {
      statusLabel.setText("Warnings or errors issued - see the log");
      showStatus(message);
    }
  }

  public class StartListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      Simulation.startSimulation();
      // actionPerformed runs on the Swing event-dispatch thread, so that thread is the one
      // recorded as guiThread; disabling Start keeps the simulation from being started twice.
      Simulation.guiThread = Thread.currentThread();
      startButton.setEnabled(false);
      statusLabel.setText("Simulation in progress ...");
      showStatus("Simulation in progress ...");
    }
  }

  public class SubmitListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {	
      try
      {
        showStatus("Storing Results ...");
        String url = getDocumentBase().toString();
        // Everything after the last "osp.Submit" in the page URL is replaced, so
        // ".../osp.Submit.Run" becomes ".../osp.Submit.StoreResults"; if the text is absent,
        // lastIndexOf gives -1, substring throws, and the catch below reports it.
        String storeUrlStr = url.substring(0,url.lastIndexOf("osp.Submit")) + "osp.Submit.StoreResults";

        URL storeUrl = new URL(storeUrlStr);
        System.out.println("POST: URL: "+storeUrl.toString()+"CODEBASE: "+getCodeBase()+" DOC: "+getDocumentBase());
        Properties params = new Properties();
        // Properties rejects a null value with a NullPointerException, so a missing storeToDir or
        // currentFile parameter also ends in the catch below.
        params.setProperty("storeToDir",storeToDir);
        params.setProperty("results",Simulation.logWriter.toString());
        params.setProperty("currentFile",currentFile);
        HttpConnection conn = new HttpConnection(storeUrl);

        InputStream instream = conn.openPost(params);
        // Seven bytes are read because that is the length of "SUCCESS", the reply compared below.
        byte result[] = new byte[7];
        instream.read(result);
        String status = new String(result);
        if( status.equals("SUCCESS") )
        {
          statusLabel.setText("Execution log stored successfully. Now press the Continue button");
          SimulationOutput.appendOutput("\nCongratulations, the execution log was stored successfully. Now press the Continue button.\n");
        }
        else
        {
          statusLabel.setText("Failed to save results! Check the message below");
          statusLabel.setForeground(Color.red);

          // After a failed status, up to 300 more bytes of the server's reply are read and shown
          // after the status text.
          result = new byte[300];
          instream.read(result);
          String moreStatus = new String(result);

          SimulationOutput.appendOutput("\n\n Failed to save results due to error:\n ");
          SimulationOutput.appendOutput(status+moreStatus+"\n\n ");
        }
        instream.close();
      }
      catch(Exception xe)
      {
        // Any exception, whether from URL building, the POST or reading the reply, is shown as a
        // submission error in the label and the message area.
        statusLabel.setText("Failed to save results! See the message below");
        SimulationOutput.appendOutput("SUBMISSION ERROR: "+xe.getMessage()+"\n");
      }
      // Submit is disabled after every attempt, successful or not, so each run can be submitted at
      // most once.
      submitButton.setEnabled(false);
      showStatus("Complete");
    }
  }
}
