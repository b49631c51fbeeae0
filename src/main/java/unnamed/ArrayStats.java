/*
 * Sums an int array and counts the true flags of a boolean array, each in one pass; an empty array
 * gives 0.
 */
package unnamed;

public final class ArrayStats {
    public static int sum(int[] values) {
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    public static int countTrue(boolean[] flags) {
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }
}
