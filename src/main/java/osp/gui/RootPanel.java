package osp.gui;

import java.awt.Dimension;

import javax.swing.JRootPane;

/** 
 * <p>
 * A root pane whose preferred size is given as percentages
 * of the size of its container.
 */


public class RootPanel extends JRootPane {

  /**
   * Both are percentages of the container's size; for example, 25 on an 800-pixel width gives 200.
   */
  int widthPercent, heightPercent;

  FormItem parent, sizedComponent;

  public RootPanel(int _widthPercent, int _heightPercent) {
    widthPercent = _widthPercent;
    heightPercent = _heightPercent;
    parent = null;
  }

  /**
   * Must be called before any layout query, since getPreferredSize reads parent and
   * sizedComponent.
   */
  public void attachTo(FormItem f) {
    parent = f.container;
    sizedComponent = f;
  }

  @Override
  public Dimension getPreferredSize() {

    // The result is also stored into sizedComponent. Integer division truncates, so 801 * 25 / 100
    // gives 200.
    sizedComponent.width = (parent.width * widthPercent) / 100;
    sizedComponent.height = (parent.height * heightPercent) / 100;

    return new Dimension(sizedComponent.width, sizedComponent.height);
  }

}
