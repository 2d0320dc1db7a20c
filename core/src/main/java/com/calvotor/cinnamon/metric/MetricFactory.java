/*
 * Builds each metric kind from a Descriptor. The two providing gauges also take a value provider;
 * their value is read from it rather than pushed by the caller. NONE returns the matching no-op
 * NONE of each kind, so callers always get a non-null metric whose calls do nothing.
 */
package com.calvotor.cinnamon.metric;

import com.calvotor.cinnamon.meta.Descriptor;

/**
 * Creates the metrics of one identity.
 */
public interface MetricFactory {
    Counter createCounter(Descriptor descriptor);
    GaugeDouble createGaugeDouble(Descriptor descriptor);
    GaugeLong createGaugeLong(Descriptor descriptor);
    ProvidingGaugeLong createProvidingGaugeLong(Descriptor descriptor, LongValueProvider longValueProvider);
    ProvidingGaugeDouble createProvidingGaugeDouble(Descriptor descriptor, DoubleValueProvider doubleValueProvider);
    Rate createRate(Descriptor descriptor);
    Recorder createRecorder(Descriptor descriptor);

    /**
     * Ignores every argument, providers included, and returns the shared static NONE of each type,
     * so repeated calls yield the same object.
     */
    MetricFactory NONE = new MetricFactory() {
        public Counter createCounter(Descriptor descriptor) { return Counter.NONE; }
        public GaugeDouble createGaugeDouble(Descriptor descriptor) { return GaugeDouble.NONE; }
        public GaugeLong createGaugeLong(Descriptor descriptor) { return GaugeLong.NONE; }
        public ProvidingGaugeLong createProvidingGaugeLong(Descriptor descriptor, LongValueProvider longValueProvider) { return ProvidingGaugeLong.NONE; }
        public ProvidingGaugeDouble createProvidingGaugeDouble(Descriptor descriptor, DoubleValueProvider doubleValueProvider) { return ProvidingGaugeDouble.NONE; }
        public Rate createRate(Descriptor descriptor) { return Rate.NONE; }
        public Recorder createRecorder(Descriptor descriptor) { return Recorder.NONE; }
    };
}
