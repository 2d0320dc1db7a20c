/*
 * Builds info, warning and error events for one scope and wraps them so callers can fire them.
 * Each create call reads the global backends again and turns the scope function into an identity
 * against them. So the same CinnamonEvents gives real events once backends are started, and events
 * from the NONE factory while none are. The eventsFor variants only swap the scope function. The
 * extension registered per actor system starts with the system scope.
 */
package com.calvotor.cinnamon.akka

import akka.actor.{ ActorRef, ActorSystem, ExtendedActorSystem, Extension, ExtensionId }
import com.calvotor.cinnamon.backend.{ Backends, GlobalBackends }
import com.calvotor.cinnamon.event.{ Event, EventFactory }
import com.calvotor.cinnamon.meta.{ Descriptor, Identity }

/**
 * Creates info, warning and error events by descriptor, or by name, which makes the descriptor's
 * key.
 */
trait CinnamonEventsFactory {
  def createInfoEvent(descriptor: Descriptor): CinnamonEvent
  def createWarningEvent(descriptor: Descriptor): CinnamonEvent
  def createErrorEvent(descriptor: Descriptor): CinnamonEvent
  /**
   * The name-based variants build a descriptor keyed by the name with empty tags and hints, then
   * reuse the descriptor method.
   */
  def createInfoEvent(name: String): CinnamonEvent = createInfoEvent(CinnamonMetricsFactory.descriptor(name))
  def createWarningEvent(name: String): CinnamonEvent = createWarningEvent(CinnamonMetricsFactory.descriptor(name))
  def createErrorEvent(name: String): CinnamonEvent = createErrorEvent(CinnamonMetricsFactory.descriptor(name))
}

/**
 * An event that the started backends made, to fire.
 */
final class CinnamonEvent(event: Event) {
  def fire(): Unit = event.fire(java.util.Collections.emptyMap())
}

/**
 * Events of one scope, as CinnamonMetrics has them.
 */
final class CinnamonEvents private[akka] (system: ActorSystem, scope: Backends => Identity) extends CinnamonEventsFactory with Extension {

  def eventsFor(actorRef: ActorRef): CinnamonEvents = new CinnamonEvents(system, Scope.actor(system, actorRef))
  def eventsForSystem: CinnamonEvents = new CinnamonEvents(system, Scope.system(system))
  def eventsForApplication: CinnamonEvents = new CinnamonEvents(system, Scope.application)
  /**
   * The given identity is returned as it is, whichever backends are running.
   */
  def eventsFor(identity: Identity): CinnamonEvents = new CinnamonEvents(system, _ => identity)

  private def create(descriptor: Descriptor, severity: Event.Severity): CinnamonEvent = {
    // A null from GlobalBackends.get() means no backends are started, so the NONE factory is used
    // instead of failing.
    val events = GlobalBackends.get() match {
      case null     => EventFactory.NONE
      case backends => backends.eventsFor(scope(backends))
    }
    new CinnamonEvent(events.createEvent(descriptor, severity))
  }

  def createInfoEvent(descriptor: Descriptor): CinnamonEvent = create(descriptor, Event.Severity.INFO)
  def createWarningEvent(descriptor: Descriptor): CinnamonEvent = create(descriptor, Event.Severity.WARNING)
  def createErrorEvent(descriptor: Descriptor): CinnamonEvent = create(descriptor, Event.Severity.ERROR)
}

object CinnamonEvents extends ExtensionId[CinnamonEvents] {
  override def createExtension(system: ExtendedActorSystem): CinnamonEvents = new CinnamonEvents(system, Scope.system(system))
}
