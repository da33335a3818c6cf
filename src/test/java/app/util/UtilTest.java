/*
 * Checks the SystemClockSource clock against Robolectric's shadow clock and against the wall
 * clock. It also checks the null, duplicate and length rules of the ArrayUtils and
 * ImmutableCollections helpers.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void clockAndCollectionHelpersAnswer() {
        Clock clock = SystemClockSource.getInstance();
        long before = clock.elapsedRealtime();
        // Advancing the shadow clock by 5 s must show up as exactly 5000 ms of elapsed realtime.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        assertEquals(before + 5000, clock.elapsedRealtime());
        assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 1000);

        assertTrue(ArrayUtils.contains(new int[] {4, 8}, 8));
        // A null array answers false rather than throwing.
        assertFalse(ArrayUtils.contains(null, 8));
        assertTrue(ArrayUtils.containsObject(new Object[] {"a", null}, null));
        assertFalse(ArrayUtils.containsObject(new Object[] {"a"}, "b"));

        // Key "k" appears twice; the later value 2 wins, which leaves two entries.
        Map map = ImmutableCollections.mapOfArrays(new Object[] {"k", "k", "j"}, new Object[] {1, 2, 3});
        assertEquals(2, map.size());
        assertEquals(2, map.get("k"));
        assertEquals(4, ImmutableCollections.setOfArray(1, 2, 3, 4, 4).size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void mapOfArraysRejectsUnequalLengths() {
        // One key against zero values must throw.
        ImmutableCollections.mapOfArrays(new Object[] {"k"}, new Object[0]);
    }
}
