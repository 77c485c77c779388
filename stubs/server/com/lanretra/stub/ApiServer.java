/*
 * Every request runs one at a time through the synchronized handle method. Paths under
 * /image/upload/ go straight to sendImage; any other request has its query decoded, its POST body
 * parsed when it is a JSON object, and its Authorization token matched against the users. Each
 * numeric path segment is replaced by "#" to make the route key used by answer's switch, and the
 * first number in the path becomes the id, so POST /collections/7/follow/ is handled as "POST
 * /collections/#/follow/" with id 7. The four maps, filled from the seed in file order, are the
 * only state: follow, clip, cover-page and signup change them in place, and mNextUserId starts one
 * above the highest seeded user id. A Status thrown anywhere along this path becomes a JSON
 * {"error": ...} reply with its code, and replies are built from deep copies of the stored
 * objects.
 */
package com.lanretra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, for tests and local runs: an HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 whose state lives in memory, seeded from
 * stubs/server/seed.json (read from the working directory, the project root). It answers every
 * request the app sends with the JSON shapes of com.lanretra.application.json, and its changes stay
 * until it stops. "Authorization: Token <token>" makes a request the user's; those that need a user
 * answer 401 without one.
 *
 *   POST auth/signup/ {sns_type, sns_token}      new account, fresh token (AuthJson); 409 if it exists
 *   POST auth/signin/ {sns_type, sns_token}      the account's AuthJson; 404 if none
 *   GET  auth/                                   the token's AuthJson (user with own collections)
 *   GET  collections/recommended/?offset&limit   CollectionJson[]
 *   GET  explore/collections/?language&offset&limit           CollectionJson[]
 *   GET  interests/{id}/collections/?language&offset&limit    CollectionJson[]
 *   GET  interests/search/?q&language            InterestJson[] whose title holds q (any case)
 *   POST collections/{id}/follow/                toggles the follow; the CollectionJson
 *   GET  cards/{id}/collections/                 CardCollectionJson: own collections holding it
 *   POST cards/{id}/clip/ {collection_id, clip, change_cover_page}   the CardJson
 *   POST cards/{id}/cover_page/ {cover_page}     CardCollectionJson
 *   GET  image/upload/...                        a plain PNG (seed image URLs point here)
 *
 * Seed fields the app does not read (user sns_type, sns_token, token, follows, cover_pages;
 * collection user_id, interest_id, language, recommended, cards; interest language) stay on the
 * server. "{server}/" in the seed becomes this server's URL.
 */
public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final String SEED = "stubs/server/seed.json";

    private final HttpServer mServer;
    private final Map<Integer, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mInterests = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mCollections = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mCards = new LinkedHashMap<>();
    private int mNextUserId = 1;

    /** An answer other than 200. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8).replace("{server}/", url());
        JsonObject json = JsonParser.parseString(seed).getAsJsonObject();
        load(json, "users", mUsers);
        load(json, "interests", mInterests);
        load(json, "collections", mCollections);
        load(json, "cards", mCards);
        for (int id : mUsers.keySet()) {
            mNextUserId = Math.max(mNextUserId, id + 1);
        }
        mServer.createContext("/", this::handle);
    }

    private static void load(JsonObject seed, String name, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("API server stand-in at " + start(8080).url());
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Requests
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/image/upload/")) {
                sendImage(ex, path);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            if ("POST".equals(ex.getRequestMethod())) {
                JsonElement parsed = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : body;
            }
            JsonObject me = userOf(ex.getRequestHeaders().getFirst("Authorization"));
            String route = ex.getRequestMethod() + " " + path.replaceAll("/\\d+/", "/#/");
            int id = path.matches(".*/\\d+/.*") ? Integer.parseInt(path.replaceAll("^\\D*(\\d+)/.*$", "$1")) : 0;
            send(ex, 200, answer(route, id, q, body, me));
        } catch (Status s) {
            JsonObject error = new JsonObject();
            error.addProperty("error", s.getMessage());
            send(ex, s.code, error);
        }
    }

    private JsonElement answer(String route, int id, Map<String, String> q, JsonObject body, JsonObject me) {
        String language = q.get("language");
        switch (route) {
            case "POST /auth/signup/": {
                if (findSnsUser(body) != null) {
                    throw new Status(409, "account exists");
                }
                JsonObject user = new JsonObject();
                int userId = mNextUserId++;
                user.addProperty("id", userId);
                user.addProperty("username", "user" + userId);
                user.addProperty("first_language", "en");
                user.addProperty("language_preference", "en");
                user.add("sns_type", body.get("sns_type"));
                user.add("sns_token", body.get("sns_token"));
                user.addProperty("token", UUID.randomUUID().toString());
                user.add("follows", new JsonArray());
                user.add("cover_pages", new JsonArray());
                mUsers.put(userId, user);
                return auth(user);
            }
            case "POST /auth/signin/": {
                JsonObject user = findSnsUser(body);
                if (user == null) {
                    throw new Status(404, "no account");
                }
                return auth(user);
            }
            case "GET /auth/":
                return auth(need(me));
            case "GET /collections/recommended/":
                return page(q, c -> c.get("recommended").getAsBoolean(), me);
            case "GET /explore/collections/":
                return page(q, c -> language == null || language.equals(str(c, "language")), me);
            case "GET /interests/#/collections/":
                return page(q, c -> c.get("interest_id").getAsInt() == id
                        && (language == null || language.equals(str(c, "language"))), me);
            case "GET /interests/search/": {
                String text = q.getOrDefault("q", "").toLowerCase();
                JsonArray found = new JsonArray();
                for (JsonObject interest : mInterests.values()) {
                    String title = str(interest, "title") + " " + Objects.toString(str(interest, "title_in_language"), "");
                    if ((language == null || language.equals(str(interest, "language"))) && title.toLowerCase().contains(text)) {
                        found.add(interest);
                    }
                }
                return found;
            }
            case "POST /collections/#/follow/": {
                JsonObject collection = get(mCollections, id);
                JsonArray follows = need(me).getAsJsonArray("follows");
                if (!follows.remove(new JsonPrimitive(id))) {
                    follows.add(id);
                }
                return collectionView(collection, me);
            }
            case "GET /cards/#/collections/":
                return cardCollections(get(mCards, id), need(me));
            case "POST /cards/#/clip/": {
                JsonObject card = get(mCards, id);
                JsonObject collection = get(mCollections, body.get("collection_id").getAsInt());
                if (collection.get("user_id").getAsInt() != need(me).get("id").getAsInt()) {
                    throw new Status(403, "not your collection");
                }
                boolean clip = body.get("clip").getAsBoolean();
                JsonArray cards = collection.getAsJsonArray("cards");
                cards.remove(new JsonPrimitive(id));
                if (clip) {
                    cards.add(id);
                }
                if (body.get("change_cover_page").getAsBoolean()) {
                    setCoverPage(me, id, clip);
                }
                return cardView(card, me);
            }
            case "POST /cards/#/cover_page/":
                setCoverPage(need(me), get(mCards, id).get("id").getAsInt(), body.get("cover_page").getAsBoolean());
                return cardCollections(mCards.get(id), me);
            default:
                throw new Status(404, "no such endpoint: " + route);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // State and views
    private JsonObject userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Token ")) {
            return null;
        }
        for (JsonObject user : mUsers.values()) {
            if (authorization.substring(6).equals(str(user, "token"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject need(JsonObject me) {
        if (me == null) {
            throw new Status(401, "sign in first");
        }
        return me;
    }

    private static JsonObject get(Map<Integer, JsonObject> items, int id) {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new Status(404, "no item " + id);
        }
        return item;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject findSnsUser(JsonObject body) {
        for (JsonObject user : mUsers.values()) {
            if (str(user, "sns_type").equals(str(body, "sns_type")) && str(user, "sns_token").equals(str(body, "sns_token"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject auth(JsonObject user) {
        JsonObject view = copy(user, "id", "username", "facebook_username", "profile_image_138", "first_language", "language_preference");
        JsonArray own = new JsonArray();
        for (JsonObject c : mCollections.values()) {
            if (c.get("user_id").getAsInt() == user.get("id").getAsInt()) {
                JsonObject simple = copy(c, "id", "title", "is_processing");
                simple.add("image_url", c.get("cover_page_url"));
                own.add(simple);
            }
        }
        view.add("collections", own);
        view.addProperty("collections_count", own.size());
        JsonObject auth = new JsonObject();
        auth.add("token", user.get("token"));
        auth.add("user", view);
        return auth;
    }

    private JsonArray page(Map<String, String> q, Predicate<JsonObject> filter, JsonObject me) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : mCollections.values()) {
            if (filter.test(c)) {
                all.add(c);
            }
        }
        int offset = Math.min(Integer.parseInt(q.getOrDefault("offset", "0")), all.size());
        int end = Math.min(offset + Integer.parseInt(q.getOrDefault("limit", "20")), all.size());
        JsonArray page = new JsonArray();
        for (JsonObject c : all.subList(offset, end)) {
            page.add(collectionView(c, me));
        }
        return page;
    }

    private JsonObject collectionView(JsonObject c, JsonObject me) {
        JsonObject view = copy(c, "id", "title", "curator", "cover_page_url", "is_processing");
        view.addProperty("followed", me != null && me.getAsJsonArray("follows").contains(c.get("id")));
        return view;
    }

    private JsonObject cardView(JsonObject card, JsonObject me) {
        JsonObject view = card.deepCopy();
        int clippings = 0;
        boolean clipped = false;
        for (JsonObject c : mCollections.values()) {
            if (c.getAsJsonArray("cards").contains(card.get("id"))) {
                clippings++;
                clipped |= me != null && c.get("user_id").equals(me.get("id"));
            }
        }
        view.addProperty("clippings_count", String.valueOf(clippings));
        view.addProperty("clipped", clipped);
        return view;
    }

    private JsonObject cardCollections(JsonObject card, JsonObject me) {
        JsonArray holding = new JsonArray();
        for (JsonObject c : mCollections.values()) {
            if (c.get("user_id").equals(me.get("id")) && c.getAsJsonArray("cards").contains(card.get("id"))) {
                holding.add(collectionView(c, me));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("cover_page", me.getAsJsonArray("cover_pages").contains(card.get("id")));
        answer.add("collections", holding);
        return answer;
    }

    private static void setCoverPage(JsonObject me, int cardId, boolean on) {
        JsonArray covers = me.getAsJsonArray("cover_pages");
        covers.remove(new JsonPrimitive(cardId));
        if (on) {
            covers.add(cardId);
        }
    }

    private static JsonObject copy(JsonObject from, String... names) {
        JsonObject to = new JsonObject();
        for (String name : names) {
            if (from.has(name)) {
                to.add(name, from.get(name).deepCopy());
            }
        }
        return to;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // HTTP
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        write(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** One solid colour per path, so different images look different. */
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(ex, 200, "image/png", png.toByteArray());
    }

    private static void write(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
