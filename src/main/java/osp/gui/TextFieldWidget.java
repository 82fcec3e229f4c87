/*
 * Text field that stores width and height percentages and links to a form item and its container
 * through bind; it computes no size itself.
 */
package osp.gui;

import javax.swing.JTextField;

public class TextFieldWidget extends JTextField
{
  int widthPercent;
  int heightPercent;
  FormItem parent;
  FormItem target;

  public TextFieldWidget(int myCols)
  {
    super(myCols);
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
}
