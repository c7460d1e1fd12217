package app.game;

import java.util.Random;

/**
 * Randomizer
 */
public final class ShuffleBag {

    public int min;
    public int max;
    public int[] order;
    public int pos = -1;

    public int lastValue = -1;
    public int count = 0;

    /**
     * Values run from first to last inclusive; max is stored one past the end.
     */
    public final void setRange(int first, int last) {
        max = last + 1;
        min = first;
        this.order = new int[max - min];
        // a new range starts a new round (the old round's position would read the new, empty order)
        pos = -1;
    }

    public final int next() {
        if (pos < 0) {
            int values[] = this.order;
            int min = this.min;
            int max = this.max;
            int r;
            int filled = 0;
            Random rnd = new Random();
            // Refills with every value, then shuffles. r runs up to i, so a value may also keep
            // its slot.
            for (int i = max - 1; i >= min; i--) {
                values[filled++] = i;
            }
            int i = filled;
            for (; --i > 0; ) {
                // Masking the sign bit keeps r non-negative.
                r = (rnd.nextInt() & 0x7fffffff) % (i + 1);
                if (i != r) {
                    values[i] += values[r];
                    values[r] = values[i] - values[r];
                    values[i] -= values[r];
                }
            }
            count = filled;
            pos = 0;
            // avoid repeating the last value of the previous round (a one-value bag has no other)
            if (order[0] == lastValue && count > 1) {
                // Such a round returns one value fewer.
                pos = 1;
                lastValue = -1;
            }
        }
        int result = order[pos];

        if (++pos == count) {
            lastValue = order[pos - 1];
            pos = -1;
        }
        return result;
    }

} // end of Randomizer
