/*
 * Records timing metrics for CompletableFutures that are created, or get callbacks added, while a
 * thread-local name is set that matches the configured name patterns. One JavaFutureInstruments is
 * cached per name, and a FutureContext carries timestamps for one future or one callback between
 * lifecycle hooks. A future's context is attached through metadata on creation and read back when
 * it completes or schedules a runnable. The context returned by a scheduled hook comes back as
 * runnableContext to the started and completed hooks, so each run goes scheduled, then started,
 * then processed. Futures that are not tracked get EMPTY_CONTEXT and record nothing.
 */
package cinnamon.java.future;

import cinnamon.datastructure.TrailingWildcardMap;
import cinnamon.instrument.java.future.JavaFutureInstrumentation;
import cinnamon.instrument.java.future.JavaFutureMetadata;
import cinnamon.config.Configuration;
import com.typesafe.config.Config;
import cinnamon.time.Timestamp;

import com.calvotor.cinnamon.backend.Backends;
import com.calvotor.cinnamon.backend.GlobalBackends;
import com.calvotor.cinnamon.java.future.NameableCompletableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public class CinnamonJavaFutureInstrumentation extends JavaFutureInstrumentation {
    public static final String INSTRUMENTATION_SETTING = "cinnamon.java.future.instrumentation";
    public static final String NAMES_SETTING = "cinnamon.java.future.metrics.names";

    final JavaFutureMeta javaFutureMeta;
    private final JavaFutureMetadata metadata;
    private final TrailingWildcardMap enabledNames;

    /**
     * Throws DisabledException when the instrumentation setting is false, so no instance exists
     * and no hooks run; otherwise it builds the instrumentation from the same config.
     */
    public static JavaFutureInstrumentation create(Config config, JavaFutureMetadata metadata) throws DisabledException {
        if (!Configuration.getBoolean(config, INSTRUMENTATION_SETTING)) {
            throw new DisabledException("");
        }
        return new CinnamonJavaFutureInstrumentation(config, metadata);
    }

    /**
     * Keyed by future name; all futures and callbacks with the same name share one set of metrics.
     */
    private final ConcurrentHashMap<String, JavaFutureInstruments> futureInstruments = new ConcurrentHashMap<>();


    public CinnamonJavaFutureInstrumentation(Config config, JavaFutureMetadata metadata) {
        this.metadata = metadata;
        javaFutureMeta = new JavaFutureMeta(config);
        enabledNames = new TrailingWildcardMap(Configuration.getStringList(config, NAMES_SETTING));
    }

    public static CinnamonJavaFutureInstrumentation get() {
        return (CinnamonJavaFutureInstrumentation) access(CinnamonJavaFutureInstrumentation.class);
    }

    /**
     * Keeps the timestamps that each instrument call returns, so the next step can measure from
     * the previous one: started measures from scheduledTimestamp and processed from
     * startedTimestamp. If a step is skipped, the next duration is measured from 0.
     */
    static final class FutureContext {
        long createdTimestamp = 0L;
        long scheduledTimestamp = 0L;
        long startedTimestamp = 0L;
        long processedTimestamp = 0L;
        /**
         * Atomic because completion can be attempted from several threads; it stays 0 until the
         * first completing call claims it.
         */
        AtomicLong completedTimestamp = new AtomicLong(0L);
        private final JavaFutureInstruments instruments;

        FutureContext(JavaFutureInstruments instruments) {
            this.instruments = instruments;
        }

        /**
         * Returns null for EMPTY_CONTEXT, null or any other object, and callers take null to mean
         * an untracked future.
         */
        static FutureContext from(Object context) {
            return (context instanceof FutureContext) ? (FutureContext) context : null;
        }

        FutureContext created() {
            createdTimestamp = instruments.created();
            return this;
        }

        FutureContext completing() {
            long now = Timestamp.now();
            // Only the first completion records a time. If complete() is called twice, the second
            // call finds a non-zero value and records nothing.
            if (completedTimestamp.compareAndSet(0L, now)) {
                instruments.completing(createdTimestamp, now);
            }
            return this;
        }

        FutureContext scheduled() {
            scheduledTimestamp = instruments.scheduled();
            return this;
        }

        FutureContext started() {
            startedTimestamp = instruments.started(scheduledTimestamp);
            return this;
        }

        FutureContext processed() {
            processedTimestamp = instruments.processed(startedTimestamp);
            return this;
        }
    }

    /**
     * Returns null when no name is set on this thread, no global backends exist, or the name does
     * not match any enabled pattern.
     */
    private JavaFutureInstruments instrumentsForNamedFuture() {
        String name = NameableCompletableFuture.currentName();
        Backends backends = GlobalBackends.get();
        if (name != null && backends != null && enabledNames.matches(name)) {
            // computeIfAbsent makes concurrent first uses of a name create and share a single
            // instruments object.
            return futureInstruments.computeIfAbsent(name, key -> new JavaFutureInstruments(name, javaFutureMeta, backends));
        } else {
            return null;
        }
    }


    /* CompletionStage INSTRUMENTATION */

    public void futureCreated(CompletableFuture<?> future) {
        JavaFutureInstruments instruments = instrumentsForNamedFuture();
        if (instruments != null) {
            // created() marks the created-futures rate and stores the timestamp that completing
            // later measures from.
            metadata.attachTo(future, new FutureContext(instruments).created());
        }
    }

    public Object futureCompleting(CompletableFuture<?> future) {
        FutureContext context = FutureContext.from(metadata.extractFrom(future));
        if (context != null) {
            context.completing();
        }
        // Always returns EMPTY_CONTEXT, tracked or not; the completion time is recorded on the
        // attached context instead.
        return EMPTY_CONTEXT;
    }

    public Object futureJoin(CompletableFuture<?> future, CompletableFuture<?> dependency, Object result, Object context) {
        return EMPTY_CONTEXT;
    }

    public Object futureRunnableScheduled(CompletableFuture<?> future, Executor executor) {
        // Async runnables reuse the future's own attached context, so its scheduled, started and
        // processed timestamps go on that one object.
        FutureContext context = FutureContext.from(metadata.extractFrom(future));
        return (context != null) ? context.scheduled() : EMPTY_CONTEXT;
    }

    public Object futureRunnableStarted(CompletableFuture<?> future, Executor executor, Object runnableContext) {
        FutureContext context = FutureContext.from(runnableContext);
        return (context != null) ? context.started() : EMPTY_CONTEXT;
    }

    public void futureRunnableCompleted(CompletableFuture<?> future, Executor executor, Object runnableContext) {
        FutureContext context = FutureContext.from(runnableContext);
        if (context != null) context.processed();
    }

    public Object futureCallbackAdded(CompletableFuture<?> future, Executor executor) {
        JavaFutureInstruments instruments = instrumentsForNamedFuture();
        // A callback gets a fresh context, separate from the future's, using the name current when
        // the callback is added. created() is not called, so no created-futures mark is made.
        return (instruments != null) ? new FutureContext(instruments) : EMPTY_CONTEXT;
    }

    public Object futureCallbackScheduled(CompletableFuture<?> future, Executor executor, Object originalContext, Object runnableContext) {
        // Reads originalContext, the value returned by futureCallbackAdded, and ignores the
        // runnableContext argument.
        FutureContext context = FutureContext.from(originalContext);
        return (context != null) ? context.scheduled() : EMPTY_CONTEXT;
    }

    public Object futureCallbackStarted(CompletableFuture<?> future, Executor executor, Object runnableContext) {
        FutureContext context = FutureContext.from(runnableContext);
        return (context != null) ? context.started() : EMPTY_CONTEXT;
    }

    public void futureCallbackCompleted(CompletableFuture<?> future, Executor executor, Object runnableContext) {
        FutureContext context = FutureContext.from(runnableContext);
        if (context != null) context.processed();
    }
}
