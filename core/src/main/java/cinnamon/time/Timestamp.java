package cinnamon.time;

public final class Timestamp {
    private Timestamp() {}

    /**
     * A monotonic time in nanoseconds: only the difference of two values means anything.
     */
    public static long now() {
        return System.nanoTime();
    }
}
