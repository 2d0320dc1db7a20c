package com.calvotor.cinnamon.event;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Something that happened, fired with its attributes. fireLimited may be dropped by an event that
 * limits how often it reports.
 */
public interface Event {
    enum Severity { INFO, WARNING, ERROR }

    boolean isEnabled();
    void fire(Map<String, Object> attributes);
    void fireLimited(Map<String, Object> attributes);
    void fireLimited(Supplier<Map<String, Object>> attributeSupplier);

    Event NONE = new Event() {
        public boolean isEnabled() { return false; }
        public void fire(Map<String, Object> attributes) {}
        public void fireLimited(Map<String, Object> attributes) {}
        public void fireLimited(Supplier<Map<String, Object>> attributeSupplier) {}
    };
}
