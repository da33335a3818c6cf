package app.util;

/**
 * An interface through which system clocks can be read.
 */

public interface Clock {
    /**
     * Returns the elapsed realtime in milliseconds.
     */
    long elapsedRealtime();

    /**
     * Returns the current time in milliseconds.
     */
    long currentTimeMillis();

    /**
     * Returns the current value of the high-resolution time source in nanoseconds.
     */
    long nanoTime();
}
