/*
 * Tests BeaconEmitterActivity on devices that can and cannot advertise. Before each test, it waits
 * for the manager's beacon list and sets a default adapter with multiple advertisement support and
 * Bluetooth enabled. open() then sets the Bluetooth LE feature and launches the screen. Checks
 * compare the advertiser shadow's requests, the compatibility flags in shared preferences, the
 * dialogs, and the visibility of the emitter and info views. Bluetooth changes go through
 * switchBluetooth, which updates the adapter and sends the state broadcast.
 */
package com.jalvezo.appdemo.activities;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beacon emitter, on a device that can advertise and on one that can't.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconEmitterActivityTest {

    /**
     * The configured beacon's UUID, expected on the info tab and, without dashes, in the
     * advertising data.
     */
    private static final String UUID = "3f1a2b4c-5d6e-4f70-8a9b-0c1d2e3f4a5b";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * One adapter and its shadow are shared by the setup and every helper, so settings made in a
     * test apply to the screen it opens.
     */
    private final ShadowBluetoothAdapter bluetooth = shadowOf(adapter);
    /**
     * Reassigned by each open; close destroys only the last one.
     */
    private ActivityController<BeaconEmitterActivity> mController;

    /**
     * The emitter activity stores the SDK's first beacon (b-entrance, 1/1) as the configuration.
     */
    @Before
    public void beaconsLoaded() throws Exception {
        // Blocks until the manager exposes a beacon list, because the screen configures itself
        // from it.
        Host.waitFor("the beacons", () -> ((App) app).getJalveZoManager().getBeaconList() != null);
        bluetooth.setIsMultipleAdvertisementSupported(true);
        // Defaults for a capable device; individual tests override them before opening.
        bluetooth.setEnabled(true);
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    @Test
    public void compatibleDeviceEmitsSavedBeaconAndInfoTabShowsIt() {
        Activity emitter = open(true);

        assertTrue(prefs().getBoolean("compatibility_checked", false));
        // The device is recorded both as checked and as compatible.
        assertTrue(prefs().getBoolean("device_compatible", false));
        assertEmitting(emitter, true);
        byte[] data = advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(0x4c);
        // The expected prefix is a fixed lead, the 32 hex digits of the UUID, then major and minor
        // as four hex digits each: 1 gives "0001".
        assertTrue(hex(data).startsWith("0215" + UUID.replace("-", "") + "0001" + "0001"));

        ((AHBottomNavigation) emitter.findViewById(R.id.activity_beacon_emitter_bottom_navigation)).setCurrentItem(1);
        // Lets the tab switch's fragment change finish before the info fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals(UUID, text(emitter, R.id.fragment_beacon_emitter_info_uuid));
        assertEquals("1", text(emitter, R.id.fragment_beacon_emitter_info_major));
        assertEquals("1", text(emitter, R.id.fragment_beacon_emitter_info_minor));
        assertTrue(emitter.findViewById(R.id.fragment_beacon_emitter_info_broadcasting_text).isShown());
        // The emitter label is not shown while the info tab is displayed.
        assertFalse(emitter.findViewById(R.id.fragment_beacon_emitter_text).isShown());

        // a rotation shows the emitter tab alone again
        mController.recreate();
        // Advancing 100 ms runs delayed work as well as immediate posts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A duplicated fragment after recreate would give two children.
        assertEquals(1, ((ViewGroup) mController.get().findViewById(R.id.activity_beacon_emitter_main_fragment)).getChildCount());
    }

    /**
     * Robolectric ends a running animation at its first frame; with frames held, the pulse stays
     * as the app leaves it.
     */
    @Test
    public void pulseFollowsEmissionAsBluetoothGoesOffAndOnAndTerminateStops() {
        // Holding frames keeps the pulse animation started instead of ending it at once.
        ShadowChoreographer.setPaused(true);
        Activity emitter = open(true);
        assertEmitting(emitter, true);
        assertTrue(pulsing(emitter));

        switchBluetooth(false);
        // Turning Bluetooth off stops both the advertisement and the label.
        assertEmitting(emitter, false);
        assertFalse(pulsing(emitter));
        switchBluetooth(true);
        assertEmitting(emitter, true);
        assertTrue(pulsing(emitter));

        // Calls the application's terminate hook directly; emission and pulse must stop.
        app.onTerminate();
        assertEmitting(emitter, false);
        assertFalse(pulsing(emitter));
    }

    @Test
    public void bluetoothOffAsksToEnableItThenChecks() {
        // Disabled before open, so the screen meets Bluetooth off on its first check.
        bluetooth.setEnabled(false);
        Activity emitter = open(true);

        TextView header = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header);
        assertEquals(app.getString(R.string.bt_needed), header.getText().toString());
        // The dialog's dismiss button leads to the enable request checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_layout).performClick();
        ShadowActivity activity = shadowOf(emitter);
        Intent request = activity.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // No result is stored while Bluetooth is off.
        assertFalse(prefs().getBoolean("compatibility_checked", false));

        // The adapter is on before the result arrives, so the check that follows finds Bluetooth
        // enabled.
        bluetooth.setEnabled(true);
        activity.receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(prefs().getBoolean("device_compatible", false));
        assertEmitting(emitter, true);
    }

    @Test
    public void incompatibleDeviceGetsDialogAndInfoLayoutFromThenOn() {
        // The second launch has Bluetooth LE, but the stored result holds.
        for (boolean bluetoothLe : new boolean[] {false, true}) {
            // Both launches must give the same result; the second differs only in having Bluetooth
            // LE.
            Activity emitter = open(bluetoothLe);

            TextView header = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header);
            assertEquals(app.getString(R.string.btadv_not_available_header), header.getText().toString());
            assertEquals(View.GONE, emitter.findViewById(R.id.activity_beacon_emitter_bottom_navigation).getVisibility());
            assertEquals(UUID, text(emitter, R.id.fragment_beacon_emitter_info_uuid));
            assertFalse(emitter.findViewById(R.id.fragment_beacon_emitter_info_broadcasting_text).isShown());
            // The pulse layout is absent from the hierarchy, so the emitter view was never
            // inflated.
            assertNull(emitter.findViewById(R.id.fragment_beacon_emitter_pulse_layout));
            assertTrue(prefs().getBoolean("compatibility_checked", false));
            // The default is true, so this needs a stored false.
            assertFalse(prefs().getBoolean("device_compatible", true));
            if (!bluetoothLe) {
                // Only the first screen is closed here; @After closes the second, and closing it
                // here too would destroy it twice.
                close();
            }
        }
    }

    private Activity open(boolean bluetoothLe) {
        // The feature must be set before setup(), because the screen can check it during creation.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        mController = Robolectric.buildActivity(BeaconEmitterActivity.class).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The idle lets dialogs and delayed checks appear before callers assert.
        return mController.get();
    }

    /**
     * Turns Bluetooth off or on, as the system does: the adapter's state, then its broadcast.
     */
    private void switchBluetooth(boolean on) {
        // The adapter state changes before the broadcast, so a receiver reading the adapter sees
        // the new state.
        bluetooth.setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Advertising through the transmitter and the broadcasting label agree.
     */
    private void assertEmitting(Activity emitter, boolean emitting) {
        // Exactly one request is expected while emitting, so a second start without a stop in
        // between would fail this check.
        assertEquals(emitting ? 1 : 0, advertiser().getAdvertisementRequestCount());
        // isShown is only true when the label and all its ancestors are visible.
        assertEquals(emitting, emitter.findViewById(R.id.fragment_beacon_emitter_text).isShown());
    }

    private static boolean pulsing(Activity emitter) {
        return ((PulsatorLayout) emitter.findViewById(R.id.fragment_beacon_emitter_pulse_layout)).isStarted();
    }

    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(adapter.getBluetoothLeAdvertiser());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        // Unlike the detail tests, the text is not trimmed.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // The Formatter treats a negative Byte as unsigned, so -1 gives "ff" and 21 gives
            // "15", always two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
