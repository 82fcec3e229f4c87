package osp.Utilities;

/**
 * This class is a wrapper class for a single double value.
 * 
 */
public class ValueHolder {
   private double value;

   public ValueHolder(double value) {
     this.value = value;
   }

   public double getValue() {
     return value;
   }

   public void setValue(double value) {
     this.value = value;
   }

   @Override
   public String toString() {
     return String.valueOf(value);
   }
}
