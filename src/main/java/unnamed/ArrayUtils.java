package unnamed;

import java.util.Arrays;

/**
 * Array helpers. The searches look at the first count slots only and return the index found, or
 * ~insertionPoint when the key is absent.
 */
public final class ArrayUtils {
    public static void fill(int[] array, int value) {
        Arrays.fill(array, value);
    }

    public static void clear(byte[] array) {
        Arrays.fill(array, (byte)0);
    }

    public static int binarySearch(int key, int[] array, int count) {
        return Arrays.binarySearch(array, 0, count, key);
    }

    public static int binarySearch(String key, Object[] array, int count) {
        return Arrays.binarySearch(array, 0, count, key);
    }

    /**
     * Linear search by equals; -1 when absent.
     */
    public static int indexOf(String key, Object[] array, int count) {
        for(int i = 0; i < count; ++i) {
            if(key.equals(array[i])) {
                return i;
            }
        }

        return -1;
    }
}
