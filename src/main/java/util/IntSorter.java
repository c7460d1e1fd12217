// Ascending int sort of a range that moves a parallel array along.
package util;

public final class IntSorter {

    /** Sorts keys[lo..hi] (hi inclusive) ascending, stable, applying the same moves to other. */
    public static void sort(int lo, int hi, int[] keys, int[] other) {
        // Insertion sort: each key is taken out and the larger keys before it shift right.
        for (int i = lo + 1; i <= hi; i++) {
            int k = keys[i], o = other[i], j = i - 1;
            // The strict > stops at an equal key, so equal keys keep their order and the sort
            // stays stable.
            for (; j >= lo && keys[j] > k; j--) {
                keys[j + 1] = keys[j];
                other[j + 1] = other[j];
            }
            keys[j + 1] = k;
            other[j + 1] = o;
        }
    }
}
