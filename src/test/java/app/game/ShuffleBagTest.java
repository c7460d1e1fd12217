/*
 * Drives ShuffleBag through 300 rounds over the range 2..14. It reads the bag's pos and order
 * fields to see where each round ends and which value opened it. It then checks a range change in
 * the middle of a round and a range holding a single value.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class ShuffleBagTest {
    // Each round gives every value of the range once; a round that would start with the value the
    // last round ended on skips it and so gives one value fewer.
    @Test
    public void roundsGiveEachValueOnceAndNeverRepeatTheLast() {
        ShuffleBag bag = new ShuffleBag();
        bag.setRange(2, 14);
        // last starts at -1, which lies outside any range, so the repeat check never refuses the
        // very first value.
        int last = -1, shortRounds = 0, largestFirst = 0;
        for (int round = 0; round < 300; round++) {
            int previousLast = last;
            Set<Integer> seen = new HashSet<>();
            do {
                int v = bag.next();
                assertNotEquals(last, v);
                assertTrue(v >= 2 && v <= 14 && seen.add(v));
                last = v;
            } while (bag.pos != -1);
            if (bag.order[0] == 14) largestFirst++;      // any value may open a round
            // A range of 13 values gives 13 per round, so a round of 12 is a short one; the
            // assertFalse then checks that the value it dropped was previousLast.
            if (seen.size() == 12) {
                shortRounds++;
                assertFalse(seen.contains(previousLast));
            } else assertEquals(13, seen.size());
        }
        // Both counters must be above zero over 300 rounds, so the skip must really happen and the
        // largest value, 14, must still be able to open a round.
        assertTrue(shortRounds > 0 && largestFirst > 0);
        // a new range (initGame on a new start of the activity) mid-round draws from the new range
        bag.next();
        bag.setRange(2, 4);
        for (int i = 0; i < 6; i++) {
            int v = bag.next();
            assertTrue(v >= 2 && v <= 4);
        }
        // a one-value bag gives that value every time
        bag.setRange(3, 3);
        for (int i = 0; i < 3; i++) assertEquals(3, bag.next());
    }
}
