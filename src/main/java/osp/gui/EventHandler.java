/*
 * Listener tied to one form item: on an action, or on focus loss while the item is out of sync, it
 * redraws and updates all RDLInterpreter symbols and repaints the focused item's component.
 */
package osp.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class EventHandler implements ActionListener, FocusListener
{
  FormItem node;

  EventHandler(FormItem myNode)
  {
    node = myNode;
  }

  public void actionPerformed(ActionEvent event)
  {
    if (node == null)
    {
    }
    else
    {
      // A NullPointerException anywhere in this refresh, such as with no focused item, is dropped.
      try
      {
        RDLInterpreter.symbols.redrawAll();
        RDLInterpreter.symbols.updateAll();
        RDLInterpreter.registry.focused.getComponent().repaint();
      }
      catch (NullPointerException e)
      {
      }
    }
  }

  public void focusGained(FocusEvent event)
  {
  }

  public void focusLost(FocusEvent event)
  {
    if (!node.isInSync())
    {
      RDLInterpreter.symbols.redrawAll();
      RDLInterpreter.symbols.updateAll();
      RDLInterpreter.registry.focused.getComponent().repaint();
    }
  }
}
