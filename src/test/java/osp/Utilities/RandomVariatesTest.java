package osp.Utilities;

import static org.junit.Assert.*;
import org.junit.Test;

public class RandomVariatesTest {

    /** A fixed seed repeats a run; uniformInt stays within lo..lo+range. */
    @Test
    public void fixedSeedRepeatsAndStaysInRange() {
        RandomVariates a = new RandomVariates(9), b = new RandomVariates(9);
        for (int i = 0; i < 1000; i++) {
            int x = a.uniformInt(10, 5);
            assertEquals(x, b.uniformInt(10, 5));
            assertTrue(x >= 5 && x <= 15);
        }
    }
}
