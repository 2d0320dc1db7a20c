/*
 * Bridges the instrumentation-side metric interfaces onto Codahale metrics that a CodaHaleAPI
 * creates and removes. metricsFor binds one Identity into a MetricFactory. Each create method
 * turns a Descriptor into a name through createName, has CodaHaleAPI build the matching Codahale
 * metric under that name, and returns a thin wrapper that forwards updates to it. Each wrapper's
 * destroy passes that same name back to CodaHaleAPI.remove together with identity.isDestroyable().
 * A null identity or a null descriptor returns the matching NONE object, so no name is built and
 * no metric is created.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.Counter;
import com.calvotor.cinnamon.metric.DoubleValueProvider;
import com.calvotor.cinnamon.metric.GaugeDouble;
import com.calvotor.cinnamon.metric.GaugeLong;
import com.calvotor.cinnamon.metric.LongValueProvider;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.ProvidingGaugeDouble;
import com.calvotor.cinnamon.metric.ProvidingGaugeLong;
import com.calvotor.cinnamon.metric.Rate;
import com.calvotor.cinnamon.metric.Recorder;

final class CodaHaleMetrics implements MetricBackend {

  private final CodaHaleAPI codaHaleAPI;

  CodaHaleMetrics(CodaHaleAPI codaHaleAPI) {
    this.codaHaleAPI = codaHaleAPI;
  }

  private CodaHaleAPI getMetricsAPI() {
    return codaHaleAPI;
  }

  /**
   * Builds a new factory on each call. The captured identity is shared by every wrapper that
   * factory creates, so it supplies all their names and destroy flags.
   */
  public MetricFactory metricsFor(Identity identity) {
    if (identity == null) {
      return MetricFactory.NONE;
    } else {
      return new MetricFactory() {
        // Reads the backend's API once into the factory; the anonymous metric classes below use
        // this field, which shadows the enclosing one.
        private final CodaHaleAPI codaHaleAPI = getMetricsAPI();

        public Counter createCounter(Descriptor descriptor) {
          if (descriptor == null) {
            return Counter.NONE;
          } else {
            return new Counter() {
              // Field initializers run in textual order, so metricName is set before the next
              // field passes it to createCounter. Swapping the two would hand createCounter a null
              // name, and the same order is kept in every wrapper below.
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final com.codahale.metrics.Counter counter = codaHaleAPI
                      .createCounter(metricName, identity, descriptor);

              public void decrement() {
                counter.dec();
              }

              public void decrement(long amount) {
                counter.dec(amount);
              }

              public void increment() {
                counter.inc();
              }

              public void increment(long amount) {
                counter.inc(amount);
              }

              public void destroy() {
                // Removes by the name computed at construction, so it targets the same metric that
                // was registered. The identity's destroyable flag is passed along for CodaHaleAPI
                // to act on.
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

        public GaugeDouble createGaugeDouble(Descriptor descriptor) {
          if (descriptor == null) {
            return GaugeDouble.NONE;
          } else {
            return new GaugeDouble() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final SettableGaugeDouble gauge = codaHaleAPI.createGaugeDouble(metricName, identity, descriptor);

              public void set(double value) {
                gauge.setValue(value);
              }

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

        public GaugeLong createGaugeLong(Descriptor descriptor) {
          if (descriptor == null) {
            return GaugeLong.NONE;
          } else {
            return new GaugeLong() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final SettableGaugeLong gauge = codaHaleAPI.createGaugeLong(metricName, identity, descriptor);

              public void set(long value) {
                gauge.setValue(value);
              }

              // Returns the value after the atomic step; for example, 4 becomes 5 and 5 is
              // returned.
              public long increment() {
                return gauge.increment();
              }

              public long decrement() {
                return gauge.decrement();
              }

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

        // The wrapper exposes only destroy. Values come from longValueProvider, which is handed to
        // CodaHaleAPI together with the name.
        public ProvidingGaugeLong createProvidingGaugeLong(Descriptor descriptor, LongValueProvider longValueProvider) {
          if (descriptor == null) {
            return ProvidingGaugeLong.NONE;
          } else {
            return new ProvidingGaugeLong() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final com.codahale.metrics.Gauge<Long> gauge = codaHaleAPI
                      .createProvidingGaugeLong(metricName, identity, descriptor, longValueProvider);

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

        public ProvidingGaugeDouble createProvidingGaugeDouble(Descriptor descriptor,
                                                               DoubleValueProvider doubleValueProvider) {
          if (descriptor == null) {
            return ProvidingGaugeDouble.NONE;
          } else {
            return new ProvidingGaugeDouble() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final com.codahale.metrics.Gauge<Double> gauge = codaHaleAPI
                      .createProvidingGaugeDouble(metricName, identity, descriptor, doubleValueProvider);

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }


        public Rate createRate(Descriptor descriptor) {
          if (descriptor == null) {
            return Rate.NONE;
          } else {
            return new Rate() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              // mark(count) below records count events at once, while mark() records a single
              // event.
              private final Meter meter = codaHaleAPI
                      .createMeter(metricName, identity, descriptor);

              public void mark() {
                meter.mark();
              }

              public void mark(long count) {
                meter.mark(count);
              }

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

        public Recorder createRecorder(Descriptor descriptor) {
          if (descriptor == null) {
            return Recorder.NONE;
          } else {
            return new Recorder() {
              private final String metricName = codaHaleAPI.createName(identity, descriptor);
              private final Histogram histogram = codaHaleAPI
                      .createHistogram(metricName, identity, descriptor);

              // Each recorded value goes into the histogram as one sample.
              public void record(long value) {
                histogram.update(value);
              }

              public void destroy() {
                codaHaleAPI.remove(metricName, identity.isDestroyable());
              }
            };
          }
        }

      };
    }
  }
}
