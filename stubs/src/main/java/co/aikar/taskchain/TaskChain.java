// Stand-in for TaskChain's TaskChain: steps run one after another through the stand-in server's scheduler.
package co.aikar.taskchain;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

public final class TaskChain<T> {
    private final Queue<Map.Entry<Boolean, Function<Object, Object>>> steps = new ArrayDeque<>();

    public TaskChain<T> async(Runnable task) {
        return step(true, input -> {
            task.run();
            return input;
        });
    }

    public <R> TaskChain<R> asyncFirst(Supplier<R> task) {
        return step(true, input -> task.get());
    }

    @SuppressWarnings("unchecked")
    public TaskChain<?> syncLast(Consumer<T> task) {
        return step(false, input -> {
            task.accept((T) input);
            return null;
        });
    }

    public void execute() {
        next(null);
    }

    @SuppressWarnings("unchecked")
    private <R> TaskChain<R> step(boolean async, Function<Object, Object> task) {
        steps.add(Map.entry(async, task));
        return (TaskChain<R>) this;
    }

    private void next(Object input) {
        Map.Entry<Boolean, Function<Object, Object>> step = steps.poll();
        if (step != null) {
            // Async steps share one thread here, in order; Bukkit's async tasks may run at once on
            // pooled threads.
            Bukkit.schedule(step.getKey(), () -> next(step.getValue().apply(input)));
        }
    }
}
