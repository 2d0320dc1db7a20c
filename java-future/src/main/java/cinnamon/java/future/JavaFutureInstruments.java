/*
 * Holds the six metrics for one future name and turns lifecycle events into measurements. Each
 * event method reads the current time, records its metric and returns that time, so the caller can
 * pass it to the next step. One counter of currently scheduled work is shared by every future and
 * callback with this name.
 */
package cinnamon.java.future;

import cinnamon.time.Timestamp;

import com.calvotor.cinnamon.backend.Backends;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.Rate;
import com.calvotor.cinnamon.metric.Recorder;

import java.util.concurrent.atomic.AtomicLong;

public final class JavaFutureInstruments {
    final Identity identity;

    private final Rate createdFutures;
    private final Recorder completingTime;
    private final Recorder scheduledFutures;
    private final Recorder schedulingTime;
    private final Rate processedFutures;
    private final Recorder processingTime;

    /**
     * Goes up on scheduled and down on started, and each new value is recorded. For example, two
     * scheduled runs followed by one start record 1, 2, then 1.
     */
    private final AtomicLong currentlyScheduled = new AtomicLong(0L);

    public JavaFutureInstruments(String name, JavaFutureMeta meta, Backends backends) {
        // The future name becomes a child identity of the application identity, and all six
        // metrics are created for that identity.
        identity = meta.identity(name, backends.getCinnamonMeta().getApplicationIdentity());
        MetricFactory factory = backends.metricsFor(identity);
        createdFutures = factory.createRate(meta.descriptor.createdFutures);
        completingTime = factory.createRecorder(meta.descriptor.completingTime);
        scheduledFutures = factory.createRecorder(meta.descriptor.scheduledFutures);
        schedulingTime = factory.createRecorder(meta.descriptor.schedulingTime);
        processedFutures = factory.createRate(meta.descriptor.processedFutures);
        processingTime = factory.createRecorder(meta.descriptor.processingTime);
    }

    // Returns timestamp of futureCreated event
    public long created() {
        long now = Timestamp.now();
        createdFutures.mark();
        return now;
    }

    // Pass timestamp of futureCreated event
    public void completing(long createdTimestamp, long now) {
        // Records the time from creation to completion, in the units Timestamp.now() uses.
        completingTime.record(now - createdTimestamp);
    }

    // Returns timestamp of futureRunnableScheduled event
    public long scheduled() {
        long now = Timestamp.now();
        scheduledFutures.record(currentlyScheduled.incrementAndGet());
        return now;
    }

    // Pass timestamp of futureRunnableScheduled event.
    // Returns timestamp of futureRunnableStarted event
    public long started(long scheduledTimestamp) {
        long now = Timestamp.now();
        scheduledFutures.record(currentlyScheduled.decrementAndGet());
        // Queue wait, measured from scheduled to started. If scheduledTimestamp is 0 because
        // scheduling was never seen, the value is the raw current time.
        schedulingTime.record(now - scheduledTimestamp);
        return now;
    }

    // Pass timestamp of futureRunnableStarted event.
    // Returns timestamp of futureRunnableCompleted event
    public long processed(long startedTimestamp) {
        long now = Timestamp.now();
        processedFutures.mark();
        // Run time of the task or callback, measured from started to processed.
        processingTime.record(now - startedTimestamp);
        return now;
    }


    /**
     * Releases all six metrics; none of them should be used after this call.
     */
    public void destroy() {
        createdFutures.destroy();
        completingTime.destroy();
        scheduledFutures.destroy();
        schedulingTime.destroy();
        processedFutures.destroy();
        processingTime.destroy();
    }
}
