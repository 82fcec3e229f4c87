/*
 * Handles Swing events for one FormItem, with the behaviour picked by mode. In select mode a combo
 * change stores the new index in InterfaceVariables.currentDisk, sets editability through the
 * shared symbol table, refreshes all symbols and repaints the focused item. In commit mode it
 * redraws only when the component and its symbol disagree. Focus events do nothing.
 */
package osp.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;

public class FormItemListener implements ActionListener, FocusListener {

	FormItem item;
	public final static int ACTION_SELECT = 1;
	public final static int ACTION_COMMIT = 2;

	private int mode = 0;

	FormItemListener(int mode, FormItem item) {
		this.mode = mode;
		this.item = item;

	}

	public void actionPerformed(ActionEvent e) {

		JComboBox cb;

		switch (mode) {

			case ACTION_SELECT:
				// only react when the selection actually changed
				cb = (JComboBox) item.getComponent();

				// Re-choosing the current entry returns early, which skips the whole refresh and
				// repaint.
				if (cb.getSelectedIndex() == InterfaceVariables.currentDisk) break;

				InterfaceVariables.currentDisk = cb.getSelectedIndex();

				// Index 0 makes items read-only, and any other index makes them editable.
				if (InterfaceVariables.currentDisk == 0) {
					RDLInterpreter.symbols.applyEditable(item, false);
				}
				else {
					RDLInterpreter.symbols.applyEditable(item, true);
				}

				RDLInterpreter.symbols.updateAll();

				RDLInterpreter.registry.focused.getComponent().repaint();

				break;
			case ACTION_COMMIT:
				if (!item.isInSync()) {
					RDLInterpreter.symbols.redrawAll();
					RDLInterpreter.registry.focused.getComponent().repaint();
				}
				break;
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

}
