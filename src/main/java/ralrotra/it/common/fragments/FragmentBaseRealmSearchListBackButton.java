package ralrotra.it.common.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import ralrotra.it.common.R;
import ralrotra.it.common.utils.KeyboardUtils;
import ralrotra.it.common.views.RecyclerViewEmptySupport;

/**
 * Build and launch a fragment. It contains a search view to search and display items inside a RecyclerView.
 * It has a back button in the activity navigation.
 * Filter method has to be implemented by the child.
 */
public abstract class FragmentBaseRealmSearchListBackButton extends FragmentBaseRealmBackButton implements SearchView.OnQueryTextListener {

    protected View mSearchLayout;
    protected SearchView mSearchView;
    protected TextView mItemNumberTextView;

    protected RecyclerViewEmptySupport mRecyclerView;
    protected TextView mTxtEmptyRecyclerView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Called from onViewCreated after every view is bound and the query listener is set, so
     * mRecyclerView is ready here.
     */
    protected abstract void setUpRecyclerView();

    public FragmentBaseRealmSearchListBackButton() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares fragment_base_search_list with the other search list bases, so every id looked up
        // below must exist in that layout.
        View fragmentLayout = inflater.inflate(R.layout.fragment_base_search_list, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentLayout.findViewById(R.id.fragment_base_search_list_swipe_refresh_layout);
        mSearchLayout = fragmentLayout.findViewById(R.id.fragment_base_search_list_search_layout);
        mSearchView = (SearchView) fragmentLayout.findViewById(R.id.fragment_base_search_list_search_view);
        mItemNumberTextView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_item_number_text_view);

        mRecyclerView = (RecyclerViewEmptySupport) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view);
        mTxtEmptyRecyclerView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view_empty);
        // The RecyclerView shows this text view itself whenever it has no items.
        mRecyclerView.setEmptyView(mTxtEmptyRecyclerView);

        return fragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView.setOnQueryTextListener(this);

        setUpRecyclerView();
    }

    protected void showSearchView() {
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    protected void hideSearchView() {
        // GONE also frees the layout space, unlike INVISIBLE.
        mSearchLayout.setVisibility(View.GONE);
    }

    /*
    These methods let subclasses set a customized text for the empty RecyclerView.
     */
    protected void setEmptyRecyclerText(String emptyText) {
        mTxtEmptyRecyclerView.setText(emptyText);
    }

    protected void setEmptyRecyclerText(int emptyTextRes) {
        mTxtEmptyRecyclerView.setText(emptyTextRes);
    }

    /*
    When the search button in softkeyboard is clicked, the keyboard is hidden.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // getActivity() is null once the fragment is detached, so the keyboard is only hidden
        // while the fragment is added.
        if (isAdded()) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
        // Returning true marks the submit as handled, so SearchView skips its default action. The
        // list is not filtered again here, because onQueryTextChange already did it.
        return true;
    }

    /*
    Search filter while writing, the query is in the search view.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Fires on every keystroke, and with an empty string when the query is cleared, so the
        // filter must handle "".
        filterRecyclerView(newText);
        return true;
    }

    protected abstract void filterRecyclerView(String newText);
}
