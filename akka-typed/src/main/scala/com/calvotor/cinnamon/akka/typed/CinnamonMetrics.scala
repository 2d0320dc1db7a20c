/*
 * Exposes metrics factories as an Akka Typed extension: Akka creates one CinnamonMetricsAdapter
 * per ActorSystem on first lookup and reuses it.
 */
package com.calvotor.cinnamon.akka.typed

import akka.actor.typed.{ ActorRef, ActorSystem, Extension, ExtensionId, TypedActorContext }
import com.calvotor.cinnamon.akka.CinnamonMetricsFactory
import com.calvotor.cinnamon.meta.Identity
import cinnamon.akka.typed.CinnamonMetricsAdapter

/**
 * [[CinnamonMetrics]] provides metrics instruments for Actors and `ActorSystem`s.
 */
abstract class CinnamonMetrics extends CinnamonMetricsFactory with Extension {
  /**
   * Each scope method returns another CinnamonMetrics, so scopes can be chosen per actor, system,
   * application or identity.
   */
  def metricsFor(actorRef: ActorRef[_]): CinnamonMetrics
  def metricsForSystem(): CinnamonMetrics
  def metricsForApplication(): CinnamonMetrics
  def metricsFor(identity: Identity): CinnamonMetrics
}

object CinnamonMetrics extends ExtensionId[CinnamonMetrics] {

  override def createExtension(system: ActorSystem[_]): CinnamonMetrics = new CinnamonMetricsAdapter(system)

  /**
   * Resolves the system extension, then narrows it with metricsFor to this actor's self ref.
   */
  def apply(context: TypedActorContext[_]): CinnamonMetrics = apply(context.asScala.system).metricsFor(context.asScala.self)

  def get(system: ActorSystem[_]): CinnamonMetrics = apply(system)
  def get(context: TypedActorContext[_]): CinnamonMetrics = apply(context)

}
