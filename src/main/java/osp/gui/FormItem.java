/*
 * Wraps one Swing component with its grid placement values, its links in a tree of items and its
 * link to a DataSymbol, and moves values between the component and the symbol. The constructor
 * stores the fields and then sets up the component by componentKind. For frames and panels it also
 * installs a layout chosen by layoutType. addChild places a child's component inside this one, and
 * applies the child's grid fields when the panel uses a GridBagLayout. bind sets the sync
 * direction in mode, pushValue copies the component into the symbol, updateComponent copies the
 * symbol into the component, and isInSync compares the two as strings.
 */
package osp.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

// Wraps one GUI component together with its layout parameters and
// its binding to a DataSymbol.

class FormItem {

	/**
	 * Container kinds. Every switch casts component by componentKind, so the kind must match the
	 * component's real class or a ClassCastException follows.
	 */
	public final static int KIND_FRAME = 1;
	public final static int KIND_PANEL = 2;
	public final static int KIND_TABS = 3;
	public final static int KIND_SCROLL = 13;
	public final static int KIND_ROOT = 14;

	/**
	 * Leaf kinds. Only label, checkbox, text, progress and combo take part in the data sync
	 * methods.
	 */
	public final static int KIND_BUTTON = 5;
	public final static int KIND_GROUP = 6;
	public final static int KIND_LABEL = 7;
	public final static int KIND_CHECKBOX = 8;
	public final static int KIND_TEXT_AREA = 9;
	public final static int KIND_TEXT = 10;
	public final static int KIND_PROGRESS = 11;
	public final static int KIND_COMBO = 12;

	public final static int STATUS_OK = 1;
	public final static int STATUS_WARN = 2;
	public final static int STATUS_ERROR = 3;
	public final static int STATUS_PENDING = 4;
	public final static int STATUS_HIDDEN = 5;

	public final static int ORDER_NONE = 0;
	public final static int ORDER_ASC = 1;
	public final static int ORDER_DESC = 2;
	public final static int ORDER_CUSTOM = 3;

	// chaining
	public FormItem nextSibling = null;
	public FormItem firstChild = null;
	/**
	 * The enclosing item; ScalablePanel.attach reads it to find the item whose size it scales
	 * against.
	 */
	public FormItem container = null;
	public FormItem nextComponent = null;
	public DataSymbol binding = null;

	// parameters
	// mode: 1 = data to component, 2 = component to data, 3 = both
	public int mode = 0;
	/**
	 * 1 installs a FlowLayout, 2 a GridLayout and 5 a GridBagLayout; any other value installs
	 * none, and only frames and panels use it.
	 */
	public int layoutType = 0;
	public int componentKind = 0;
	/**
	 * Labels replace this with their own foreground at construction, and updateComponent falls
	 * back to it while the value is within range.
	 */
	public Color defaultColor = Color.red;
	public String name = "default";
	public String label = "default";
	/**
	 * gridX and gridY are not only cell positions: frames use them as pixel size, tabs as
	 * location, and GridLayout as rows and columns.
	 */
	public int gridX = 0;
	public int gridY = 0;
	/**
	 * A span of 0 is not copied into the constraints, so such a child keeps whatever span the
	 * previous child left in the shared object.
	 */
	public int gridHeight = 0;
	public int gridWidth = 0;
	public int padX = 10;
	public int padY = 0;
	public int fill = 0;
	public int anchor = GridBagConstraints.WEST;
	public int width = 0;
	public int height = 0;

	// private
	private Component component = null;
	private LayoutManager layout = null;
	/**
	 * Created only for layout 5 and reused for every child; GridBagLayout.setConstraints stores a
	 * copy, so changing it for the next child does not affect earlier ones.
	 */
	private GridBagConstraints constraints = null;

	//////////////////////////////////////////////////////////////////////////////
	// GUI layout & logic interoperability
	//////////////////////////////////////////////////////////////////////////////

	FormItem() {
	}

	FormItem(Component component,
			 String name,
			 String label,
			 int gridX,
			 int gridY,
			 int componentKind,
			 int layoutType) {

		this.component = component;
		this.name = new String(name);
		this.label = new String(label);
		this.gridX = gridX;
		this.gridY = gridY;
		this.componentKind = componentKind;
		this.layoutType = layoutType;

		// Must come after the field assignments, because it reads componentKind, layoutType, gridX
		// and gridY.
		initComponent();
	}

	public void setConstraints(int gridWidth,
								int gridHeight,
								int padX,
								int padY,
								int fill,
								int anchor) {

		// negative values keep the current setting
		if (gridWidth >= 0) this.gridWidth = gridWidth;
		// Zero passes the test and overwrites. For example, setConstraints(2, -1, -1, -1,
		// GridBagConstraints.HORIZONTAL, -1) spans two cells and fills horizontally, keeping the
		// padding and anchor.
		if (gridHeight >= 0) this.gridHeight = gridHeight;
		if (padX >= 0) this.padX = padX;
		if (padY >= 0) this.padY = padY;
		if (fill >= 0) this.fill = fill;
		if (anchor >= 0) this.anchor = anchor;
	}

	public void setSize(int width, int height) {
		// Only recorded here; ScalablePanel uses these numbers as the 100 percent base for its
		// children.
		this.width = width;
		this.height = height;
	}

	private void initComponent() {

		switch (componentKind) {

			case KIND_FRAME:
				((JFrame) component).setSize(gridX, gridY);
				((JFrame) component).setResizable(true);
				// The frame's size is set from gridX by gridY before its content pane gets a
				// layout.
				initLayout();
				break;
			case KIND_PANEL:
				initLayout();
				break;
			case KIND_TABS:
				((JTabbedPane) component).setLocation(gridX, gridY);
				break;
			case KIND_BUTTON:
				break;
			case KIND_GROUP:
				break;
			case KIND_LABEL:
				// Saves the label's starting foreground so that an in-range value can restore it
				// after a red or green warning.
				defaultColor = ((JLabel) component).getForeground();
				break;
			case KIND_CHECKBOX:
				break;
			case KIND_TEXT_AREA:
				break;
			case KIND_TEXT:
				break;
			case KIND_PROGRESS:
				break;
			case KIND_COMBO:
				break;
		}
	}

	private void initLayout() {

		Container frameContainer = null;
		JPanel panelContainer = null;

		// At most one of the two holders is non-null, and each case below checks the kind before
		// using it.
		if (componentKind == KIND_FRAME)
			frameContainer = ((JFrame) component).getContentPane();
		if (componentKind == KIND_PANEL)
			panelContainer = (JPanel) component;

		switch (layoutType) {

			case 1:
				FlowLayout flow = new FlowLayout();
				layout = flow;
				if (componentKind == KIND_PANEL) panelContainer.setLayout(flow);
				if (componentKind == KIND_FRAME) frameContainer.setLayout(flow);
				break;
			case 2:
				// gridX gives the rows and gridY the columns.
				GridLayout grid = new GridLayout(gridX, gridY);
				layout = grid;
				if (componentKind == KIND_PANEL) panelContainer.setLayout(grid);
				if (componentKind == KIND_FRAME) frameContainer.setLayout(grid);
				break;
			case 5:
				GridBagLayout matrix = new GridBagLayout();
				constraints = new GridBagConstraints();
				layout = matrix;
				if (componentKind == KIND_PANEL) panelContainer.setLayout(matrix);
				if (componentKind == KIND_FRAME) frameContainer.setLayout(matrix);
				break;
		}
	}

	public void addChild(FormItem item) {

		switch (componentKind) {

			case KIND_FRAME:
				((JFrame) component).getContentPane().add(item.component);
				break;
			case KIND_PANEL:
				// For a grid-bag panel, the child's fill, anchor, padding and cell are registered
				// before the add, so the layout places it by them.
				if (layoutType == 5) {
					constraints.fill = item.fill;
					constraints.anchor = item.anchor;
					constraints.ipadx = item.padX;
					constraints.ipady = item.padY;
					constraints.gridx = item.gridX;
					constraints.gridy = item.gridY;
					if (item.gridHeight > 0) constraints.gridheight = item.gridHeight;
					if (item.gridWidth > 0) constraints.gridwidth = item.gridWidth;
					((GridBagLayout) layout).setConstraints(item.component, constraints);
				}
				((JPanel) component).add(item.component);
				break;
			case KIND_TABS:
				((JTabbedPane) component).addTab(item.label, item.component);
				break;
			case KIND_BUTTON:
				break;
			case KIND_GROUP:
				break;
			case KIND_LABEL:
				break;
			case KIND_CHECKBOX:
				break;
			case KIND_TEXT_AREA:
				break;
			case KIND_TEXT:
				break;
			case KIND_PROGRESS:
				break;
			case KIND_COMBO:
				break;
			case KIND_SCROLL:
				((JScrollPane) component).getViewport().add(item.component);
				break;
			case KIND_ROOT:
				((JRootPane) component).getContentPane().add(item.component);
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Data and UI synchronization
	//////////////////////////////////////////////////////////////////////////////

	public void bind(DataSymbol s) {

		binding = s;

		// Kinds not listed keep their previous mode, 0 by default, so storeValue and
		// updateComponent ignore them.
		switch (componentKind) {

			case KIND_LABEL: // read only
				mode = 1;
				break;
			case KIND_CHECKBOX:
				mode = 3;
				break;
			case KIND_TEXT:
				mode = 3;
				break;
			case KIND_PROGRESS:
				mode = 1;
				break;
			case KIND_COMBO:
				mode = 3;
				break;
		}
	}

	/**
	 * Returns true when the kind has no readable value. For example, a checked checkbox reads "1"
	 * and is in sync only if binding.text is "1".
	 */
	public boolean isInSync() {

		String uiValue = null;

		switch (componentKind) {

			case KIND_LABEL:
				uiValue = ((JLabel) component).getText();
				break;
			case KIND_CHECKBOX:
				uiValue = (((JCheckBox) component).isSelected() ? new String("1") : new String("0"));
				break;
			case KIND_TEXT:
				uiValue = ((JTextField) component).getText();
				break;
			case KIND_PROGRESS:
				uiValue = Integer.toString(((JProgressBar) component).getValue());
				break;
			case KIND_COMBO:
				uiValue = Integer.toString(((JComboBox) component).getSelectedIndex());
				break;
		}

		// binding must already be set, because it is dereferenced whenever a value was read.
		if (uiValue != null && !uiValue.equals(binding.text)) {
			return false;
		}

		return true;
	}

	public void pushValue() {

		String uiValue = null;

		switch (componentKind) {

			case KIND_LABEL:
				uiValue = ((JLabel) component).getText();
				break;
			case KIND_CHECKBOX:
				uiValue = (((JCheckBox) component).isSelected() ? new String("1") : new String("0"));
				break;
			case KIND_TEXT:
				uiValue = ((JTextField) component).getText();
				break;
			case KIND_PROGRESS:
				uiValue = Integer.toString(((JProgressBar) component).getValue());
				break;
			case KIND_COMBO:
				uiValue = Integer.toString(((JComboBox) component).getSelectedIndex());
				break;
		}

		if (uiValue != null) {
			// storeValue parses only in modes 2 and 3, so a label, which bind sets to mode 1,
			// never writes back.
			storeValue(uiValue);
		}

	}

	private void storeValue(String s) {

		switch (mode) {

			case 2:
			case 3:
				binding.parseValue(s);
				break;
		}

	}

	public void updateComponent() {

		boolean update = true;

		switch (mode) {

			case 1:
			case 3:
				// The symbol is refreshed before the component is written, so the component shows
				// the freshly updated text and value.
				binding.updateValue();
				break;
			default:
				update = false;
				break;
		}

		if (update) {

			switch (componentKind) {

				case KIND_LABEL:
					Color c = defaultColor;
					// Below min shows green, above max shows red, otherwise defaultColor. With min
					// 10 and max 90, a value of 95 turns red.
					if (binding.value < binding.min) c = new Color(0, 150, 0);
					else if (binding.value > binding.max) c = Color.red;
					((JLabel) component).setForeground(c);
					((JLabel) component).setText(binding.text);
					break;
				case KIND_CHECKBOX:
					((JCheckBox) component).setSelected(binding.boolValue);
					break;
				case KIND_TEXT:
					((JTextField) component).setText(binding.text);
					break;
				case KIND_PROGRESS:
					((JProgressBar) component).setValue(binding.value);
					break;
				case KIND_COMBO:
					((JComboBox) component).setSelectedIndex(binding.value);
					break;
			}

		}
	}

	/**
	 * Only checkboxes and text fields get the handler; every other kind ignores it silently.
	 */
	public void addActionHandler(EventHandler handler) {

		switch (componentKind) {

			case KIND_CHECKBOX:
				((JCheckBox) component).addActionListener(handler);
				break;
			case KIND_TEXT:
				((JTextField) component).addActionListener(handler);
				break;
			default:
				break;
		}
	}

	public void addFocusHandler(EventHandler handler) {

		switch (componentKind) {

			case KIND_CHECKBOX:
				((JCheckBox) component).addFocusListener(handler);
				break;
			case KIND_TEXT:
				((JTextField) component).addFocusListener(handler);
				break;
			default:
				break;
		}
	}

	public Component getComponent() {
		return component;
	}

}
