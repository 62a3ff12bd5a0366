package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task type that TaskImpl extends. Nothing in the app uses it.
 */
public abstract class Task<TResult> {
}
