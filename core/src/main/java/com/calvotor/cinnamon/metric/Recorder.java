/*
 * Accepts long samples via record; NONE discards every sample and call.
 */
package com.calvotor.cinnamon.metric;

public interface Recorder {
    void record(long value);
    void destroy();

    Recorder NONE = new Recorder() {
        public void record(long value) {}
        public void destroy() {}
    };
}
