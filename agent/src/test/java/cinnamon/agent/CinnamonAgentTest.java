/*
 * A child JVM runs main with the agent attached, and the tests check the counter lines it prints.
 * main builds futures whose names come from its one argument: an async supply with an async
 * callback, completed futures whose callbacks run in place, a disabled future and a minimal stage.
 * It then waits for the work to finish and prints every metric of the "cinnamon" shared registry
 * with its count. run starts that JVM from the current runtime, the agent jar named by the
 * cinnamon.agent.jar property and the test class path. assertCounts looks for whole "name = count"
 * lines in the output.
 */
package cinnamon.agent;

import com.calvotor.cinnamon.java.future.NameableCompletableFuture;
import com.codahale.metrics.Counting;
import com.codahale.metrics.SharedMetricRegistries;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs main below in a JVM of its own, with the agent jar, and reads the counts that it prints.
 */
class CinnamonAgentTest {

    public static void main(String[] args) throws Exception {
        String name = args[0];
        // Per the checks below, this minimal stage records one creation and one completion, while
        // the advice that calls isDone on it is passed over.
        NameableCompletableFuture.completedStageNamed(name + "-stage", 5);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        CompletableFuture<Integer> supplied = NameableCompletableFuture.supplyAsyncNamed(name, () -> 1, executor);
        // Handing the executor to thenApplyAsync makes the callback a task on that pool rather
        // than a call made in place.
        CompletableFuture<Integer> callback = NameableCompletableFuture.withName(name, () -> supplied.thenApplyAsync(x -> x + 1, executor));
        NameableCompletableFuture.nameable(NameableCompletableFuture.completedFutureNamed(name + "-now", 5))
            .thenApplyNamed(name + "-now", x -> x + 1);
        NameableCompletableFuture.nameable(NameableCompletableFuture.completedFutureNamed(name + "-handle", 5))
            .handleNamed(name + "-handle", (x, e) -> x + 1);
        // The other future is never completed; the source is already done, so the either callback
        // takes the source's value.
        NameableCompletableFuture.nameable(NameableCompletableFuture.completedFutureNamed(name + "-either", 5))
            .applyToEitherNamed(name + "-either", new CompletableFuture<Integer>(), x -> x + 1);
        // Per the checks, this future is counted as created but records no completing time.
        NameableCompletableFuture.disableContext(NameableCompletableFuture.<Integer>newNamed(name + "-disabled")).complete(3);
        // join waits for the async chain, and awaitTermination lets the pool's tasks return, so
        // their hooks have fired before the counts are printed.
        callback.join();
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        // The TreeMap sorts the metrics by name. The cast assumes every metric in the registry
        // implements Counting and throws ClassCastException on any other.
        new TreeMap<>(SharedMetricRegistries.getOrCreate("cinnamon").getMetrics())
            .forEach((metric, value) -> System.out.println(metric + " = " + ((Counting) value).getCount()));
    }

    static String run(String... arguments) throws Exception {
        // The java binary comes from the running JVM's home, so the child uses the same runtime.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-javaagent:" + System.getProperty("cinnamon.agent.jar"), "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(arguments));
        // Merging stderr into stdout puts the agent's error listener output into the assertion
        // message. Reading all output before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    static void assertCounts(String output, String name, String... counts) {
        for (String count : counts) {
            // The trailing newline makes the match exact, so "count = 2" does not match a line
            // reading "count = 20".
            assertTrue(output.contains("agent-test.futures." + name + "." + count + "\n"), output);
        }
    }

    @Test
    void namedFuturesAndCallbacksRecordTheirMetrics() throws Exception {
        String output = run(CinnamonAgentTest.class.getName(), "named-work");
        assertCounts(output, "named-work", "created-futures = 2", "completing-time = 2", "scheduled-futures = 4",
            "scheduling-time = 2", "processed-futures = 2", "processing-time = 2");
        assertCounts(output, "named-work-disabled", "created-futures = 1", "completing-time = 0");
        // Completed without a complete* method, and its callback run in place with no task.
        assertCounts(output, "named-work-now", "created-futures = 2", "completing-time = 2", "scheduled-futures = 2",
            "scheduling-time = 1", "processed-futures = 1", "processing-time = 1");
        // A handle and an either callback, run in place with no task either.
        assertCounts(output, "named-work-handle", "processed-futures = 1", "processing-time = 1");
        assertCounts(output, "named-work-either", "processed-futures = 1", "processing-time = 1");
        // A minimal stage, which refuses isDone.
        assertCounts(output, "named-work-stage", "created-futures = 1", "completing-time = 1");
    }

    @Test
    void unmatchedNamesAndInstrumentationOffRecordNothing() throws Exception {
        // A name the settings don't match records nothing; with the instrumentation setting off,
        // register throws DisabledException and install returns before any weaving.
        assertFalse(run(CinnamonAgentTest.class.getName(), "other-work").contains("futures"));
        assertFalse(run("-Dcinnamon.java.future.instrumentation=off", CinnamonAgentTest.class.getName(), "named-work").contains("futures"));
    }
}
