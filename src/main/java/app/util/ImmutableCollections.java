package app.util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable collections
 */
public abstract class ImmutableCollections {
    /**
     * Creates an unmodifiable {@code Map} from the {@code Object} mapping given as key/value pairs.
     *
     * @param k0
     *            key for first element
     * @param v0
     *            value for first element
     * @param k1
     *            key for second element
     * @param v1
     *            value for second element
     * @param k2
     *            key for third element
     * @param v2
     *            value for third element
     * @return map
     */
    public static Map mapOf(
            Object k0,
            Object v0,
            Object k1,
            Object v1,
            Object k2,
            Object v2
    ) {
        // Three entries always fall under the 256 limit, so the backing map is an ArrayMap. With
        // duplicate keys the later put wins, so the map can hold fewer than three entries.
        Map result = newMapWithCapacity(3, false);

        result.put(k0, v0);
        result.put(k1, v1);
        result.put(k2, v2);

        // Callers get a read-only view; the backing map is never handed out.
        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns an unmodifiable map of the specified keys and values. Both provided arrays must be of equal length, each
     * key must map to the respective value in the same position.
     *
     * @param objKeys
     *            array of keys to the map
     * @param objVals
     *            array of values to the map
     * @return an unmodifiable map
     */
    public static Map mapOfArrays(
            Object[] objKeys,
            Object[] objVals
    ) {
        // Null arrays fail here with a NullPointerException, before the lengths are compared.
        int keyArraySize = objKeys.length;
        int valArraySize = objVals.length;

        // A length mismatch is rejected before anything is inserted, so no partial map is built.
        if (keyArraySize != valArraySize) {
            throw new IllegalArgumentException("Key and values array lengths not equal: " + keyArraySize + " != " + valArraySize);
        }

        // Zero and one entry reuse the shared empty map and a singleton map, so no backing map is
        // allocated.
        switch (keyArraySize) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap(objKeys[0], objVals[0]);
            default:
                // If keys repeat, the value at the highest index wins.
                Map result = newMapWithCapacity(keyArraySize, false);

                for (int i = 0; i < objKeys.length; i++) {
                    result.put(objKeys[i], objVals[i]);
                }

                return Collections.unmodifiableMap(result);
        }
    }

    /**
     * Returns an unmodifiable set containing the given elements.
     *
     * @param a
     *            first element
     * @param b
     *            second element
     * @param c
     *            third element
     * @return the final set
     */
    public static Set setOf(
            Object a,
            Object b,
            Object c
    ) {
        // Equal elements collapse, so the set may hold fewer than three elements.
        Set result = newSetWithCapacity(3, false);

        result.add(a);
        result.add(b);
        result.add(c);

        return Collections.unmodifiableSet(result);
    }

    /**
     * Returns an unmodifiable set containing the given elements.
     *
     * @param elements
     *            set elements
     * @return the final set
     */
    public static Set setOfArray(
            Object... elements
    ) {
        // Sizes up to four are filled element by element. Calling it with no arguments passes an
        // empty array, which gives the shared empty set.
        switch (elements.length) {
            case 0 -> {
                return Collections.emptySet();
            }
            case 1 -> {
                return Collections.singleton(elements[0]);
            }
            case 2 -> {
                Set pair = newSetWithCapacity(2, false);
                pair.add(elements[0]);
                pair.add(elements[1]);
                return Collections.unmodifiableSet(pair);
            }
            case 3 -> {
                return ImmutableCollections.setOf(elements[0], elements[1], elements[2]);
            }
            case 4 -> {
                Set quad = newSetWithCapacity(4, false);
                quad.add(elements[0]);
                quad.add(elements[1]);
                quad.add(elements[2]);
                quad.add(elements[3]);
                return Collections.unmodifiableSet(quad);
            }
        }

        // Five or more elements reach this point.
        Set result = newSetWithCapacity(elements.length, false);

        Collections.addAll(result, elements);

        return Collections.unmodifiableSet(result);
    }

    /**
     * allowNullKeys is not read here. Up to 256 entries use an ArrayMap. Larger maps use a
     * HashMap with load factor 1, so 300 entries get 512 buckets and no resize before 512.
     */
    private static Map newMapWithCapacity(
            int size,
            boolean allowNullKeys
    ) {
        return size <= 256
                ? new ArrayMap(size)
                : new HashMap<>(size, 1.f);
    }

    /**
     * The limit is 256 when allowNullKeys is false and 128 when it is true. Every caller here
     * passes false, so larger sets get a HashSet with load factor 1.
     */
    private static Set newSetWithCapacity(
            int size,
            boolean allowNullKeys
    ) {
        return size <= (true != allowNullKeys ? 256 : 128)
                ? new ArraySet(size)
                : new HashSet(size, true != allowNullKeys ? 1.f : .75f);
    }
}
