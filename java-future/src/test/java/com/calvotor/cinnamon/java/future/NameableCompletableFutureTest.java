/*
 * Tests three things. Names set with withName nest and are restored even when the supplier throws.
 * disableContext returns its argument and clears the attached context only while an
 * instrumentation is registered. Enabled names match either exactly or by a trailing-wildcard
 * prefix. Registration is global, so the second test undoes it in finally.
 */
package com.calvotor.cinnamon.java.future;

import cinnamon.datastructure.TrailingWildcardMap;
import cinnamon.instrument.java.future.JavaFutureInstrumentation;
import cinnamon.instrument.java.future.JavaFutureMetadata;
import cinnamon.java.future.CinnamonJavaFutureInstrumentation;
import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import static org.junit.jupiter.api.Assertions.*;

class NameableCompletableFutureTest {

    @Test
    void namesNestAndComeBackEvenWhenTheSupplierThrows() {
        // The inner scope yields "inner"; after it ends, currentName must be back to "outer",
        // giving "inner outer".
        assertEquals("inner outer", NameableCompletableFuture.withName("outer",
            () -> NameableCompletableFuture.withName("inner", NameableCompletableFuture::currentName) + " " + NameableCompletableFuture.currentName()));
        assertThrows(IllegalStateException.class, () -> NameableCompletableFuture.withName("failing", () -> { throw new IllegalStateException(); }));
        // Null here shows that the throwing scope still removed its name.
        assertNull(NameableCompletableFuture.currentName());
        // The callback ignores its input 1 and returns the name that is current while it runs, so
        // the result must be "callback".
        NameableCompletionStage<String> stage = NameableCompletableFuture.nameable(CompletableFuture.completedFuture(1))
            .thenApplyNamed("callback", value -> NameableCompletableFuture.currentName());
        assertEquals("callback", stage.toCompletableFuture().join());
    }

    @Test
    void disableContextDropsTheContextOnlyWhenAnInstrumentationIsRegistered() throws Exception {
        CompletableFuture<Integer> future = new CompletableFuture<>();
        // With no instrumentation registered, both calls return their argument unchanged.
        assertSame(future, NameableCompletableFuture.disableContext(future));
        CompletionStage<Integer> stage = NameableCompletionStage.nameable(future);
        assertSame(stage, NameableCompletionStage.disableContext(stage));

        JavaFutureMetadata metadata = new JavaFutureMetadata();
        metadata.attachTo(future, "context");
        JavaFutureInstrumentation.register(CinnamonJavaFutureInstrumentation.create(ConfigFactory.load(), metadata), metadata);
        try {
            assertSame(future, NameableCompletableFuture.disableContext(future));
            // The same future comes back, but its metadata now extracts EMPTY_CONTEXT instead of
            // "context".
            assertSame(JavaFutureInstrumentation.EMPTY_CONTEXT, metadata.extractFrom(future));
        } finally {
            JavaFutureInstrumentation.register(null, null);
        }
        // With the instrumentation turned off in config, create throws DisabledException.
        assertThrows(JavaFutureInstrumentation.DisabledException.class, () -> CinnamonJavaFutureInstrumentation.create(
            ConfigFactory.parseString("cinnamon.java.future.instrumentation = off").withFallback(ConfigFactory.load()), metadata));
    }

    @Test
    void enabledNamesMatchWholeOrUpToATrailingWildcard() {
        TrailingWildcardMap names = new TrailingWildcardMap(List.of("orders", "db-*"));
        assertTrue(names.matches("orders"));
        assertTrue(names.matches("db-read"));
        // An entry without a wildcard matches only exactly, and "db-*" matches by prefix from the
        // start, so "web-db-read" fails.
        assertFalse(names.matches("orders-2"));
        assertFalse(names.matches("web-db-read"));
        assertTrue(new TrailingWildcardMap(List.of("*")).matches("anything"));
    }
}
