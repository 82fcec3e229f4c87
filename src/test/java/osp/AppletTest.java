/*
 * Hosts the applet on the Swing event thread with a parameter file, a store directory and a local
 * results server, then clicks Start and polls until Submit becomes enabled. It clicks Submit and
 * checks that the file stored on disk equals the in-memory log. It then stops the server and
 * checks that a second Submit reports failure. The test is skipped when no display exists.
 */
package osp;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.nio.file.*;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import osp.Utilities.Simulation;
import osp.Utilities.SimulationOutput;
import osp.stubs.AppletHost;
import osp.stubs.ResultsServer;

/**
 * OSP as an applet, hosted by the stand-ins in stubs/: Start runs the simulation, Submit stores its log.
 * The simulation's state is static, so this is one run per JVM.
 */
public class AppletTest {

    @Test
    public void startRunsTheSimulationAndSubmitStoresTheLogOrSaysItFailed() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        OspRun files = new OspRun();
        Path params = files.params("General.SimulationLength 10000");
        Path store = files.dir.resolve("store");
        // Port 0 is passed in; the port the applet is given is read back from the server's
        // address.
        HttpServer server = ResultsServer.start(0);
        // A one-element array lets the lambda hand back the hosted applet, since a lambda may not
        // assign a local variable.
        OSP[] osp = new OSP[1];
        SwingUtilities.invokeAndWait(() ->
            osp[0] = AppletHost.host(params.toFile(), store.toString(), server.getAddress().getPort()));
        OSP applet = osp[0];
        assertFalse(applet.submitButton.isEnabled());

        SwingUtilities.invokeAndWait(() -> applet.startButton.doClick());
        // Polls up to 600 times at 100 ms, about 60 s, for Submit to become enabled.
        for (int i = 0; i < 600 && !applet.submitButton.isEnabled(); i++)
            Thread.sleep(100);
        assertTrue("Submit is enabled at the end", applet.submitButton.isEnabled());
        SwingUtilities.invokeAndWait(() -> applet.submitButton.doClick());
        assertTrue(SimulationOutput.outputArea.getText(),
                   SimulationOutput.outputArea.getText().contains("Simulation ended successfully!"));
        assertTrue(Simulation.progressBar.getValue() > 0);
        String log = Simulation.logWriter.toString();
        assertTrue(log.contains("Simulation Start Time"));
        assertEquals(log, new String(Files.readAllBytes(store.resolve("1.log"))));
        assertTrue(applet.statusLabel.getText(), applet.statusLabel.getText().startsWith("Execution log stored successfully"));

        // Submit is enabled again by hand so that a second submission meets the stopped server.
        server.stop(0);
        SwingUtilities.invokeAndWait(() -> {
            applet.submitButton.setEnabled(true);
            applet.submitButton.doClick();
        });
        assertTrue(applet.statusLabel.getText(), applet.statusLabel.getText().startsWith("Failed to save results!"));
    }
}
