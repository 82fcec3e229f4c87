/*
 * Gives a JPanel a preferred size that, once activated, is a percentage of its container item's
 * width and height. It writes the result back into its own item, so items nested below can scale
 * from it in turn.
 */
package osp.gui;

import java.awt.Dimension;

import javax.swing.JPanel;

public class ScalablePanel extends JPanel {

	// once activated, the preferred size is a percentage of the container item's size

	int percentWidth;
	int percentHeight;
	FormItem parent;
	FormItem item;
	boolean active = false;

	public void setScale(int width, int height) {
		// Whole percentages. For example, 50 and 25 on an 800 by 600 container give 400 by 150.
		percentWidth = width;
		percentHeight = height;
	}

	public void activate() {
		active = true;
	}

	public void attach(FormItem parent) {
		// The argument is the panel's own item, not its parent; its container must already be
		// linked, or parent becomes null.
		this.parent = parent.container;
		item = parent;
	}

	@Override
	public java.awt.Dimension getPreferredSize() {

		if (active) {

			// Integer division truncates, so 333 at 50 percent gives 166.
			item.width = (parent.width * percentWidth) / 100;
			item.height = (parent.height * percentHeight) / 100;

			return new java.awt.Dimension(item.width, item.height);
		}

		return super.getPreferredSize();
	}

}
