package app.util;

import com.google.android.gms.common.internal.Objects;

/**
 * Array utilities.
 */
public abstract class ArrayUtils {
    /**
     * Checks if the given value is present in the array.
     *
     * @param array
     *            The array
     * @param value
     *            The value to search
     * @return <code>true</code> if contained, else <code>false</code>
     */
    public static boolean contains(
            int[] array,
            int value
    ) {
        // A null array is treated as empty and yields false rather than throwing.
        if (array != null) {
            for (int anArray : array) {
                if (anArray == value) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if the given object value is present in the array.
     *
     * @param array
     *            The array
     * @param value
     *            The value to search
     * @return <code>true</code> if contained, else <code>false</code>
     */
    public static boolean containsObject(
            Object[] array,
            Object value
    ) {
        // A null array counts as length 0, so the loop is skipped and false is returned. Elements
        // are matched with ObjectUtils.areEqual rather than by reference.
        int arrayLength = array != null ? array.length : 0;

        for (int i = 0; i < arrayLength; i++) {
            if (Objects.equal(array[i], value)) {
                return i >= 0;
            }
        }

        return false;
    }

}
