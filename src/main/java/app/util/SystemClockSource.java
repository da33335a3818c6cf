package app.util;

import android.os.SystemClock;

/**
 * The standard implementation of a {@link Clock} which forwards calls to corresponding methods of {@link SystemClock}
 * and {@link System}.
 */
public class SystemClockSource implements Clock {
    /**
     * This is the single shared instance. The private constructor prevents others, and the class
     * holds no state.
     */
    private static final SystemClockSource instance = new SystemClockSource();

    /**
     * Returns an instance of {@link Clock} which forwards calls to corresponding methods of {@link SystemClock}
     * and {@link System}.
     *
     * @return A {@link Clock} based on {@link SystemClock} and {@link System}.
     */
    public static Clock getInstance() {
        return instance;
    }

    private SystemClockSource() {
    }

    @Override
    public final long elapsedRealtime() {
        // This counts since boot, including deep sleep, so wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final long nanoTime() {
        // Only differences between two readings are meaningful. The absolute value has no fixed
        // origin.
        return System.nanoTime();
    }
}
