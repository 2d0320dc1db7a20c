package com.calvotor.cinnamon.akka

import cinnamon.time.Timestamp
import com.calvotor.cinnamon.metric.Recorder

/**
 * Records the time of each block it times, in nanoseconds.
 */
final class Timer(recorder: Recorder) {
  def time[T](block: => T): T = {
    val start = Timestamp.now()
    try block finally recorder.record(Timestamp.now() - start)
  }
}
