/*
 * Shows the detail of one notification. On first creation, an "engaged" tracking event is sent for
 * the recipe id in the launch extras. A content, poll or coupon fragment is then chosen from the
 * type extra and added, with the whole extras bundle as its arguments. An unknown type closes the
 * activity, and the toolbar home button acts as back.
 */
package com.jalvezo.appdemo.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.fragments.ContentFragment;
import com.jalvezo.appdemo.fragments.CouponFragment;
import com.jalvezo.appdemo.fragments.PollFragment;

import it.near.sdk.Recipes.Models.Recipe;

import ralrotra.it.common.activities.ActivityBase;

import org.json.JSONException;

public class ActivityDetail extends ActivityBase {

    public static final String POSITION = "position";
    public static final String NOTIFICATION_KEY = "notification_id";
    public static final String TYPE_EXTRA = "type";
    public static final String CONTENT_NOTIFICATION = "content_notification";
    public static final String POLL_NOTIFICATION = "poll_notification";
    public static final String COUPON_NOTIFICATION = "coupon_notification";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity);

        mToolbar = (Toolbar) findViewById(R.id.activity_notifications_toolbar);
        setSupportActionBar(mToolbar);

        // A recreated activity gets its fragment back from the saved state, and tracks nothing.
        if (savedInstanceState == null)
            loadContent(getIntent().getExtras());
    }

    /**
     * The bundle must be non-null and carry a type extra, because switching on a null String
     * throws NullPointerException.
     */
    private void loadContent(Bundle bundle) {
        Fragment fragment = null;

        // send engaged tracking
        String recipeId = bundle.getString("recipe_id");
        try {
            // A JSONException from tracking is only printed, so the content still loads when
            // tracking fails.
            Recipe.sendTracking(getApplicationContext(), recipeId, "engaged");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // load content frag based on type
        String type = bundle.getString(TYPE_EXTRA);
        switch (type) {
            case CONTENT_NOTIFICATION:
                fragment = new ContentFragment();
                break;
            case POLL_NOTIFICATION:
                fragment = new PollFragment();
                break;
            case COUPON_NOTIFICATION:
                fragment = new CouponFragment();
                break;
            default:
                // Returns right after finish, so no fragment is added for an unknown type.
                finish();
                return;
        }

        // The fragment receives the same extras the activity was launched with, including
        // recipe_id and type.
        fragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id) {
            // The up button is routed to onBackPressed, so it leaves the activity like the back
            // key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
