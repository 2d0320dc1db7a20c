/*
 * Times named code for an actor system and records each duration into the recorder of that name
 * among the system-scoped metrics. wrap times a block through a timer. start and activate put a
 * start timestamp into a concurrent map, and stop removes it and records the difference.
 */
package com.calvotor.cinnamon.akka

import akka.actor.{ ExtendedActorSystem, Extension, ExtensionId }
import cinnamon.time.Timestamp

import java.util.concurrent.ConcurrentHashMap

/**
 * Records each measured time in the recorder of its name, among the metrics of the actor system.
 */
final class Stopwatch(system: ExtendedActorSystem) extends com.calvotor.cinnamon.stopwatch.Stopwatch with Extension {
  private val metrics = CinnamonMetrics(system)
  private val started = new ConcurrentHashMap[String, java.lang.Long]

  def wrap[T](name: String)(block: => T): T = metrics.createTimer(name).time(block)
  def wrap(name: String, runnable: Runnable): Unit = wrap(name)(runnable.run())
  def start[T](name: String)(block: => T): T = { activate(name); block }
  def start(name: String, runnable: Runnable): Unit = start(name)(runnable.run())
  def activate(name: String): Unit = started.put(name, Timestamp.now())

  /**
   * remove returns null for a name that was never started or was already stopped, so a second stop
   * records nothing.
   */
  def stop(name: String): Unit = started.remove(name) match {
    case null  =>
    case start => metrics.createRecorder(name).record(Timestamp.now() - start)
  }
}

object Stopwatch extends ExtensionId[Stopwatch] {
  override def createExtension(system: ExtendedActorSystem): Stopwatch = new Stopwatch(system)
}
