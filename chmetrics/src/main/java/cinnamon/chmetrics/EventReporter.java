/*
 * Lets callers check whether events are enabled and build an event for an identity, descriptor and
 * severity.
 */
package cinnamon.chmetrics;

import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

public interface EventReporter {
  boolean isEnabled();

  Event createEvent(Identity identity, Descriptor descriptor, Event.Severity severity);
}
