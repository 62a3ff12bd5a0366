package com.google.android.gms.c;

/**
 * Stand-in for the Play services task type that e extends. Nothing in the app uses it.
 */
public abstract class a_2<TResult> {
}
