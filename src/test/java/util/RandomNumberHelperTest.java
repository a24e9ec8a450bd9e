/*
 * Tests randomArray(n, k) as a choice of k distinct values from 0 to n-1, covering rejected
 * arguments, the full choice and partial choices.
 */
package util;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RandomNumberHelperTest {

    @Test
    public void rejectsNonPositiveArgumentsAndChoosingMoreThanThereAre() {
        assertThrows(IllegalArgumentException.class, () -> RandomNumberHelper.randomArray(0, 1));
        assertThrows(IllegalArgumentException.class, () -> RandomNumberHelper.randomArray(3, 0));
        // Asking for 4 values out of 3 is rejected.
        assertThrows(IllegalArgumentException.class, () -> RandomNumberHelper.randomArray(3, 4));
    }

    @Test
    public void choosingAllGivesTheValuesInOrder() {
        // When k equals n, the result is every value from 0 to n-1 in ascending order.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, RandomNumberHelper.randomArray(5, 5));
    }

    /** Over many draws of 4 out of 5, no value repeats, all lie in 0..4 and each one gets chosen. */
    @Test
    public void choosingSomeGivesDistinctValuesInRange() {
        Set<Integer> seen = new HashSet<>();
        for (int k = 0; k < 200; k++) {
            Set<Integer> draw = new HashSet<>();
            for (int v : RandomNumberHelper.randomArray(5, 4)) {
                assertTrue(v >= 0 && v < 5);
                draw.add(v);
            }
            // A set of size 4 from 4 values means the draw had no repeats.
            assertEquals(4, draw.size());
            seen.addAll(draw);
        }
        // Across the 200 draws, each of the five values was chosen at least once.
        assertEquals(5, seen.size());
    }
}
