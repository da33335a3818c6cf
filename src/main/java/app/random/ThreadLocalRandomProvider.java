/*
 * Returns the calling thread's ThreadLocalRandom, so each thread uses its own generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.AbstractRandom;

public final class ThreadLocalRandomProvider extends AbstractRandom {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
