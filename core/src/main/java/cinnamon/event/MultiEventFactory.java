/*
 * Fans one event out to several event factories: createEvent asks each factory, in list order, for
 * its event and wraps the results in a MultiEvent, whose calls then reach every wrapped event in
 * that same order. Backends uses it whenever there is not exactly one event backend. With no
 * factories, the MultiEvent is never enabled and its fire calls do nothing.
 */
package cinnamon.event;

import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.meta.Descriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Joins several event factories: each event it creates is made by every one of them.
 */
public final class MultiEventFactory implements EventFactory {
    /**
     * Stored as given without copying, so later changes to the caller's list reach createEvent.
     */
    private final List<EventFactory> factories;

    public MultiEventFactory(List<EventFactory> factories) {
        this.factories = factories;
    }

    public Event createEvent(Descriptor descriptor, Event.Severity severity) {
        // Sized to the factory count, so the list never grows; element i is the event from factory
        // i.
        List<Event> events = new ArrayList<>(factories.size());
        for (EventFactory factory : factories) {
            events.add(factory.createEvent(descriptor, severity));
        }
        return new MultiEvent(events);
    }

    /**
     * Hands each call on to every event in its list, in order.
     */
    public static class MultiEvent implements Event {
        private final List<Event> events;

        public MultiEvent(List<Event> events) {
            this.events = events;
        }

        /**
         * Enabled when at least one wrapped event is enabled; the loop stops at the first one, so
         * later events are not asked.
         */
        public boolean isEnabled() {
            for (Event event : events) {
                if (event.isEnabled()) return true;
            }
            return false;
        }

        /**
         * Every event receives the same map instance, so an event that changes it changes what the
         * later events see.
         */
        public void fire(Map<String, Object> attributes) {
            for (Event event : events) event.fire(attributes);
        }

        public void fireLimited(Map<String, Object> attributes) {
            for (Event event : events) event.fireLimited(attributes);
        }

        /**
         * The supplier is passed on unevaluated, so each event decides whether to call it: it may
         * run once per event or not at all.
         */
        public void fireLimited(Supplier<Map<String, Object>> attributeSupplier) {
            for (Event event : events) event.fireLimited(attributeSupplier);
        }
    }
}
