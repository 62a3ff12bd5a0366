/*
 * Holds one outcome of a task, either a result or an exception, and lets it be set only once. Each
 * setter flips `complete` under `lock`, then flushes the queued listeners after the lock is
 * released. `setResult` and `setException` throw through `checkState` when the task is already
 * complete, while `trySetException` returns false instead.
 */
package com.google.android.gms.tasks;

final class TaskImpl<TResult> extends Task<TResult>
{
    private final TaskListenerQueue<TResult> listenerQueue = new TaskListenerQueue<>();
    private Exception exception;
    private final Object lock = new Object();
    private TResult result;
    /**
     * The flag, not a null `result`, marks completion, since `setResult` accepts null.
     */
    private boolean complete;

    private void checkNotComplete()
    {
        com.google.android.gms.common.internal.Preconditions.checkState(!complete, "Task is already complete");
    }

    public void setException(Exception exception)
    {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock)
        {
            checkNotComplete();
            complete = true;
            this.exception = exception;
        }
        // The flush sits outside the synchronized block, so listener code never runs while `lock`
        // is held.
        listenerQueue.flush(this);
    }

    public void setResult(TResult result)
    {
        synchronized (lock)
        {
            checkNotComplete();
            complete = true;
            this.result = result;
        }
        listenerQueue.flush(this);
    }

    public boolean trySetException(Exception exception)
    {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock)
        {
            if (complete)
            {
                return false;
            }
            complete = true;
            this.exception = exception;
        }
        listenerQueue.flush(this);
        return true;
    }
}
