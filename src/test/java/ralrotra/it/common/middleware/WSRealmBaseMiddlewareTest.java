/*
 * Drives WSRealmBaseMiddleware's static download, saveAll, save and send calls with a recording
 * callback. Through the order of callbacks and the rows left in the default Realm, it checks how
 * the timer decides between onDownload and onRestore. Each test gets its own timer key and its own
 * Realm reference, opened before the test and closed after it.
 */
package ralrotra.it.common.middleware;

import com.google.gson.JsonObject;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import ralrotra.it.common.db.BaseDao;
import ralrotra.it.common.managers.BaseTimerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The middleware between a web service and Realm: a download only when its timer is due, JSON
 * saved into Realm resetting the timer (a bad save rolled back and reported), a model sent as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class WSRealmBaseMiddlewareTest {

    /** Callbacks received, as "name actionId". */
    private final List<String> calls = new ArrayList<>();
    private JsonObject sent;
    private Realm realm;
    /** Timer keys are static state: unique per test run. */
    private final String key = "coupons-" + System.nanoTime();

    /**
     * Records each callback with its action id, so one list shows their order; onSend also keeps
     * the JSON it was handed.
     */
    private final WSRealmBaseMiddleware.WSRealmMiddlewareInterface callbacks = new WSRealmBaseMiddleware.WSRealmMiddlewareInterface() {
        @Override
        public void onDownload(int actionId) {
            calls.add("download " + actionId);
        }

        @Override
        public void onRestore(int actionId) {
            calls.add("restore " + actionId);
        }

        @Override
        public void onSend(int actionId, JsonObject json) {
            calls.add("send " + actionId);
            sent = json;
        }

        @Override
        public void onSaveSuccess(int actionId) {
            calls.add("saved " + actionId);
        }

        @Override
        public void onSaveError(int actionId) {
            calls.add("error " + actionId);
        }
    };

    @Before
    public void openRealm() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    @Test
    public void downloadsWhenDueAndSavesResetTheTimer() {
        // A new key is due, so call 1 downloads. The successful saveAll resets the timer, so 3
        // with the default interval and 4 with 60000 ms restore. Call 5, with an interval of 0, is
        // due at once, and save 6 succeeds.
        WSRealmBaseMiddleware.download(1, key, callbacks);
        WSRealmBaseMiddleware.saveAll(2, key, callbacks, realm, CouponNotificationModel.class,
                "[{\"primary_key\":\"c1\",\"name\":\"Tea\"},{\"primary_key\":\"c2\",\"name\":\"Cake\"}]");
        WSRealmBaseMiddleware.download(3, key, callbacks);
        WSRealmBaseMiddleware.download(4, key, 60000, callbacks);
        WSRealmBaseMiddleware.download(5, key, 0, callbacks);
        WSRealmBaseMiddleware.save(6, key, callbacks, realm, CouponNotificationModel.class,
                "{\"primary_key\":\"c1\",\"name\":\"Green tea\"}");

        assertEquals(Arrays.asList("download 1", "saved 2", "restore 3", "restore 4", "download 5", "saved 6"), calls);
        // c1 was saved twice yet only two rows exist, so save must overwrite by primary key rather
        // than add a row.
        assertEquals(2, BaseDao.get(realm, CouponNotificationModel.class).size());
        assertEquals("Green tea", realm.where(CouponNotificationModel.class).equalTo("primary_key", "c1").findFirst().getName());
    }

    @Test
    public void badJsonIsRolledBackAndLeavesTheDownloadDue() {
        // the second object lacks the primary key: the first must not stay stored
        WSRealmBaseMiddleware.saveAll(1, key, callbacks, realm, CouponNotificationModel.class,
                "[{\"primary_key\":\"c1\",\"name\":\"Tea\"},{\"name\":\"Cake\"}]");
        // Truncated JSON that can't be parsed must also end in onSaveError rather than escape as
        // an exception.
        WSRealmBaseMiddleware.save(2, key, callbacks, realm, CouponNotificationModel.class, "{\"primary_key\":");
        // Neither failed save reset the timer, so even a 60000 ms interval finds the key due.
        WSRealmBaseMiddleware.download(3, key, 60000, callbacks);

        assertEquals(Arrays.asList("error 1", "error 2", "download 3"), calls);
        // A failed save must leave no transaction open on the Realm it was given.
        assertFalse(realm.isInTransaction());
        assertEquals(0, BaseDao.get(realm, CouponNotificationModel.class).size());
    }

    @Test
    public void sendsTheModelAsJson() {
        // An unmanaged model built in memory; nothing is written to Realm.
        CouponNotificationModel coupon = new CouponNotificationModel();
        coupon.setPrimary_key("c9");
        coupon.setName("Tea");
        WSRealmBaseMiddleware.send(7, callbacks, coupon);

        assertEquals(Arrays.asList("send 7"), calls);
        assertEquals("c9", sent.get("primary_key").getAsString());
        assertEquals("Tea", sent.get("name").getAsString());
        // A field never set must be absent from the sent JSON, not present as a JSON null.
        assertNull(sent.get("description"));
    }
}
