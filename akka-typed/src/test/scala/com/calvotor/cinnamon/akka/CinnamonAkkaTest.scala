/*
 * Before each test, starts backends with a named Dropwizard registry and a no-op reporter, then
 * builds an actor system. The tests check that metrics, events and stopwatch times land in that
 * registry under names derived from their scope. Teardown stops the system and the backends and
 * removes the registry, so each test starts from fresh counts.
 */
package com.calvotor.cinnamon.akka

import akka.actor.typed.ActorSystem
import akka.actor.typed.scaladsl.Behaviors
import com.calvotor.cinnamon.akka.typed.{ CinnamonEvents, CinnamonMetrics, Stopwatch }
import com.calvotor.cinnamon.backend.GlobalBackends
import com.calvotor.cinnamon.metric.Counter
import com.codahale.metrics.{ MetricRegistry, SharedMetricRegistries }
import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{ AfterEach, BeforeEach, Test }

import java.util.concurrent.{ CompletableFuture, TimeUnit }

class CinnamonAkkaTest {
  var system: ActorSystem[Nothing] = _
  var registry: MetricRegistry = _
  /**
   * The application identity comes first, then the system named akka-test; actor metrics add
   * actors and the actor path after this prefix.
   */
  val prefix = "application.systems.akka-test."

  @BeforeEach def start(): Unit = {
    GlobalBackends.start(ConfigFactory.parseString(
      """cinnamon.chmetrics.registry-name = akka-test
        |cinnamon.chmetrics.reporters.nop.reporter-class = "com.calvotor.cinnamon.chmetrics.reporter.provided.NOPReporter"
        |""".stripMargin).withFallback(ConfigFactory.load()))
    registry = SharedMetricRegistries.getOrCreate("akka-test")
    system = ActorSystem(Behaviors.empty, "akka-test")
  }

  @AfterEach def stop(): Unit = {
    system.terminate()
    GlobalBackends.stop()
    SharedMetricRegistries.remove("akka-test")
  }

  @Test def metricsOfAnActorAndOfTheSystem(): Unit = {
    val path = new CompletableFuture[String]
    val actor = system.systemActorOf(Behaviors.receive[String] { (context, _) =>
      CinnamonMetrics(context).createCounter("messages").increment()
      path.complete(context.self.path.toStringWithoutAddress)
      Behaviors.same
    }, "counting")
    actor ! "hello"
    // The actor increments before completing the future, so waiting on the path also waits for the
    // increment.
    assertEquals(1, registry.counter(prefix + "actors." + path.get(5, TimeUnit.SECONDS) + ".messages").getCount)

    val metrics = CinnamonMetrics(system).metricsForSystem()
    metrics.createRecorder("latency", Map("kind" -> "read"), Set("hint")).record(7)
    assertEquals(42, metrics.createTimer("timed").time(42))
    metrics.createGaugeLong("size", java.util.Map.of("kind", "write")).set(3)
    // The test expects tags as name segments ahead of the metric name: kind=read gives
    // kind.read.latency.
    assertEquals(7, registry.histogram(prefix + "kind.read.latency").getSnapshot.getMax)
    assertEquals(1, registry.histogram(prefix + "timed").getCount)
    assertEquals(3L, registry.getGauges.get(prefix + "kind.write.size").getValue)
    CinnamonMetrics(system).metricsForApplication().createRate("requests").mark()
    // Application scope has no systems part in its name.
    assertEquals(1, registry.meter("application.requests").getCount)
  }

  @Test def eventsMarkTheirMeter(): Unit = {
    CinnamonEvents(system).eventsForSystem().createWarningEvent("slow").fire()
    CinnamonEvents(system).createWarningEvent("slow").fire()
    // The test expects both calls to share one system-scoped meter, so its count is 2.
    assertEquals(2, registry.meter(prefix + "slow").getCount)
  }

  @Test def stopwatchRecordsTheTimeOfItsName(): Unit = {
    val stopwatch = Stopwatch(system)
    assertEquals("done", stopwatch.wrap("wrapped") { Thread.sleep(5); "done" })
    stopwatch.start("flow") { Thread.sleep(5) }
    stopwatch.stop("flow")
    // Stopping a name that was never started must record nothing; the last assertion checks this.
    stopwatch.stop("never-started")
    // A 5 ms sleep is at least 5,000,000 ns, the unit the durations are recorded in.
    assertTrue(registry.histogram(prefix + "wrapped").getSnapshot.getMin >= 5000000L)
    assertTrue(registry.histogram(prefix + "flow").getSnapshot.getMin >= 5000000L)
    assertFalse(registry.getMetrics.containsKey(prefix + "never-started"))
  }

  @Test def withoutBackendsEveryInstrumentIsNone(): Unit = {
    // With backends stopped, each factory falls back to NONE, and firing or timing must not throw.
    GlobalBackends.stop()
    assertSame(Counter.NONE, CinnamonMetrics(system).createCounter("counter"))
    CinnamonEvents(system).createErrorEvent("error").fire()
    Stopwatch(system).wrap("wrapped")(())
  }
}
