/*
 * Tests the notifications screen's two lists against a Realm store that Received fills before or
 * while an activity runs. start builds an ActivityNotifications, records its controller for
 * teardown and runs the looper. list and row reach the RecyclerView and a bound row's view. drag
 * feeds a finger's touch stream on a simulated clock, and swipe and pull build on it. The tests
 * check row kinds and order, read state, taps that start activities, swipe deletion, the one-time
 * swipe hint, reloading when the store changes, coupon rows and pull to refresh. The tall screen
 * set in @Config gives the rows room to be laid out.
 */
package com.jalvezo.appdemo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.Received;
import com.jalvezo.appdemo.activities.ActivityDetail;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.db.dao.NotificationsDao;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;
import com.jalvezo.appdemo.db.models.PollNotificationModel;

import io.realm.Realm;

import it.near.sdk.Reactions.Content.Content;

import backend.BackEnd;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification and coupon lists in the notifications home: rows, taps, swipe
 * to delete, the swipe hint, pull to refresh and reloading on store changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FragmentNotificationsTest {

    /**
     * The application is cast to App because Received and Host take the app's own class.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Each activity start() builds, in order, so the teardown can destroy every one and a test can
     * end one early.
     */
    private final List<ActivityController<ActivityNotifications>> controllers = new ArrayList<>();
    /**
     * Opened once per test to query the store directly, and closed in destroyActivities.
     */
    private final Realm realm = Realm.getDefaultInstance();

    @After
    public void destroyActivities() {
        // Pauses, stops and destroys every activity still recorded. A test that ends one early
        // removes it from the list first.
        for (ActivityController<ActivityNotifications> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Closes the Realm after the activities so it is released even when a test fails.
        realm.close();
    }

    private Activity start() {
        // setup() takes the activity through create, start and resume.
        ActivityController<ActivityNotifications> controller = Robolectric.buildActivity(ActivityNotifications.class).setup();
        controllers.add(controller);
        // Runs posted work, such as the list's first load, so rows are bound before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static RecyclerView list(Activity activity) {
        // The list is the same view for both tabs, and its adapter holds whichever tab is
        // selected.
        return (RecyclerView) activity.findViewById(R.id.fragment_notifications_recycler);
    }

    private static View row(Activity activity, int position) {
        // Only rows already laid out have a view holder. For any other position
        // findViewHolderForAdapterPosition gives null, and this line throws a
        // NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A content of the first n images of the back end's "new arrivals" content, with no text.
     */
    private Content photos(int n) throws Exception {
        // Loads the back end's "new arrivals" content through Received only to borrow its image
        // links.
        Content arrivals = Received.bundle(app, "plugins/content-notification/contents/c-new-arrivals", Content.class);
        // The parcel is written by hand in the order Content.CREATOR reads its fields, so a change
        // to Content's parcel layout breaks this helper.
        Parcel parcel = Parcel.obtain();
        // Four strings: the id "c-photos-" plus n, so photos(2) gets "c-photos-2", then three
        // nulls.
        for (String field : new String[]{"c-photos-" + n, null, null, null}) {
            parcel.writeString(field); // id, no text, video or update time
        }
        // Takes the first n image links. subList throws if n is more than the links the content
        // holds.
        parcel.writeTypedList(arrivals.getImages_links().subList(0, n));
        // The final byte closes the field sequence that CREATOR expects.
        parcel.writeByte((byte) 0);
        // Rewinds the parcel so the read starts at the first field and not after the last one
        // written.
        parcel.setDataPosition(0);
        return Content.CREATOR.createFromParcel(parcel);
    }

    /**
     * Drags across a view as a finger would, in ten moves.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // All events share this down time, as one gesture's events do.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the way further, so dx = 1200 gives x + 120, x + 240 and so
        // on up to x + 1200.
        for (int i = 1; i <= 10; i++) {
            // Moves the simulated clock 10 ms before each move, so the gesture lasts 100 ms and
            // velocity tracking sees real time between events.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The up event lands on the end point, x + dx and y + dy.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs up to two seconds of looper time so swipe and settle animations finish before the
        // test checks anything.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void swipe(Activity activity, int position, float widths) {
        // The row is used only for its vertical middle. The drag itself is sent to the list, which
        // detects the swipe.
        View row = row(activity, position);
        // Starts 20 px from the list's left edge and moves by widths times the list's width: 0.8
        // on a 1000 px list is 800 px to the right, and a negative value swipes left.
        drag(list(activity), 20, row.getTop() + row.getHeight() / 2, list(activity).getWidth() * widths, 0);
    }

    /**
     * Pulls the list down until the spinner turns. The layout calls its listener, the fragment,
     * as its settle animation ends, which Robolectric doesn't reach: the test calls it.
     */
    private static void pull(Activity activity) {
        // The layout that wraps the notifications list.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.fragment_notifications_swipe_refresh_layout);
        // Starts near the top and drags 1200 px straight down, far past the distance that starts a
        // refresh.
        drag(layout, 100, 20, 0, 1200);
        // Checks that the pull set the spinner turning before onRefresh is called by hand.
        assertTrue(layout.isRefreshing());
        ((FragmentNotifications) activity.getFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
    }

    @Test
    public void listShowsEachKindNewestFirstUnreadUntilTappedWhichOpensIt() throws Exception {
        // A profile is created first. The video's engaged tracking below is matched against its
        // id.
        String profileId = Host.newProfile(app);
        // Eight items are stored, oldest first. The coupon from cp-coffee belongs to the coupons
        // tab, so the notifications list shows seven.
        Received.store(app, "content-notification/contents/c-video", "r-video");
        Received.store(photos(1), "r-welcome", "One photo");
        Received.store(photos(2), "r-new-arrivals", "Two photos");
        String story = Received.store(app, "content-notification/contents/c-story", "r-story");
        Received.store(app, "content-notification/contents/c-tour", "r-tour");
        Received.store(app, "simple-notification/notifications/n-thanks", "r-thanks");
        String poll = Received.store(app, "poll-notification/polls/p-music", "r-survey");
        Received.store(app, "coupon-blaster/coupons/cp-coffee", "r-loyalty");
        Activity activity = start();

        // Expected view holders, newest first: poll, thanks, tour, story, two photos, one photo,
        // video. The store order above is reversed and the coupon is left out.
        String[] rows = {"NotificationsPoll", "OnlyText", "MultiContent", "OnlyText", "MultiPhoto", "SinglePhoto", "NotificationVideo"};
        assertEquals(rows.length, list(activity).getAdapter().getItemCount());
        int unread = activity.getResources().getColor(R.color.unread_color);
        for (int i = 0; i < rows.length; i++) {
            // Each position must bind the view holder class named by the row kind.
            assertEquals("ViewHolderRecycler" + rows[i], list(activity).findViewHolderForAdapterPosition(i).getClass().getSimpleName());
            // Every row starts with the unread background colour.
            assertEquals(unread, ((ColorDrawable) row(activity, i).findViewById(R.id.unread_layout).getBackground()).getColor());
        }

        // the single photo shows the back end's picture, the shirts in green, once Glide has it
        ImageView photo = (ImageView) row(activity, 5).findViewById(R.id.big_image);
        // Glide loads the picture asynchronously, so the test polls until its bitmap drawable
        // replaces any placeholder.
        Host.waitFor("the photo", () -> photo.getDrawable() instanceof GlideBitmapDrawable);
        // The pixel is compared as ARGB, with full alpha.
        assertEquals(0xff42a242, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1));

        // a poll opens its detail and is read from then on
        row(activity, 0).performClick();
        // getNextStartedActivity removes the intent, so each later check sees only the next tap's
        // intent.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("poll_notification", detail.getStringExtra("type"));
        assertEquals(poll, detail.getStringExtra("notification_id"));
        assertEquals("r-survey", detail.getStringExtra("recipe_id"));
        // Gives the tap's store update and the row's rebind time to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A read row's unread background has the colour 0, fully transparent.
        assertEquals(0, ((ColorDrawable) row(activity, 0).findViewById(R.id.unread_layout).getBackground()).getColor());
        // Only one poll is stored, so findFirst is the tapped one.
        assertFalse(realm.where(PollNotificationModel.class).findFirst().getNeverOpened());

        // a simple notification opens nothing; a content opens its detail
        row(activity, 1).performClick();
        // Row 1, the thanks notification, starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Row 3 is the story. Row 2, the tour, is not tapped.
        row(activity, 3).performClick();
        detail = shadowOf(app).getNextStartedActivity();
        assertEquals("content_notification", detail.getStringExtra("type"));
        assertEquals(story, detail.getStringExtra("notification_id"));

        // a video alone opens its link and tells the back end of the engagement
        row(activity, 6).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The link points at the local test back end.
        assertEquals("http://127.0.0.1:8089/videos/hall.mp4", video.getDataString());
        // The tracking is sent over the network, so the test polls the back end's record of
        // trackings.
        Host.waitFor("engaged tracking", () -> Received.received(BackEnd.getTrackings(),
                "profile_id", profileId, "recipe_id", "r-video", "event", "engaged"));
        // The earlier tap on the story marked it as opened in the store.
        assertFalse(realm.where(ContentNotificationModel.class).equalTo("primary_key", story).findFirst().getNeverOpened());
    }

    @Test
    public void swipeRightDeletesFromListAndStoreTheHintShowsOnceAtThreeItemsAndPullSyncs() throws Exception {
        // A profile exists, as in the other tests, before anything is stored.
        Host.newProfile(app);
        // The story is the oldest item, so it sits at position 2 once a third item arrives.
        String story = Received.store(app, "content-notification/contents/c-story", "r-story");
        Received.store(app, "poll-notification/polls/p-music", "r-survey");
        Activity activity = start();
        // With two items no hint dialog has been shown.
        assertNull(ShadowAlertDialog.getLatestDialog());

        // the list reloads when the store changes; at three items the hint shows
        Received.store(app, "content-notification/contents/c-welcome", "r-welcome");
        // Runs the reload triggered by the store change.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // The hint is the latest dialog Robolectric recorded.
        android.app.Dialog hint = ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.swipe_hint_header), ((TextView) hint.findViewById(R.id.dialog_header)).getText().toString());
        // Dismisses the hint through its own view, as a user would.
        hint.findViewById(R.id.dismiss_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(hint.isShowing());

        // a left swipe keeps the row; a right swipe deletes the oldest row, the story
        swipe(activity, 2, -0.8f);
        // Swiping left leaves the row count unchanged.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        swipe(activity, 2, 0.8f);
        // Swiping right drops the row from the adapter.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // The swipe also deleted the story from the store, not only from the list.
        assertNull(realm.where(ContentNotificationModel.class).equalTo("primary_key", story).findFirst());
        assertEquals(2, NotificationsDao.getNotificationsCount(realm, false));

        // the hint, dismissed once, doesn't come back
        controllers.remove(0).pause().stop().destroy();
        // Storing the tour brings the list back to three items.
        String tour = Received.store(app, "content-notification/contents/c-tour", "r-tour");
        activity = start();
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // The latest dialog is still the old, dismissed hint. A new hint would be showing.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        // a content received twice: the swipe deletes the swiped row, the store keeps the other
        String tourAgain = Received.store(app, "content-notification/contents/c-tour", "r-tour");
        // Runs the reload so the duplicate appears as the newest row at position 0.
        ShadowLooper.idleMainLooper();
        swipe(activity, 0, 0.8f);
        // Four rows before the swipe, three after.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // The deletion goes by the swiped row's key, so only the second copy of the tour is
        // removed.
        assertNull(realm.where(ContentNotificationModel.class).equalTo("primary_key", tourAgain).findFirst());
        assertNotNull(realm.where(ContentNotificationModel.class).equalTo("primary_key", tour).findFirst());

        // pull to refresh syncs the recipes
        pull(activity);
        Host.waitFor("the sync toast", () -> app.getString(R.string.sync_success_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The spinner stopped after the sync finished.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.fragment_notifications_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void couponRowsCycleColoursWithExpiryOrRedeemedDateRefreshReplacesThemAndTapOpens() throws Exception {
        // The coupons refresh below keeps only coupons the back end handed out to this profile.
        Host.newProfile(app);
        // The redeemed coupon is stored first, so it is the oldest and shows last.
        Received.store(Received.redeemedCoupon(), "r-loyalty", "Old coupon");
        Received.store(app, "coupon-blaster/coupons/cp-coffee", "r-loyalty");
        // Stored last, ten off is the newest claim and sits at position 0.
        Received.store(app, "coupon-blaster/coupons/cp-ten-off", "r-discount");
        Received.store(app, "content-notification/contents/c-story", "r-story");
        Activity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the tab switch so the list binds coupon rows.
        ShadowLooper.idleMainLooper();

        // newest claim first: ten off, coffee, then the old redeemed one
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Background drawables for positions 0, 1 and 2. Only three rows exist, so only the first
        // pass of the cycle is checked.
        int[] colours = {R.drawable.orange_gradient_bkg, R.drawable.purple_gradient_bkg, R.drawable.red_gradient_bkg};
        String[] values = {"10%", "1 coffee", "5 EUR"};
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            // Robolectric's drawable shadow tells which resource the background was inflated from.
            assertEquals(colours[i], shadowOf(row.findViewById(R.id.recycler_item_coupon_notification_layout).getBackground()).getCreatedFromResId());
            assertEquals(values[i], ((TextView) row.findViewById(R.id.recycler_item_coupon_notification_title)).getText().toString());
        }
        TextView expires = (TextView) row(activity, 0).findViewById(R.id.recycler_item_coupon_notification_expires);
        // Joda's DateTime(String) moves the instant into the default zone before formatting, so in
        // a zone east of UTC this expects 01/01/2031.
        assertEquals(new DateTime("2030-12-31T23:59:59.000Z").toString("dd/MM/yyyy"), expires.getText().toString());
        View redeemed = row(activity, 2);
        // A redeemed coupon hides its expiry date.
        assertEquals(View.GONE, redeemed.findViewById(R.id.recycler_item_coupon_notification_expires).getVisibility());
        TextView redeemedDate = (TextView) redeemed.findViewById(R.id.redeemed_date);
        assertEquals(View.VISIBLE, redeemedDate.getVisibility());
        // The redeemed row shows the redeem date in the expiry date's place, in the same format.
        assertEquals(new DateTime("2017-02-03T10:00:00.000Z").toString("dd/MM/yyyy"), redeemedDate.getText().toString());

        // Row 1 is the coffee coupon.
        row(activity, 1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("coupon_notification", detail.getStringExtra("type"));
        // The detail intent carries the tapped row's adapter position.
        assertEquals(1, detail.getIntExtra("position", -1));
        // The notification id is the stored item's primary key, not the coupon's id "cp-coffee".
        assertEquals(realm.where(CouponNotificationModel.class).equalTo("id", "cp-coffee").findFirst().getPrimary_key(), detail.getStringExtra("notification_id"));

        // the refresh keeps only the coupons the back end handed out to the profile
        pull(activity);
        // The refresh goes to the back end, so the test polls the store until two coupons are
        // left.
        Host.waitFor("the coupons refresh", () -> realm.where(CouponNotificationModel.class).count() == 2);
        // The old redeemed coupon is gone after the refresh.
        assertNull(realm.where(CouponNotificationModel.class).equalTo("id", "cp-old").findFirst());
        // The refreshed coupons carry no recipe id.
        assertNull(realm.where(CouponNotificationModel.class).findFirst().getRecipeId());
        // Runs the reload so the list picks up the replaced coupons.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }
}
