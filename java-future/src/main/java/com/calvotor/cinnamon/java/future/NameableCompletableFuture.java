/*
 * Lets code give futures a name that the instrumentation can read. withName sets a thread-local
 * name only while a supplier runs, so futures created inside that call are seen under that name
 * through currentName. The static helpers wrap the CompletableFuture factory methods in withName.
 * Instances wrap an underlying future and derive new futures, with or without a name.
 */
package com.calvotor.cinnamon.java.future;

import cinnamon.instrument.java.future.JavaFutureInstrumentation;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class NameableCompletableFuture<T> extends NameableCompletionStage<T> {

    /**
     * The name belongs to one thread and is set only while withName runs. Futures or callbacks
     * created later, or on other threads, do not see it.
     */
    private static final ThreadLocal<String> localName = new ThreadLocal<>();

    public static String currentName() {
        return localName.get();
    }

    /**
     * The previous name is saved and restored in finally, so calls can nest and an exception does
     * not leave the name set. For example, withName("a", () -> withName("b", s)) restores "a"
     * after s runs. A null previous name restores the unset state.
     */
    public static <F> F withName(String name, Supplier<F> supplier) {
        String previousName = localName.get();
        localName.set(name);
        try {
            return supplier.get();
        } finally {
            localName.set(previousName);
        }
    }

    public static <U> CompletableFuture<U> newNamed(String name) {
        return withName(name, () -> new CompletableFuture<U>());
    }

    public static <U> CompletableFuture<U> supplyAsyncNamed(String name, Supplier<U> supplier) {
        // The name is current only while the future is created on the calling thread, not while
        // the supplier runs on the executor.
        return withName(name, () -> CompletableFuture.supplyAsync(supplier));
    }

    public static <U> CompletableFuture<U> supplyAsyncNamed(String name, Supplier<U> supplier, Executor executor) {
        return withName(name, () -> CompletableFuture.supplyAsync(supplier, executor));
    }

    public static CompletableFuture<Void> runAsyncNamed(String name, Runnable runnable) {
        return withName(name, () -> CompletableFuture.runAsync(runnable));
    }

    public static CompletableFuture<Void> runAsyncNamed(String name, Runnable runnable, Executor executor) {
        return withName(name, () -> CompletableFuture.runAsync(runnable, executor));
    }

    public static <U> CompletableFuture<U> completedFutureNamed(String name, U value) {
        return withName(name, () -> CompletableFuture.completedFuture(value));
    }

    private final CompletableFuture<T> underlying;

    public NameableCompletableFuture(CompletableFuture<T> underlying) {
        super(underlying);
        this.underlying = underlying;
    }

    @Override
    public CompletableFuture<T> getUnderlying() {
        return underlying;
    }

    public static <U> NameableCompletableFuture<U> nameable(CompletableFuture<U> future) {
        return new NameableCompletableFuture<>(future);
    }

    public <U> NameableCompletableFuture<U> newIncompleteFuture() {
        // The new incomplete future is seen under whatever name is already current on the calling
        // thread, if any.
        return new NameableCompletableFuture<>(underlying.newIncompleteFuture());
    }

    public <U> NameableCompletableFuture<U> newIncompleteFutureNamed(String name) {
        // Makes the new incomplete future inside withName, so it is created under the given name.
        return NameableCompletableFuture.withName(name, () -> newIncompleteFuture());
    }

    public NameableCompletableFuture<T> copy() {
        return new NameableCompletableFuture<>(underlying.copy());
    }

    public NameableCompletableFuture<T> copyNamed(String name) {
        return NameableCompletableFuture.withName(name, () -> copy());
    }

    public NameableCompletionStage<T> minimalCompletionStage() {
        // Returns the stage wrapper, not a NameableCompletableFuture, because
        // minimalCompletionStage only gives a CompletionStage view.
        return new NameableCompletionStage<>(underlying.minimalCompletionStage());
    }

    public NameableCompletionStage<T> minimalCompletionStageNamed(String name) {
        return NameableCompletableFuture.withName(name, () -> minimalCompletionStage());
    }

    public static <U> CompletionStage<U> completedStageNamed(String name, U value) {
        return NameableCompletableFuture.withName(name, () -> CompletableFuture.completedStage(value));
    }

    public static <U> CompletableFuture<U> failedFutureNamed(String name, Throwable error) {
        return NameableCompletableFuture.withName(name, () -> CompletableFuture.failedFuture(error));
    }

    public static <U> CompletionStage<U> failedStageNamed(String name, Throwable error) {
        return NameableCompletableFuture.withName(name, () -> CompletableFuture.failedStage(error));
    }

    // utils

    public static <T> CompletableFuture<T> disableContext(CompletableFuture<T> future) {
        // Any Throwable from the instrumentation call is caught, and the original future is
        // returned unchanged.
        try {
            return JavaFutureInstrumentation.disableContext(future);
        } catch (Throwable e) {
            return future;
        }
    }


}
