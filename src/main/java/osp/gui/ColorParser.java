/*
 * Maps an upper-case color name to a fixed java.awt.Color held in the color field. Matching is
 * exact and case-sensitive, and any other name falls back to light gray, the same value a new
 * instance starts with.
 */
package osp.gui;

import java.awt.Color;

public class ColorParser {

  Color color = Color.lightGray;

  public ColorParser() {
    color = Color.lightGray;
  }

  /**
   * A null colorName throws NullPointerException, because equals is called on it.
   */
  public void setColorByName(String colorName) {
    if (colorName.equals("BLACK")) {
      color = Color.black;
    } else if (colorName.equals("WHITE")) {
      color = Color.white;
    } else if (colorName.equals("RED")) {
      color = Color.red;
    } else if (colorName.equals("YELLOW")) {
      color = Color.yellow;
    } else if (colorName.equals("GREEN")) {
      color = Color.green;
    } else if (colorName.equals("CYAN")) {
      color = Color.cyan;
    } else if (colorName.equals("BLUE")) {
      color = Color.blue;
    } else if (colorName.equals("MAGENTA")) {
      color = Color.magenta;
    } else if (colorName.equals("ORANGE")) {
      color = Color.orange;
    } else {
      color = Color.lightGray;
    }
  }

}
