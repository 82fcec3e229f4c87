package osp.gui;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Watches a frame built from the GUI file. A resize is copied into the frame's item, since the
 * percentage-sized children compute their sizes from it; closing the window ends the program, as
 * Quit does.
 */
class FrameListener extends WindowAdapter implements ComponentListener {

  FormItem item;

  FrameListener(FormItem item) {
    this.item = item;
  }

  public void windowClosing(WindowEvent e) {
    // Exit code 0, the same as a normal end.
    System.exit(0);
  }

  public void componentResized(ComponentEvent e) {
    Component c = e.getComponent();
    // The item's size is updated before validate(), so the children lay out against the new size.
    item.setSize(c.getWidth(), c.getHeight());
    c.validate();
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }
}
