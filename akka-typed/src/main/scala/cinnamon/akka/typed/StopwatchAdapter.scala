/*
 * Gives typed actor code a Stopwatch by forwarding each call to the classic stopwatch of the same
 * system. That stopwatch is obtained once at construction and shared by all later calls.
 */
package cinnamon.akka.typed

import akka.actor.typed.ActorSystem
import com.calvotor.cinnamon.akka.typed.Stopwatch
import com.calvotor.cinnamon.akka.{ Stopwatch => ClassicStopwatch }
import akka.actor.typed.scaladsl.adapter._

final class StopwatchAdapter(system: ActorSystem[_]) extends Stopwatch {
  val classicStopwatch = ClassicStopwatch(system.toClassic)

  /**
   * The block stays by-name, so it is not evaluated here. The classic wrap decides when it runs,
   * and its result is returned.
   */
  def wrap[T](name: String)(block: => T): T = classicStopwatch.wrap(name)(block)
  def wrap(name: String, runnable: Runnable): Unit = classicStopwatch.wrap(name, runnable)
  def start[T](name: String)(block: => T): T = classicStopwatch.start(name)(block)
  def start(name: String, runnable: Runnable): Unit = classicStopwatch.start(name, runnable)
  def activate(name: String): Unit = classicStopwatch.activate(name)
  def stop(name: String): Unit = classicStopwatch.stop(name)
}
