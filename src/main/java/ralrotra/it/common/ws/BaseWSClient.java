/*
 * Sends GET, POST, PUT and DELETE requests through the Ion library and hands back each response
 * body as a UTF-8 string. Every public overload fills the arguments it lacks with null and ends in
 * the seven-argument exec. That exec adds only the request parts that are non-null, applies a
 * 10-second timeout and attaches one completion callback. The callback sorts each outcome, by
 * failure or HTTP status, into onError or onSuccess on the caller's listener. The Future returned
 * alongside gives callers a handle on the same request.
 */
package ralrotra.it.common.ws;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import ralrotra.it.common.utils.CallbackListener;

public class BaseWSClient {

    /**
     * Passed to Ion.with for every request, and held for as long as the client itself lives.
     */
    private final Context context;

    private static final String WS_METHOD_GET = "GET";
    private static final String WS_METHOD_POST = "POST";
    private static final String WS_METHOD_PUT = "PUT";
    private static final String WS_METHOD_DELETE = "DELETE";
    private static final String ENCODING_UTF8 = "UTF-8";
    /**
     * 10000 ms, so a request with no reply after 10 seconds ends through the callback's exception
     * path.
     */
    private static final int TIMEOUT_MILLISECONDS = 10000;
    /**
     * Built once from ENCODING_UTF8 and used to decode every response body.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName(ENCODING_UTF8);

    /**
     * Protected, so instances come from subclasses or this package, which must supply the Context.
     */
    protected BaseWSClient(Context context) {
        this.context = context;
    }

    //region Private methods
    private Future<Response<String>> exec(String method,
                                          String url,
                                          HashMap<String, List<String>> headerParameters,
                                          HashMap<String, List<String>> queryString,
                                          JsonObject bodyObject,
                                          BasicAuthPojo basicAuth,
                                          CallbackListener<String> callbackListener) {

        // Core of every request: it starts from method, url and timeout, then adds each optional
        // part only when its argument is non-null. For example, a GET with null headers, queries
        // and auth sends just the bare url.
        Builders.Any.B ionB = Ion.with(context)
                .load(method, url)
                .setTimeout(TIMEOUT_MILLISECONDS);

        // Each header name maps to a list, so one name can carry several values; queries work the
        // same way.
        if (headerParameters != null) {
            ionB = ionB.addHeaders(headerParameters);
        }
        if (queryString != null) {
            ionB = ionB.addQueries(queryString);
        }
        if (basicAuth != null) {
            // Ion builds the basic Authorization header from the pojo's username and password.
            ionB = ionB.basicAuthentication(basicAuth.getUsername(), basicAuth.getPassword());
        }

        ResponseFuture<String> ionR;
        // The body is serialized as JSON only when present; the GET and DELETE paths always pass
        // null here, so they never send one.
        if (bodyObject != null) {
            ionR = ionB.setJsonObjectBody(bodyObject).asString(DEFAULT_CHARSET);
        } else {
            ionR = ionB.asString(DEFAULT_CHARSET);
        }
        // withResponse makes the callback receive the status code and headers, not only the body.
        // The callback is attached here, before returning, so callers never need to register their
        // own.
        return ionR
                .withResponse()
                .setCallback(getCallback(callbackListener));
    }

    private Future<Response<String>> exec(String method,
                                          String url,
                                          HashMap<String, List<String>> headerParameters,
                                          HashMap<String, List<String>> queryString,
                                          JsonObject bodyObject,
                                          CallbackListener<String> callbackListener) {

        // Same as the full exec with no basic authentication.
        return exec(method, url, headerParameters, queryString, bodyObject, null, callbackListener);
    }

    private Future<Response<String>> exec(String method,
                                          String url,
                                          HashMap<String, List<String>> queryString,
                                          JsonObject bodyObject,
                                          CallbackListener<String> callbackListener) {

        // Same as the full exec with neither headers nor basic authentication.
        return exec(method, url, null, queryString, bodyObject, callbackListener);
    }
    //endregion

    //region Get methods
    public Future<Response<String>> get(String url, HashMap<String, List<String>> queryString,
                                        CallbackListener<String> callbackListener) {
        // The null goes to headerParameters; the header overload is the one that matches, because
        // the third argument is a HashMap.
        return get(url, null, queryString, callbackListener);
    }

    public Future<Response<String>> get(String url, HashMap<String, List<String>> queryString, BasicAuthPojo basicAuth,
                                        CallbackListener<String> callbackListener) {
        // GET with auth but no headers.
        return exec(BaseWSClient.WS_METHOD_GET, url, null, queryString, null, basicAuth, callbackListener);
    }

    public Future<Response<String>> get(String url, HashMap<String, List<String>> headerParameters,
                                        HashMap<String, List<String>> queryString,
                                        CallbackListener<String> callbackListener) {
        return exec(BaseWSClient.WS_METHOD_GET, url, headerParameters, queryString, null, callbackListener);
    }

    public Future<Response<String>> get(String url,
                                        HashMap<String, List<String>> headerParameters,
                                        HashMap<String, List<String>> queryString,
                                        BasicAuthPojo basicAuth,
                                        CallbackListener<String> callbackListener) {
        return exec(BaseWSClient.WS_METHOD_GET, url, headerParameters, queryString, null, basicAuth, callbackListener);
    }
    //endregion

    //region Post methods
    public Future<Response<String>> post(String url,
                                         JsonObject bodyObject,
                                         CallbackListener<String> callbackListener) {
        // The null goes to headerParameters; the header overload is the one that matches, because
        // the third argument is a JsonObject.
        return post(url, null, bodyObject, callbackListener);
    }

    public Future<Response<String>> post(String url, JsonObject bodyObject, BasicAuthPojo basicAuth,
                                         CallbackListener<String> callbackListener) {
        // POST never sends a query string, so any parameters must sit in the url or the body.
        return exec(BaseWSClient.WS_METHOD_POST, url, null, null, bodyObject, basicAuth, callbackListener);
    }

    public Future<Response<String>> post(String url,
                                         HashMap<String, List<String>> headerParameters,
                                         JsonObject bodyObject,
                                         CallbackListener<String> callbackListener) {
        // Delegates with basicAuth null.
        return post(url, headerParameters, bodyObject, null, callbackListener);
    }

    public Future<Response<String>> post(String url,
                                         HashMap<String, List<String>> headerParameters,
                                         JsonObject bodyObject,
                                         BasicAuthPojo basicAuth,
                                         CallbackListener<String> callbackListener) {
        return exec(BaseWSClient.WS_METHOD_POST, url, headerParameters, null, bodyObject, basicAuth, callbackListener);
    }
    //endregion

    //region Put methods
    public Future<Response<String>> put(String url,
                                        JsonObject bodyObject,
                                        CallbackListener<String> callbackListener) {
        // Mirrors the POST overloads with the PUT method.
        return put(url, null, bodyObject, callbackListener);
    }

    public Future<Response<String>> put(String url, JsonObject bodyObject, BasicAuthPojo basicAuth,
                                        CallbackListener<String> callbackListener) {
        return exec(BaseWSClient.WS_METHOD_PUT, url, null, null, bodyObject, basicAuth, callbackListener);
    }

    public Future<Response<String>> put(String url,
                                        HashMap<String, List<String>> headerParameters,
                                        JsonObject bodyObject,
                                        CallbackListener<String> callbackListener) {
        return put(url, headerParameters, bodyObject, null, callbackListener);
    }

    public Future<Response<String>> put(String url,
                                        HashMap<String, List<String>> headerParameters,
                                        JsonObject bodyObject,
                                        BasicAuthPojo basicAuth,
                                        CallbackListener<String> callbackListener) {
        // PUT, like POST, sends no query string.
        return exec(BaseWSClient.WS_METHOD_PUT, url, headerParameters, null, bodyObject, basicAuth, callbackListener);
    }
    //endregion

    //region Delete methods
    public Future<Response<String>> delete(String url,
                                           BasicAuthPojo basicAuth,
                                           CallbackListener<String> callbackListener) {
        // DELETE never carries a body or a query string.
        return exec(BaseWSClient.WS_METHOD_DELETE, url, null, null, null, basicAuth, callbackListener);
    }

    public Future<Response<String>> delete(String url,
                                           CallbackListener<String> callbackListener) {
        // Both headers and auth become null.
        return delete(url, null, null, callbackListener);
    }

    public Future<Response<String>> delete(String url,
                                           HashMap<String, List<String>> headerParameters,
                                           CallbackListener<String> callbackListener) {
        return delete(url, headerParameters, null, callbackListener);
    }

    public Future<Response<String>> delete(String url,
                                           HashMap<String, List<String>> headerParameters,
                                           BasicAuthPojo basicAuth,
                                           CallbackListener<String> callbackListener) {
        return exec(BaseWSClient.WS_METHOD_DELETE, url, headerParameters, null, null, basicAuth, callbackListener);
    }
    //endregion

    //region Callback methods
    @NonNull
    private FutureCallback<Response<String>> getCallback(final CallbackListener<String> callbackListener) {

        // The checks run in a fixed order and the first match wins, so each response triggers
        // exactly one listener call.
        return new FutureCallback<Response<String>>() {

            @Override
            public void onCompleted(Exception e, Response<String> result) {

                // With a null listener the request still runs, but its outcome is discarded.
                if (callbackListener != null) {

                    if (e != null) {
                        // Transport-level failures, such as the 10-second timeout, reach the
                        // listener unwrapped.
                        callbackListener.onError(e);
                    } else if (result == null) {

                        // A completion with neither an exception nor a result still counts as an
                        // error.
                        callbackListener.onError(new RuntimeException("Empty response"));
                    } else if (result.getException() != null) {

                        // An exception Ion stored inside the response is wrapped and kept as the
                        // cause.
                        callbackListener.onError(new RuntimeException("Exception found in response", result.getException()));
                    } else if (result.getHeaders().code() >= 500) {

                        // Any status of 500 or above, e.g. 503, gives a plain RuntimeException
                        // whose message holds the code and body.
                        callbackListener.onError(new RuntimeException("Response code: " + result.getHeaders().code() + " Result:" + result.getResult()));

                    } else if (result.getHeaders().code() == 422 || result.getHeaders().code() == 401) {

                        // Only 401 and 422 produce BaseWSClientExternalError, so listeners can
                        // separate them from other failures by type.
                        callbackListener.onError(new BaseWSClientExternalError("External error: " + result.getHeaders().code() + " Result:" + result.getResult()));

                    } else if (result.getHeaders().code() >= 400 && result.getHeaders().code() < 500
                            && result.getHeaders().code() != 422 && result.getHeaders().code() != 401) {

                        // The remaining 4xx codes, e.g. 404, give "Internal error: 404 Result:"
                        // followed by the body.
                        callbackListener.onError(new RuntimeException("Internal error: " + result.getHeaders().code() + " Result:" + result.getResult()));

                    } else {

                        // Every code below 400 that got this far, such as 200 or 204, counts as
                        // success.
                        try {
                            callbackListener.onSuccess(result.getResult());
                        } catch (RuntimeException r) {
                            // A RuntimeException thrown by the listener's own onSuccess is routed
                            // back to its onError, so that listener may see both calls for one
                            // response. The body follows "parsing" with no separator.
                            callbackListener.onError(new RuntimeException("An error has occurred while parsing" + result.getResult(), r));
                        }

                    }
                }
            }
        };
    }
    //endregion
}
