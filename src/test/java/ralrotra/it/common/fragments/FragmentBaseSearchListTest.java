/*
 * Hosts three small subclasses of the search list fragments in a bare ActivityBase and drives
 * their SearchView with setQuery, checking the adapter's rows after each query. Each subclass only
 * supplies setUpRecyclerView and filterRecyclerView. They rely on the base classes to have
 * mRecyclerView ready when setUpRecyclerView runs and to call filterRecyclerView when the query
 * changes. The back-button variants must also hide a keyboard shown on the fragment's view when
 * the query is submitted, and the Realm one toggles its empty text with the rows.
 */
package ralrotra.it.common.fragments;

import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalvezo.appdemo.db.models.CouponNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;
import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.db.BaseDao;
import ralrotra.it.common.db.BaseDaoSort;
import ralrotra.it.common.views.RecyclerViewEmptySupportTest.Names;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search list fragments in a host activity: the list is filtered as the query is typed, the
 * back button variants also hide the keyboard on submit, and the plain one filters again then.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBaseSearchListTest {

    /** The smallest host: an ActivityBase. */
    public static class Screen extends ActivityBase {
    }

    /** Rows whose text contains the query. */
    private static void filter(Names names, List<String> source, String query) {
        // Rebuilds the rows in source order, keeping each item that contains the query,
        // case-sensitively. An empty query keeps every row, since every string contains the empty
        // string.
        names.items.clear();
        for (String item : source) {
            if (item.contains(query)) {
                names.items.add(item);
            }
        }
        names.notifyDataSetChanged();
    }

    public static class BackList extends FragmentBaseSearchListBackButton {
        final Names names = new Names();
        /**
         * A mutable list so the first test can add an item between typing and submitting.
         */
        final List<String> source = new ArrayList<>(Arrays.asList("apple", "apricot", "banana"));

        @Override
        protected void setUpRecyclerView() {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(names);
        }

        @Override
        protected void filterRecyclerView(String newText) {
            filter(names, source, newText);
        }
    }

    public static class RealmBackList extends FragmentBaseRealmSearchListBackButton {
        final Names names = new Names();

        @Override
        protected void setUpRecyclerView() {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(names);
        }

        @Override
        protected void filterRecyclerView(String newText) {
            // Reads the stored coupons again, sorted by name, on every query, so rows committed
            // before the fragment was shown are found.
            List<String> source = new ArrayList<>();
            for (CouponNotificationModel coupon : BaseDao.get(mRealm, CouponNotificationModel.class, new BaseDaoSort("name", Sort.ASCENDING))) {
                source.add(coupon.getName());
            }
            filter(names, source, newText);
        }
    }

    public static class DrawerList extends FragmentBaseSearchListDrawerToggle {
        final Names names = new Names();
        final List<String> source = Arrays.asList("apple", "apricot", "banana");

        @Override
        protected void setUpRecyclerView() {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(names);
        }

        @Override
        protected void filterRecyclerView(String newText) {
            filter(names, source, newText);
        }
    }

    @Test
    public void backButtonListFiltersOnTypingAndOnSubmit() {
        BackList list = show(new BackList());
        list.mSearchView.setQuery("ap", false);
        assertEquals(Arrays.asList("apple", "apricot"), list.names.items);

        // grape is added after the typed query was filtered, so it only appears if submitting
        // filters again.
        list.source.add("grape");
        InputMethodManager keyboard = showKeyboard(list);
        // Submits the same query: the rows must now include grape, and the keyboard shown just
        // before must be hidden.
        list.mSearchView.setQuery("ap", true);
        assertEquals(Arrays.asList("apple", "apricot", "grape"), list.names.items);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void realmListFiltersStoredRowsOnTypingWithEmptyViewAndHidesKeyboardOnSubmit() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Inserted in reverse order, so the expected apple-before-apricot order must come from the
        // name sort, not from insertion.
        for (String name : new String[]{"banana", "apricot", "apple"}) {
            CouponNotificationModel coupon = realm.createObject(CouponNotificationModel.class);
            coupon.setPrimary_key(name);
            coupon.setName(name);
        }
        realm.commitTransaction();
        realm.close();

        RealmBackList list = show(new RealmBackList());
        list.mSearchView.setQuery("ap", false);
        assertEquals(Arrays.asList("apple", "apricot"), list.names.items);
        // The empty text stays hidden while rows match and shows once "kiwi" matches nothing.
        assertEquals(View.GONE, list.mTxtEmptyRecyclerView.getVisibility());

        list.mSearchView.setQuery("kiwi", false);
        assertEquals(Collections.emptyList(), list.names.items);
        assertEquals(View.VISIBLE, list.mTxtEmptyRecyclerView.getVisibility());

        InputMethodManager keyboard = showKeyboard(list);
        list.mSearchView.setQuery("kiwi", true);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void drawerListFiltersOnTypingAndClearing() {
        DrawerList list = show(new DrawerList());
        list.mSearchView.setQuery("an", false);
        assertEquals(Arrays.asList("banana"), list.names.items);

        // Clearing the query restores the full list in source order, because an empty query
        // matches every item.
        list.mSearchView.setQuery("", false);
        assertEquals(Arrays.asList("apple", "apricot", "banana"), list.names.items);
    }

    /**
     * Adds the fragment to a freshly set-up host, so tests share no activity. It then runs pending
     * main-looper work so the fragment reaches the resumed state before the test drives it.
     */
    private static <T extends Fragment> T show(T fragment) {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the looper is
        // idled.
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(fragment.isResumed());
        return fragment;
    }

    /**
     * Shows the soft keyboard on the fragment's view through Robolectric's shadow and checks it is
     * visible, so a later hidden state can only come from the fragment.
     */
    private static InputMethodManager showKeyboard(FragmentBase list) {
        InputMethodManager keyboard = (InputMethodManager) list.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(list.getView(), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        return keyboard;
    }
}
