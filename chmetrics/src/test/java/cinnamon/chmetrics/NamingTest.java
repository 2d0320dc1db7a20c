/*
 * Tests how metric names are built, how reporter metadata is cached and how Delta works. The
 * formatter joins parts with "/" and applies two encodings in turn. The namer and the reporter
 * metadata use it to name a metric of an actor under an application.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Metric;
import com.calvotor.cinnamon.chmetrics.reporter.MetadataCache;
import com.calvotor.cinnamon.chmetrics.reporter.formatter.DefaultFormatter;
import com.calvotor.cinnamon.chmetrics.reporter.namer.DefaultNamer;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class NamingTest {
    /**
     * Encodings apply in order, so "a.b" becomes "a_b" and then "a-b"; the second rule rewrites
     * what the first wrote.
     */
    final DefaultFormatter formatter = new DefaultFormatter(ConfigFactory.parseString(
        "delimiter = \"/\", encode = [{ from = \".\", to = \"_\" }, { from = \"_\", to = \"-\" }]"));
    final Identity application = Identity.createFor(null, "application").withName("app").build();
    final Identity actor = Identity.createFor("actors", "actor").withName("a.1").withParent(application).build();
    final Descriptor descriptor = new Descriptor.Builder().withGroupName("group").withKey("sent")
        .withTags(Map.of("kind", "x")).build();

    @Test
    void formatterEncodesInOrderAndJoinsNonEmptyParts() {
        assertEquals("a-b", formatter.encode("a.b"));
        // null encodes to "unknown".
        assertEquals("unknown", formatter.encode(null));
        // null and empty parts are dropped before joining.
        assertEquals("a/b", formatter.join(Arrays.asList("a", null, "", "b")));
    }

    @Test
    void namerBuildsNamesFromTheIdentityAndItsParents() {
        DefaultNamer namer = new DefaultNamer(formatter);
        // The full name runs group, application name, category, encoded actor name "a-1", tag key
        // and value, then key; the simple name keeps only category and key.
        assertEquals("group/app/actors/a-1/kind/x/sent", namer.name(actor, descriptor));
        assertEquals("actors/sent", namer.simpleName(actor, descriptor));
        assertEquals("group/app/actors/a-1/kind/x/sent", namer.uniqueName(actor, descriptor));
        // The application identity has no category, so only its name is added.
        assertEquals("group/app/kind/x/sent", namer.name(application, descriptor));
    }

    @Test
    void reporterMetadataGivesTagsAndCachesPerReporter() {
        DefaultNamer namer = new DefaultNamer(formatter);
        Metric counter = new MetricsWithMetadata.CounterWithMetadata(actor, descriptor, 2);
        DefaultReporterMetadata first = new DefaultReporterMetadata(0, namer);
        // Tags keep the raw name "a.1", without the encoding.
        assertEquals(Map.of("application", "app", "actor", "a.1", "kind", "x"), first.getTags(counter, false));
        assertEquals("actors/sent", first.getSimpleName(counter, "default"));
        // A counter carrying no identity falls back to the given default name.
        assertEquals("default", first.getUniqueName(new com.codahale.metrics.Counter(), "default"));

        List<String> computed = new ArrayList<>();
        // The cache computes a value once per name, so the second get below is served from it and
        // computed holds one entry. A cache from metadata with another index is separate and
        // computes its own.
        MetadataCache<String> cache = first.createCache((name, metric) -> { computed.add(name); return name + "!"; });
        MetadataCache<String> other = new DefaultReporterMetadata(1, namer).createCache((name, metric) -> name + "?");
        assertEquals("c!", cache.get("c", counter));
        assertEquals("c!", cache.get("c", counter));
        assertEquals("c?", other.get("c", counter));
        assertEquals(List.of("c"), computed);
    }

    @Test
    void deltaIsTheChangeSinceTheLastValue() {
        Delta delta = new Delta();
        // The first update counts from 0 and gives 5; the next gives 8 - 5 = 3.
        assertEquals(5, delta.updateAndGetDelta(5));
        assertEquals(3, delta.updateAndGetDelta(8));
    }
}
