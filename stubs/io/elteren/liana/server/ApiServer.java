/*
 * Local stand-in of the app's REST server: an in-memory HTTP server on 127.0.0.1 answering every ApiClient
 * endpoint under /api/v1 (and without the prefix), plus the LinkedIn profile call under /linkedin/v1.
 */
package io.elteren.liana.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** Nearby list page size (pages are 0-based; no page parameter means the whole list). */
    public static final int NEARBY_PAGE = 10;
    /** Chat page size: a first fetch returns the newest 15, each older fetch adds up to 15 more. */
    public static final int CHAT_PAGE = 15;
    public static final int TOKEN_SECONDS = 3600;

    static final String[][] INTERESTS = {{"music", "Music"}, {"sports", "Sports"}, {"travel", "Travel"},
            {"food", "Food & drinks"}, {"movies", "Movies"}, {"books", "Books"}, {"art", "Art"},
            {"technology", "Technology"}, {"nature", "Nature"}, {"photography", "Photography"},
            {"games", "Games"}, {"languages", "Languages"}};

    static class User {
        String id, email, password, first, last, avatarUrl, country, aboutMe, gcmPushToken;
        boolean shownOnMap = true, usingLanguageFilter, virgin;
        List<String> languages = new ArrayList<>(), interests = new ArrayList<>(), contacts = new ArrayList<>();
        Set<String> favorites = new LinkedHashSet<>(), blocked = new HashSet<>(), flagged = new HashSet<>();
        Double lat, lng;
        long locationAt, seenAt = System.currentTimeMillis();
    }

    static class Token {
        String user, access, refresh;
        long expires;
    }

    static class Msg {
        String id, from, to, text, lat, lng;
        long at = System.currentTimeMillis();
        boolean delivered, read;
        Set<String> hiddenFor = new HashSet<>();
    }

    static class Reply {
        int code;
        String type = "application/json; charset=UTF-8";
        byte[] body;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> socialAccounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, List<String>> deliveredFor = new HashMap<>();
    private final Map<String, List<String>> readFor = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    {
        avatars.put("default.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mPYSyJgGNUwqmH4agAAbew3HwtzIAkAAAAASUVORK5CYII=")); // a 16x16 grey square
    }
    private final Map<String, String[]> linkedInPeople = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private String supportId;
    private long longpollWait = 20000;
    private boolean stopped;
    private int nextId = 1;

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.supportId = server.addUser("support@liana.local", null, "Chris", "Liana", "nl", 52.3702, 4.8952);
        synchronized (server) {
            User support = server.users.get(server.supportId);
            support.shownOnMap = false;
            support.aboutMe = "Liana support. Ask me anything about the app.";
            support.languages.add("en");
            support.languages.add("nl");
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "liana-api");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Liana API server at " + server.getApiUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getApiUrl() {
        return getBaseUrl() + "/api/v1/";
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- seeding API (app start and tests) ----

    /** Adds an email account; the password is stored as the SHA-512 hex the app sends. Returns the user id. */
    public synchronized String addUser(String email, String clearPassword, String first, String last, String country,
                                       double lat, double lng) {
        User u = newUser(email, first, last);
        u.password = clearPassword == null ? null : sha512(clearPassword);
        u.country = country;
        setLocation(u.id, lat, lng);
        return u.id;
    }

    public synchronized void setLocation(String userId, double lat, double lng) {
        User u = users.get(userId);
        u.lat = lat;
        u.lng = lng;
        u.locationAt = System.currentTimeMillis();
    }

    public synchronized void setInterests(String userId, String... interestIds) {
        users.get(userId).interests = new ArrayList<>(java.util.Arrays.asList(interestIds));
    }

    public synchronized void setLanguages(String userId, String... codes) {
        users.get(userId).languages = new ArrayList<>(java.util.Arrays.asList(codes));
    }

    public synchronized void setAboutMe(String userId, String aboutMe) {
        users.get(userId).aboutMe = aboutMe;
    }

    /** The phone numbers the user last sent to be invited (POST /user/contacts). */
    public synchronized List<String> getContacts(String userId) {
        return users.get(userId).contacts;
    }

    /** Issues a fresh access token for the user (as a password login would). */
    public synchronized String tokenFor(String userId) {
        return (String) issue(userId).get("access_token");
    }

    /** Sends a message as fromId; the recipient's long-poll picks it up. Returns the message id. */
    public synchronized String sendMessage(String fromId, String toId, String text) {
        return post(fromId, toId, text, null, null).id;
    }

    /** The GCM registration id the user's device sent (PUT /user gcmPushToken), or null. */
    public synchronized String getPushToken(String userId) {
        return users.get(userId).gcmPushToken;
    }

    public synchronized String getSupportUserId() {
        return supportId;
    }

    public synchronized void setLongpollWait(long ms) {
        longpollWait = ms;
    }

    /** Registers a LinkedIn person and returns the Bearer token the LinkedIn profile call accepts. */
    public synchronized String linkedInToken(String id, String first, String last, String email) {
        String token = randomHex();
        linkedInPeople.put(token, new String[]{id, first, last, email});
        return token;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/v1")) path = path.substring("/api/v1".length());
            Map<String, List<String>> params = new HashMap<>();
            parseForm(params, ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            if (type != null && type.contains("json") && !body.trim().isEmpty()) {
                json = new JsonParser().parse(body).getAsJsonObject();
            } else {
                parseForm(params, body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, params, json, bearer);
            }
        } catch (Exception e) {
            reply = error(500, "server_error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, List<String>> p, JsonObject json, String bearer)
            throws InterruptedException {
        String[] s = path.split("/");
        if (path.startsWith("/linkedin/v1/people/")) {
            String[] person = linkedInPeople.get(bearer);
            if (person == null) return error(401, "invalid_token");
            return ok(map("id", person[0], "firstName", person[1], "lastName", person[2], "pictureUrl", null,
                    "emailAddress", person[3]));
        }
        if (method.equals("GET") && s.length == 3 && s[1].equals("avatars")) {
            if (!avatars.containsKey(s[2])) return error(404, "not_found");
            Reply r = new Reply();
            r.code = 200;
            r.type = s[2].endsWith(".png") ? "image/png" : "image/jpeg";
            r.body = avatars.get(s[2]);
            return r;
        }
        String route = method + " " + path;
        if (route.equals("POST /oauth/token")) return token(p);
        if (route.equals("POST /user")) return signUp(p);
        if (route.equals("POST /user/initiatePasswordReset")) {
            return byEmail(first(p, "email")) != null ? ok(map()) : error(404, "unknown_email");
        }
        if (route.equals("GET /interests/all")) return interests();

        Token t = bearer == null ? null : accessTokens.get(bearer);
        if (t == null || t.expires < System.currentTimeMillis()) return error(401, "invalid_token");
        User me = users.get(t.user);
        me.seenAt = System.currentTimeMillis();

        if (route.equals("GET /user")) return ok(userJson(me));
        if (route.equals("PUT /user")) return editUser(me, p, json);
        if (route.equals("DELETE /user")) return deleteUser(me);
        if (route.equals("POST /user/logout")) {
            accessTokens.values().removeIf(x -> x.refresh.equals(t.refresh));
            refreshTokens.remove(t.refresh);
            return ok(map());
        }
        if (route.equals("POST /user/contacts")) {
            me.contacts = all(p, "contactNumbers");
            return ok(map());
        }
        if (route.equals("POST /user/avatar")) return avatar(me, first(p, "image"));
        if (method.equals("POST") && s.length == 4 && s[1].equals("user")) return relation(me, s[2], s[3]);
        if (route.equals("GET /users/supportuser")) return ok(userJson(users.get(supportId)));
        if (route.equals("GET /users/list")) return usersList(me, p);
        if (route.equals("GET /users/favorites")) {
            List<Object> list = new ArrayList<>();
            for (String id : me.favorites) if (users.containsKey(id)) list.add(listJson(users.get(id), me));
            return ok(list);
        }
        if (s.length == 4 && s[1].equals("users") && s[3].equals("favorites")) {
            if (!users.containsKey(s[2])) return error(404, "unknown_user");
            if (method.equals("POST")) me.favorites.add(s[2]);
            else me.favorites.remove(s[2]);
            return ok(map());
        }
        if (route.equals("POST /locations")) {
            setLocation(me.id, Double.parseDouble(first(p, "lat")), Double.parseDouble(first(p, "lng")));
            return ok(map());
        }
        if (route.equals("GET /messages")) return conversations(me);
        if (route.equals("POST /messages")) {
            if (first(p, "text") == null) return error(422, "invalid_request");
            if (!users.containsKey(first(p, "to"))) return error(404, "unknown_user");
            return ok(messageJson(post(me.id, first(p, "to"), first(p, "text"), first(p, "lat"), first(p, "lng")), me));
        }
        if (route.equals("GET /messages/undeliveredCount")) return ok(map("undeliveredCount", unread(me)));
        if (route.equals("GET /messages/longpoll")) return longpoll(me);
        if (s.length == 4 && s[1].equals("messages") && s[2].equals("with")) {
            if (method.equals("GET")) return chat(me, s[3], first(p, "lastMessageId"));
            for (Msg m : between(me.id, s[3])) m.hiddenFor.add(me.id);
            return ok(map());
        }
        if (method.equals("PUT") && s.length == 4 && s[1].equals("messages") && s[2].equals("deliveryStatus")) {
            Msg m = message(s[3]);
            if (m == null || !m.to.equals(me.id)) return error(404, "unknown_message");
            markRead(m);
            return ok(map());
        }
        if (method.equals("DELETE") && s.length == 3 && s[1].equals("message")) {
            Msg m = message(s[2]);
            if (m == null || !(m.to.equals(me.id) || m.from.equals(me.id))) return error(404, "unknown_message");
            m.hiddenFor.add(me.id);
            return ok(map());
        }
        return error(404, "not_found");
    }

    // ---- accounts and tokens ----

    private Reply token(Map<String, List<String>> p) {
        String grant = String.valueOf(first(p, "grant_type"));
        if (grant.equals("password")) {
            User u = byEmail(first(p, "username"));
            if (u == null || u.password == null || !u.password.equalsIgnoreCase(String.valueOf(first(p, "password")))) {
                return error(404, "invalid_grant");
            }
            return ok(issue(u.id));
        }
        if (grant.equals("refresh_token")) {
            // A refresh token serves until its session logs out: the app refreshes once per failed
            // request, several at a time.
            Token old = refreshTokens.get(String.valueOf(first(p, "refresh_token")));
            if (old == null || !users.containsKey(old.user)) return error(400, "invalid_grant"); // the app logs out on 400
            return ok(issue(old.user, old.refresh));
        }
        String field = grant.endsWith("facebook") ? "facebookId" : grant.endsWith("google") ? "googlePlusId"
                : grant.endsWith("linkedin") ? "linkedInId" : null;
        if (field == null) return error(404, "unsupported_grant_type");
        String socialId = first(p, field);
        if (socialId == null || socialId.isEmpty()) return error(404, "invalid_grant");
        String userId = socialAccounts.get(field + ":" + socialId);
        if (userId == null || !users.containsKey(userId)) {
            User u = newUser(first(p, "email"), first(p, "firstname"), first(p, "lastname"));
            u.avatarUrl = first(p, "avatarUrl");
            u.virgin = true;
            userId = u.id;
            socialAccounts.put(field + ":" + socialId, userId);
        }
        return ok(issue(userId));
    }

    private Map<String, Object> issue(String userId) {
        return issue(userId, randomHex());
    }

    private Map<String, Object> issue(String userId, String refresh) {
        Token t = new Token();
        t.user = userId;
        t.access = randomHex();
        t.refresh = refresh;
        t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return map("access_token", t.access, "refresh_token", t.refresh, "token_type", "bearer",
                "expires_in", TOKEN_SECONDS);
    }

    private Reply signUp(Map<String, List<String>> p) {
        String email = first(p, "email"), password = first(p, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error(422, "invalid_request");
        }
        if (byEmail(email) != null) return error(409, "email_taken");
        User u = newUser(email, first(p, "firstName"), first(p, "lastName"));
        u.password = password.toLowerCase();
        u.aboutMe = first(p, "aboutMe");
        u.country = first(p, "country");
        u.languages = all(p, "languages");
        return ok(userJson(u));
    }

    private Reply editUser(User me, Map<String, List<String>> p, JsonObject json) {
        if (json != null) {
            me.virgin = false; // a stored profile ends the onboarding
            if (has(json, "firstName")) me.first = json.get("firstName").getAsString();
            if (has(json, "lastName")) me.last = json.get("lastName").getAsString();
            if (has(json, "aboutMe")) me.aboutMe = json.get("aboutMe").getAsString();
            if (has(json, "country")) me.country = json.get("country").getAsString();
            if (has(json, "shownOnMap")) me.shownOnMap = flag(json.get("shownOnMap").getAsString());
            if (has(json, "languages")) me.languages = strings(json.getAsJsonArray("languages"));
            if (has(json, "interests")) me.interests = strings(json.getAsJsonArray("interests"));
            return ok(userJson(me));
        }
        String email = first(p, "email");
        if (email != null) {
            User other = byEmail(email);
            if (other != null && other != me) return error(409, "email_taken");
            me.email = email;
        }
        if (first(p, "usingLanguageFilter") != null) me.usingLanguageFilter = flag(first(p, "usingLanguageFilter"));
        if (first(p, "shownOnMap") != null) me.shownOnMap = flag(first(p, "shownOnMap"));
        if (first(p, "virgin") != null) me.virgin = flag(first(p, "virgin"));
        if (first(p, "gcmPushToken") != null) me.gcmPushToken = first(p, "gcmPushToken");
        return ok(userJson(me));
    }

    private Reply deleteUser(User me) {
        users.remove(me.id);
        accessTokens.values().removeIf(t -> t.user.equals(me.id));
        refreshTokens.values().removeIf(t -> t.user.equals(me.id));
        socialAccounts.values().removeIf(id -> id.equals(me.id));
        messages.removeIf(m -> m.from.equals(me.id) || m.to.equals(me.id));
        for (User u : users.values()) u.favorites.remove(me.id);
        return ok(map());
    }

    private Reply avatar(User me, String base64) {
        if (base64 == null) return error(422, "invalid_request");
        byte[] image = Base64.getMimeDecoder().decode(base64);
        boolean png = image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        String file = me.id + "-" + (nextId++) + (png ? ".png" : ".jpg");
        avatars.put(file, image);
        me.avatarUrl = getBaseUrl() + "/avatars/" + file;
        return ok(map("avatarUrl", me.avatarUrl));
    }

    private Reply relation(User me, String action, String userId) {
        if (!users.containsKey(userId)) return error(404, "unknown_user");
        if (action.equals("flag")) me.flagged.add(userId);
        else if (action.equals("block")) me.blocked.add(userId);
        else if (action.equals("unblock")) me.blocked.remove(userId);
        else return error(404, "not_found");
        return ok(map());
    }

    // ---- users lists ----

    private Reply usersList(final User me, Map<String, List<String>> p) {
        boolean region = "region".equals(first(p, "type"));
        String text = first(p, "text");
        List<String> interests = all(p, "interests[]");
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.id.equals(supportId) || u.lat == null) continue;
            if (region) {
                double lat1 = Double.parseDouble(first(p, "topLeft[lat]")), lat2 = Double.parseDouble(first(p, "bottomRight[lat]"));
                double west = Double.parseDouble(first(p, "topLeft[lng]")), east = Double.parseDouble(first(p, "bottomRight[lng]"));
                boolean inLat = u.lat >= Math.min(lat1, lat2) && u.lat <= Math.max(lat1, lat2);
                boolean inLng = west <= east ? u.lng >= west && u.lng <= east : u.lng >= west || u.lng <= east;
                if (!u.shownOnMap || !inLat || !inLng) continue;
            } else {
                if (text != null && !text.trim().isEmpty()) {
                    String name = (nz(u.first) + " " + nz(u.last)).toLowerCase();
                    if (!name.contains(text.trim().toLowerCase())) continue;
                }
                if (!interests.isEmpty() && Collections.disjoint(interests, u.interests)) continue;
                if (me.usingLanguageFilter && !me.languages.isEmpty() && Collections.disjoint(me.languages, u.languages)) continue;
            }
            found.add(u);
        }
        Collections.sort(found, Comparator.comparingDouble(u -> distance(me, u)));
        String page = first(p, "page");
        if (!region && page != null) {
            int from = Integer.parseInt(page) * NEARBY_PAGE;
            found = from >= found.size() ? new ArrayList<User>() : found.subList(from, Math.min(found.size(), from + NEARBY_PAGE));
        }
        List<Object> list = new ArrayList<>();
        for (User u : found) list.add(listJson(u, me));
        return ok(list);
    }

    /** Great-circle distance in km; 0 when either side has no known location. */
    private static double distance(User a, User b) {
        if (a.lat == null || b.lat == null) return 0;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private Reply interests() {
        List<Object> list = new ArrayList<>();
        for (String[] i : INTERESTS) list.add(map("id", i[0], "localization", map("en", i[1])));
        return ok(list);
    }

    // ---- messages ----

    private Msg post(String from, String to, String text, String lat, String lng) {
        Msg m = new Msg();
        m.id = "m" + (nextId++);
        m.from = from;
        m.to = to;
        m.text = text;
        m.lat = lat;
        m.lng = lng;
        messages.add(m);
        notifyAll();
        return m;
    }

    private Msg message(String id) {
        for (Msg m : messages) if (m.id.equals(id)) return m;
        return null;
    }

    /** Messages between the two users that userId still sees, oldest first. */
    private List<Msg> between(String userId, String otherId) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            boolean pair = (m.from.equals(userId) && m.to.equals(otherId)) || (m.from.equals(otherId) && m.to.equals(userId));
            if (pair && !m.hiddenFor.contains(userId)) list.add(m);
        }
        return list;
    }

    private Reply conversations(User me) {
        Map<String, Msg> newest = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (m.hiddenFor.contains(me.id) || !(m.from.equals(me.id) || m.to.equals(me.id))) continue;
            String other = m.from.equals(me.id) ? m.to : m.from;
            newest.remove(other);
            newest.put(other, m);
        }
        List<Object> list = new ArrayList<>();
        List<Msg> ordered = new ArrayList<>(newest.values());
        Collections.reverse(ordered);
        for (Msg m : ordered) list.add(messageJson(m, me));
        return ok(list);
    }

    /**
     * Oldest first. Without a cursor (absent, "0" or unknown): the newest CHAT_PAGE messages. With a cursor: the
     * CHAT_PAGE messages before it (none when nothing older exists), which the app puts above those it shows.
     * Messages to the caller that are handed out here count as delivered.
     */
    private Reply chat(User me, String otherId, String lastMessageId) {
        List<Msg> all = between(me.id, otherId);
        int end = all.size(), start = Math.max(0, end - CHAT_PAGE);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id.equals(lastMessageId)) {
                end = i;
                start = Math.max(0, i - CHAT_PAGE);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Msg m : all.subList(start, end)) {
            if (m.to.equals(me.id) && !m.delivered) deliver(m);
            list.add(messageJson(m, me));
        }
        return ok(list);
    }

    private void deliver(Msg m) {
        m.delivered = true;
        pending(deliveredFor, m.from).add(m.id);
        notifyAll();
    }

    private void markRead(Msg m) {
        if (!m.delivered) deliver(m);
        if (!m.read) {
            m.read = true;
            pending(readFor, m.from).add(m.id);
            notifyAll();
        }
    }

    /** Messages to the user that are not read yet (and not hidden by the user). */
    private int unread(User me) {
        int n = 0;
        for (Msg m : messages) if (m.to.equals(me.id) && !m.read && !m.hiddenFor.contains(me.id)) n++;
        return n;
    }

    private List<Msg> undelivered(User me) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) if (m.to.equals(me.id) && !m.delivered && !m.hiddenFor.contains(me.id)) list.add(m);
        return list;
    }

    /**
     * Answers at once when new messages, delivery or read receipts are pending for the caller, else waits up to the
     * long-poll wait; an empty poll answers {"undeliveredCount":-1} (the app's LongpollService ignores it).
     */
    private Reply longpoll(User me) throws InterruptedException {
        long end = System.currentTimeMillis() + longpollWait;
        while (undelivered(me).isEmpty() && pending(deliveredFor, me.id).isEmpty() && pending(readFor, me.id).isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0 || stopped || !users.containsKey(me.id)) return ok(map("undeliveredCount", -1));
            wait(left);
        }
        List<Object> fresh = new ArrayList<>();
        for (Msg m : undelivered(me)) {
            deliver(m);
            fresh.add(messageJson(m, me));
        }
        List<String> delivered = deliveredFor.remove(me.id), read = readFor.remove(me.id);
        return ok(map("undeliveredCount", unread(me), "messages", fresh,
                "deliveredMessages", delivered == null ? new ArrayList<String>() : delivered,
                "readMessages", read == null ? new ArrayList<String>() : read));
    }

    private static List<String> pending(Map<String, List<String>> lists, String userId) {
        List<String> list = lists.get(userId);
        if (list == null) lists.put(userId, list = new ArrayList<>());
        return list;
    }

    // ---- JSON views ----

    private Map<String, Object> userJson(User u) {
        return map("id", u.id, "displayName", displayName(u), "firstname", u.first, "lastname", u.last,
                "avatarUrl", avatarOf(u), "country", u.country, "aboutMe", u.aboutMe, "shownOnMap", u.shownOnMap,
                "usingLanguageFilter", u.usingLanguageFilter, "virgin", u.virgin, "languages", u.languages,
                "interests", u.interests, "lastCoordinate", lastCoordinate(u));
    }

    private Map<String, Object> listJson(User u, User me) {
        return map("id", u.id, "displayName", displayName(u), "avatarUrl", avatarOf(u), "country", u.country,
                "aboutMe", u.aboutMe, "interests", u.interests, "blocked", me.blocked.contains(u.id),
                "flagged", me.flagged.contains(u.id), "distance", (float) distance(me, u),
                "lastCoordinate", lastCoordinate(u));
    }

    private Map<String, Object> messageJson(Msg m, User me) {
        boolean fromMe = m.from.equals(me.id);
        User other = users.get(fromMe ? m.to : m.from);
        Map<String, Object> with = map("_id", fromMe ? m.to : m.from);
        if (other != null) {
            with.putAll(map("displayName", displayName(other), "firstname", other.first, "lastname", other.last,
                    "avatarUrl", avatarOf(other), "secondsAgo", secondsAgo(other.seenAt), "lastCoordinate", lastCoordinate(other)));
        }
        return map("_id", m.id, "text", m.text, "fromMe", fromMe, "read", m.read, "delivered", m.delivered,
                "secondsAgo", secondsAgo(m.at), "with", with,
                "coordinate", m.lat == null || m.lng == null ? null : map("lat", m.lat, "lng", m.lng));
    }

    private static Map<String, Object> lastCoordinate(User u) {
        if (u.lat == null) return null;
        return map("coordinate", map("lat", u.lat, "lng", u.lng), "secondsAgo", secondsAgo(u.locationAt));
    }

    private static String displayName(User u) {
        String last = nz(u.last).trim();
        return (nz(u.first).trim() + (last.isEmpty() ? "" : " " + last.charAt(0) + ".")).trim();
    }

    private static double secondsAgo(long at) {
        return Math.max(0, System.currentTimeMillis() - at) / 1000.0;
    }

    // ---- helpers ----

    /** A user who uploaded no picture yet shows the default one, as every user has a picture. */
    private String avatarOf(User u) {
        return u.avatarUrl != null ? u.avatarUrl : getBaseUrl() + "/avatars/default.png";
    }

    private User newUser(String email, String first, String last) {
        User u = new User();
        u.id = "u" + (nextId++);
        u.email = email;
        u.first = first;
        u.last = last;
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private Reply ok(Object body) {
        return json(200, body);
    }

    private Reply error(int code, String error) {
        return json(code, map("error", error));
    }

    private Reply json(int code, Object body) {
        Reply r = new Reply();
        r.code = code;
        r.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? new ArrayList<>(p.get(key)) : new ArrayList<String>();
    }

    private static void parseForm(Map<String, List<String>> into, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = into.get(key);
            if (values == null) into.put(key, values = new ArrayList<>());
            values.add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    static String sha512(String clear) {
        try {
            return hex(MessageDigest.getInstance("SHA-512").digest(clear.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
