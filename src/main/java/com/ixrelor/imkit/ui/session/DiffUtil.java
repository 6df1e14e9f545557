/*
 * Wraps android.support.v7.util.DiffUtil. calculateDiff runs the support computation and wraps its
 * result, and dispatchUpdatesTo hands that result to an adapter. The wrapper's constructor is
 * package-private, so other packages get results only from calculateDiff.
 */
package com.ixrelor.imkit.ui.session;

import android.support.v7.widget.RecyclerView;

/**
 * The support library's DiffUtil under the name the session lists use.
 */
public class DiffUtil {

    public static DiffResult calculateDiff(android.support.v7.util.DiffUtil.Callback callback, boolean detectMoves) {
        return new DiffResult(android.support.v7.util.DiffUtil.calculateDiff(callback, detectMoves));
    }

    public static class DiffResult {
        private final android.support.v7.util.DiffUtil.DiffResult result;

        DiffResult(android.support.v7.util.DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }
    }
}
