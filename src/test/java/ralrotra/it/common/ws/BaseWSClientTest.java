/*
 * Runs a JDK HttpServer on a free loopback port whose single handler records each request by path.
 * It answers with the text "reply N", where N is the status taken from a /status/N path, or 200
 * otherwise. Requests go through BaseWSClient, whose listeners store either the reply text or the
 * Throwable in outcomes under the same path. Replies arrive asynchronously, so each test waits
 * with Host.waitFor until enough outcomes exist before asserting. A new server and client are made
 * before every test, and the server is stopped after it.
 */
package ralrotra.it.common.ws;

import com.google.gson.JsonObject;
import com.jalvezo.appdemo.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import ralrotra.it.common.utils.CallbackListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * BaseWSClient against a local server: each method sends what it is given, and the reply's status
 * decides between onSuccess and the kind of error handed to onError.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWSClientTest {

    /** What the server saw, per path: method, query, header X-Test, Authorization, body. */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /** Outcome per path: the body on success, the error otherwise. */
    private final Map<String, Object> outcomes = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private BaseWSClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back after start to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                // Recorded as one space-separated string, so an absent part shows as the word null
                // and an empty body leaves nothing after the last space.
                seen.put(path, exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                        + exchange.getRequestHeaders().getFirst("X-Test") + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " " + read(exchange.getRequestBody()));
                // /status/N replies with status N
                int code = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
                byte[] reply = ("reply " + code).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new BaseWSClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsMethodHeadersQueryBodyAndBasicAuth() throws Exception {
        HashMap<String, List<String>> headers = new HashMap<>();
        headers.put("X-Test", Collections.singletonList("h1"));
        HashMap<String, List<String>> query = new HashMap<>();
        query.put("q", Collections.singletonList("a b"));
        JsonObject body = new JsonObject();
        body.addProperty("name", "Ana");
        BasicAuthPojo auth = new BasicAuthPojo("user", "secret");
        String basic = "Basic dXNlcjpzZWNyZXQ=";

        // Four different overloads; only the calls given headers, a query, auth or a body should
        // send them.
        client.get(base + "/get", headers, query, auth, listener("/get"));
        client.post(base + "/post", headers, body, listener("/post"));
        client.put(base + "/put", body, auth, listener("/put"));
        client.delete(base + "/delete", headers, listener("/delete"));
        waitForOutcomes(4);

        // getQuery gives the decoded query, so "a b" appears however the client encoded the space.
        // A GET carries no body, hence the trailing space.
        assertEquals("GET q=a b h1 " + basic + " ", seen.get("/get"));
        // The body arrives as compact JSON; null in the query and Authorization slots shows that
        // post sent neither.
        assertEquals("POST null h1 null {\"name\":\"Ana\"}", seen.get("/post"));
        assertEquals("PUT null null " + basic + " {\"name\":\"Ana\"}", seen.get("/put"));
        assertEquals("DELETE null h1 null ", seen.get("/delete"));
        for (String path : Arrays.asList("/get", "/post", "/put", "/delete")) {
            assertEquals("reply 200", outcomes.get(path));
        }
    }

    @Test
    public void statusDecidesSuccessOrKindOfError() throws Exception {
        // Codes on each side of the lines the assertions draw: 201 and 399 succeed, 401 and 422
        // are external errors, the other 4xx codes internal errors, and 5xx codes get their own
        // message.
        for (int code : new int[]{201, 399, 400, 401, 404, 422, 499, 500, 503}) {
            client.get(base + "/status/" + code, null, listener("/status/" + code));
        }
        final RuntimeException parseFailure = new IllegalStateException("bad data");
        // onSuccess throws here, and the client is expected to hand that failure to onError as the
        // cause of the error it passes.
        client.get(base + "/parse", null, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                throw parseFailure;
            }

            @Override
            public void onError(Throwable e) {
                outcomes.put("/parse", e);
            }
        });
        // Nine status requests plus /parse.
        waitForOutcomes(10);

        assertEquals("reply 201", outcomes.get("/status/201"));
        assertEquals("reply 399", outcomes.get("/status/399"));
        for (int code : new int[]{401, 422}) {
            Throwable error = (Throwable) outcomes.get("/status/" + code);
            assertTrue(error instanceof BaseWSClientExternalError);
            assertEquals("External error: " + code + " Result:reply " + code, error.getMessage());
        }
        for (int code : new int[]{400, 404, 499}) {
            Throwable error = (Throwable) outcomes.get("/status/" + code);
            // Compared by exact class rather than instanceof, so a more specific error type would
            // fail.
            assertEquals(RuntimeException.class, error.getClass());
            assertEquals("Internal error: " + code + " Result:reply " + code, error.getMessage());
        }
        for (int code : new int[]{500, 503}) {
            Throwable error = (Throwable) outcomes.get("/status/" + code);
            assertEquals(RuntimeException.class, error.getClass());
            assertEquals("Response code: " + code + " Result:reply " + code, error.getMessage());
        }
        assertSame(parseFailure, ((Throwable) outcomes.get("/parse")).getCause());
    }

    @Test
    public void unreachableServerIsAnError() throws Exception {
        // With the server stopped the request can't connect; any Exception delivered to onError
        // passes.
        server.stop(0);
        client.delete(base + "/gone", listener("/gone"));
        waitForOutcomes(1);
        assertTrue(outcomes.get("/gone") instanceof Exception);
    }

    /**
     * Stores the result or the error under path, so waitForOutcomes can count finished calls and
     * each test can look them up.
     */
    private CallbackListener<String> listener(final String path) {
        return new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                outcomes.put(path, result);
            }

            @Override
            public void onError(Throwable e) {
                outcomes.put(path, e);
            }
        };
    }

    /**
     * Hands Host.waitFor a condition that holds once at least count outcomes are stored, with a
     * label naming what is awaited.
     */
    private void waitForOutcomes(final int count) throws Exception {
        Host.waitFor(count + " replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcomes.size() >= count;
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns 0 or -1. The body is decoded as UTF-8 only once, at the end, so
        // a multi-byte character split across two buffers stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
