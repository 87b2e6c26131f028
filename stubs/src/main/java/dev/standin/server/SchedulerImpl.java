// Part of the stand-in server (not Paper API): the scheduler, driven by a tick clock (20 ticks a
// second) that advances only when told. runTask runs on the next tick, runTaskLater after its
// delay, runTaskTimer first after its delay (0: the next tick) then every period; "asynchronous"
// tasks run on the next tick like synchronous ones; cancelled tasks never run.
package dev.standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps every pending task in one list that advance scans tick by tick, running the due tasks
 * outside the lock so that a task may schedule or cancel others while it runs.
 */
final class SchedulerImpl implements BukkitScheduler {
    private final ServerImpl server;
    private final List<TaskImpl> tasks = new ArrayList<>();
    private int currentTick;
    private int nextId = 1;

    SchedulerImpl(ServerImpl server) {
        this.server = server;
    }

    synchronized int currentTick() {
        return currentTick;
    }

    /** Advances the clock tick by tick, running the tasks due at each tick in the order scheduled. */
    void advance(int ticks) {
        for (int i = 0; i < ticks; i++) {
            List<TaskImpl> due;
            synchronized (this) {
                currentTick++;
                due = new ArrayList<>();
                for (TaskImpl task : tasks) {
                    if (!task.cancelled && task.nextRun <= currentTick) {
                        due.add(task);
                    }
                }
                due.sort(Comparator.comparingLong((TaskImpl task) -> task.nextRun).thenComparingInt(task -> task.id));
            }
            for (TaskImpl task : due) {
                if (task.cancelled) {
                    continue;
                }
                synchronized (this) {
                    if (task.period > 0) {
                        task.nextRun = currentTick + task.period;
                    } else {
                        task.cancelled = true;
                    }
                }
                try {
                    task.runnable.run();
                } catch (Throwable error) {
                    server.reportError("Task #" + task.id + " for " + task.owner.getName()
                            + " generated an exception", error);
                }
            }
            synchronized (this) {
                tasks.removeIf(task -> task.cancelled);
            }
        }
    }

    private synchronized TaskImpl schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        TaskImpl task = new TaskImpl(nextId++, plugin, runnable, period);
        task.nextRun = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1 becomes 1, so a negative period repeats every tick, unlike
        // CraftScheduler, which turns a period below -1 into a single run.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (TaskImpl task : tasks) {
            if (task.id == taskId) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (TaskImpl task : tasks) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
    }

    private static final class TaskImpl implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private TaskImpl(int id, Plugin owner, Runnable runnable, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            // Tasks from runTaskAsynchronously also report true here, whereas Bukkit reports false
            // for asynchronous tasks.
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
