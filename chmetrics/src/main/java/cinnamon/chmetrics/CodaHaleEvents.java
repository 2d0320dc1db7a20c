/*
 * Event backend that merges events from every enabled event-capable reporter into one MultiEvent.
 * It also counts each firing on a Meter named by the API's namer. Enabled reporters are chosen
 * once at construction. A null identity or descriptor yields the NONE placeholder instead of an
 * event.
 */
package cinnamon.chmetrics;

import cinnamon.event.MultiEventFactory;

import com.codahale.metrics.Meter;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class CodaHaleEvents extends EventBackend {

    private final CodaHaleAPI codaHaleAPI;
    private final List<EventReporter> eventReporters = new LinkedList<>();
    private final int eventReporterSize;

    public CodaHaleEvents(CodaHaleAPI codaHaleAPI, List<Reporter> reporters) {
        this.codaHaleAPI = codaHaleAPI;

        // Think of alternative solutions that do not require casting
        for (Reporter r : reporters) {
            // isEnabled is checked only here, so a reporter enabled or disabled later is not
            // picked up.
            if (r instanceof EventReporter && ((EventReporter) r).isEnabled()) eventReporters.add((EventReporter) r);
        }
        eventReporterSize = eventReporters.size();

    }

    private CodaHaleAPI getCodaHaleAPI() {
        return codaHaleAPI;
    }

    public EventFactory eventsFor(final Identity id) {
        if (id == null) {
            return EventFactory.NONE;
        }
        else {
            return new EventFactory() {
                private final CodaHaleAPI codaHaleAPI = CodaHaleEvents.this.getCodaHaleAPI();
                private final int reporterSize = CodaHaleEvents.this.eventReporterSize;

                public Event createEvent(Descriptor desc, Event.Severity severity) {
                    if (desc == null) {
                        return Event.NONE;
                    }
                    else {
                        List<Event> events = new LinkedList<>();

                        // With no event reporters the list stays empty, but the returned event
                        // still marks its meter.
                        if (reporterSize > 0) {
                            for (EventReporter reporter : eventReporters) {
                                events.add(reporter.createEvent(id, desc, severity));
                            }
                        }

                        return new MultiEventFactory.MultiEvent(events) {
                            // These initializers run when the event is created, so creating an
                            // event fetches or registers its meter. Events with the same name
                            // share one Meter, and a name already used by a non-Meter metric
                            // throws IllegalArgumentException here.
                            private final String metricName = codaHaleAPI.createName(id, desc);

                            private final Meter meter = codaHaleAPI.createMeter(metricName, id, desc);

                            // Always true, even with no reporters, so firing always reaches the
                            // meter.
                            public boolean isEnabled() {
                                return true;
                            }

                            @Override
                            public void fire(Map<String, Object> attributes) {
                                // The meter is marked before delegating, on every call.
                                meter.mark();
                                super.fire(attributes);
                            }

                            @Override
                            public void fireLimited(Map<String, Object> attributes) {
                                // The limited variants also mark on every call, whatever the
                                // delegated limited firing then does.
                                meter.mark();
                                super.fireLimited(attributes);
                            }

                            @Override
                            public void fireLimited(Supplier<Map<String, Object>> attributeSupplier) {
                                meter.mark();
                                super.fireLimited(attributeSupplier);
                            }
                        };
                    }
                }
            };
        }
    }
}
