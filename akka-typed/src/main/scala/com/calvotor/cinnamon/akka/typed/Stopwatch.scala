/*
 * Registers the stopwatch as an Akka Typed extension, so each ActorSystem gets one
 * StopwatchAdapter, created on first lookup through get or apply.
 */
package com.calvotor.cinnamon.akka.typed

import akka.actor.typed.{ActorSystem, Extension, ExtensionId}
import cinnamon.akka.typed._

/**
 * [[Stopwatch]] helps you measure time in code.
 */
trait Stopwatch extends com.calvotor.cinnamon.stopwatch.Stopwatch with Extension

object Stopwatch extends ExtensionId[Stopwatch] {
  override def createExtension(system: ActorSystem[_]): Stopwatch = new StopwatchAdapter(system)
  def get(system: ActorSystem[_]): Stopwatch = apply(system)
}
