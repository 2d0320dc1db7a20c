package cinnamon.instrument.java.future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * The hooks that the agent weaves into CompletableFuture, each called where its name says. A
 * context that a hook returns is kept on its future or task and handed to the next hook of it.
 * The agent loads this package with the boot class loader, so it references nothing outside the
 * JDK.
 */
public abstract class JavaFutureInstrumentation {

    public static final Object EMPTY_CONTEXT = new Object();

    private static volatile JavaFutureInstrumentation registered = null;
    private static volatile JavaFutureMetadata registeredMetadata = null;

    /**
     * Makes the instance the one that every hook calls.
     */
    public static void register(JavaFutureInstrumentation instrumentation, JavaFutureMetadata metadata) {
        registeredMetadata = metadata;
        registered = instrumentation;
    }

    /**
     * The registered instance, or null when none is.
     */
    public static JavaFutureInstrumentation get() {
        return registered;
    }

    public static JavaFutureMetadata metadata() {
        return registeredMetadata;
    }

    /**
     * The registered instance when it is of the given class, or else null.
     */
    protected static JavaFutureInstrumentation access(Class<?> type) {
        JavaFutureInstrumentation instance = registered;
        return type.isInstance(instance) ? instance : null;
    }

    /**
     * Drops the future's context, so that no later hook records anything for it.
     */
    public static <T> CompletableFuture<T> disableContext(CompletableFuture<T> future) {
        JavaFutureMetadata metadata = registeredMetadata;
        if (metadata != null) {
            metadata.attachTo(future, EMPTY_CONTEXT);
        }
        return future;
    }

    public abstract void futureCreated(CompletableFuture<?> future);

    public abstract Object futureCompleting(CompletableFuture<?> future);

    public abstract Object futureRunnableScheduled(CompletableFuture<?> future, Executor executor);

    public abstract Object futureRunnableStarted(CompletableFuture<?> future, Executor executor, Object runnableContext);

    public abstract void futureRunnableCompleted(CompletableFuture<?> future, Executor executor, Object runnableContext);

    public abstract Object futureCallbackAdded(CompletableFuture<?> future, Executor executor);

    public abstract Object futureCallbackScheduled(CompletableFuture<?> future, Executor executor, Object originalContext, Object runnableContext);

    public abstract Object futureCallbackStarted(CompletableFuture<?> future, Executor executor, Object runnableContext);

    public abstract void futureCallbackCompleted(CompletableFuture<?> future, Executor executor, Object runnableContext);

    /**
     * Thrown instead of creating an instrumentation that the settings turn off.
     */
    public static class DisabledException extends Exception {
        public DisabledException(String message) {
            super(message);
        }
    }
}
