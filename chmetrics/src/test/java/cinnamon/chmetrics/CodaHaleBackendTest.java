/*
 * Tests the Coda Hale backend through GlobalBackends. Each test starts the backends from its own
 * settings laid over the loaded config, with a registry name made unique by a counter, and reads
 * the shared registry of that name. The step reporter and registrant write their start and stop
 * calls to a shared list, so the order in which the backend calls them can be checked.
 * SecondBackend wraps a second backend that publishes to "second", to show metrics and events
 * reach every started backend. After each test the backends are stopped.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.SharedMetricRegistries;
import com.codahale.metrics.WeightedSnapshot;
import com.calvotor.cinnamon.backend.Backend;
import com.calvotor.cinnamon.backend.GlobalBackends;
import com.calvotor.cinnamon.chmetrics.registrant.Registrant;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;
import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.Counter;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.management.ObjectName;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CodaHaleBackendTest {
    /**
     * Shared by the step classes and cleared by the test that reads it, before it starts the
     * backends.
     */
    static final List<String> steps = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts start calls, so the first start uses registry "test-1", the second "test-2", and no
     * test reads metrics left by another.
     */
    static int started = 0;

    public static class StepReporter implements Reporter {
        /**
         * The registry and context are taken and ignored; only the start and stop calls are
         * recorded.
         */
        public StepReporter(MetricRegistry registry, ReporterContext context) {}
        public void start() { steps.add("reporter start"); }
        public void stop() { steps.add("reporter stop"); }
    }

    public static class StepRegistrant implements Registrant {
        public MetricSet[] start() {
            steps.add("registrant start");
            // One set holding a counter named "registered", which the test expects to find in the
            // registry after start.
            return new MetricSet[] { () -> Map.of("registered", new com.codahale.metrics.Counter()) };
        }
        public void stop() { steps.add("registrant stop"); }
    }

    /**
     * A second Coda Hale backend, publishing its registry as "second".
     */
    public static class SecondBackend extends Backend {
        final CodaHaleBackend backend;
        public SecondBackend(CinnamonMeta meta, Config cfg, LoggingProvider logging) {
            // The parsed override comes first in withFallback, so its registry name wins over the
            // one in cfg.
            backend = new CodaHaleBackend(meta, ConfigFactory.parseString("cinnamon.chmetrics.registry-name = second").withFallback(cfg), logging);
        }
        public void start() { backend.start(); }
        public void shutdown() { backend.shutdown(); }
        public List<MetricBackend> createMetricBackends() { return backend.createMetricBackends(); }
        public List<EventBackend> createEventBackends() { return backend.createEventBackends(); }
    }

    static MetricRegistry start(String settings) {
        String name = "test-" + (++started);
        // The registry name is appended after the caller's settings; in HOCON the later value
        // wins, so it replaces any registry-name those settings carry.
        GlobalBackends.start(ConfigFactory.parseString(settings + "\ncinnamon.chmetrics.registry-name = " + name)
            .withFallback(ConfigFactory.load()));
        return SharedMetricRegistries.getOrCreate(name);
    }

    static Identity identity(boolean destroyable) {
        // Placed under the application identity, metrics of this identity are named
        // "application.jobs.j.<key>". A non-destroyable identity leaves its metrics in place on
        // destroy, as checked below.
        return Identity.createFor("jobs", "job").withName("j").setDestroyable(destroyable)
            .withParent(GlobalBackends.get().getCinnamonMeta().getApplicationIdentity()).build();
    }

    static Descriptor key(String key, String... hints) {
        // Hints select per-hint settings, as the reservoir test shows.
        return new Descriptor.Builder().withKey(key).withHints(List.of(hints)).build();
    }

    static String reporter(String name, String cls, String extra) {
        // Builds one block under cinnamon.chmetrics.reporters.<name>. extra goes on its own line,
        // and the frequency is an hour.
        return "cinnamon.chmetrics.reporters." + name + " { reporter-class = \"" + cls + "\"\n" + extra
            + "\nfrequency = 1h, convert-rates-to = SECONDS, convert-durations-to = SECONDS }\n";
    }

    @AfterEach
    void stop() {
        // get() is null after stop, as checked below, so the next test's start begins with no
        // backends.
        GlobalBackends.stop();
    }

    @Test
    void startsRegistrantsBeforeReportersAndStopsBoth() {
        steps.clear();
        MetricRegistry registry = start(reporter("steps", StepReporter.class.getName(), "")
            + "cinnamon.chmetrics.registrants.steps.registrant-class = \"" + StepRegistrant.class.getName() + "\"");
        assertEquals(List.of("registrant start", "reporter start"), steps);
        assertTrue(registry.getMetrics().containsKey("registered"));
        GlobalBackends.stop();
        assertNull(GlobalBackends.get());
        // Registrants start before reporters and stop after them, in reverse order.
        assertEquals(List.of("registrant start", "reporter start", "reporter stop", "registrant stop"), steps);
    }

    @Test
    void metricsLandInTheRegistryUnderTheirNames() {
        MetricRegistry registry = start("");
        MetricFactory metrics = GlobalBackends.get().metricsFor(identity(true));
        Counter counter = metrics.createCounter(key("counter"));
        counter.increment(3);
        // Incremented by 3 and decremented once, the counter reads 2.
        counter.decrement();
        // increment returns the new value 1, and 1 + 5 = 6; the gauge then reads 1.
        assertEquals(6, metrics.createGaugeLong(key("long")).increment() + 5);
        metrics.createGaugeDouble(key("double")).set(1.5);
        metrics.createProvidingGaugeLong(key("providing-long"), () -> 7L);
        metrics.createProvidingGaugeDouble(key("providing-double"), () -> 2.5);
        metrics.createRate(key("rate")).mark(4);
        metrics.createRecorder(key("recorder")).record(9);

        assertEquals(2, registry.counter("application.jobs.j.counter").getCount());
        Map<String, com.codahale.metrics.Gauge> gauges = registry.getGauges();
        assertEquals(1L, gauges.get("application.jobs.j.long").getValue());
        assertEquals(1.5, gauges.get("application.jobs.j.double").getValue());
        assertEquals(7L, gauges.get("application.jobs.j.providing-long").getValue());
        assertEquals(2.5, gauges.get("application.jobs.j.providing-double").getValue());
        assertEquals(4, registry.meter("application.jobs.j.rate").getCount());
        assertEquals(9, registry.histogram("application.jobs.j.recorder").getSnapshot().getMax());

        // A key already taken by another type of metric is refused, even between a long gauge and
        // a providing long gauge, or a double gauge and a long gauge.
        assertThrows(IllegalArgumentException.class, () -> metrics.createRate(key("counter")));
        assertThrows(IllegalArgumentException.class, () -> metrics.createGaugeLong(key("providing-long")));
        assertThrows(IllegalArgumentException.class, () -> metrics.createGaugeDouble(key("long")));
        // Destroy through a non-destroyable identity leaves the registry entry, while destroy on
        // the destroyable counter removes it.
        GlobalBackends.get().metricsFor(identity(false)).createCounter(key("counter")).destroy();
        assertTrue(registry.getMetrics().containsKey("application.jobs.j.counter"));
        counter.destroy();
        assertFalse(registry.getMetrics().containsKey("application.jobs.j.counter"));
    }

    @Test
    void eventsMarkTheirMeter() {
        MetricRegistry registry = start("");
        EventFactory events = GlobalBackends.get().eventsFor(identity(true));
        Event event = events.createEvent(key("failed"), Event.Severity.ERROR);
        event.fire(Map.of());
        event.fireLimited(Map.of());
        event.fireLimited(() -> Map.of());
        // One plain firing and two limited ones mark the meter three times.
        assertEquals(3, registry.meter("application.jobs.j.failed").getCount());
        // A null key gives Event.NONE rather than a new event.
        assertSame(Event.NONE, events.createEvent(null, Event.Severity.INFO));
    }

    @Test
    void metricsAndEventsGoToEveryStartedBackend() {
        // The backends entry adds SecondBackend beside the test's own backend, so the counter and
        // event below reach both registries.
        MetricRegistry first = start("cinnamon.backends.second.backend-class = \"" + SecondBackend.class.getName() + "\"");
        MetricRegistry second = SharedMetricRegistries.getOrCreate("second");
        Counter counter = GlobalBackends.get().metricsFor(identity(true)).createCounter(key("joined"));
        counter.increment();
        GlobalBackends.get().eventsFor(identity(true)).createEvent(key("fired"), Event.Severity.INFO).fire(Map.of());
        for (MetricRegistry registry : List.of(first, second)) {
            assertEquals(1, registry.counter("application.jobs.j.joined").getCount());
            assertEquals(1, registry.meter("application.jobs.j.fired").getCount());
        }
        counter.destroy();
        assertFalse(second.getMetrics().containsKey("application.jobs.j.joined"));
        // Drops "second" from the shared registries, so a later start of SecondBackend does not
        // find this test's metrics.
        SharedMetricRegistries.remove("second");
    }

    @Test
    void providedReportersReportTheRegistry() throws Exception {
        // Both streams are captured and restored in finally, even when an assertion fails.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            String provided = "com.calvotor.cinnamon.chmetrics.reporter.provided.";
            // no.such.Filter cannot be loaded, so the console reporter falls back to the default
            // filter and prints the message checked below.
            start(reporter("console", provided + "ConsoleReporter", "formatted-for = USA, filter.filter-class = no.such.Filter")
                + reporter("slf4j", provided + "Slf4jReporter", "output-to = metrics-log")
                + reporter("jmx", provided + "JmxReporter", "") + reporter("nop", provided + "NOPReporter", ""));
            GlobalBackends.get().metricsFor(identity(true)).createCounter(key("reported")).increment();
            // The JMX reporter registers an MBean in the "metrics" domain, named after the metric.
            assertFalse(ManagementFactory.getPlatformMBeanServer()
                .queryNames(new ObjectName("metrics:name=application.jobs.j.reported,*"), null).isEmpty());
            // Stopped while the streams are still captured, so output written on stop is kept.
            GlobalBackends.stop();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String report = printed.toString();
        assertTrue(report.contains("Cannot load the specified filter. Using default filter instead."), report);
        assertTrue(report.contains("-- Counters ----"), report);
        assertTrue(report.contains("metrics-log - type=COUNTER, name=application.jobs.j.reported, count=1"), report);
    }

    @Test
    void histogramsTakeTheConfiguredReservoirs() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            String sliding = "\"com.calvotor.cinnamon.chmetrics.histogram.SlidingWindowReservoirFactory\"";
            // The default reservoir keeps a sliding window of 2 values; metrics hinted "one" get a
            // window of 1.
            MetricRegistry configured = start("cinnamon.chmetrics.histogram.reservoir { factory-class = " + sliding + ", size = 2 }\n"
                + "cinnamon.chmetrics.hints.one.histogram.reservoir { factory-class = " + sliding + ", size = 1 }");
            MetricFactory metrics = GlobalBackends.get().metricsFor(identity(true));
            for (long value = 1; value <= 3; value++) {
                metrics.createRecorder(key("default")).record(value);
                // This key has hints "other" and "one"; only "one" has settings, and those are
                // used.
                metrics.createRecorder(key("hinted", "other", "one")).record(value);
            }
            // Values 1, 2, 3 are recorded: the window of 2 keeps 2 and 3, and the window of 1
            // keeps 3.
            assertArrayEquals(new long[] { 2, 3 }, configured.histogram("application.jobs.j.default").getSnapshot().getValues());
            assertArrayEquals(new long[] { 3 }, configured.histogram("application.jobs.j.hinted").getSnapshot().getValues());
            GlobalBackends.stop();

            // An unknown factory class falls back to the default reservoir, whose snapshot is a
            // WeightedSnapshot, and prints the message checked at the end.
            MetricRegistry registry = start("cinnamon.chmetrics.histogram.reservoir.factory-class = no.such.Factory");
            GlobalBackends.get().metricsFor(identity(true)).createRecorder(key("fallback")).record(1);
            assertInstanceOf(WeightedSnapshot.class, registry.histogram("application.jobs.j.fallback").getSnapshot());
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("Cannot load the specified ReservoirFactory. Using default reservoir instead."));
    }
}
