/*
 * Gives every list item the same inset on all four sides.
 */
package ca.elvenix.SmartBus.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given padding in pixels around every item.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items each add padding, so with padding 8 two items sit 16 px apart while
        // the list edges get 8.
        outRect.set(padding, padding, padding, padding);
    }
}
