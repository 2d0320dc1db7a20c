package cinnamon.agent;

import cinnamon.instrument.java.future.JavaFutureInstrumentation;
import cinnamon.instrument.java.future.JavaFutureMetadata;
import cinnamon.java.future.CinnamonJavaFutureInstrumentation;

import com.typesafe.config.Config;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.asm.AsmVisitorWrapper;

import java.lang.instrument.Instrumentation;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinTask;

import static net.bytebuddy.matcher.ElementMatchers.hasSuperType;
import static net.bytebuddy.matcher.ElementMatchers.isConstructor;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.nameMatches;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;
import static net.bytebuddy.matcher.ElementMatchers.none;
import static net.bytebuddy.matcher.ElementMatchers.not;
import static net.bytebuddy.matcher.ElementMatchers.returns;
import static net.bytebuddy.matcher.ElementMatchers.takesArgument;

/**
 * Weaves the hooks of the registered JavaFutureInstrumentation into CompletableFuture and its
 * tasks. Kept apart from CinnamonAgent, whose premain must load no hook-facing class before they
 * are injected into the boot class loader.
 */
final class JavaFutureWeaving {

    private static final String FUTURE = "java.util.concurrent.CompletableFuture";
    private static final String UNI_COMPLETION = FUTURE + "$UniCompletion";

    private JavaFutureWeaving() {}

    /**
     * Registers the instrumentation and weaves it in, unless the settings turn it off.
     */
    static void install(Config config, Instrumentation instrumentation) {
        JavaFutureMetadata metadata = new JavaFutureMetadata();
        try {
            JavaFutureInstrumentation.register(CinnamonJavaFutureInstrumentation.create(config, metadata), metadata);
        } catch (JavaFutureInstrumentation.DisabledException e) {
            return;
        }
        // Built before the weaving starts: building an advice loads the classes it names, and
        // that must not happen while one of them is being woven.
        AsmVisitorWrapper created = Advice.to(Created.class).on(isConstructor());
        AsmVisitorWrapper completing = Advice.to(Completing.class).on(named("completeValue").or(named("completeNull"))
            .or(named("completeThrowable")).or(named("completeRelay")).or(named("internalComplete")));
        AsmVisitorWrapper returned = Advice.to(Returned.class).on(returns(named(FUTURE)));
        AsmVisitorWrapper callbackInPlace = Advice.to(CallbackInPlace.class)
            .on(nameMatches("(uni|bi|or).*Stage").and(takesArgument(0, Executor.class)));
        AsmVisitorWrapper runnableScheduled = Advice.to(RunnableScheduled.class).on(isConstructor());
        AsmVisitorWrapper runnableRun = Advice.to(RunnableRun.class).on(named("run"));
        AsmVisitorWrapper callbackAdded = Advice.to(CallbackAdded.class).on(isConstructor());
        AsmVisitorWrapper callbackClaimed = Advice.to(CallbackClaimed.class).on(named("claim"));
        AsmVisitorWrapper callbackFired = Advice.to(CallbackFired.class).on(named("tryFire"));
        // Loads the tasks of CompletableFuture now, so that they are woven with it as loaded
        // classes: loaded while it is being woven, they would be passed over.
        CompletableFuture.class.getDeclaredClasses();
        new AgentBuilder.Default()
            .ignore(none())
            .disableClassFormatChanges()
            .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
            .with(AgentBuilder.Listener.StreamWriting.toSystemError().withErrorsOnly())
            .assureReadEdgeFromAndTo(instrumentation, JavaFutureInstrumentation.class)
            .type(named(FUTURE))
            .transform((builder, type, loader, module, domain) -> builder.visit(created).visit(completing)
                .visit(returned).visit(callbackInPlace))
            .type(named(FUTURE + "$AsyncSupply").or(named(FUTURE + "$AsyncRun")))
            .transform((builder, type, loader, module, domain) -> builder.visit(runnableScheduled).visit(runnableRun))
            .type(named(UNI_COMPLETION))
            .transform((builder, type, loader, module, domain) -> builder.visit(callbackAdded).visit(callbackClaimed))
            .type(nameStartsWith(FUTURE + "$").and(hasSuperType(named(UNI_COMPLETION))).and(not(named(UNI_COMPLETION))))
            .transform((builder, type, loader, module, domain) -> builder.visit(callbackFired))
            .installOn(instrumentation);
    }

    static final class Created {
        @Advice.OnMethodExit
        static void exit(@Advice.This CompletableFuture<?> future, @Advice.FieldValue("result") Object result) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks == null) return;
            hooks.futureCreated(future);
            if (result != null) hooks.futureCompleting(future);
        }
    }

    /**
     * Most ways a result is set go through one of these methods. A result that is written straight
     * to the field is recorded by Created or Returned instead.
     */
    static final class Completing {
        @Advice.OnMethodExit
        static void exit(@Advice.This CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null) hooks.futureCompleting(future);
        }
    }

    /**
     * A future that a method returns done may have had its result written straight to the field.
     * A minimal stage refuses isDone, and is passed over.
     */
    static final class Returned {
        @Advice.OnMethodExit(suppress = UnsupportedOperationException.class)
        static void exit(@Advice.Return CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null && future != null && future.isDone()) hooks.futureCompleting(future);
        }
    }

    /**
     * Given no executor and a complete source, the stage methods run their callback in place, with
     * no task: whenComplete and handle always, the exceptionally ones on a failed source, the others
     * on a source that completed normally, and the bi ones only if the other future did too. The or
     * ones take the other future's result when the source is not complete. Like the stages, the
     * advice reaches a wrapping other stage through its toCompletableFuture. The dependent future is
     * created inside the method, so the hooks on entry are given none. A minimal stage refuses
     * isDone, and is passed over.
     */
    static final class CallbackInPlace {
        @Advice.OnMethodEnter(suppress = UnsupportedOperationException.class)
        static Object enter(@Advice.This CompletableFuture<?> source, @Advice.Argument(0) Executor executor,
                            @Advice.Argument(1) Object other, @Advice.Origin("#m") String method) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks == null || executor != null) return null;
            Object future = other instanceof CompletionStage && !(other instanceof CompletableFuture)
                ? ((CompletionStage<?>) other).toCompletableFuture() : other;
            CompletableFuture<?> taken = method.startsWith("or") && !source.isDone() ? (CompletableFuture<?>) future : source;
            if (!taken.isDone()) return null;
            boolean runs = method.startsWith("uniWhen") || method.startsWith("uniHandle")
                || method.contains("Exceptionally") == taken.isCompletedExceptionally();
            if (method.startsWith("bi")) runs &= future instanceof CompletableFuture
                && ((CompletableFuture<?>) future).isDone() && !((CompletableFuture<?>) future).isCompletedExceptionally();
            if (!runs) return null;
            Object context = hooks.futureCallbackScheduled(null, null, hooks.futureCallbackAdded(null, null), null);
            return hooks.futureCallbackStarted(null, null, context);
        }

        @Advice.OnMethodExit
        static void exit(@Advice.Enter Object context, @Advice.Return CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null && context != null) hooks.futureCallbackCompleted(future, null, context);
        }
    }

    /**
     * The task of supplyAsync or runAsync is built just before it is handed to its executor.
     */
    static final class RunnableScheduled {
        @Advice.OnMethodExit
        static void exit(@Advice.This Object task, @Advice.FieldValue("dep") CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null) JavaFutureInstrumentation.metadata().attachTo(task, hooks.futureRunnableScheduled(future, null));
        }
    }

    /**
     * run clears dep, so the future is kept from the start.
     */
    static final class RunnableRun {
        @Advice.OnMethodEnter
        static Object enter(@Advice.This Object task, @Advice.FieldValue("dep") CompletableFuture<?> dep,
                            @Advice.Local("future") CompletableFuture<?> future) {
            future = dep;
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            return hooks == null ? null : hooks.futureRunnableStarted(dep, null, JavaFutureInstrumentation.metadata().extractFrom(task));
        }

        @Advice.OnMethodExit
        static void exit(@Advice.Enter Object context, @Advice.Local("future") CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null && context != null) hooks.futureRunnableCompleted(future, null, context);
        }
    }

    static final class CallbackAdded {
        @Advice.OnMethodExit
        static void exit(@Advice.This Object task, @Advice.FieldValue("dep") CompletableFuture<?> future,
                         @Advice.FieldValue("executor") Executor executor) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null) JavaFutureInstrumentation.metadata().attachTo(task, hooks.futureCallbackAdded(future, executor));
        }
    }

    /**
     * The first claim of a callback hands it to its executor, or returns true to run it in place.
     */
    static final class CallbackClaimed {
        @Advice.OnMethodEnter
        static boolean enter(@Advice.This ForkJoinTask<?> task, @Advice.FieldValue("dep") CompletableFuture<?> future,
                             @Advice.FieldValue("executor") Executor executor) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks == null || task.getForkJoinTaskTag() != 0) return false;
            JavaFutureMetadata metadata = JavaFutureInstrumentation.metadata();
            metadata.attachTo(task, hooks.futureCallbackScheduled(future, executor, metadata.extractFrom(task), null));
            return true;
        }

        @Advice.OnMethodExit
        static void exit(@Advice.Enter boolean first, @Advice.Return boolean inPlace, @Advice.This ForkJoinTask<?> task,
                         @Advice.FieldValue("dep") CompletableFuture<?> future) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks != null && first && inPlace) {
                JavaFutureMetadata metadata = JavaFutureInstrumentation.metadata();
                metadata.attachTo(task, hooks.futureCallbackStarted(future, null, metadata.extractFrom(task)));
            }
        }
    }

    /**
     * tryFire runs a callback on its executor (a positive mode) or, once claimed, in place. A
     * callback that reaches its executor unclaimed was handed there directly, because its source
     * was complete already.
     */
    static final class CallbackFired {
        @Advice.OnMethodEnter
        static Object enter(@Advice.Argument(0) int mode, @Advice.This ForkJoinTask<?> task,
                            @Advice.FieldValue("dep") CompletableFuture<?> dep, @Advice.FieldValue("executor") Executor executor,
                            @Advice.Local("future") CompletableFuture<?> future, @Advice.Local("inPlace") boolean inPlace) {
            future = dep;
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks == null) return null;
            if (mode <= 0) {
                inPlace = executor == null && task.getForkJoinTaskTag() == 0;
                return null;
            }
            JavaFutureMetadata metadata = JavaFutureInstrumentation.metadata();
            Object context = metadata.extractFrom(task);
            if (task.getForkJoinTaskTag() == 0) context = hooks.futureCallbackScheduled(dep, null, context, null);
            return hooks.futureCallbackStarted(dep, null, context);
        }

        @Advice.OnMethodExit
        static void exit(@Advice.Enter Object context, @Advice.This ForkJoinTask<?> task,
                         @Advice.Local("future") CompletableFuture<?> future, @Advice.Local("inPlace") boolean inPlace) {
            JavaFutureInstrumentation hooks = JavaFutureInstrumentation.get();
            if (hooks == null) return;
            if (context != null) {
                hooks.futureCallbackCompleted(future, null, context);
            } else if (inPlace && task.getForkJoinTaskTag() != 0) {
                hooks.futureCallbackCompleted(future, null, JavaFutureInstrumentation.metadata().extractFrom(task));
            }
        }
    }
}
