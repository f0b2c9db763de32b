/*
 * Tests the detail screen for each kind of stored notification: content, poll and coupon. Each
 * test stores a record through Received, launches the screen with the intent extras a list would
 * pass, and checks the views, the intents the screen starts and what reaches BackEnd. Every
 * controller opened is kept in one list, so the @After method can tear down all screens a test
 * opened, including ones replaced by a rotation. Later calls to open leave earlier screens alive
 * until the test ends.
 */
package com.jalvezo.appdemo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.Received;

import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.Coupon.Coupon;

import backend.BackEnd;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details of a content, a poll and a coupon, opened as the lists open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final List<ActivityController<ActivityDetail>> controllers = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<ActivityDetail> controller : controllers) {
            // Pause, stop, destroy follows the lifecycle order. After recreate(), the controller's
            // current activity is the one that gets destroyed.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() drives the new activity through create, start and resume. Idling the main looper
     * then runs any posted work, so callers see the finished layout. The key is the value
     * Received.store returned, and position is the list index the screen is opened from.
     */
    private Activity open(String type, String key, String recipeId, int position) {
        Intent intent = new Intent(app, ActivityDetail.class)
                .putExtra("type", type).putExtra("notification_id", key).putExtra("recipe_id", recipeId).putExtra("position", position);
        ActivityController<ActivityDetail> controller = Robolectric.buildActivity(ActivityDetail.class, intent).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Trimming makes the checks ignore leading or trailing whitespace in the bound text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void contentShowsItsMediaPagerTitleAndBodyAndTracksEngagement() throws Exception {
        // The id is kept so the tracking and answer lookups can match records made for this
        // profile alone.
        final String profileId = Host.newProfile(app);
        Content tour = Received.bundle(app, "plugins/content-notification/contents/c-tour", Content.class);
        // The third argument to store is the title checked below. The returned key is what the
        // screen is opened with.
        Activity activity = open("content_notification", Received.store(tour, "r-tour", "Photos and a video of the hall"), "r-tour", 0);
        // Blocks until the back end holds an engaged tracking with this profile, recipe r-tour and
        // event engaged. This check runs first, so the view assertions only run once the screen's
        // engagement has been recorded.
        Host.waitFor("engaged tracking", () -> Received.received(BackEnd.getTrackings(), "profile_id", profileId, "recipe_id", "r-tour", "event", "engaged"));

        assertEquals("Photos and a video of the hall", text(activity, R.id.text_title));
        assertEquals("A walk through the hall.", text(activity, R.id.text_content));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // One page for the video, which comes first, plus three further pages.
        assertEquals(1 + 3, pager.getAdapter().getCount());
        // the video comes first; its tile opens the link
        ImageView videoTile = (ImageView) pager.getChildAt(0);
        // The shadow gives back the resource id the drawable was made from, so this checks which
        // image the tile shows rather than comparing bitmaps.
        assertEquals(R.drawable.video, shadowOf(videoTile.getDrawable()).getCreatedFromResId());
        videoTile.performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so each click is
        // checked only once.
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://127.0.0.1:8089/videos/tour.mp4", video.getDataString());

        // a rotation keeps the one content fragment
        controllers.get(0).recreate();
        // If the fragment were added again on recreate, the frame would hold two children.
        assertEquals(1, ((ViewGroup) controllers.get(0).get().findViewById(R.id.content_frame)).getChildCount());

        // without media the pager hides; without text the text section hides
        activity = open("content_notification", Received.store(app, "content-notification/contents/c-story", "r-story"), "r-story", 0);
        // The story record has no media, so the whole pager is GONE, not just empty.
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        assertEquals("The store opened in 1998 as a small shop.", text(activity, R.id.text_content));
        activity = open("content_notification", Received.store(app, "content-notification/contents/c-video", "r-video"), "r-video", 0);
        // The video-only record hides the text section, while its single video page stays in the
        // pager.
        assertEquals(View.GONE, activity.findViewById(R.id.text_section).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void pollVoteReachesTheBackEndOrOfflineShowsADialog() throws Exception {
        final String profileId = Host.newProfile(app);
        String poll = Received.store(app, "poll-notification/polls/p-music", "r-survey");
        Activity activity = open("poll_notification", poll, "r-survey", 0);
        assertEquals("Do you like the music in the store?", text(activity, R.id.question_text));
        assertEquals("Yes", text(activity, R.id.first_answer));
        assertEquals("No", text(activity, R.id.second_answer));
        // The send control stays hidden until an answer has been picked.
        assertEquals(View.GONE, activity.findViewById(R.id.send_layout).getVisibility());

        activity.findViewById(R.id.first_answer).performClick();
        // Both answers are clicked, so the later choice must replace the earlier one; the answer
        // sent below is "2".
        activity.findViewById(R.id.second_answer).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_layout).getVisibility());

        // offline: a dialog, and the screen stays for another try
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.send_layout).performClick();
        assertEquals(activity.getString(R.string.no_connectivity_header),
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_header)).getText().toString());
        // A screen that is not finishing is still open for the retry below.
        assertFalse(activity.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.send_layout).performClick();
        // With a network back, sending closes the screen.
        assertTrue(activity.isFinishing());
        // The answer value "2" matches the second answer, the last one clicked.
        Host.waitFor("the answer", () -> Received.received(BackEnd.getPollAnswers(),
                "profile_id", profileId, "poll_id", "p-music", "answer", "2", "recipe_id", "r-survey"));
    }

    @Test
    public void couponShowsValueSerialQrCodeAndExpiryOrItsClaimDate() throws Exception {
        Host.newProfile(app);
        Coupon tenOff = Received.bundle(app, "plugins/coupon-blaster/coupons/cp-ten-off", Coupon.class);
        // This coupon is opened from list position 1; the background resource checked below is the
        // one expected at that position.
        Activity activity = open("coupon_notification", Received.store(tenOff, "r-discount", "10% off"), "r-discount", 1);
        assertEquals("10%", text(activity, R.id.coupon_notification_value));
        assertEquals("10% off your purchase", text(activity, R.id.coupon_notification_description));
        assertEquals(tenOff.getSerial(), text(activity, R.id.serial_code));
        // The expected date goes through Joda in the JVM default zone. In a zone east of UTC, the
        // instant 2030-12-31T23:59:59Z therefore reads 01/01/2031.
        assertEquals(new DateTime("2030-12-31T23:59:59.000Z").toString("dd/MM/yyyy"), text(activity, R.id.expiration_date));
        assertEquals(R.drawable.purple_gradient_bkg, shadowOf(activity.findViewById(R.id.color_layout).getBackground()).getCreatedFromResId());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the bitmap as ARGB ints row by row, with the stride equal to the width, which is
        // the input RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing must read the image back as exactly the serial, so this checks the QR content and
        // not just that an image is present.
        assertEquals(tenOff.getSerial(), new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // a redeemed coupon shows when it was claimed instead
        activity = open("coupon_notification", Received.store(Received.redeemedCoupon(), "r-loyalty", "Old"), "r-loyalty", 0);
        // A redeemed coupon makes the claimed section visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.claimed_section).getVisibility());
        // The same label and date fields are reused: the label switches to the claimed text, and
        // the date field holds the claim time instead of the expiry.
        assertEquals(activity.getString(R.string.claimed_at_label), text(activity, R.id.exp_date_label));
        assertEquals(new DateTime("2017-02-03T10:00:00.000Z").toString("dd/MM/yyyy"), text(activity, R.id.expiration_date));
    }

    @Test
    public void unknownRecordOrTypeClosesTheScreen() throws Exception {
        for (String type : new String[]{"content_notification", "poll_notification", "coupon_notification"}) {
            // The type is passed as the assertion message, so a failure names the kind that stayed
            // open. These launches happen before any profile exists.
            assertTrue(type, open(type, "no-such-key", "r-story", 0).isFinishing());
        }
        Host.newProfile(app);
        String story = Received.store(app, "content-notification/contents/c-story", "r-story");
        // The key points at a valid stored content record, so only the unknown type can be what
        // closes the screen.
        assertTrue(open("json_notification", story, "r-story", 0).isFinishing());
    }
}
