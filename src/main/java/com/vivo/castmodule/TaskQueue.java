/*
 * Holds one process-wide list used as a first-in, first-out queue. addTask appends, peekTask reads
 * the head or gives null when empty, and removeFirstTask drops the head or does nothing when
 * empty.
 */
package com.vivo.castmodule;

import java.util.ArrayList;
import java.util.List;

/** The documents opened for editing on the sink, oldest first. */
public final class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();
    private final List<CastTask> tasks = new ArrayList<>();

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change the queue.
     */
    public List<CastTask> getTasks() {
        return tasks;
    }

    public void addTask(CastTask task) {
        tasks.add(task);
    }

    public CastTask peekTask() {
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void removeFirstTask() {
        if (!tasks.isEmpty()) {
            tasks.remove(0);
        }
    }

    public void clearTasks() {
        tasks.clear();
    }
}
