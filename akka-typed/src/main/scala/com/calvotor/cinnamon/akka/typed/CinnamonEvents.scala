/*
 * Exposes event factories as an Akka Typed extension, so Akka creates one CinnamonEventsAdapter
 * per ActorSystem on first lookup and reuses it.
 */
package com.calvotor.cinnamon.akka.typed

import akka.actor.typed.{ ActorRef, ActorSystem, Extension, ExtensionId, TypedActorContext }
import com.calvotor.cinnamon.akka.CinnamonEventsFactory
import com.calvotor.cinnamon.meta.Identity
import cinnamon.akka.typed._

/**
 * [[CinnamonEvents]] provides events for Actors and `ActorSystem`s.
 */
abstract class CinnamonEvents extends CinnamonEventsFactory with Extension {
  def eventsFor(actorRef: ActorRef[_]): CinnamonEvents
  def eventsForSystem(): CinnamonEvents
  def eventsForApplication(): CinnamonEvents
  def eventsFor(identity: Identity): CinnamonEvents
}

object CinnamonEvents extends ExtensionId[CinnamonEvents] {

  override def createExtension(system: ActorSystem[_]): CinnamonEvents = new CinnamonEventsAdapter(system)

  /**
   * Looks up the system-wide extension first, then scopes it to the actor's own ref, so callers
   * get the eventsFor result rather than the shared instance.
   */
  def apply(context: TypedActorContext[_]): CinnamonEvents = apply(context.asScala.system).eventsFor(context.asScala.self)

  def get(system: ActorSystem[_]): CinnamonEvents = apply(system)
  def get(context: TypedActorContext[_]): CinnamonEvents = apply(context)

}
