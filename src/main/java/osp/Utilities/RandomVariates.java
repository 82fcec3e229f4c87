package osp.Utilities;

import java.util.Random;

/**
 * This class contains:
 * public long factorial (int n): compute the factorial of an int
 * public void initTables(): 
 * public double nextUniform(): 
 * public int poisson (double mean): 
 * public long nextNormal(double std):
 * public long exponential (double mean): 
 * public int uniformInt (int range, int lo): 
 * public long uniformLong (long range, long lo):
 * public double uniformDouble (double range, double lo): 
 *
 * A class for various types of random variables
 *
 */
public class RandomVariates {
    static final int tableSize = 14;
    /**
     * Both tables are static, so each new instance fills them again for every other instance.
     */
    private static double cumulativeTable[] = new double[tableSize];
    private static double  thresholdTable[] = new double[tableSize];
    private Random random;
    
    
    public RandomVariates(int seedval) {
        // A seed of 0 means seeding from the clock, so 0 cannot be used to repeat a run.
        if (seedval!=0) {
            // Seeds with the given value
            random = new Random(seedval);
        } else {
            // Seeds according to the clock 
            random = new Random();
        }
        initTables();
    }
    
    
   /**
    * A factorial function: takes an integer
    * and returns a long product - ignores
    * the potential for overflow questions
    *
    * @param n int value to factorialize
    *
    * @return n factorial
    */
  public long factorial (int n) {
      // Overflows a long past 20!; initTables asks for at most 14!.
      long prod = n;
      if (n==0) 
          return 1;		//0 base case
      while (--n > 0) {
          prod *= n;
      }
      return prod;
  }
    
  /**
   * A function for initializing tables
   * 
   */
  public void initTables () {
    int i,j;
    for (i=0; i<tableSize; i++) {
      // Chance that an exponential of mean 1 is at most i+1; for example index 0 holds 1 - 1/e,
      // about 0.632.
      cumulativeTable[i] = 1 - (1 / Math.exp(i+1));
      double sum = 0;
      for (j=0; j<=i; j++) {
          sum += ((double) 1) / (factorial(j+1)); // prevent integer division
      }
      // The partial sums of 1/k! for k of one or more approach e - 1, so the divided value rises
      // toward 1 with i.
      thresholdTable[i] = sum / 1.718281828459045; // e - 1
    }
  }
    
  /**
   * Function returns next double valued uniformly distributed 
   * random number between 0 and 1
   *
   * Returns numbers in the range [0-1)
   *
   * @return Double value between zero and one
   */
  public double nextUniform() {
      return random.nextDouble();
  }
    
  /**
   * Poisson function
   *
   * @param mean Mean value of the distribution
   *
   */
  public int poisson(double mean) {
    int x = 0;
    double limit;

    // Returns 0 for a mean of zero; otherwise it multiplies uniforms until the product falls to
    // e^-mean or below.
    if (mean==0.0) {
        return 0;
    }
    else {
        limit = Math.exp(-mean);
    }

    double prob =  nextUniform();

    while (prob>limit) {
        prob *= nextUniform();
        x++;
    }
    return x;
  }

  /**
   * A function returning a normally distributed value
   * 
   * @param std double value
   * @return long normally distributed value
   */

  public long nextNormal (double std) { 
    double res, insres, testres;
    
    double merged = nextUniform();
    res = nextUniform();

    // res keeps the smallest of the drawn values
    int i = 0;
    // The last threshold is just under 1, so this normally stops before index 14, but the bound is
    // not checked.
    while (merged >= thresholdTable[i]) {
      testres = nextUniform();
      if (res > testres)
          res = testres;
      i++;
    }
    insres = nextUniform();
    int j = 0;
    while (j<tableSize && insres >= cumulativeTable[j]) {
        res++;
        j++;
    }
     // A std of zero gives Long.MAX_VALUE, not 0.
     if (std==0.0) return Long.MAX_VALUE;
     return Math.round(res*std);
  }
    
  /**
   * Exponential
   *
   * @param mean  double value
   * @return  long exponentially distributed number
   */
  public long exponential (double mean) {
      double u;

      for (;;) {
          u = nextUniform();
          // Drawing again on 0 keeps log(u) finite.
          if (u != 0.0) break;
      }
      return Math.round(-mean*Math.log(u));
  }


  /**
   * A function for returning a uniformly distributed integers
   * 
   * @param range int width of the range
   * @param lo int minimum value
   * @return int value
   */
  public int uniformInt (int range, int lo) {
      // Rounding gives lo..lo+range, with both ends half as likely; for example range 10 and lo 0
      // gives 0 to 10.
      return Math.round((float) (range*nextUniform())) + lo;
  }


  /**
   * function for a uniform distributed long integers
   * 
   * @param range long width of the range
   * @param lo long minimum value
   * @return long integer uniform
   */
  public long uniformLong (long range, long lo) {
      // The cast to float loses precision when range is large.
      return Math.round ((float) (range*nextUniform())) + lo;
  }
  
  
  /**
   * A function for uniform distributed double numbers
   * 
   * @param range width of the range
   * @param lo lowest value
   * @return  double value
   */
  public double uniformDouble (double range, double lo) {
      // Gives a value from lo up to but not including lo+range.
      return nextUniform()*range + lo;
  }
    
}
