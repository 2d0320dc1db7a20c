package com.calvotor.cinnamon.event;

import com.calvotor.cinnamon.meta.Descriptor;

/**
 * Creates the events of one identity.
 */
public interface EventFactory {
    Event createEvent(Descriptor descriptor, Event.Severity severity);

    EventFactory NONE = (descriptor, severity) -> Event.NONE;
}
