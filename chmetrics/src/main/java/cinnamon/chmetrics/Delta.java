package cinnamon.chmetrics;

// Remembers the last value seen and returns the change since the previous update
public class Delta {
  private long lastValue = 0;

  /**
   * lastValue starts at 0, so the first call returns presentValue itself. For example, calls with
   * 5 then 8 return 5 and then 3.
   */
  public long updateAndGetDelta(long presentValue) {
    long deltaValue = presentValue - lastValue;
    lastValue = presentValue;
    return deltaValue;
  }
}
