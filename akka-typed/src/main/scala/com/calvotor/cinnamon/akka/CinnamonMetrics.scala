package com.calvotor.cinnamon.akka

import akka.actor.{ ActorRef, ActorSystem, ExtendedActorSystem, Extension, ExtensionId }
import com.calvotor.cinnamon.backend.{ Backends, GlobalBackends }
import com.calvotor.cinnamon.meta.{ Descriptor, Identity }
import com.calvotor.cinnamon.metric._

/**
 * Metrics of one scope: an actor, the actor system, the application or a given identity. They are
 * created in the started backends; with none started, every metric is the NONE one.
 */
final class CinnamonMetrics private[akka] (system: ActorSystem, scope: Backends => Identity) extends CinnamonMetricsFactory with Extension {

  def metricsFor(actorRef: ActorRef): CinnamonMetrics = new CinnamonMetrics(system, Scope.actor(system, actorRef))
  def metricsForSystem: CinnamonMetrics = new CinnamonMetrics(system, Scope.system(system))
  def metricsForApplication: CinnamonMetrics = new CinnamonMetrics(system, Scope.application)
  def metricsFor(identity: Identity): CinnamonMetrics = new CinnamonMetrics(system, _ => identity)

  private def metrics: MetricFactory = GlobalBackends.get() match {
    case null     => MetricFactory.NONE
    case backends => backends.metricsFor(scope(backends))
  }

  def createCounter(descriptor: Descriptor): Counter = metrics.createCounter(descriptor)
  def createGaugeDouble(descriptor: Descriptor): GaugeDouble = metrics.createGaugeDouble(descriptor)
  def createGaugeLong(descriptor: Descriptor): GaugeLong = metrics.createGaugeLong(descriptor)
  def createProvidingGaugeLong(descriptor: Descriptor, valueProvider: LongValueProvider): ProvidingGaugeLong =
    metrics.createProvidingGaugeLong(descriptor, valueProvider)
  def createProvidingGaugeDouble(descriptor: Descriptor, valueProvider: DoubleValueProvider): ProvidingGaugeDouble =
    metrics.createProvidingGaugeDouble(descriptor, valueProvider)
  def createRate(descriptor: Descriptor): Rate = metrics.createRate(descriptor)
  def createRecorder(descriptor: Descriptor): Recorder = metrics.createRecorder(descriptor)
}

/**
 * The extension itself is scoped to its actor system.
 */
object CinnamonMetrics extends ExtensionId[CinnamonMetrics] {
  override def createExtension(system: ExtendedActorSystem): CinnamonMetrics = new CinnamonMetrics(system, Scope.system(system))
}

/**
 * The identities of the scopes: the application's comes from CinnamonMeta, a system's is named by
 * the system's name and sits under it, and an actor's is named by the actor's path and sits under
 * its system's.
 */
private[akka] object Scope {
  val application: Backends => Identity = _.getCinnamonMeta.getApplicationIdentity

  def system(system: ActorSystem): Backends => Identity =
    backends => Identity.createFor("systems", "system").withName(system.name).withParent(application(backends)).build()

  def actor(system: ActorSystem, actorRef: ActorRef): Backends => Identity =
    backends => Identity.createFor("actors", "actor").withName(actorRef.path.toStringWithoutAddress)
      .withParent(Scope.system(system)(backends)).build()
}
