package com.google.android.gms.c;

/**
 * Stand-in for the Play services listener queue that e hands itself to. It has no listeners.
 */
final class d<TResult> {

    public void a(a_2<TResult> task) {
    }
}
