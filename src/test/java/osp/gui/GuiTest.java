/*
 * Drives the Swing windows that the RDL interpreter builds from Misc/wgui.rdl, all sharing one
 * parameter window opened before the tests. Every component access goes through onEdt, which runs
 * the work on the event thread and hands the result or exception back to the test thread. Tests
 * run in name order against shared static state, so several of them restore what they change: the
 * added disk, the page size, the simulation length, and the interpreter's registry and symbol
 * table. File dialogs are driven from outside the event thread while the click that opened them is
 * still running. The single simulation run is started, paused and resumed by its own buttons.
 */
package osp.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.*;
import java.util.concurrent.*;
import javax.swing.*;
import org.junit.*;
import org.junit.runners.MethodSorters;

import osp.OspRun;
import osp.Devices.Device;
import osp.Hardware.Disk;
import osp.Hardware.HClock;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationOutput;

/**
 * GUI mode in this JVM (needs a display, e.g. xvfb-run): the windows are built from Misc/wgui.rdl
 * and driven through their own listeners on the event thread. The simulation's state is static, so
 * there is one run, in the last test (methods run in name order). Nothing here may reach
 * System.exit (Quit, Stop after a run, closing a window).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuiTest {
    /**
     * Supplies a temporary directory and a parameter file; its own run is never started.
     */
    static OspRun files;      // only for its directory and params(...)
    static Path params;

    /**
     * A headless environment skips the whole class; otherwise the static paths are set before
     * startSimulation, which opens the parameter window the tests expect to be showing.
     */
    @BeforeClass
    public static void openParameterWindow() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        files = new OspRun();
        params = files.params("General.SimulationLength 20000", "General.NumberOfSnapshots 2",
            "General.LogFile " + files.dir.resolve("OSP.log"));
        Simulation.parameterFilePath = params.toString();
        Simulation.guiFilePath = "Misc/wgui.rdl";
        Simulation.startSimulation();
    }

    @AfterClass
    public static void closeWindows() throws Exception {
        if (!GraphicsEnvironment.isHeadless())
            SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    /**
     * invokeAndWait blocks until the task has run on the event thread, and get returns its value
     * or rethrows its exception wrapped in an ExecutionException; it cannot be called from the
     * event thread itself.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(f);
        return f.get();
    }

    static Component item(String name) {
        // The RDL reader upper-cases element names, so callers pass names in upper case.
        return RDLInterpreter.registry.findNode(name).getComponent();
    }

    static String text(String name) throws Exception {
        // Only labels and text fields are expected; any other component fails with a
        // ClassCastException.
        return onEdt(() -> item(name) instanceof JLabel ? ((JLabel) item(name)).getText()
                                                         : ((JTextField) item(name)).getText());
    }

    static boolean showing(String frame) throws Exception {
        return onEdt(() -> RDLInterpreter.registry.findNode(frame).getComponent().isShowing());
    }

    static void type(String field, String value) throws Exception {
        // postActionEvent fires the field's action listeners as if Enter were pressed, which is
        // when the typed value is checked and stored.
        onEdt(() -> { ((JTextField) item(field)).setText(value); ((JTextField) item(field)).postActionEvent(); return null; });
    }

    static void click(String button) throws Exception {
        // A zero press time makes the button's listeners run at once, within this event-thread
        // task.
        onEdt(() -> { ((JButton) item(button)).doClick(0); return null; });
    }

    static String log() throws Exception {
        return onEdt(() -> SimulationOutput.logArea.getText());
    }

    /** Clicks Open or Save, picks the file in the dialog it opens and waits until the button's work is done. */
    static void chooseFile(String button, File f) throws Exception {
        // The click is posted with invokeLater so this thread stays free to find the dialog while
        // the button's handler is still running; the latch counts down only after that handler
        // returns.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> { ((JButton) item(button)).doClick(0); done.countDown(); });
        JFileChooser chooser = null;
        // Polls about ten seconds in 100 ms steps for a showing dialog whose first content
        // component is a file chooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            chooser = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
                        return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                return null;
            });
        }
        assertNotNull("no file dialog", chooser);
        JFileChooser fc = chooser;
        // Approving the selection closes the dialog, which lets the button's handler finish and
        // release the latch.
        SwingUtilities.invokeLater(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The parameter window shows the file's values; a typed value is stored, a non-number refused; Run checks ranges. */
    @Test
    public void editedValuesAreCheckedAndRunRefusesValuesOutOfRange() throws Exception {
        assertTrue(showing("PARAMS"));
        assertEquals("20000", text("SLEN"));
        assertEquals("2", text("SNAP"));

        // A non-number is logged as illegal, and the field and Simulation.simLength both keep
        // 20000.
        type("SLEN", "abc");
        assertTrue(log(), log().contains("Parameter \"SimulationLength\" in section \"General\" is given illegal value."));
        assertTrue(log(), log().contains("***Previous value restored."));
        assertEquals("20000", text("SLEN"));
        assertEquals(20000, Simulation.simLength);

        // 0 is a number, so the field stores it, but Run checks the 1 to 100000000 range and keeps
        // the run window closed.
        type("SLEN", "0");
        assertEquals(0, Simulation.simLength);
        click("RUNB");
        assertTrue(log(), log().contains("Parameter \"Simulation length\" must be an integer between 1 and 100000000."));
        assertFalse(showing("RUN"));
        assertEquals(0, RDLInterpreter.runWindowsOpen);

        // Back in range, Run logs nothing and opens the run window; Stop before Start must return
        // to the parameter window with no run windows counted.
        type("SLEN", "20000");
        click("RUNB");
        assertEquals("", log());
        assertTrue(showing("RUN"));
        click("STOP");                          // before Start: back to the parameter window
        assertFalse(showing("RUN"));
        assertTrue(showing("PARAMS"));
        assertEquals(0, RDLInterpreter.runWindowsOpen);
    }

    /** Adding a disk puts it in the device table; removing it again leaves the file's three disks. */
    @Test
    public void addDeviceKeepsTheNewDisk() throws Exception {
        // The DISKS symbol tells the add and remove listeners which device parameter to edit.
        DataSymbol disks = RDLInterpreter.symbols.findParameter("DISKS");
        JComboBox<?> selector = (JComboBox<?>) item("DISKSEL");
        JComboBox<?> pageSize = (JComboBox<?>) item("PGSEL");
        // Saved so the finally block can restore it, since later tests use this same window.
        int shownPageSize = onEdt(pageSize::getSelectedIndex);
        try {
            onEdt(() -> {
                pageSize.setSelectedIndex(1);   // 512-byte pages: the new disk's one-sector track holds a block
                // The listener is built and called directly with a null event instead of going
                // through a button.
                ButtonListener add = new ButtonListener(ButtonListener.ACTION_ADD_DEVICE);
                add.setDeviceParameter(disks);
                add.actionPerformed(null);
                return null;
            });
            // The table grows from the file's 3 disks to 4, and the selector lists the new one at
            // index 3.
            assertEquals(4, Device.getTableSize());
            assertEquals(4, (int) onEdt(selector::getItemCount));
            assertTrue(Device.get(3) instanceof Disk);
        } finally {
            onEdt(() -> {
                // Removes only if the add got as far as a fourth entry; selecting index 3 makes
                // the remove act on the new disk, so diskSelectorShowsThatDisksValues, next in
                // name order, sees 3 disks.
                if (selector.getItemCount() == 4) {
                    ButtonListener remove = new ButtonListener(ButtonListener.ACTION_REMOVE_DEVICE);
                    remove.setDeviceParameter(disks);
                    selector.setSelectedIndex(3);
                    remove.actionPerformed(null);
                }
                selector.setSelectedIndex(0);
                pageSize.setSelectedIndex(shownPageSize);
                return null;
            });
        }
    }

    /** A panel whose scale is set after it was attached still sizes itself from its container. */
    @Test
    public void scalablePanelScaledAfterAttach() {
        // No window is shown: a bare FormItem gives the container's size of 200 by 100.
        FormItem container = new FormItem();
        container.setSize(200, 100);
        FormItem item = new FormItem();
        item.container = container;
        ScalablePanel panel = new ScalablePanel();
        panel.attach(item);
        // The scale is set after attach and the panel is activated afterwards, so the preferred
        // size is computed then: 50 percent of width 200 is 100, and 40 percent of height 100 is
        // 40.
        panel.setScale(50, 40);
        panel.activate();
        assertEquals(new Dimension(100, 40), panel.getPreferredSize());
    }

    /** Choosing a disk shows its values; disk 0's fields are read-only. */
    @Test
    public void diskSelectorShowsThatDisksValues() throws Exception {
        JComboBox<?> disks = (JComboBox<?>) item("DISKSEL");
        // The file's three disks, after addDeviceKeepsTheNewDisk has removed its fourth.
        assertEquals(3, (int) onEdt(disks::getItemCount));
        onEdt(() -> { disks.setSelectedIndex(1); return null; });
        // Disk 1 of the parameter file has 2 platters and 64 tracks, and its fields are editable,
        // unlike disk 0's.
        assertEquals("2", text("PLAT"));
        assertEquals("64", text("TRACK"));
        assertTrue(onEdt(((JTextField) item("PLAT"))::isEditable));
        onEdt(() -> { disks.setSelectedIndex(0); return null; });
        assertFalse(onEdt(((JTextField) item("PLAT"))::isEditable));
    }

    /** Save writes the shown values as a parameter file that Open reads back. */
    @Test
    public void openAndSaveParameterFiles() throws Exception {
        File saved = files.dir.resolve("saved.osp").toFile();
        // 3 differs from the file's 2, so finding it in the saved file shows the shown value is
        // what gets written.
        type("SNAP", "3");
        chooseFile("SAVEB", saved);
        String s = new String(Files.readAllBytes(saved.toPath()));
        // SimulationLength 20000 is present because
        // editedValuesAreCheckedAndRunRefusesValuesOutOfRange typed it back.
        assertTrue(s, s.contains("[General]") && s.contains("NumberOfSnapshots 3") && s.contains("SimulationLength 20000"));
        assertTrue(s, s.contains("[Devices]") && s.contains("Disk1NumberOfPlatters 2"));
        assertFalse(s, s.contains("#TaskLifeExpectancy"));

        // The field is changed to 4 and the log is cleared, so Open must bring back 3 and log
        // nothing on its own.
        type("SNAP", "4");
        onEdt(() -> { SimulationOutput.clearAreas(); return null; });
        chooseFile("OPENB", saved);
        assertEquals("", log());                // every key of the saved file was found
        assertEquals("3", text("SNAP"));
        assertEquals(saved.toString(), Simulation.parameterFilePath);
    }

    /** The RDL reader: words upper-cased, quoted text kept, % comments, numbers cut to int, a trailing \ continues. */
    @Test
    public void rdlReaderRules() throws Exception {
        Path rdl = files.dir.resolve("small.rdl");
        // Covers a whole-line comment, a trailing comment, a lower-case frame and element names, a
        // 1.9 minimum, a continued INT line, an unknown command and a DEF naming a field and a
        // label.
        Files.write(rdl, ("% comment line\n"
            + "frame f \"Small Frame\" 100 100 1 % trailing comment\n"
            + "  label l1 \"Keeps Case\" 0 0 0\n"
            + "  textfield t1 \"\" 1 0 0 5\n"
            + "end\n"
            + "ACTION\n"
            + "  SECTION \"General\"\n"
            + "  INT \"NumberOfSnapshots\" 1.9 1000 \\\n"
            + "      \"SimulationLength\" 0 100\n"
            + "  NOSUCHCOMMAND x\n"
            + "  DEF \"SimulationLength\" T1 ER L1\n"
            + "END\n").getBytes());
        // The live registry and symbols are swapped for empty ones so this file does not mix with
        // the running window, and are put back in finally so later tests can still find their
        // elements.
        ElementRegistry registry = RDLInterpreter.registry;
        SymbolTable symbols = RDLInterpreter.symbols;
        try {
            RDLInterpreter.registry = new ElementRegistry();
            RDLInterpreter.symbols = new SymbolTable();
            RDLInterpreter.load(rdl.toString());
            assertEquals("Small Frame", ((JFrame) item("F")).getTitle());
            // Lookups go by the upper-cased name, so the lower-case spelling is not found.
            assertNull(RDLInterpreter.registry.findNode("l1"));
            assertEquals("Keeps Case", ((JLabel) item("L1")).getText());
            // The minimum 1.9 is cut to 1; the continuation line gives SimulationLength the same
            // INT type with a range of 0 to 100.
            assertEquals(1, RDLInterpreter.symbols.findParameter("NumberOfSnapshots").min);
            DataSymbol len = RDLInterpreter.symbols.findParameter("SimulationLength");
            assertEquals(100, len.max);
            assertEquals("General", len.section);
            // DEF takes the display name from label L1's text and binds field T1 to this very
            // symbol object.
            assertEquals("Keeps Case", len.displayName);
            assertSame(len, RDLInterpreter.registry.findNode("T1").binding);
        } finally {
            RDLInterpreter.registry = registry;
            RDLInterpreter.symbols = symbols;
        }
    }

    /** A RADIOBUTTON line builds a radio button, and a last line that no newline ends is read too. */
    @Test
    public void rdlRadioButtonAndLastLineWithoutNewline() throws Exception {
        Path rdl = files.dir.resolve("radio.rdl");
        // The final line has no trailing newline.
        Files.write(rdl, ("frame f \"Radio\" 100 100 1\n"
            + "  radiobutton r1 \"Pick\" 0 0 0\n"
            + "  label last \"Last\" 0 1 0").getBytes());
        // Only the registry is swapped, as this file has no ACTION section that would touch the
        // symbols.
        ElementRegistry registry = RDLInterpreter.registry;
        try {
            RDLInterpreter.registry = new ElementRegistry();
            RDLInterpreter.load(rdl.toString());
            assertEquals("Pick", ((JRadioButton) item("R1")).getText());
            assertNotNull(RDLInterpreter.registry.findNode("LAST"));
        } finally {
            RDLInterpreter.registry = registry;
        }
    }

    /** Run opens the run window; Start runs, Pause holds, Resume goes on, the end shows the status. */
    @Test
    public void runAndStartDriveAShortSimulationToTheEnd() throws Exception {
        // A resource table of size 2 shows up at the end as two columns in the log's resource
        // table header.
        type("RTSIZE", "2");                    // the run's resource table takes the edited size
        click("RUNB");
        assertTrue(showing("RUN"));
        // Run stays disabled while a run window is open.
        assertFalse(onEdt(item("RUNB")::isEnabled));
        assertEquals("Press Start to begin the simulation.", text("STATUS"));

        // Start and Pause are clicked in one event-thread task, so the engine is suspended almost
        // as soon as it starts.
        onEdt(() -> { ((JButton) item("GO")).doClick(0); ((JButton) item("GO")).doClick(0); return null; });
        assertEquals("Resume", onEdt(((JButton) item("GO"))::getText));
        assertEquals(" Simulation suspended ", text("STATUS"));
        assertEquals("Quit", onEdt(((JButton) item("STOP"))::getText));
        // Waits up to about ten seconds for the engine thread to block, then 300 ms more before
        // sampling the clock; an unchanged clock over 500 ms shows the pause holds.
        for (int i = 0; i < 100 && Simulation.engineThread.getState() != Thread.State.WAITING; i++)
            Thread.sleep(100);
        Thread.sleep(300);
        long t = HClock.get();
        Thread.sleep(500);
        assertEquals(t, HClock.get());
        assertFalse(Simulation.isFinished());

        click("GO");
        assertEquals("Pause", onEdt(((JButton) item("GO"))::getText));
        assertEquals("Simulation in progress ...", text("STATUS"));
        // Resume continues the run; the loop allows up to about sixty seconds for the end status.
        for (int i = 0; i < 600 && !text("STATUS").equals("Simulation ended successfully!"); i++)
            Thread.sleep(100);
        assertEquals("Simulation ended successfully!", text("STATUS"));
        assertFalse(onEdt(item("GO")::isEnabled));
        assertEquals(RDLInterpreter.simEnded, RDLInterpreter.simState);

        // The thread counter must agree with its progress bar, and CT must show the simulation
        // length as the end time.
        int threads = Integer.parseInt(text("CHC"));
        assertTrue(threads > 0);
        assertEquals(threads, (int) onEdt(((JProgressBar) item("BCHC"))::getValue));
        assertTrue(Integer.parseInt(text("CTC")) > 0);
        assertEquals(Integer.toString(Simulation.simLength), text("CT"));
        String out = onEdt(() -> SimulationOutput.outputArea.getText());
        assertTrue(out, out.contains("Simulation Start Time") && out.contains("Simulation End Time"));
        // The log file configured in openParameterWindow must also record the end and carry no
        // error marker.
        String log = new String(Files.readAllBytes(files.dir.resolve("OSP.log")));
        assertTrue(log.contains("Simulation End Time"));
        assertFalse(log.contains("<<Error!>>"));
        assertTrue(log, log.contains("|Resource Type  |0   1   |"));
    }
}
