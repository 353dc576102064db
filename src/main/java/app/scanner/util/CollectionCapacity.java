package app.scanner.util;

public abstract class CollectionCapacity {

    public static int newCapacity(int oldCapacity, int minCapacity) {
        // A negative minimum means the requested size overflowed int.
        if (minCapacity >= 0) {
            // Grows by half plus one: 10 becomes 16.
            int capacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (capacity < minCapacity) {
                // Round up to the next power of two
                int highestOneBit = Integer.highestOneBit(minCapacity - 1);
                capacity = highestOneBit + highestOneBit;
            }
            // Overflow falls back to the largest possible capacity
            if (capacity < 0) {
                return Integer.MAX_VALUE;
            }
            return capacity;
        }
        throw new AssertionError("cannot store more than MAX_VALUE elements");
    }
}
