/*
 * Wraps any CompletionStage so that every chaining call returns another wrapper of this class,
 * which keeps a fluent pipeline in which each step can also be given a name. Each CompletionStage
 * method forwards to the wrapped stage and wraps the stage that comes back. Each companion method
 * with the Named suffix passes a name and a deferred call of the matching plain method to
 * NameableCompletableFuture.withName. The static nameable helper adopts an existing stage without
 * nesting wrappers, and toCompletableFuture hands back the wrapped stage's own future.
 * disableContext forwards only CompletableFuture instances to NameableCompletableFuture, and the
 * only state a wrapper holds is the wrapped stage reference.
 */
package com.calvotor.cinnamon.java.future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public class NameableCompletionStage<T> implements CompletionStage<T> {

    /**
     * The stage every call is forwarded to. It is final and set only in the constructor, so a
     * wrapper always stands for one stage, and all completion state lives in that stage rather
     * than in the wrapper.
     */
    private final CompletionStage<T> underlying;

    /**
     * There is no null check here: a null stage is accepted, and the first forwarded call on it
     * throws a NullPointerException.
     */
    public NameableCompletionStage(CompletionStage<T> underlying) {
        this.underlying = underlying;
    }

    /**
     * Gives callers the raw stage, for example for code that tests for a concrete type such as
     * CompletableFuture, which this wrapper never is.
     */
    public CompletionStage<T> getUnderlying() {
        return underlying;
    }



    /**
     * Returns the argument itself when it is already a wrapper, so repeated calls never nest:
     * nameable(nameable(f)) yields one wrapper around f. A null argument fails the instanceof test
     * and is wrapped.
     */
    public static <U> NameableCompletionStage<U> nameable(CompletionStage<U> stage) {
        if (stage instanceof NameableCompletionStage) {
            // Unchecked cast: the runtime test cannot see U, but the argument was already typed
            // CompletionStage<U>, so the element type carries over.
            return (NameableCompletionStage<U>) stage;
        } else {
            return new NameableCompletionStage<>(stage);
        }
    }

    /**
     * Every override below follows the same pattern: forward to the wrapped stage, then wrap the
     * new stage. The covariant return type keeps the chain inside this class, so the Named
     * variants stay callable on the next step.
     */
    @Override
    public <U> NameableCompletionStage<U> thenApply(Function<? super T, ? extends U> function) {
        return new NameableCompletionStage<>(underlying.thenApply(function));
    }

    /**
     * Every Named method below follows the same pattern: the lambda calls this class's own plain
     * variant, so whatever it produces is already wrapped. The lambda is handed over unevaluated,
     * and whether or when it runs, and what the name does, is decided by
     * NameableCompletableFuture.withName.
     */
    public <U> NameableCompletionStage<U> thenApplyNamed(String name, Function<? super T, ? extends U> function) {
        return NameableCompletableFuture.withName(name, () -> thenApply(function));
    }

    /**
     * Without an executor argument, the asynchronous variants use whatever default the wrapped
     * stage's implementation uses.
     */
    @Override
    public <U> NameableCompletionStage<U> thenApplyAsync(Function<? super T, ? extends U> function) {
        return new NameableCompletionStage<>(underlying.thenApplyAsync(function));
    }

    /**
     * The name is given to withName alongside the lambda, not to the wrapped stage, which never
     * sees it.
     */
    public <U> NameableCompletionStage<U> thenApplyAsyncNamed(String name, Function<? super T, ? extends U> function) {
        return NameableCompletableFuture.withName(name, () -> thenApplyAsync(function));
    }

    /**
     * The executor is passed through untouched to the wrapped stage, which decides how the
     * function is submitted to it.
     */
    @Override
    public <U> NameableCompletionStage<U> thenApplyAsync(Function<? super T, ? extends U> function, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenApplyAsync(function, executor));
    }

    /**
     * The executor is captured by the lambda together with the function and reaches thenApplyAsync
     * only if withName invokes the lambda.
     */
    public <U> NameableCompletionStage<U> thenApplyAsyncNamed(String name, Function<? super T, ? extends U> function, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenApplyAsync(function, executor));
    }

    /**
     * Consumer steps discard any return and yield Void stages, so the wrapper is typed
     * NameableCompletionStage<Void>.
     */
    @Override
    public NameableCompletionStage<Void> thenAccept(Consumer<? super T> consumer) {
        return new NameableCompletionStage<>(underlying.thenAccept(consumer));
    }

    /**
     * The consumer is captured unchanged; only the plain thenAccept inside the lambda touches the
     * wrapped stage.
     */
    public NameableCompletionStage<Void> thenAcceptNamed(String name, Consumer<? super T> consumer) {
        return NameableCompletableFuture.withName(name, () -> thenAccept(consumer));
    }

    /**
     * Same as thenAccept, with the consumer scheduled the way the wrapped stage schedules its
     * default asynchronous work.
     */
    @Override
    public NameableCompletionStage<Void> thenAcceptAsync(Consumer<? super T> consumer) {
        return new NameableCompletionStage<>(underlying.thenAcceptAsync(consumer));
    }

    public NameableCompletionStage<Void> thenAcceptAsyncNamed(String name, Consumer<? super T> consumer) {
        return NameableCompletableFuture.withName(name, () -> thenAcceptAsync(consumer));
    }

    /**
     * The explicit executor form; both the consumer and the executor go straight to the wrapped
     * stage.
     */
    @Override
    public NameableCompletionStage<Void> thenAcceptAsync(Consumer<? super T> consumer, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenAcceptAsync(consumer, executor));
    }

    public NameableCompletionStage<Void> thenAcceptAsyncNamed(String name, Consumer<? super T> consumer, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenAcceptAsync(consumer, executor));
    }

    /**
     * Runnable steps ignore this stage's value and only observe its completion.
     */
    @Override
    public NameableCompletionStage<Void> thenRun(Runnable runnable) {
        return new NameableCompletionStage<>(underlying.thenRun(runnable));
    }

    public NameableCompletionStage<Void> thenRunNamed(String name, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> thenRun(runnable));
    }

    /**
     * Same as thenRun, but asynchronous under the wrapped stage's default.
     */
    @Override
    public NameableCompletionStage<Void> thenRunAsync(Runnable runnable) {
        return new NameableCompletionStage<>(underlying.thenRunAsync(runnable));
    }

    public NameableCompletionStage<Void> thenRunAsyncNamed(String name, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> thenRunAsync(runnable));
    }

    /**
     * The explicit executor version of thenRunAsync, forwarded as is.
     */
    @Override
    public NameableCompletionStage<Void> thenRunAsync(Runnable runnable, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenRunAsync(runnable, executor));
    }

    public NameableCompletionStage<Void> thenRunAsyncNamed(String name, Runnable runnable, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenRunAsync(runnable, executor));
    }

    /**
     * The other stage is passed on as given, not unwrapped. When it is itself a
     * NameableCompletionStage, the wrapped implementation sees it only through the CompletionStage
     * interface.
     */
    @Override
    public <U, V> NameableCompletionStage<V> thenCombine(CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function) {
        return new NameableCompletionStage<>(underlying.thenCombine(completionStage, function));
    }

    /**
     * Both the other stage and the combining function are captured and forwarded unchanged to
     * thenCombine.
     */
    public <U, V> NameableCompletionStage<V> thenCombineNamed(String name, CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function) {
        return NameableCompletableFuture.withName(name, () -> thenCombine(completionStage, function));
    }

    /**
     * Asynchronous combine: the function runs after both stages complete, under the wrapped
     * stage's default scheduling.
     */
    @Override
    public <U, V> NameableCompletionStage<V> thenCombineAsync(CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function) {
        return new NameableCompletionStage<>(underlying.thenCombineAsync(completionStage, function));
    }

    public <U, V> NameableCompletionStage<V> thenCombineAsyncNamed(String name, CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function) {
        return NameableCompletableFuture.withName(name, () -> thenCombineAsync(completionStage, function));
    }

    /**
     * Explicit executor for the combine step; the other stage is still passed through unchanged.
     */
    @Override
    public <U, V> NameableCompletionStage<V> thenCombineAsync(CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenCombineAsync(completionStage, function, executor));
    }

    public <U, V> NameableCompletionStage<V> thenCombineAsyncNamed(String name, CompletionStage<? extends U> completionStage, BiFunction<? super T, ? super U, ? extends V> function, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenCombineAsync(completionStage, function, executor));
    }

    /**
     * The consumer receives both values and the result is a Void stage. The other stage may have
     * any element type U.
     */
    @Override
    public <U> NameableCompletionStage<Void> thenAcceptBoth(CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer) {
        return new NameableCompletionStage<>(underlying.thenAcceptBoth(completionStage, consumer));
    }

    public <U> NameableCompletionStage<Void> thenAcceptBothNamed(String name, CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer) {
        return NameableCompletableFuture.withName(name, () -> thenAcceptBoth(completionStage, consumer));
    }

    /**
     * Asynchronous variant of thenAcceptBoth, using the wrapped stage's default scheduling.
     */
    @Override
    public <U> NameableCompletionStage<Void> thenAcceptBothAsync(CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer) {
        return new NameableCompletionStage<>(underlying.thenAcceptBothAsync(completionStage, consumer));
    }

    public <U> NameableCompletionStage<Void> thenAcceptBothAsyncNamed(String name, CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer) {
        return NameableCompletableFuture.withName(name, () -> thenAcceptBothAsync(completionStage, consumer));
    }

    /**
     * Explicit executor variant of thenAcceptBoth.
     */
    @Override
    public <U> NameableCompletionStage<Void> thenAcceptBothAsync(CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenAcceptBothAsync(completionStage, consumer, executor));
    }

    public <U> NameableCompletionStage<Void> thenAcceptBothAsyncNamed(String name, CompletionStage<? extends U> completionStage, BiConsumer<? super T, ? super U> consumer, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenAcceptBothAsync(completionStage, consumer, executor));
    }

    /**
     * This accepts a stage of any type, because neither value reaches the Runnable; only
     * completion of both matters.
     */
    @Override
    public NameableCompletionStage<Void> runAfterBoth(CompletionStage<?> completionStage, Runnable runnable) {
        return new NameableCompletionStage<>(underlying.runAfterBoth(completionStage, runnable));
    }

    public NameableCompletionStage<Void> runAfterBothNamed(String name, CompletionStage<?> completionStage, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> runAfterBoth(completionStage, runnable));
    }

    /**
     * Asynchronous run-after-both, using the wrapped stage's default scheduling.
     */
    @Override
    public NameableCompletionStage<Void> runAfterBothAsync(CompletionStage<?> completionStage, Runnable runnable) {
        return new NameableCompletionStage<>(underlying.runAfterBothAsync(completionStage, runnable));
    }

    public NameableCompletionStage<Void> runAfterBothAsyncNamed(String name, CompletionStage<?> completionStage, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> runAfterBothAsync(completionStage, runnable));
    }

    /**
     * Explicit executor variant of runAfterBoth.
     */
    @Override
    public NameableCompletionStage<Void> runAfterBothAsync(CompletionStage<?> completionStage, Runnable runnable, Executor executor) {
        return new NameableCompletionStage<>(underlying.runAfterBothAsync(completionStage, runnable, executor));
    }

    public NameableCompletionStage<Void> runAfterBothAsyncNamed(String name, CompletionStage<?> completionStage, Runnable runnable, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> runAfterBothAsync(completionStage, runnable, executor));
    }

    /**
     * The either variants require the other stage to produce a subtype of T, because whichever
     * value arrives first is fed to the same function.
     */
    @Override
    public <U> NameableCompletionStage<U> applyToEither(CompletionStage<? extends T> completionStage, Function<? super T, U> function) {
        return new NameableCompletionStage<>(underlying.applyToEither(completionStage, function));
    }

    public <U> NameableCompletionStage<U> applyToEitherNamed(String name, CompletionStage<? extends T> completionStage, Function<? super T, U> function) {
        return NameableCompletableFuture.withName(name, () -> applyToEither(completionStage, function));
    }

    /**
     * Asynchronous form of applyToEither under the wrapped stage's default.
     */
    @Override
    public <U> NameableCompletionStage<U> applyToEitherAsync(CompletionStage<? extends T> completionStage, Function<? super T, U> function) {
        return new NameableCompletionStage<>(underlying.applyToEitherAsync(completionStage, function));
    }

    public <U> NameableCompletionStage<U> applyToEitherAsyncNamed(String name, CompletionStage<? extends T> completionStage, Function<? super T, U> function) {
        return NameableCompletableFuture.withName(name, () -> applyToEitherAsync(completionStage, function));
    }

    /**
     * Explicit executor form of applyToEither.
     */
    @Override
    public <U> NameableCompletionStage<U> applyToEitherAsync(CompletionStage<? extends T> completionStage, Function<? super T, U> function, Executor executor) {
        return new NameableCompletionStage<>(underlying.applyToEitherAsync(completionStage, function, executor));
    }

    public <U> NameableCompletionStage<U> applyToEitherAsyncNamed(String name, CompletionStage<? extends T> completionStage, Function<? super T, U> function, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> applyToEitherAsync(completionStage, function, executor));
    }

    /**
     * Same either rule as applyToEither, but the consumer yields a Void stage.
     */
    @Override
    public NameableCompletionStage<Void> acceptEither(CompletionStage<? extends T> completionStage, Consumer<? super T> consumer) {
        return new NameableCompletionStage<>(underlying.acceptEither(completionStage, consumer));
    }

    public NameableCompletionStage<Void> acceptEitherNamed(String name, CompletionStage<? extends T> completionStage, Consumer<? super T> consumer) {
        return NameableCompletableFuture.withName(name, () -> acceptEither(completionStage, consumer));
    }

    /**
     * Asynchronous form of acceptEither.
     */
    @Override
    public NameableCompletionStage<Void> acceptEitherAsync(CompletionStage<? extends T> completionStage, Consumer<? super T> consumer) {
        return new NameableCompletionStage<>(underlying.acceptEitherAsync(completionStage, consumer));
    }

    public NameableCompletionStage<Void> acceptEitherAsyncNamed(String name, CompletionStage<? extends T> completionStage, Consumer<? super T> consumer) {
        return NameableCompletableFuture.withName(name, () -> acceptEitherAsync(completionStage, consumer));
    }

    /**
     * Explicit executor form of acceptEither.
     */
    @Override
    public NameableCompletionStage<Void> acceptEitherAsync(CompletionStage<? extends T> completionStage, Consumer<? super T> consumer, Executor executor) {
        return new NameableCompletionStage<>(underlying.acceptEitherAsync(completionStage, consumer, executor));
    }

    public NameableCompletionStage<Void> acceptEitherAsyncNamed(String name, CompletionStage<? extends T> completionStage, Consumer<? super T> consumer, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> acceptEitherAsync(completionStage, consumer, executor));
    }

    /**
     * Here the other stage may have any type, since the Runnable never sees the first value.
     */
    @Override
    public NameableCompletionStage<Void> runAfterEither(CompletionStage<?> completionStage, Runnable runnable) {
        return new NameableCompletionStage<>(underlying.runAfterEither(completionStage, runnable));
    }

    public NameableCompletionStage<Void> runAfterEitherNamed(String name, CompletionStage<?> completionStage, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> runAfterEither(completionStage, runnable));
    }

    /**
     * Asynchronous form of runAfterEither.
     */
    @Override
    public NameableCompletionStage<Void> runAfterEitherAsync(CompletionStage<?> completionStage, Runnable runnable) {
        return new NameableCompletionStage<>(underlying.runAfterEitherAsync(completionStage, runnable));
    }

    public NameableCompletionStage<Void> runAfterEitherAsyncNamed(String name, CompletionStage<?> completionStage, Runnable runnable) {
        return NameableCompletableFuture.withName(name, () -> runAfterEitherAsync(completionStage, runnable));
    }

    /**
     * Explicit executor form of runAfterEither.
     */
    @Override
    public NameableCompletionStage<Void> runAfterEitherAsync(CompletionStage<?> completionStage, Runnable runnable, Executor executor) {
        return new NameableCompletionStage<>(underlying.runAfterEitherAsync(completionStage, runnable, executor));
    }

    public NameableCompletionStage<Void> runAfterEitherAsyncNamed(String name, CompletionStage<?> completionStage, Runnable runnable, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> runAfterEitherAsync(completionStage, runnable, executor));
    }

    /**
     * The function returns a stage, possibly a NameableCompletionStage. The wrapped stage flattens
     * it through the CompletionStage interface, and only the outer result is wrapped here.
     */
    @Override
    public <U> NameableCompletionStage<U> thenCompose(Function<? super T, ? extends CompletionStage<U>> function) {
        return new NameableCompletionStage<>(underlying.thenCompose(function));
    }

    public <U> NameableCompletionStage<U> thenComposeNamed(String name, Function<? super T, ? extends CompletionStage<U>> function) {
        return NameableCompletableFuture.withName(name, () -> thenCompose(function));
    }

    /**
     * Asynchronous compose: the function is invoked under the wrapped stage's default scheduling.
     */
    @Override
    public <U> NameableCompletionStage<U> thenComposeAsync(Function<? super T, ? extends CompletionStage<U>> function) {
        return new NameableCompletionStage<>(underlying.thenComposeAsync(function));
    }

    public <U> NameableCompletionStage<U> thenComposeAsyncNamed(String name, Function<? super T, ? extends CompletionStage<U>> function) {
        return NameableCompletableFuture.withName(name, () -> thenComposeAsync(function));
    }

    /**
     * Explicit executor compose; the executor applies to invoking the function, as defined by the
     * wrapped stage.
     */
    @Override
    public <U> NameableCompletionStage<U> thenComposeAsync(Function<? super T, ? extends CompletionStage<U>> function, Executor executor) {
        return new NameableCompletionStage<>(underlying.thenComposeAsync(function, executor));
    }

    public <U> NameableCompletionStage<U> thenComposeAsyncNamed(String name, Function<? super T, ? extends CompletionStage<U>> function, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> thenComposeAsync(function, executor));
    }

    /**
     * This keeps the element type T, because the recovery function must supply a replacement value
     * of that type.
     */
    @Override
    public NameableCompletionStage<T> exceptionally(Function<Throwable, ? extends T> function) {
        return new NameableCompletionStage<>(underlying.exceptionally(function));
    }

    /**
     * The recovery function is captured and forwarded to exceptionally inside the lambda.
     */
    public NameableCompletionStage<T> exceptionallyNamed(String name, Function<Throwable, ? extends T> function) {
        return NameableCompletableFuture.withName(name, () -> exceptionally(function));
    }

    /**
     * This also keeps T: the consumer sees the value and the throwable but cannot replace the
     * result.
     */
    @Override
    public NameableCompletionStage<T> whenComplete(BiConsumer<? super T, ? super Throwable> consumer) {
        return new NameableCompletionStage<>(underlying.whenComplete(consumer));
    }

    public NameableCompletionStage<T> whenCompleteNamed(String name, BiConsumer<? super T, ? super Throwable> consumer) {
        return NameableCompletableFuture.withName(name, () -> whenComplete(consumer));
    }

    /**
     * Asynchronous whenComplete under the wrapped stage's default scheduling.
     */
    @Override
    public NameableCompletionStage<T> whenCompleteAsync(BiConsumer<? super T, ? super Throwable> consumer) {
        return new NameableCompletionStage<>(underlying.whenCompleteAsync(consumer));
    }

    public NameableCompletionStage<T> whenCompleteAsyncNamed(String name, BiConsumer<? super T, ? super Throwable> consumer) {
        return NameableCompletableFuture.withName(name, () -> whenCompleteAsync(consumer));
    }

    /**
     * Explicit executor variant of whenComplete.
     */
    @Override
    public NameableCompletionStage<T> whenCompleteAsync(BiConsumer<? super T, ? super Throwable> consumer, Executor executor) {
        return new NameableCompletionStage<>(underlying.whenCompleteAsync(consumer, executor));
    }

    public NameableCompletionStage<T> whenCompleteAsyncNamed(String name, BiConsumer<? super T, ? super Throwable> consumer, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> whenCompleteAsync(consumer, executor));
    }

    /**
     * Unlike whenComplete, this can map both success and failure to a new type U.
     */
    @Override
    public <U> NameableCompletionStage<U> handle(BiFunction<? super T, Throwable, ? extends U> function) {
        return new NameableCompletionStage<>(underlying.handle(function));
    }

    public <U> NameableCompletionStage<U> handleNamed(String name, BiFunction<? super T, Throwable, ? extends U> function) {
        return NameableCompletableFuture.withName(name, () -> handle(function));
    }

    /**
     * Asynchronous handle under the wrapped stage's default scheduling.
     */
    @Override
    public <U> NameableCompletionStage<U> handleAsync(BiFunction<? super T, Throwable, ? extends U> function) {
        return new NameableCompletionStage<>(underlying.handleAsync(function));
    }

    public <U> NameableCompletionStage<U> handleAsyncNamed(String name, BiFunction<? super T, Throwable, ? extends U> function) {
        return NameableCompletableFuture.withName(name, () -> handleAsync(function));
    }

    /**
     * Explicit executor variant of handle.
     */
    @Override
    public <U> NameableCompletionStage<U> handleAsync(BiFunction<? super T, Throwable, ? extends U> function, Executor executor) {
        return new NameableCompletionStage<>(underlying.handleAsync(function, executor));
    }

    public <U> NameableCompletionStage<U> handleAsyncNamed(String name, BiFunction<? super T, Throwable, ? extends U> function, Executor executor) {
        return NameableCompletableFuture.withName(name, () -> handleAsync(function, executor));
    }

    /**
     * Returns the wrapped stage's own future, not a wrapper, so chaining on the result leaves this
     * class and the Named variants are no longer available.
     */
    @Override
    public CompletableFuture<T> toCompletableFuture() {
        return underlying.toCompletableFuture();
    }

    /**
     * Calls the wrapped stage directly rather than this.toCompletableFuture. Both yield the same
     * future, so the only difference from the plain method is the surrounding withName call.
     */
    public CompletableFuture<T> toCompletableFutureNamed(String name) {
        return NameableCompletableFuture.withName(name, () -> underlying.toCompletableFuture());
    }


    /**
     * Only a stage whose runtime class is a CompletableFuture is forwarded. Anything else is
     * returned unchanged, including a NameableCompletionStage that wraps a CompletableFuture,
     * because the wrapper is not itself a CompletableFuture; passing getUnderlying() reaches the
     * forwarding branch.
     */
    public static <T> CompletionStage<T> disableContext(CompletionStage<T> stage) {
        if (stage instanceof CompletableFuture) {
            // The cast keeps T because the argument was already typed CompletionStage<T>.
            return NameableCompletableFuture.disableContext((CompletableFuture<T>) stage);
        } else {
            return stage;
        }
    }
}
