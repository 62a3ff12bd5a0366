package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager; the stand-in RecyclerView always lays
 * its rows out vertically.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Ignores the context; unlike the support library's class, it holds no orientation or layout
     * state.
     */
    public LinearLayoutManager(Context context) {
    }
}
