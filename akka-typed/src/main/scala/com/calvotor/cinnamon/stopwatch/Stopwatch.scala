package com.calvotor.cinnamon.stopwatch

/**
 * Measures the time of named pieces of code and records it under that name.
 */
trait Stopwatch {
  /**
   * Times the block and records its time.
   */
  def wrap[T](name: String)(block: => T): T
  def wrap(name: String, runnable: Runnable): Unit

  /**
   * Starts the named stopwatch and runs the block; stop(name) records the time since the start.
   */
  def start[T](name: String)(block: => T): T
  def start(name: String, runnable: Runnable): Unit
  def activate(name: String): Unit

  /**
   * Records the time since the named stopwatch started. A name that was not started records
   * nothing.
   */
  def stop(name: String): Unit
}
