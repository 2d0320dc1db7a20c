/*
 * A gauge holding a double; NONE ignores both calls.
 */
package com.calvotor.cinnamon.metric;

public interface GaugeDouble {
    void set(double value);
    void destroy();

    GaugeDouble NONE = new GaugeDouble() {
        public void set(double value) {}
        public void destroy() {}
    };
}
