/*
 * Turns every name-based metric request into a Descriptor and routes it to one abstract method per
 * metric kind. An implementer supplies only the seven descriptor methods and inherits all the
 * overloads. For each kind, the overloads come in pairs of Scala collections and java.util
 * collections, taking tags, hints or both. Scala collections are converted with asJava before they
 * reach the shared descriptor builder. Timers are not a kind of their own: they wrap the recorder
 * made for the same descriptor.
 */
package com.calvotor.cinnamon.akka

import com.calvotor.cinnamon.meta.Descriptor
import com.calvotor.cinnamon.metric._

import scala.jdk.CollectionConverters._

/**
 * Creates metrics by descriptor, or by name with tags, hints or both. A name, its tags and its
 * hints make the descriptor's key, tags and hints.
 */
trait CinnamonMetricsFactory {
  import CinnamonMetricsFactory.descriptor

  /**
   * One of the seven abstract entry points: every counter overload below ends here with a built
   * descriptor, so an implementation decides scope and backend once for all of them.
   */
  def createCounter(descriptor: Descriptor): Counter
  def createCounter(name: String): Counter = createCounter(descriptor(name))
  /**
   * Scala maps are converted to java.util views with asJava, and hints default to the empty set.
   * For name "messages" and Map("kind" -> "read"), the descriptor has key messages, tag kind=read
   * and no hints.
   */
  def createCounter(name: String, tags: Map[String, String]): Counter = createCounter(descriptor(name, tags.asJava))
  def createCounter(name: String, tags: java.util.Map[String, String]): Counter = createCounter(descriptor(name, tags))
  /**
   * Hints alone are passed by parameter name, so the tags parameter keeps its empty-map default.
   */
  def createCounter(name: String, hints: Set[String]): Counter = createCounter(descriptor(name, hints = hints.asJava))
  def createCounter(name: String, hints: java.util.Set[String]): Counter = createCounter(descriptor(name, hints = hints))
  /**
   * With both, the Scala tags and hints are each converted; the Java pair below passes them
   * straight to the builder.
   */
  def createCounter(name: String, tags: Map[String, String], hints: Set[String]): Counter = createCounter(descriptor(name, tags.asJava, hints.asJava))
  def createCounter(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Counter = createCounter(descriptor(name, tags, hints))

  /**
   * Same pattern as counters: the descriptor method is abstract, and the seven overloads after it
   * only build the descriptor from name, tags and hints.
   */
  def createGaugeDouble(descriptor: Descriptor): GaugeDouble
  def createGaugeDouble(name: String): GaugeDouble = createGaugeDouble(descriptor(name))
  def createGaugeDouble(name: String, tags: Map[String, String]): GaugeDouble = createGaugeDouble(descriptor(name, tags.asJava))
  def createGaugeDouble(name: String, tags: java.util.Map[String, String]): GaugeDouble = createGaugeDouble(descriptor(name, tags))
  def createGaugeDouble(name: String, hints: Set[String]): GaugeDouble = createGaugeDouble(descriptor(name, hints = hints.asJava))
  def createGaugeDouble(name: String, hints: java.util.Set[String]): GaugeDouble = createGaugeDouble(descriptor(name, hints = hints))
  def createGaugeDouble(name: String, tags: Map[String, String], hints: Set[String]): GaugeDouble = createGaugeDouble(descriptor(name, tags.asJava, hints.asJava))
  def createGaugeDouble(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): GaugeDouble = createGaugeDouble(descriptor(name, tags, hints))

  /**
   * Long-valued counterpart of the double gauge, with the same set of overloads.
   */
  def createGaugeLong(descriptor: Descriptor): GaugeLong
  def createGaugeLong(name: String): GaugeLong = createGaugeLong(descriptor(name))
  def createGaugeLong(name: String, tags: Map[String, String]): GaugeLong = createGaugeLong(descriptor(name, tags.asJava))
  def createGaugeLong(name: String, tags: java.util.Map[String, String]): GaugeLong = createGaugeLong(descriptor(name, tags))
  def createGaugeLong(name: String, hints: Set[String]): GaugeLong = createGaugeLong(descriptor(name, hints = hints.asJava))
  def createGaugeLong(name: String, hints: java.util.Set[String]): GaugeLong = createGaugeLong(descriptor(name, hints = hints))
  def createGaugeLong(name: String, tags: Map[String, String], hints: Set[String]): GaugeLong = createGaugeLong(descriptor(name, tags.asJava, hints.asJava))
  def createGaugeLong(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): GaugeLong = createGaugeLong(descriptor(name, tags, hints))

  /**
   * In every overload, providing gauges take the value provider as the second argument, ahead of
   * tags and hints, but hand it to the abstract method after the descriptor.
   */
  def createProvidingGaugeLong(descriptor: Descriptor, valueProvider: LongValueProvider): ProvidingGaugeLong
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name), valueProvider)
  /**
   * Name "size" with Map("kind" -> "write") becomes a descriptor keyed size with tag kind=write,
   * passed along with the unchanged provider.
   */
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: Map[String, String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, tags.asJava), valueProvider)
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: java.util.Map[String, String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, tags), valueProvider)
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, hints: Set[String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, hints = hints.asJava), valueProvider)
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, hints: java.util.Set[String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, hints = hints), valueProvider)
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: Map[String, String], hints: Set[String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, tags.asJava, hints.asJava), valueProvider)
  def createProvidingGaugeLong(name: String, valueProvider: LongValueProvider, tags: java.util.Map[String, String], hints: java.util.Set[String]): ProvidingGaugeLong = createProvidingGaugeLong(descriptor(name, tags, hints), valueProvider)

  /**
   * Double-valued twin of the providing long gauge; the argument order follows the same rule.
   */
  def createProvidingGaugeDouble(descriptor: Descriptor, valueProvider: DoubleValueProvider): ProvidingGaugeDouble
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: Map[String, String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, tags.asJava), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: java.util.Map[String, String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, tags), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, hints: Set[String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, hints = hints.asJava), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, hints: java.util.Set[String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, hints = hints), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: Map[String, String], hints: Set[String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, tags.asJava, hints.asJava), valueProvider)
  def createProvidingGaugeDouble(name: String, valueProvider: DoubleValueProvider, tags: java.util.Map[String, String], hints: java.util.Set[String]): ProvidingGaugeDouble = createProvidingGaugeDouble(descriptor(name, tags, hints), valueProvider)

  /**
   * Rates follow the counter pattern exactly: one abstract descriptor method and seven overloads
   * that build the descriptor.
   */
  def createRate(descriptor: Descriptor): Rate
  def createRate(name: String): Rate = createRate(descriptor(name))
  def createRate(name: String, tags: Map[String, String]): Rate = createRate(descriptor(name, tags.asJava))
  def createRate(name: String, tags: java.util.Map[String, String]): Rate = createRate(descriptor(name, tags))
  def createRate(name: String, hints: Set[String]): Rate = createRate(descriptor(name, hints = hints.asJava))
  def createRate(name: String, hints: java.util.Set[String]): Rate = createRate(descriptor(name, hints = hints))
  def createRate(name: String, tags: Map[String, String], hints: Set[String]): Rate = createRate(descriptor(name, tags.asJava, hints.asJava))
  def createRate(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Rate = createRate(descriptor(name, tags, hints))

  /**
   * Timers here, and the stopwatch extension, record durations into recorders. So an
   * implementation's recorder also decides where those values go.
   */
  def createRecorder(descriptor: Descriptor): Recorder
  def createRecorder(name: String): Recorder = createRecorder(descriptor(name))
  def createRecorder(name: String, tags: Map[String, String]): Recorder = createRecorder(descriptor(name, tags.asJava))
  def createRecorder(name: String, tags: java.util.Map[String, String]): Recorder = createRecorder(descriptor(name, tags))
  def createRecorder(name: String, hints: Set[String]): Recorder = createRecorder(descriptor(name, hints = hints.asJava))
  def createRecorder(name: String, hints: java.util.Set[String]): Recorder = createRecorder(descriptor(name, hints = hints))
  def createRecorder(name: String, tags: Map[String, String], hints: Set[String]): Recorder = createRecorder(descriptor(name, tags.asJava, hints.asJava))
  def createRecorder(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Recorder = createRecorder(descriptor(name, tags, hints))

  /**
   * A timer records into the recorder of the same descriptor.
   */
  def createTimer(descriptor: Descriptor): Timer = new Timer(createRecorder(descriptor))
  /**
   * Timer overloads call createTimer(descriptor), which calls createRecorder. So a timer named
   * "work" and a recorder named "work" with the same tags and hints get equal descriptors.
   */
  def createTimer(name: String): Timer = createTimer(descriptor(name))
  def createTimer(name: String, tags: Map[String, String]): Timer = createTimer(descriptor(name, tags.asJava))
  def createTimer(name: String, tags: java.util.Map[String, String]): Timer = createTimer(descriptor(name, tags))
  /**
   * As elsewhere, hints alone leave the tags at their empty default.
   */
  def createTimer(name: String, hints: Set[String]): Timer = createTimer(descriptor(name, hints = hints.asJava))
  def createTimer(name: String, hints: java.util.Set[String]): Timer = createTimer(descriptor(name, hints = hints))
  def createTimer(name: String, tags: Map[String, String], hints: Set[String]): Timer = createTimer(descriptor(name, tags.asJava, hints.asJava))
  def createTimer(name: String, tags: java.util.Map[String, String], hints: java.util.Set[String]): Timer = createTimer(descriptor(name, tags, hints))
}

/**
 * Holds the descriptor builder shared by this trait and by the name-based methods of the events
 * factory.
 */
object CinnamonMetricsFactory {
  /**
   * Tags and hints default to empty java.util collections, so descriptor(name) gives a key with no
   * tags and no hints. Given collections are handed to the builder as they are.
   */
  private[akka] def descriptor(name: String, tags: java.util.Map[String, String] = java.util.Collections.emptyMap(),
                               hints: java.util.Set[String] = java.util.Collections.emptySet()): Descriptor =
    // A new builder is made on each call, so no descriptor shares builder state with another.
    new Descriptor.Builder().withKey(name).withTags(tags).withHints(hints).build()
}
