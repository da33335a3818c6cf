/*
 * Draws 200 values from nextIntBounded(6) on each of three RandomSource instances and asserts that
 * every value lies from 0 to 5.
 */
package random;

import static org.junit.Assert.assertTrue;

import app.random.ThreadLocalRandomProvider;

import org.junit.Test;

public class RandomSourceTest {
    @Test
    public void everySourceDrawsInRange() {
        RandomSource[] sources = {RandomSource.Companion, new StorageRandom(), new ThreadLocalRandomProvider()};
        for (RandomSource source : sources) {
            for (int i = 0; i < 200; i++) {
                int n = source.nextIntBounded(6);
                assertTrue(n >= 0 && n < 6);
            }
        }
    }
}
