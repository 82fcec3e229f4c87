/*
 * Holds the tree of form items the GUI is built from, with root as its fixed top and current as
 * the cursor that addChild appends under. Every search, enabling pass, dump and binding uses the
 * same loop: down through firstChild, across through nextSibling, and up through container until
 * root is met. setFocus moves focus between items by switching which buttons and combo boxes are
 * enabled, pointing SimulationOutput.outputArea at a text area and showing the item's frame.
 */
package osp.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import osp.Utilities.SimulationOutput;

/**
 * Tree of form items: firstChild is the first child, nextSibling the next sibling, container the
 * parent. The root item has no component.
 */
class ElementRegistry
{
  /**
   * Sentinel top of the tree; every walk stops when its climb lands here.
   */
  FormItem root;
  FormItem current;
  /**
   * Item last chosen by selectByName or setFocus, or null before either runs; showFrame reads it.
   */
  FormItem focused;

  ElementRegistry()
  {
    root = new FormItem();
    current = root;
    focused = null;
  }

  /**
   * Besides focusing the named item, this points SimulationOutput.logArea at a text area found
   * below it; unlike setFocus it enables nothing and shows no frame.
   */
  public FormItem selectByName(String myName)
  {
    focused = findNode(myName);
    SimulationOutput.logArea = findTextArea(focused);
    return focused;
  }

  /**
   * Depth-first walk: down through firstChild, then across nextSibling, climbing through containers
   * until root. node must have at least one child. Only button (kind 5) and combo box (kind 12)
   * items change.
   */
  public void setControlsEnabled(FormItem node, boolean myFlag)
  {
    // depth-first walk over the items below node, climbing back
    // through the containers until the root is reached

    FormItem parent;
    FormItem last;
    FormItem temp;

    parent = node.firstChild;
    last = parent;
    while (true)
    {
      // Goes down the firstChild chain, visiting each item on the way; last keeps the deepest item
      // reached so the step below can move across or up from it.
      while (parent != null)
      {
        temp = parent;
        if (temp.componentKind == FormItem.KIND_BUTTON)
            ((JButton) temp.getComponent()).setEnabled(myFlag);
        if (temp.componentKind == FormItem.KIND_COMBO)
            ((JComboBox) temp.getComponent()).setEnabled(myFlag);
        parent = temp.firstChild;
        last = temp;
      }
      // With no further child, try last's next sibling; if there is none, climb one level and try
      // the container's sibling, ending once the climb reaches root.
      parent = last.nextSibling;
      if (parent == null)
      {
        temp = last.container;
        last = temp;
        if (temp == root)
          break;
        parent = temp.nextSibling;
      }
    }
  }

  public JTextArea findTextArea(FormItem node)
  {
    // depth-first search below node for the first text area

    FormItem parent;
    FormItem last;
    FormItem temp;

    parent = node.firstChild;
    last = parent;
    while (true)
    {
      while (parent != null)
      {
        temp = parent;
        if (parent.componentKind == FormItem.KIND_TEXT_AREA)
        {
          return (JTextArea) parent.getComponent();
        }
        parent = temp.firstChild;
        last = temp;
      }
      parent = last.nextSibling;
      if (parent == null)
      {
        temp = last.container;
        last = temp;
        if (temp == root)
          break;
        parent = temp.nextSibling;
      }
    }
    return null;
  }

  /**
   * Swaps in node as the cursor and returns the old one, so a caller can restore it after building
   * a nested part.
   */
  public FormItem setCurrent(FormItem node)
  {
    FormItem me = current;
    current = node;
    return me;
  }

  public FormItem ascend()
  {
    current = current.container;
    return current;
  }

  /**
   * Appends node after the last of current's children, or as the first child if current has none,
   * and sets node's container; the return value is current, not node.
   */
  public FormItem addChild(FormItem node)
  {

    FormItem tag = current.firstChild;
    if (tag != null)
    {
      while (tag.nextSibling != null)
        tag = tag.nextSibling;
      tag.nextSibling = node;
    }
    else
      current.firstChild = node;

    node.container = current;
    return current;
  }

  /**
   * The walk starts at root's first child, so any item can match; the first equal name in walk
   * order wins, so a duplicate name resolves to the earlier item.
   */
  public FormItem findNode(String target)
  {
    // depth-first search of the whole tree for an item with the given name

    FormItem parent;
    FormItem last;
    FormItem temp;

    parent = root.firstChild;
    last = parent;
    while (true)
    {
      while (parent != null)
      {
        temp = parent;
        if (parent.name.equals(target))
          return parent;
        parent = temp.firstChild;
        last = temp;
      }
      parent = last.nextSibling;
      if (parent == null)
      {
        temp = last.container;
        last = temp;
        if (temp == root)
          break;
        parent = temp.nextSibling;
      }
    }
    return null;
  }

  /**
   * counter rises when the walk descends from an item that has children and falls once per level
   * climbed, so root's children print with 0 and their children with 1.
   */
  public void dumpTree()
  {
    FormItem parent;
    FormItem last;
    int counter;
    FormItem temp;

    counter = 0;
    parent = root.firstChild;
    last = parent;
    while (true)
    {
      while (parent != null)
      {
        temp = parent;
        System.out.println(">> " + Integer.toString(counter) + " "
                         + parent.name);
        parent = temp.firstChild;
        last = temp;
        if (parent != null)
          counter++;
      }
      parent = last.nextSibling;
      if (parent == null)
      {
        temp = last.container;
        last = temp;
        counter--;
        if (temp == root)
          break;
        parent = temp.nextSibling;
      }
    }
  }

  public void showFrame()
  {
    JFrame local = (JFrame) focused.getComponent();
    if (local != null)
    {
      try
      {
        // Looks up NORMAL and setState(int) by reflection and calls setState with that value to
        // restore an iconified frame; any failure is ignored and the frame is still shown.
        Class c = local.getClass();
        Field f = c.getField("NORMAL");
        Class[] argTypes = new Class[]
            {
                Integer.TYPE};
        Method m = c.getMethod("setState", argTypes);
        Object[] argument = new Object[]
            {
            new Integer(f.getInt(local))};
        m.invoke(local, argument);
      }
      catch (Exception e)
      {}
      local.setVisible(true);
    }
  }

  /**
   * Climbs until the item whose container is root and returns it; a node placed directly under
   * root gets null, because the climb starts at its container.
   */
  public FormItem findParent(FormItem node)
  {
    FormItem parent = node.container;
    FormItem temp;
    while (parent != null)
    {
      temp = parent.container;
      if (temp == root)
        return parent;
      parent = temp;
    }
    return null;
  }

  public void setFocus(FormItem node, boolean myFlag)
  {
    if (focused != null)
      if (!myFlag)
        ((JFrame) focused.getComponent()).setVisible(false);
    if (focused != null)
      setControlsEnabled(focused,false);
    focused = node;
    setControlsEnabled(focused,true);
    SimulationOutput.outputArea = findTextArea(focused);
    showFrame();
  }

  public void bindChildren()
  {
    FormItem parent;
    FormItem last;
    FormItem temp;
    FormItem mine;

    parent = root.firstChild;
    last = parent;
    while (true)
    {
      while (parent != null)
      {
        mine = parent;
        temp = mine.container;
        if (temp != root)
          temp.addChild(parent);
        parent = mine.firstChild;
        last = mine;
      }
      parent = last.nextSibling;
      if (parent == null)
      {
        temp = last.container;
        last = temp;
        if (temp == root)
          break;
        parent = temp.nextSibling;
      }
    }
  }

}
