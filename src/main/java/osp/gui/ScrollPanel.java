/*
 * Scroll pane sized as a percentage of its bound item's container, writing the result back to that
 * item; bind applies the percentages at once.
 */
package osp.gui;

import java.awt.Dimension;

import javax.swing.JScrollPane;

public class ScrollPanel extends JScrollPane
{
  int widthPercent;
  int heightPercent;
  FormItem parent;
  FormItem target;
  boolean sizeLocked = false;

  /**
   * Percentages are set here, so bind can follow directly.
   */
  public ScrollPanel(int myW, int myH)
  {
    super();
    widthPercent = myW;
    heightPercent = myH;
    parent = null;
  }

  public void lockSize()
  {
    sizeLocked = true;
  }

  public void bind(FormItem myParent)
  {
    parent = myParent.container;
    target = myParent;
    target.width = (parent.width * widthPercent) / 100;
    target.height = (parent.height * heightPercent) / 100;
  }

  public Dimension getPreferredSize()
  {
    if (!sizeLocked)
    {
      target.width = (parent.width * widthPercent) / 100;
      target.height = (parent.height * heightPercent) / 100;
      return new Dimension(target.width, target.height);
    }
    else
    {
      // Once locked, width still follows the container but height stays at the target's last
      // value.
      target.width = (parent.width * widthPercent) / 100;
      return new Dimension(target.width, target.height);
    }
  }
}
