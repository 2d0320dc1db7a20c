package cinnamon.example

import akka.actor.typed.{ ActorSystem, Behavior }
import akka.actor.typed.scaladsl.Behaviors
import com.calvotor.cinnamon.akka.typed.{ CinnamonEvents, CinnamonMetrics, Stopwatch }
import com.calvotor.cinnamon.java.future.NameableCompletableFuture

/**
 * Run with the agent (see the README). Per message, the actor counts it, fires an event and times
 * its work; a named future with a callback records the future metrics. The console reporter of
 * application.conf prints them every second.
 */
object Example {

  val worker: Behavior[String] = Behaviors.receive { (context, message) =>
    CinnamonMetrics(context).createCounter("messages").increment()
    CinnamonEvents(context).createInfoEvent("message-received").fire()
    Stopwatch(context.system).wrap("work") { Thread.sleep(10 * message.length) }
    Behaviors.same
  }

  def main(args: Array[String]): Unit = {
    val system = ActorSystem(worker, "example")
    Seq("a", "bb", "ccc").foreach(system ! _)

    val answer = NameableCompletableFuture.nameable(NameableCompletableFuture.supplyAsyncNamed("example-answer", () => 41))
      .thenApplyAsyncNamed("example-answer", (value: Int) => value + 1)
    println(s"answer: ${answer.toCompletableFuture.join()}")

    Thread.sleep(2500)
    system.terminate()
  }
}
