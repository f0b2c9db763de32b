/*
 * RecyclerView asks getItemOffsets for each row and adds the bottom offset below it, while the
 * other sides stay at zero.
 */
package ralrotra.it.common.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed space, in pixels, below each row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row gets the gap too, so the list ends with the same space.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
