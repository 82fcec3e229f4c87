/*
 * Progress bar sized as a percentage of its item's container until lockSize is called; bind must
 * follow setPercentages, which clears parent.
 */
package osp.gui;

import java.awt.Dimension;

import javax.swing.JProgressBar;

public class ProgressBarWidget extends JProgressBar
{
  int widthPercent;
  int heightPercent;
  FormItem parent;
  FormItem target;
  boolean sizeLocked = false;

  public ProgressBarWidget()
  {
    super();
  }


  public void setPercentages(int myW, int myH)
  {
    widthPercent = myW;
    heightPercent = myH;
    parent = null;
  }

  public void bind(FormItem myParent)
  {
    parent = myParent.container;
    target = myParent;
  }

  public void lockSize()
  {
    sizeLocked = true;
  }

  public Dimension getPreferredSize()
  {
    if (!sizeLocked)
    {
      // For example a 400x200 container at 50 and 10 percent gives 200x20, which is also stored on
      // the target item.
      target.width = (parent.width * widthPercent) / 100;
      target.height = (parent.height * heightPercent) / 100;
      return new Dimension(target.width, target.height);
    }
    else
      return super.getPreferredSize();
  }
}
