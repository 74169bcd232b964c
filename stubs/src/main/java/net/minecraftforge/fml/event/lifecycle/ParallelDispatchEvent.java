// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work runs after the event, on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private record Work(Runnable task, CompletableFuture<Void> done) {
    }

    private static final List<Work> QUEUE = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        synchronized (QUEUE) {
            QUEUE.add(new Work(work, done));
        }
        return done;
    }

    /** Launcher: runs (and empties) the work queued during the setup events, in queue order. */
    public static void runEnqueuedWork() {
        while (true) {
            Work w;
            synchronized (QUEUE) {
                if (QUEUE.isEmpty()) return;
                w = QUEUE.remove(0);
            }
            try {
                w.task().run();
                w.done().complete(null);
            } catch (RuntimeException | Error e) {
                w.done().completeExceptionally(e);
                throw e;
            }
        }
    }
}
