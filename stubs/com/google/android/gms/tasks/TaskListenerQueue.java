package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services listener queue that TaskImpl hands itself to. It has no listeners.
 */
final class TaskListenerQueue<TResult> {

    /**
     * Empty here; in Play services, flush calls the listeners waiting on the task.
     */
    public void flush(Task<TResult> task) {
    }
}
