/*
 * Base fragment with a drawer toggle that inflates the shared search-list layout and connects its
 * search view to a list filter. onCreateView binds the views, then onViewCreated registers this
 * fragment as the query listener and calls setUpRecyclerView, so the view fields are already set
 * when subclasses run there. Every text change goes to filterRecyclerView, while a submit does
 * nothing here.
 */
package ralrotra.it.common.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import ralrotra.it.common.R;
import ralrotra.it.common.views.RecyclerViewEmptySupport;

/**
 * Build and launch a fragment. It contains a search view to search and display items inside a RecyclerView.
 * It defines a drawer toggle in the activity navigation.
 * Filter method has to be implemented by the child.
 */

public abstract class FragmentBaseSearchListDrawerToggle extends FragmentBaseDrawerToggle implements SearchView.OnQueryTextListener {

    protected SearchView mSearchView;
    protected TextView mItemNumberTextView;
    protected RecyclerViewEmptySupport mRecyclerView;
    /**
     * This view is only looked up; this class never registers it as the list's empty view.
     */
    protected TextView mTextViewEmptyRecyclerView;

    protected abstract void setUpRecyclerView();

    public FragmentBaseSearchListDrawerToggle() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_base_search_list, container, false);

        mSearchView = (SearchView) fragmentLayout.findViewById(R.id.fragment_base_search_list_search_view);
        mItemNumberTextView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_item_number_text_view);

        mRecyclerView = (RecyclerViewEmptySupport) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view);
        mTextViewEmptyRecyclerView = (TextView) fragmentLayout.findViewById(R.id.fragment_base_search_list_recycler_view_empty);

        return fragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchView.setOnQueryTextListener(this);
        setUpRecyclerView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default action, so the list is
        // filtered only through text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterRecyclerView(newText);
        return true;
    }

    protected abstract void filterRecyclerView(String newText);
}
