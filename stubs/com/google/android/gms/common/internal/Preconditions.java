package com.google.android.gms.common.internal;

/**
 * Stand-in for the Play services precondition checks that TaskImpl calls.
 */
public final class Preconditions {

    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
