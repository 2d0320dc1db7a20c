/*
 * Pairs each Codahale metric kind the backend uses with a MetricMetadata built from an identity, a
 * descriptor and a cache size. The Counter, Meter and Histogram subclasses keep Codahale's own
 * update logic. The settable gauges inherit from this package's SettableGaugeLong and
 * SettableGaugeDouble. The providing and wrapped gauges implement Gauge directly and compute their
 * value on every getValue call. Each constructor builds its metadata once, and getMetadata returns
 * that same object.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Reservoir;
import com.calvotor.cinnamon.chmetrics.MetricMetadata;
import com.calvotor.cinnamon.chmetrics.MetricWithMetadata;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.DoubleValueProvider;
import com.calvotor.cinnamon.metric.LongValueProvider;

/**
 * Codahale metric types that also carry MetricMetadata (identity, descriptor, cache).
 * DefaultReporterMetadata checks for MetricWithMetadata with instanceof, so only these types get
 * derived names and tags.
 */
public class MetricsWithMetadata {

    /**
     * cacheSize goes straight into MetricMetadata; counting itself is inherited unchanged from
     * Codahale's Counter.
     */
    public static final class CounterWithMetadata extends Counter implements MetricWithMetadata {
        private MetricMetadata metadata;

        public CounterWithMetadata(Identity identity, Descriptor descriptor, int cacheSize) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
        }

        public MetricMetadata getMetadata() { return metadata; }
    }

    /**
     * Holds a long value despite its plain name, with setValue, increment and decrement inherited
     * from SettableGaugeLong.
     */
    public static final class SettableGaugeWithMetadata extends SettableGaugeLong implements MetricWithMetadata {
        private MetricMetadata metadata;

        public SettableGaugeWithMetadata(Identity identity, Descriptor descriptor, int cacheSize) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
        }
        public MetricMetadata getMetadata() { return metadata; }
    }

    public static final class SettableGaugeDoubleWithMetadata extends SettableGaugeDouble implements MetricWithMetadata {
        private MetricMetadata metadata;

        public SettableGaugeDoubleWithMetadata(Identity identity, Descriptor descriptor, int cacheSize) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
        }
        public MetricMetadata getMetadata() { return metadata; }
    }

    /**
     * Holds no value of its own: getValue calls the provider each time the gauge is read and boxes
     * the primitive result into a Long.
     */
    public static final class ProvidingGaugeLongWithMetadata implements Gauge<Long>, MetricWithMetadata {

        private MetricMetadata metadata;
        private LongValueProvider longValueProvider;

        public ProvidingGaugeLongWithMetadata(Identity identity, Descriptor descriptor, int cacheSize, LongValueProvider longValueProvider) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
            this.longValueProvider = longValueProvider;
        }
        public MetricMetadata getMetadata() { return metadata; }
        public Long getValue() { return longValueProvider.currentValue(); }
    }

    /**
     * Uses the same read-time scheme as the long form, boxing the provider's double into a Double.
     */
    public static final class ProvidingGaugeDoubleWithMetadata implements Gauge<Double>, MetricWithMetadata {

        private MetricMetadata metadata;
        private DoubleValueProvider doubleValueProvider;

        public ProvidingGaugeDoubleWithMetadata(Identity identity, Descriptor descriptor, int cacheSize, DoubleValueProvider doubleValueProvider) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
            this.doubleValueProvider = doubleValueProvider;
        }
        public MetricMetadata getMetadata() { return metadata; }
        public Double getValue() { return doubleValueProvider.currentValue(); }
    }

    /**
     * Adds metadata to an existing gauge by delegating getValue to it, so T is whatever the
     * wrapped gauge returns.
     */
    public static final class WrappedGaugeWithMetadata<T> implements Gauge<T>, MetricWithMetadata {

        private MetricMetadata metadata;
        private Gauge<T> wrapped;

        public WrappedGaugeWithMetadata(Identity identity, Descriptor descriptor, int cacheSize, Gauge<T> wrapped) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
            this.wrapped = wrapped;
        }
        public MetricMetadata getMetadata() { return metadata; }
        public T getValue() { return wrapped.getValue(); }
    }

    public static final class HistogramWithMetadata extends Histogram implements MetricWithMetadata {
        private MetricMetadata metadata;
        public HistogramWithMetadata(Identity identity, Descriptor descriptor, int cacheSize, Reservoir reservoir) {
            // Histogram's constructor must run first and takes the reservoir, which decides which
            // samples are kept for snapshots; the metadata is attached afterwards.
            super(reservoir);
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
        }

        public MetricMetadata getMetadata() { return metadata; }
    }

    /**
     * Rate tracking comes entirely from Codahale's Meter; only the metadata is added.
     */
    public static final class MeterWithMetadata extends Meter implements MetricWithMetadata {
        private MetricMetadata metadata;

        public MeterWithMetadata(Identity identity, Descriptor descriptor, int cacheSize) {
            this.metadata = new MetricMetadata(identity, descriptor, cacheSize);
        }

        public MetricMetadata getMetadata() { return metadata; }
    }
}
