/*
 * Source of event factories, one per identity, which Backends asks for.
 */
package com.calvotor.cinnamon.event;

import com.calvotor.cinnamon.meta.Identity;

public abstract class EventBackend {
    public abstract EventFactory eventsFor(Identity identity);
}
