/*
 * Declares a long gauge that can be set, stepped and destroyed; NONE ignores every call, and its
 * increment and decrement always return 0.
 */
package com.calvotor.cinnamon.metric;

public interface GaugeLong {
    void set(long value);

    /**
     * Returns the value after the change.
     */
    long increment();
    long decrement();
    void destroy();

    GaugeLong NONE = new GaugeLong() {
        public void set(long value) {}
        public long increment() { return 0L; }
        public long decrement() { return 0L; }
        public void destroy() {}
    };
}
