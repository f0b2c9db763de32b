package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the proximity SDK's back end, which can't be had here: a JSON:API server on
 * 127.0.0.1:8089 (the SDK's API_BASE_URL) answering the paths the SDK calls. Its answers are
 * computed from the data file backend-data.json beside it (the app token, beacons, recipes and the
 * plugins' bundles) and from what it was sent, which it keeps in memory: profiles with their user
 * data, trackings, poll answers and the coupons handed out to each profile. Requests need the
 * header "Authorization: bearer <app token>" (else 401); an unknown id gives 404. The pictures that
 * the data links to are the files of the folder images/ beside it, served under /images/<name>
 * without the token.
 */
public class BackEnd implements HttpHandler {

    public static final int PORT = 8089;
    private static final String JSON_API = "application/vnd.api+json";
    /**
     * The collection of each plugin's bundles, as in "plugins/<plugin>/<collection>/<id>".
     */
    private static final Map<String, String> PLUGIN_COLLECTIONS = new HashMap<>();

    static {
        PLUGIN_COLLECTIONS.put("beacon-forest", "beacons");
        PLUGIN_COLLECTIONS.put("content-notification", "contents");
        PLUGIN_COLLECTIONS.put("simple-notification", "notifications");
        PLUGIN_COLLECTIONS.put("poll-notification", "polls");
        PLUGIN_COLLECTIONS.put("coupon-blaster", "coupons");
        PLUGIN_COLLECTIONS.put("json-sender", "json_contents");
    }

    private static BackEnd sRunning;

    private final JsonObject mData;
    /**
     * Profile id to its user data.
     */
    private final Map<String, Map<String, String>> mProfiles = new HashMap<>();
    /**
     * Profile id to the coupons handed out to it, by coupon id: serial and claim time.
     */
    private final Map<String, Map<String, JsonObject>> mClaims = new HashMap<>();
    private final List<JsonObject> mTrackings = new ArrayList<>();
    private final List<JsonObject> mPollAnswers = new ArrayList<>();

    private BackEnd(JsonObject data) {
        mData = data;
    }

    /**
     * Starts the server on 127.0.0.1:8089. Starting it again in the same JVM keeps the running
     * one.
     */
    public static synchronized void start() {
        if (sRunning != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(BackEnd.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            BackEnd backend = new BackEnd(new JsonParser().parse(reader).getAsJsonObject());
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                // Started by another class loader of this JVM (e.g. another Robolectric sandbox).
                return;
            }
            server.createContext("/", backend);
            server.createContext("/images/", BackEnd::image);
            server.start();
            sRunning = backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + PORT + "/");
    }

    /**
     * The user data stored on a profile, or null for an unknown profile.
     */
    public static synchronized Map<String, String> getUserData(String profileId) {
        Map<String, String> userData = sRunning.mProfiles.get(profileId);
        return userData != null ? new HashMap<>(userData) : null;
    }

    /**
     * The trackings received, each with recipe_id, profile_id and event.
     */
    public static synchronized List<JsonObject> getTrackings() {
        return new ArrayList<>(sRunning.mTrackings);
    }

    /**
     * The poll answers received, each with poll_id, answer, profile_id and recipe_id.
     */
    public static synchronized List<JsonObject> getPollAnswers() {
        return new ArrayList<>(sRunning.mPollAnswers);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject reply;
        synchronized (BackEnd.class) {
            try {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                String token = mData.get("app_token").getAsString();
                if (authorization == null || !authorization.regionMatches(true, 0, "bearer ", 0, 7)
                        || !authorization.substring(7).equals(token)) {
                    throw new HttpError(401, "Unauthorized");
                }
                String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String method = exchange.getRequestMethod();
                JsonObject body = method.equals("POST") ? readBody(exchange) : null;
                reply = route(method, path, query, body);
                status = method.equals("POST") ? 201 : 200;
            } catch (HttpError e) {
                status = e.status;
                reply = error(e.status, e.getMessage());
            } catch (RuntimeException e) {
                // A body that is not JSON:API as expected.
                status = 400;
                reply = error(400, "Bad request: " + e);
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", JSON_API);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * GET /images/<name>: that file of images/ with its image content type; a missing file gives
     * 404.
     */
    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        InputStream file = name.isEmpty() || name.contains("/") ? null : BackEnd.class.getResourceAsStream("images/" + name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = file) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(name));
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private JsonObject route(String method, String[] p, Map<String, String> query, JsonObject body) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && p.length == 1 && p[0].equals("recipes")) {
            JsonArray data = new JsonArray();
            for (JsonElement recipe : mData.getAsJsonArray("recipes")) {
                data.add(recipe(recipe.getAsJsonObject()));
            }
            return document(data, null);
        }
        if (get && p.length == 2 && p[0].equals("recipes")) {
            return document(recipe(find("recipes", p[1])), null);
        }
        if (post && p.length == 3 && p[0].equals("recipes") && p[2].equals("trackings")) {
            find("recipes", p[1]);
            JsonObject attributes = attributes(body);
            JsonObject tracking = new JsonObject();
            tracking.addProperty("recipe_id", p[1]);
            tracking.add("profile_id", knownProfile(attributes));
            tracking.add("event", attributes.get("event"));
            mTrackings.add(tracking);
            return document(resource("trackings", String.valueOf(mTrackings.size()), tracking), null);
        }
        if (post && p.length == 1 && p[0].equals("profiles")) {
            String profileId = UUID.randomUUID().toString();
            mProfiles.put(profileId, new LinkedHashMap<String, String>());
            return document(resource("profiles", profileId, new JsonObject()), null);
        }
        if (post && p.length == 3 && p[0].equals("profiles") && p[2].equals("data_points")) {
            Map<String, String> userData = mProfiles.get(p[1]);
            if (userData == null) {
                throw new HttpError(404, "Unknown profile " + p[1]);
            }
            JsonArray data = new JsonArray();
            for (JsonElement dataPoint : body.getAsJsonArray("data")) {
                JsonObject attributes = dataPoint.getAsJsonObject().getAsJsonObject("attributes");
                String key = attributes.get("key").getAsString();
                userData.put(key, attributes.get("value").isJsonNull() ? null : attributes.get("value").getAsString());
                data.add(resource("data_points", key, attributes));
            }
            return document(data, null);
        }
        if (p.length >= 3 && p[0].equals("plugins") && p[2].equals(PLUGIN_COLLECTIONS.get(p[1]))) {
            String collection = p[2];
            if (get && p.length == 3 && collection.equals("beacons")) {
                JsonArray data = new JsonArray();
                for (JsonElement beacon : mData.getAsJsonArray("beacons")) {
                    data.add(bundle("beacons", beacon.getAsJsonObject(), null));
                }
                return document(data, null);
            }
            if (get && p.length == 3 && collection.equals("coupons")) {
                // The coupons handed out to the profile.
                JsonArray data = new JsonArray();
                JsonArray included = new JsonArray();
                for (Map.Entry<String, JsonObject> claim : claims(query.get("profile_id")).entrySet()) {
                    data.add(coupon(find("coupons", claim.getKey()), claim.getValue(), included));
                }
                return document(data, included);
            }
            if (get && p.length == 4 && collection.equals("coupons")) {
                // Hands the coupon out to the profile, once.
                JsonObject coupon = find("coupons", p[3]);
                Map<String, JsonObject> claims = claims(query.get("profile_id"));
                JsonObject claim = claims.get(p[3]);
                if (claim == null) {
                    claim = new JsonObject();
                    claim.addProperty("serial", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                    claim.addProperty("claimed_at", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
                    claims.put(p[3], claim);
                }
                JsonArray included = new JsonArray();
                return document(coupon(coupon, claim, included), included);
            }
            if (get && p.length == 4) {
                JsonArray included = new JsonArray();
                return document(bundle(collection, find(collection, p[3]), included), included);
            }
            if (post && p.length == 5 && collection.equals("polls") && p[4].equals("answers")) {
                find("polls", p[3]);
                JsonObject attributes = attributes(body);
                JsonObject answer = new JsonObject();
                answer.addProperty("poll_id", p[3]);
                answer.addProperty("answer", attributes.get("answer").getAsInt());
                answer.add("profile_id", knownProfile(attributes));
                answer.add("recipe_id", attributes.get("recipe_id"));
                mPollAnswers.add(answer);
                return document(resource("answers", String.valueOf(mPollAnswers.size()), answer), null);
            }
        }
        throw new HttpError(404, "No such path");
    }

    /**
     * A recipe as a resource: its pulse and reaction become plugin ids and relationships to the
     * pulse and reaction actions and bundles.
     */
    private JsonObject recipe(JsonObject recipe) {
        JsonObject pulse = recipe.getAsJsonObject("pulse");
        JsonObject reaction = recipe.getAsJsonObject("reaction");
        JsonObject attributes = new JsonObject();
        attributes.add("name", recipe.get("name"));
        attributes.add("notification", recipe.get("notification"));
        attributes.add("pulse_plugin_id", pulse.get("plugin"));
        attributes.add("reaction_plugin_id", reaction.get("plugin"));
        JsonObject relationships = new JsonObject();
        relationships.add("pulse_action", linkage("pulse_actions", pulse.get("action").getAsString()));
        relationships.add("pulse_bundle", linkage(PLUGIN_COLLECTIONS.get(pulse.get("plugin").getAsString()), pulse.get("bundle").getAsString()));
        relationships.add("reaction_action", linkage("reaction_actions", reaction.get("action").getAsString()));
        relationships.add("reaction_bundle", linkage(PLUGIN_COLLECTIONS.get(reaction.get("plugin").getAsString()), reaction.get("bundle").getAsString()));
        JsonObject resource = resource("recipes", recipe.get("id").getAsString(), attributes);
        resource.add("relationships", relationships);
        return resource;
    }

    /**
     * A record of the data file as a resource. Its "images" and "icon" fields name images, which
     * become relationships, with the images added to included.
     */
    private JsonObject bundle(String type, JsonObject record, JsonArray included) {
        JsonObject attributes = new JsonObject();
        JsonObject relationships = new JsonObject();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            String name = field.getKey();
            if (name.equals("images")) {
                JsonArray identifiers = new JsonArray();
                for (JsonElement imageId : field.getValue().getAsJsonArray()) {
                    identifiers.add(include(imageId.getAsString(), included));
                }
                JsonObject relationship = new JsonObject();
                relationship.add("data", identifiers);
                relationships.add(name, relationship);
            } else if (name.equals("icon")) {
                JsonObject relationship = new JsonObject();
                relationship.add("data", include(field.getValue().getAsString(), included));
                relationships.add(name, relationship);
            } else if (!name.equals("id")) {
                attributes.add(name, field.getValue());
            }
        }
        JsonObject resource = resource(type, record.get("id").getAsString(), attributes);
        if (relationships.size() > 0) {
            resource.add("relationships", relationships);
        }
        return resource;
    }

    /**
     * A coupon with the serial and claim time of its handing out.
     */
    private JsonObject coupon(JsonObject coupon, JsonObject claim, JsonArray included) {
        JsonObject resource = bundle("coupons", coupon, included);
        for (Map.Entry<String, JsonElement> field : claim.entrySet()) {
            resource.getAsJsonObject("attributes").add(field.getKey(), field.getValue());
        }
        return resource;
    }

    private JsonObject include(String imageId, JsonArray included) {
        JsonObject identifier = linkage("images", imageId).getAsJsonObject("data");
        JsonObject image = bundle("images", find("images", imageId), null);
        if (!included.contains(image)) {
            included.add(image);
        }
        return identifier;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement record : mData.getAsJsonArray(collection)) {
            if (record.getAsJsonObject().get("id").getAsString().equals(id)) {
                return record.getAsJsonObject();
            }
        }
        throw new HttpError(404, "Unknown " + collection + " " + id);
    }

    private Map<String, JsonObject> claims(String profileId) {
        if (profileId == null || !mProfiles.containsKey(profileId)) {
            throw new HttpError(404, "Unknown profile " + profileId);
        }
        if (!mClaims.containsKey(profileId)) {
            mClaims.put(profileId, new LinkedHashMap<String, JsonObject>());
        }
        return mClaims.get(profileId);
    }

    /**
     * The profile id a request names, which must be known when given.
     */
    private JsonElement knownProfile(JsonObject attributes) {
        JsonElement profileId = attributes.get("profile_id");
        if (profileId != null && !profileId.isJsonNull() && !mProfiles.containsKey(profileId.getAsString())) {
            throw new HttpError(404, "Unknown profile " + profileId.getAsString());
        }
        return profileId;
    }

    private static JsonObject attributes(JsonObject document) {
        return document.getAsJsonObject("data").getAsJsonObject("attributes");
    }

    private static JsonObject resource(String type, String id, JsonObject attributes) {
        JsonObject resource = new JsonObject();
        resource.addProperty("type", type);
        resource.addProperty("id", id);
        resource.add("attributes", attributes);
        return resource;
    }

    private static JsonObject linkage(String type, String id) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("type", type);
        identifier.addProperty("id", id);
        JsonObject relationship = new JsonObject();
        relationship.add("data", identifier);
        return relationship;
    }

    private static JsonObject document(JsonElement data, JsonArray included) {
        JsonObject document = new JsonObject();
        document.add("data", data);
        if (included != null) {
            document.add("included", included);
        }
        return document;
    }

    private static JsonObject error(int status, String title) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("title", title);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject document = new JsonObject();
        document.add("errors", errors);
        return document;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
