/*
 * Tabbed pane sized as a percentage of its bound item's container; each time Swing asks for its
 * preferred size it also passes that size down to its child items.
 */
package osp.gui;

import java.awt.Dimension;

import javax.swing.JTabbedPane;

public class TabPanel extends JTabbedPane
{
  int widthPercent;
  int heightPercent;
  FormItem parent;
  FormItem target;

  public TabPanel(int horizontal)
  {
    super(horizontal);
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

  public Dimension getPreferredSize()
  {
    // Integer division truncates: 30 percent of a 333-wide container gives 99.
    target.width = (parent.width * widthPercent) / 100;
    target.height = (parent.height * heightPercent) / 100;
    // Every child of the panel, reached through firstChild and then the nextSibling siblings, gets the
    // panel's full size.
    for (FormItem temp = target.firstChild; temp != null; temp = temp.nextSibling)
    {
      temp.width = target.width;
      temp.height = target.height;
    }
    return new Dimension(target.width, target.height);
  }
}
