/*
 * Routes a fetch-or-cache decision, and the saving of fetched JSON, through a caller-supplied
 * callback, tagged with an action id the caller picks. download asks BaseTimerManager whether the
 * timer key's interval has passed, then calls onDownload if it has and onRestore if not. save and
 * saveAll write the JSON into Realm through BaseDao and restart the timer for that key only on
 * success, so a failed save leaves the next download call free to fetch again. send turns a Realm
 * model into a Gson JsonObject and hands it to onSend.
 */
package ralrotra.it.common.middleware;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.exceptions.RealmException;

import ralrotra.it.common.db.BaseDao;
import ralrotra.it.common.managers.BaseTimerManager;

public class WSRealmBaseMiddleware {

    public interface WSRealmMiddlewareInterface {
        void onDownload(int actionId);

        void onRestore(int actionId);

        void onSend(int actionId, JsonObject json);

        void onSaveSuccess(int actionId);

        void onSaveError(int actionId);
    }

    public static <T extends RealmObject> void download(int actionId, String timerDownload, long timerDownloadTime, WSRealmMiddlewareInterface wsRealmMiddlewareInterface) {
        if (BaseTimerManager.isTimeToDownload(timerDownload, timerDownloadTime)) {
            wsRealmMiddlewareInterface.onDownload(actionId);
        } else {
            wsRealmMiddlewareInterface.onRestore(actionId);
        }
    }

    public static <T extends RealmObject> void download(int actionId, String timerDownload, WSRealmMiddlewareInterface wsRealmMiddlewareInterface) {
        if (BaseTimerManager.isTimeToDownload(timerDownload)) {
            wsRealmMiddlewareInterface.onDownload(actionId);
        } else {
            wsRealmMiddlewareInterface.onRestore(actionId);
        }
    }

    public static <T extends RealmObject> void saveAll(int actionId, String timerDownload, WSRealmMiddlewareInterface wsRealmMiddlewareInterface, Realm realm, Class<T> clazz, String json) {
        try {
            BaseDao.createOrUpdateObjectFromJsonArray(realm, clazz, json);
            BaseTimerManager.resetDownloadTime(timerDownload);
            wsRealmMiddlewareInterface.onSaveSuccess(actionId);
        } catch (RealmException e) {
            e.printStackTrace();
            // Cancels the realm's current transaction before reporting onSaveError, and the timer
            // key keeps its previous time.
            realm.cancelTransaction();
            wsRealmMiddlewareInterface.onSaveError(actionId);
        }
    }

    public static <T extends RealmObject> void save(int actionId, String timerDownload, WSRealmMiddlewareInterface wsRealmMiddlewareInterface, Realm realm, Class<T> clazz, String json) {
        try {
            BaseDao.createOrUpdateObjectFromJson(realm, clazz, json);
            BaseTimerManager.resetDownloadTime(timerDownload);
            wsRealmMiddlewareInterface.onSaveSuccess(actionId);
        } catch (RealmException e) {
            e.printStackTrace();
            realm.cancelTransaction();
            wsRealmMiddlewareInterface.onSaveError(actionId);
        }
    }

    public static <T extends RealmObject> void send(int actionId, WSRealmMiddlewareInterface wsRealmMiddlewareInterface, T dbModel) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // dbModel must not be null, because getClass is called on it. Passing its runtime class
        // makes Gson serialize the fields of the actual subclass rather than only those of T.
        JsonObject jsonObject = gson.toJsonTree(dbModel, dbModel.getClass()).getAsJsonObject();
        wsRealmMiddlewareInterface.onSend(actionId, jsonObject);
    }

}
