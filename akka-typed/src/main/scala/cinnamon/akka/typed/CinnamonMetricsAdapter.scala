/*
 * Exposes the classic metrics API to typed actor code by forwarding every CinnamonMetrics call to
 * one classic CinnamonMetrics delegate. Scoping calls by actor, system, application or identity
 * return a new adapter around the classic scoped object. A caller can therefore set a scope and
 * then create metrics without leaving the typed interface. Create calls return the classic metric
 * object itself, since both sides use the same metric types. The only state is the delegate, fixed
 * at construction.
 */
package cinnamon.akka.typed

import akka.actor.typed.{ ActorRef, ActorSystem }
import com.calvotor.cinnamon.akka.{ CinnamonMetrics => ClassicCinnamonMetrics, Timer }
import com.calvotor.cinnamon.akka.typed.CinnamonMetrics
import com.calvotor.cinnamon.meta.{ Descriptor, Identity }
import com.calvotor.cinnamon.metric._
import akka.actor.typed.scaladsl.adapter._

final class CinnamonMetricsAdapter(classicCinnamonMetrics: ClassicCinnamonMetrics) extends CinnamonMetrics {
  /**
   * Auxiliary constructor for callers that hold only a typed system. It converts the system with
   * toClassic and asks the classic companion's apply for that system's metrics object.
   */
  def this(system: ActorSystem[_]) = this(ClassicCinnamonMetrics(system.toClassic))

  /**
   * The typed ref is turned into its classic ref before scoping, and the scoped classic metrics is
   * wrapped again. For example, metricsFor(ref).createCounter("x") reaches the classic object
   * scoped to that actor.
   */
  override def metricsFor(actorRef: ActorRef[_]): CinnamonMetrics =
    new CinnamonMetricsAdapter(classicCinnamonMetrics.metricsFor(actorRef.toClassic))

  /**
   * Each scoping call allocates a fresh adapter and nothing is cached, so two calls give two
   * distinct adapters over whatever the classic side returns.
   */
  override def metricsForSystem(): CinnamonMetrics =
    new CinnamonMetricsAdapter(classicCinnamonMetrics.metricsForSystem)

  override def metricsForApplication(): CinnamonMetrics =
    new CinnamonMetricsAdapter(classicCinnamonMetrics.metricsForApplication)

  /**
   * Identity comes from the shared meta package, so it needs no conversion and is passed as is.
   */
  override def metricsFor(identity: Identity): CinnamonMetrics =
    new CinnamonMetricsAdapter(classicCinnamonMetrics.metricsFor(identity))

  /**
   * Counter overloads set the pattern that every metric kind below repeats. The forms are name
   * only, name with tags, name with hints, name with both, and a Descriptor form. Each forwards to
   * the classic overload with identical parameter types.
   */
  override def createCounter(name: String): Counter =
    classicCinnamonMetrics.createCounter(name)

  /**
   * Scala Map tags are handed over unchanged. Any checking or conversion of tags happens on the
   * classic side, not in this adapter.
   */
  override def createCounter(name: String, tags: Map[String, String]): Counter =
    classicCinnamonMetrics.createCounter(name, tags)

  /**
   * The java.util.Map variant serves Java callers. It forwards to the matching classic java.util
   * overload, so no Scala/Java collection conversion takes place here.
   */
  override def createCounter(name: String, tags: java.util.Map[String, String]): Counter =
    classicCinnamonMetrics.createCounter(name, tags)

  /**
   * Hints are a set of strings kept apart from tags. This overload passes hints with no tags.
   */
  override def createCounter(name: String, hints: Set[String]): Counter =
    classicCinnamonMetrics.createCounter(name, hints)

  override def createCounter(name: String, hints: java.util.Set[String]): Counter =
    classicCinnamonMetrics.createCounter(name, hints)

  /**
   * Tags and hints must both be Scala collections or both Java collections, because no mixed
   * overload exists. A caller holding a Scala Map and a java.util.Set must convert one of them
   * first.
   */
  override def createCounter(name: String, tags: Map[String, String], hints: Set[String]): Counter =
    classicCinnamonMetrics.createCounter(name, tags, hints)

  override def createCounter(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Counter =
    classicCinnamonMetrics.createCounter(name, tags, hints)

  /**
   * A Descriptor carries the metric's definition in one value, in place of name, tags and hints.
   * It is forwarded untouched.
   */
  override def createCounter(descriptor: Descriptor): Counter =
    classicCinnamonMetrics.createCounter(descriptor)

  /**
   * Double-valued gauge overloads in the same eight shapes as the counters. The classic
   * GaugeDouble is returned directly.
   */
  override def createGaugeDouble(name: String): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name)

  override def createGaugeDouble(name: String, tags: Map[String, String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, tags)

  override def createGaugeDouble(name: String, tags: java.util.Map[String, String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, tags)

  override def createGaugeDouble(name: String, hints: Set[String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, hints)

  override def createGaugeDouble(name: String, hints: java.util.Set[String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, hints)

  override def createGaugeDouble(name: String, tags: Map[String, String], hints: Set[String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, tags, hints)

  override def createGaugeDouble(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(name, tags, hints)

  override def createGaugeDouble(descriptor: Descriptor): GaugeDouble =
    classicCinnamonMetrics.createGaugeDouble(descriptor)

  /**
   * Long-valued gauge overloads that mirror the double gauges, with GaugeLong as the result type.
   */
  override def createGaugeLong(name: String): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name)

  override def createGaugeLong(name: String, tags: Map[String, String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, tags)

  override def createGaugeLong(name: String, tags: java.util.Map[String, String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, tags)

  override def createGaugeLong(name: String, hints: Set[String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, hints)

  override def createGaugeLong(name: String, hints: java.util.Set[String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, hints)

  override def createGaugeLong(name: String, tags: Map[String, String], hints: Set[String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, tags, hints)

  override def createGaugeLong(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(name, tags, hints)

  override def createGaugeLong(descriptor: Descriptor): GaugeLong =
    classicCinnamonMetrics.createGaugeLong(descriptor)

  /**
   * Providing gauges take a LongValueProvider alongside the name. The provider object is passed
   * through unchanged as the second argument, ahead of any tags or hints.
   */
  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: Map[String, String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, tags)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: java.util.Map[String, String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, tags)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, hints: Set[String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, hints)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, hints: java.util.Set[String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, hints)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: Map[String, String], hints: Set[String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, tags, hints)

  override def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: java.util.Map[String, String], hints: java.util.Set[String]): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(name, valueProvider, tags, hints)

  /**
   * In the Descriptor form the descriptor replaces the name, but the provider is still required as
   * the second argument.
   */
  override def createProvidingGaugeLong(descriptor: Descriptor, valueProvider: LongValueProvider): ProvidingGaugeLong =
    classicCinnamonMetrics.createProvidingGaugeLong(descriptor, valueProvider)

  /**
   * Double-provider counterpart of the providing gauges, using DoubleValueProvider and
   * ProvidingGaugeDouble in place of the long types.
   */
  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: Map[String, String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, tags)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: java.util.Map[String, String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, tags)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, hints: Set[String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, hints)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, hints: java.util.Set[String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, hints)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: Map[String, String], hints: Set[String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, tags, hints)

  override def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: java.util.Map[String, String], hints: java.util.Set[String]): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(name, valueProvider, tags, hints)

  override def createProvidingGaugeDouble(descriptor: Descriptor, valueProvider: DoubleValueProvider): ProvidingGaugeDouble =
    classicCinnamonMetrics.createProvidingGaugeDouble(descriptor, valueProvider)

  /**
   * Rate overloads use the same eight shapes as the counters and return the classic Rate.
   */
  override def createRate(name: String): Rate =
    classicCinnamonMetrics.createRate(name)

  override def createRate(name: String, tags: Map[String, String]): Rate =
    classicCinnamonMetrics.createRate(name, tags)

  override def createRate(name: String, tags: java.util.Map[String, String]): Rate =
    classicCinnamonMetrics.createRate(name, tags)

  override def createRate(name: String, hints: Set[String]): Rate =
    classicCinnamonMetrics.createRate(name, hints)

  override def createRate(name: String, hints: java.util.Set[String]): Rate =
    classicCinnamonMetrics.createRate(name, hints)

  override def createRate(name: String, tags: Map[String, String], hints: Set[String]): Rate =
    classicCinnamonMetrics.createRate(name, tags, hints)

  override def createRate(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Rate =
    classicCinnamonMetrics.createRate(name, tags, hints)

  override def createRate(descriptor: Descriptor): Rate =
    classicCinnamonMetrics.createRate(descriptor)

  /**
   * Recorder overloads, again in eight shapes, each forwarded one to one.
   */
  override def createRecorder(name: String): Recorder =
    classicCinnamonMetrics.createRecorder(name)

  override def createRecorder(name: String, tags: Map[String, String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, tags)

  override def createRecorder(name: String, tags: java.util.Map[String, String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, tags)

  override def createRecorder(name: String, hints: Set[String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, hints)

  override def createRecorder(name: String, hints: java.util.Set[String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, hints)

  override def createRecorder(name: String, tags: Map[String, String], hints: Set[String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, tags, hints)

  override def createRecorder(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Recorder =
    classicCinnamonMetrics.createRecorder(name, tags, hints)

  override def createRecorder(descriptor: Descriptor): Recorder =
    classicCinnamonMetrics.createRecorder(descriptor)

  /**
   * Timer is imported from the classic akka package rather than the metric package. These
   * overloads therefore return that classic Timer type itself.
   */
  override def createTimer(name: String): Timer =
    classicCinnamonMetrics.createTimer(name)

  override def createTimer(name: String, tags: Map[String, String]): Timer =
    classicCinnamonMetrics.createTimer(name, tags)

  override def createTimer(name: String, tags: java.util.Map[String, String]): Timer =
    classicCinnamonMetrics.createTimer(name, tags)

  override def createTimer(name: String, hints: Set[String]): Timer =
    classicCinnamonMetrics.createTimer(name, hints)

  override def createTimer(name: String, hints: java.util.Set[String]): Timer =
    classicCinnamonMetrics.createTimer(name, hints)

  override def createTimer(name: String, tags: Map[String, String], hints: Set[String]): Timer =
    classicCinnamonMetrics.createTimer(name, tags, hints)

  override def createTimer(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Timer =
    classicCinnamonMetrics.createTimer(name, tags, hints)

  /**
   * The Descriptor form closes each group. The class is final and keeps the delegate private, so
   * new classic overloads are reachable from typed code only once a forwarder is added here.
   */
  override def createTimer(descriptor: Descriptor): Timer =
    classicCinnamonMetrics.createTimer(descriptor)
}
