package cinnamon.agent;

import com.calvotor.cinnamon.backend.GlobalBackends;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.dynamic.loading.ClassInjector;

import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.util.Set;

/**
 * The agent, the start of the whole program: java -javaagent:cinnamon-agent.jar ... loads the
 * configuration, starts the backends, stops them when the JVM exits, and instruments
 * CompletableFuture.
 */
public final class CinnamonAgent {

    /**
     * The classes that the woven CompletableFuture calls. They are loaded by the boot class loader,
     * before anything else loads them, so they are the ones that every class loader sees.
     */
    static final Set<String> BOOT_CLASSES = Set.of(
        "cinnamon.instrument.java.future.JavaFutureInstrumentation",
        "cinnamon.instrument.java.future.JavaFutureInstrumentation$DisabledException",
        "cinnamon.instrument.java.future.JavaFutureMetadata");

    private CinnamonAgent() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        ClassInjector.UsingInstrumentation.of(Files.createTempDirectory("cinnamon").toFile(),
                ClassInjector.UsingInstrumentation.Target.BOOTSTRAP, instrumentation)
            .injectRaw(BOOT_CLASSES, ClassFileLocator.ForClassLoader.ofSystemLoader());

        Config config = ConfigFactory.load();
        GlobalBackends.start(config);
        Runtime.getRuntime().addShutdownHook(new Thread(GlobalBackends::stop, "cinnamon-shutdown"));

        JavaFutureWeaving.install(config, instrumentation);
    }
}
