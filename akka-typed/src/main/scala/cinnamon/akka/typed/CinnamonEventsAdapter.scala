/*
 * Lets typed actor code raise events through CinnamonEvents by delegating each call to one classic
 * CinnamonEvents instance. Scoping calls wrap the classic result in a new adapter, so chained
 * scoping stays on the typed interface. Event-creating calls return the classic CinnamonEvent
 * unchanged. The only state is the delegate, fixed at construction.
 */
package cinnamon.akka.typed

import akka.actor.typed.{ ActorRef, ActorSystem }
import com.calvotor.cinnamon.akka.{ CinnamonEvent, CinnamonEvents => ClassicCinnamonEvents }
import com.calvotor.cinnamon.akka.typed.CinnamonEvents
import com.calvotor.cinnamon.meta.{ Descriptor, Identity }
import akka.actor.typed.scaladsl.adapter._

final class CinnamonEventsAdapter(classicCinnamonEvents: ClassicCinnamonEvents) extends CinnamonEvents {
  /**
   * Converts the typed system with toClassic and gets the classic events object from the classic
   * companion's apply.
   */
  def this(system: ActorSystem[_]) = this(ClassicCinnamonEvents(system.toClassic))

  /**
   * The typed ref is converted with toClassic before scoping. Every scoping call builds a fresh
   * adapter, and none are cached.
   */
  override def eventsFor(actorRef: ActorRef[_]): CinnamonEvents =
    new CinnamonEventsAdapter(classicCinnamonEvents.eventsFor(actorRef.toClassic))

  override def eventsForSystem(): CinnamonEvents =
    new CinnamonEventsAdapter(classicCinnamonEvents.eventsForSystem)

  override def eventsForApplication(): CinnamonEvents =
    new CinnamonEventsAdapter(classicCinnamonEvents.eventsForApplication)

  override def eventsFor(identity: Identity): CinnamonEvents =
    new CinnamonEventsAdapter(classicCinnamonEvents.eventsFor(identity))

  override def createInfoEvent(name: String): CinnamonEvent =
    classicCinnamonEvents.createInfoEvent(name)

  override def createWarningEvent(name: String): CinnamonEvent =
    classicCinnamonEvents.createWarningEvent(name)

  override def createErrorEvent(name: String): CinnamonEvent =
    classicCinnamonEvents.createErrorEvent(name)

  override def createInfoEvent(descriptor: Descriptor): CinnamonEvent =
    classicCinnamonEvents.createInfoEvent(descriptor)

  override def createWarningEvent(descriptor: Descriptor): CinnamonEvent =
    classicCinnamonEvents.createWarningEvent(descriptor)

  override def createErrorEvent(descriptor: Descriptor): CinnamonEvent =
    classicCinnamonEvents.createErrorEvent(descriptor)
}
