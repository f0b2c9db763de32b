/*
 * Tests the profile screen against records in Realm and the user data held by BackEnd.
 * storeProfile writes one ProfileModel before the screen starts, so it can load the fields. Clicks
 * on the gender, save and reset views are checked through the outcome dialog that
 * awaitOutcomeDialog waits for and dismisses. A revoked app token is used to make the back end
 * refuse a save.
 */
package com.jalvezo.appdemo.activities;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.ProfileModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import backend.BackEnd;
import io.realm.Realm;
import it.near.sdk.GlobalState;
import it.near.sdk.Operation.JalveZoUserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen shows the stored fields; save sends them to the back end (creating a
 * profile first when there is none) and then stores them; reset clears and saves; a dialog tells
 * the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by startProfile; tearDown assumes every test has started the screen once.
     */
    private ActivityController<ActivityProfile> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void showsStoredFieldsAndSavesThemCreatingProfileFirst() throws Exception {
        storeProfile();
        ActivityProfile activity = startProfile();
        assertEquals("34", valueText(activity, R.id.layout_profile_item_age));
        assertEquals("jazz", valueText(activity, R.id.layout_profile_item_interest));
        // Only the year is checked, so the test does not depend on the date format shown.
        assertTrue(valueText(activity, R.id.layout_profile_item_purchase).endsWith("2017"));
        // profile_donna_acceso is expected visible for the stored gender F.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_donna_acceso).getVisibility());

        // profile_uomo_spento selects the gender that is sent as M.
        activity.findViewById(R.id.profile_uomo_spento).performClick();
        activity.findViewById(R.id.save_layout).performClick();

        assertEquals(app.getString(R.string.profile_updated_success_header), awaitOutcomeDialog());
        // No profile was created beforehand in this test, so the id read here is the one the save
        // had to create.
        Map<String, String> userData = BackEnd.getUserData(JalveZoUserProfile.getProfileId(app));
        assertEquals("M", userData.get(ProfileModel.GENDER_KEY));
        assertEquals("34", userData.get(ProfileModel.AGE_KEY));
        assertEquals("jazz", userData.get(ProfileModel.INTEREST_KEY));
        // Only the date part is compared, because storeProfile leaves the seconds from the current
        // time.
        assertTrue(userData.get(ProfileModel.LAST_PURCHASE_DATE_KEY).startsWith("2017-03-05"));
        // The stored gender changes to M only on success; the next test shows that a refusal
        // leaves it as F.
        assertEquals("M", Realm.getDefaultInstance().where(ProfileModel.class).findFirst().getGender());

        // a field's clear button shows and clears the field
        View clearAge = activity.findViewById(R.id.layout_profile_item_age).findViewById(R.id.profile_clear_button);
        // The clear button is shown for the age field, which holds a value.
        assertTrue(clearAge.isShown());
        clearAge.performClick();
        assertEquals("", valueText(activity, R.id.layout_profile_item_age));
    }

    @Test
    public void refusedSaveKeepsStoredProfileAndResetClearsIt() throws Exception {
        String profileId = Host.newProfile(app);
        storeProfile();
        ActivityProfile activity = startProfile();

        // The replaced token makes the back end refuse the save.
        GlobalState.getInstance(app).setAppToken("revoked-token");
        activity.findViewById(R.id.profile_uomo_spento).performClick();
        activity.findViewById(R.id.save_layout).performClick();
        assertEquals(app.getString(R.string.profile_updated_fail_header), awaitOutcomeDialog());
        assertEquals(app.getString(R.string.profile_saving_error), ShadowToast.getTextOfLatestToast());
        assertEquals("F", Realm.getDefaultInstance().where(ProfileModel.class).findFirst().getGender());
        // Nothing reached the back end, so the profile has no gender there.
        assertNull(BackEnd.getUserData(profileId).get(ProfileModel.GENDER_KEY));

        // The token from resources is put back so the reset can succeed.
        GlobalState.getInstance(app).setAppToken(app.getString(R.string.near_app_app_token));
        activity.findViewById(R.id.reset_layout).performClick();
        assertEquals(app.getString(R.string.profile_updated_success_header), awaitOutcomeDialog());
        Map<String, String> userData = BackEnd.getUserData(profileId);
        // Reset sends all four keys, each with a null value.
        assertEquals(4, userData.size());
        // The values are the failure message, so a stray non-null value is visible.
        assertTrue(userData.values().toString(), userData.values().stream().allMatch(v -> v == null));
        ProfileModel stored = Realm.getDefaultInstance().where(ProfileModel.class).findFirst();
        assertNull(stored.getGender());
        assertNull(stored.getAge());
        assertNull(stored.getLastPurchaseDate());
        // Resetting updates the one stored row instead of adding a second.
        assertEquals(1, Realm.getDefaultInstance().where(ProfileModel.class).findAll().size());
    }

    private static void storeProfile() {
        Calendar purchase = Calendar.getInstance();
        // Calendar months start at zero, hence the constant. set() leaves seconds and milliseconds
        // from the current time, for example 12:00:37.412.
        purchase.set(2017, Calendar.MARCH, 5, 12, 0);
        ProfileModel profile = new ProfileModel();
        profile.setGender("F");
        profile.setAge(34);
        profile.setInterest("jazz");
        profile.setLastPurchaseDate(purchase.getTime());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm stores a managed copy of the unmanaged model built above.
        realm.copyToRealm(profile);
        realm.commitTransaction();
    }

    /**
     * Stores the controller in the field that tearDown destroys.
     */
    private ActivityProfile startProfile() {
        controller = Robolectric.buildActivity(ActivityProfile.class).setup();
        return controller.get();
    }

    private static String valueText(ActivityProfile activity, int itemId) {
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.profile_item_value)).getText().toString();
    }

    /**
     * Waits for the outcome dialog, closes it and returns its header.
     */
    private static String awaitOutcomeDialog() throws Exception {
        // Only a showing dialog that has a dialog_header counts, so other dialogs are not taken as
        // the outcome.
        Host.waitFor("outcome dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing means a later call will not accept this same dialog, since it no longer
        // shows; that call waits for a new one.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString();
    }
}
