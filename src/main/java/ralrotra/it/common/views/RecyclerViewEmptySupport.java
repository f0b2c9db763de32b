/*
 * Keeps one observer registered on the current adapter: setAdapter moves it from the old adapter
 * to the new one. Each reported change, and every setAdapter and setEmptyView call, works out
 * again whether the empty view shows. Emptiness comes from getItemCount, and a missing adapter
 * counts as empty.
 */
package ralrotra.it.common.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view while its adapter has no items and hides it otherwise,
 * following every change the adapter reports.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    /**
     * May be null, and then nothing is shown or hidden.
     */
    private View mEmptyView;

    /**
     * Only full changes, insertions and removals are handled, because moves and item updates leave
     * the item count as it is.
     */
    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering keeps the old adapter's later changes from toggling the empty view for a
        // list no longer shown.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        // Runs for a null adapter too, which shows the empty view.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the empty view takes no layout space while items exist.
     */
    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean isEmpty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        }
    }
}
