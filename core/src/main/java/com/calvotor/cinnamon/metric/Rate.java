/*
 * Counts events, one per mark() or count per mark(long); NONE ignores all calls.
 */
package com.calvotor.cinnamon.metric;

public interface Rate {
    void mark();
    void mark(long count);
    void destroy();

    Rate NONE = new Rate() {
        public void mark() {}
        public void mark(long count) {}
        public void destroy() {}
    };
}
