/*
 * Codahale gauge whose double is pushed in by setValue and read back on demand, starting at 0.0.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;

class SettableGaugeDouble implements Metric, Gauge<Double> {
  /**
   * volatile makes a value set on one thread visible to a reader on another thread.
   */
  private volatile double value = 0.0;

  public void setValue(double value) {
    this.value = value;
  }

  public Double getValue() {
    return value;
  }
}
