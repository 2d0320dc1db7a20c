/*
 * A counter moved by one or by a given amount; NONE ignores every call, for when nothing records.
 */
package com.calvotor.cinnamon.metric;

public interface Counter {
    void increment();
    void increment(long amount);
    void decrement();
    void decrement(long amount);
    void destroy();

    Counter NONE = new Counter() {
        public void increment() {}
        public void increment(long amount) {}
        public void decrement() {}
        public void decrement(long amount) {}
        public void destroy() {}
    };
}
