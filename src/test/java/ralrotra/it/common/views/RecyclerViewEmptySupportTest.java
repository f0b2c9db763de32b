/*
 * Exercises RecyclerViewEmptySupport with a bare View as its empty view and a plain-text adapter.
 * The test changes the adapter's list, sends each kind of notification in turn, and checks the
 * view's visibility after each. Names keeps its rows in a public list and never notifies by
 * itself, so every change here is followed by an explicit notify call.
 */
package ralrotra.it.common.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The empty view follows the adapter's data: shown while it has no items, hidden otherwise, on
 * every kind of change reported, and for a newly set adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewEmptySupportTest {

    /**
     * Rows of plain text; also used by the search list fragment tests.
     */
    public static class Names extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A TextView is the whole row; the empty anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void emptyViewFollowsTheData() {
        RecyclerViewEmptySupport recyclerView = new RecyclerViewEmptySupport(RuntimeEnvironment.getApplication());
        View empty = new View(RuntimeEnvironment.getApplication());
        Names names = new Names();
        recyclerView.setAdapter(names);
        recyclerView.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        names.items.add("one");
        names.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());

        names.items.clear();
        // A range removal, not a full data-set change, must also reach the empty view.
        names.notifyItemRangeRemoved(0, 1);
        assertEquals(View.VISIBLE, empty.getVisibility());

        names.items.addAll(Arrays.asList("two", "three"));
        names.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());

        Names other = new Names();
        recyclerView.setAdapter(other);
        // The new adapter is empty while the old one held two rows, and no notification is sent.
        // Setting an adapter must therefore update the empty view by itself.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
