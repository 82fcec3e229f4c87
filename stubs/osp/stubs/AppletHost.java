// A stand-in for the applet host (the browser or applet viewer that ran osp.OSP as an applet), not the
// real one: Java 17 has none. It does the host's part and no more: it creates osp.OSP, hands it its
// applet parameters, code base and document base, calls init() and shows it in a window, with the
// applet's showStatus text at the bottom.
package osp.stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import osp.OSP;

public class AppletHost {
  /**
   * Usage: java [-Dosp.submitPort=N] osp.stubs.AppletHost [parameter file [storeToDir]].
   * Submit posts to osp.stubs.ResultsServer on that loopback port.
   */
  public static void main(String[] args) throws Exception {
    File paramFile = new File(args.length > 0 ? args[0] : "Misc/params.osp");
    String storeToDir = args.length > 1 ? args[1] : "results";
    int port = Integer.getInteger("osp.submitPort", ResultsServer.DEFAULT_PORT);
    SwingUtilities.invokeAndWait(() -> host(paramFile, storeToDir, port));
  }

  /** Hosts a new osp.OSP (call on the event-dispatch thread); the parameter file is read from its directory. */
  public static OSP host(File paramFile, String storeToDir, int port) {
    Properties params = new Properties();
    params.setProperty("currentFile", "1");
    params.setProperty("configFile1", paramFile.getName());
    params.setProperty("storeToDir", storeToDir);
    JFrame frame = new JFrame("osp.OSP (applet host stand-in)");
    JLabel status = new JLabel(" ");
    OSP osp = new OSP();
    AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
        new Class<?>[] { AppletContext.class }, (proxy, method, a) -> {
          if (method.getName().equals("showStatus"))
            status.setText((String) a[0]);
          // Every other context call returns null, where a browser's getImage, for one, returns an
          // image.
          return null;
        });
    osp.setStub(new AppletStub() {
      // Always true, though start() is never called; a browser marks an applet active only just
      // before calling start().
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return url("http://127.0.0.1:" + port + "/osp.Submit.Run"); }
      public URL getCodeBase() { return url(paramFile.getAbsoluteFile().getParentFile().toURI().toString()); }
      public String getParameter(String name) { return params.getProperty(name); }
      public AppletContext getAppletContext() { return context; }
      public void appletResize(int width, int height) { }
    });
    osp.init();
    frame.add(osp, BorderLayout.CENTER);
    frame.add(status, BorderLayout.SOUTH);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
    return osp;
  }

  static URL url(String s) {
    try {
      return new URL(s);
    } catch (java.net.MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
