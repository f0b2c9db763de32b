package ralrotra.it.common.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
public abstract class FragmentBaseSearchListBackButton extends FragmentBaseBackButton implements SearchView.OnQueryTextListener {

    protected View mSearchLayout;
    protected SearchView mSearchView;
    protected TextView mItemNumberTextView;

    protected RecyclerViewEmptySupport mRecyclerView;
    protected TextView mTxtEmptyRecyclerView;

    /**
     * Called from onViewCreated after the views are bound and the query listener is set.
     */
    protected abstract void setUpRecyclerView();

    public FragmentBaseSearchListBackButton() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout and ids as the Realm variant, but the swipe refresh layout is not
        // looked up here.
        View fragmentLayout = inflater.inflate(R.layout.fragment_base_search_list, container, false);

        mSearchLayout = fragmentLayout.findViewById(R.id.fragment_base_search_list_search_layout);
        mSearchView = (SearchView) fragmentLayout.findViewById(R.id.fragment_base_search_list_search_view);
        mItemNumberTextView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_item_number_text_view);

        mRecyclerView = (RecyclerViewEmptySupport) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view);
        // No setEmptyView call is made in this class, so the text set below appears only if a
        // subclass attaches this view.
        mTxtEmptyRecyclerView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view_empty);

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
    When the search button in softkeyboard is clicked, the list is filtered and the keyboard is hidden.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filters on submit as well, so the subclass filter can run twice with the same text, once
        // on change and once on submit.
        filterRecyclerView(query);
        // getActivity() is null once detached, so the keyboard is only hidden while the fragment
        // is added.
        if (isAdded()) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
        // true marks the submit as handled, so SearchView skips its default action.
        return true;
    }

    /*
    Search filter while writing, the query is in the search view.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Also called with an empty string when the query is cleared.
        filterRecyclerView(newText);
        return true;
    }

    protected abstract void filterRecyclerView(String newText);
}
