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

				// Reselecting the current disk returns early, so the rebuild and repaint are
				// skipped.
				if (cb.getSelectedIndex() == DiskState.currentDisk) break;

				DiskState.currentDisk = cb.getSelectedIndex();

				// Index 0 disables the item and any other index enables it.
				if (DiskState.currentDisk == 0) {
					Registry.formController.setItemState(item, false);
				}
				else {
					Registry.formController.setItemState(item, true);
				}

				Registry.formController.rebuild();

				Registry.mainView.rootItem.getComponent().repaint();

				break;
			case ACTION_COMMIT:
				// Commit runs only when this item's component differs from its bound value, and
				// then every item is committed.
				if (!item.isInSync()) {
					Registry.formController.commitAll();
					Registry.mainView.rootItem.getComponent().repaint();
				}
				break;
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

}
