package it.near.sdk.Communication;

import android.content.Context;

import com.google.gson.JsonParser;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Response;

import it.near.sdk.GlobalState;
import it.near.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ralrotra.it.common.utils.CallbackListener;
import ralrotra.it.common.ws.BaseWSClient;

/**
 * The SDK's back-end client: paths are relative to API_BASE_URL, and every request carries the app
 * token and the JSON:API headers. Outcomes reach the listener on the main thread.
 */
public class NearClient extends BaseWSClient {

    private final Context mContext;

    public NearClient(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    public Future<Response<String>> getResource(String path, HashMap<String, List<String>> queryString, CallbackListener<String> listener) {
        return get(url(path), headers(), queryString, listener);
    }

    public Future<Response<String>> postResource(String path, JSONObject document, CallbackListener<String> listener) {
        return post(url(path), headers(), new JsonParser().parse(document.toString()).getAsJsonObject(), listener);
    }

    /**
     * A JSON:API document whose data is one new resource of the given type.
     */
    public static JSONObject document(String type, JSONObject attributes) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("attributes", attributes);
        return new JSONObject().put("data", data);
    }

    /**
     * The status code of a completed request, or -1 when no response came.
     */
    public static int statusCode(Future<Response<String>> request) {
        Response<String> response = request != null ? request.tryGet() : null;
        return response != null ? response.getHeaders().code() : -1;
    }

    private String url(String path) {
        return mContext.getString(R.string.API_BASE_URL) + path;
    }

    private HashMap<String, List<String>> headers() {
        HashMap<String, List<String>> headers = new HashMap<>();
        headers.put(Constants.Headers.accessToken, Collections.singletonList("bearer " + GlobalState.getInstance(mContext).getAppToken()));
        headers.put(Constants.Headers.accept, Collections.singletonList(Constants.Headers.jsonApiHeader));
        headers.put(Constants.Headers.contentType, Collections.singletonList(Constants.Headers.jsonApiHeader));
        return headers;
    }
}
