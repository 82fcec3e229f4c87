/*
 * A Swing JFrame whose sole addition is a title-taking constructor.
 */
package osp.gui;

import javax.swing.JFrame;

public class AppFrame extends JFrame
{
  public AppFrame(String title)
  {
    super(title);
  }
}
