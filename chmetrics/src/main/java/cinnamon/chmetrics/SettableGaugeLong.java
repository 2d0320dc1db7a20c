/*
 * Codahale gauge holding a long that callers set, increment or decrement, read back by getValue
 * and starting at zero.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;

import java.util.concurrent.atomic.AtomicLong;

class SettableGaugeLong implements Metric, Gauge<Long> {
  /**
   * AtomicLong lets concurrent increments and decrements proceed without losing updates.
   */
  private final AtomicLong value = new AtomicLong(0L);

  public void setValue(long value) {
    this.value.set(value);
  }

  /**
   * Package-private and returns the new value; for example, 0 becomes 1 and 1 is returned.
   */
  long increment() {
    return this.value.incrementAndGet();
  }

  long decrement() {
    return this.value.decrementAndGet();
  }

  public Long getValue() {
    return value.get();
  }
}
