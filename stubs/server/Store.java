// Stand-in for the watch cloud server (a server that commands the watches; not rebuilt): its in-memory store.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store of the stand-in: named collections of JSON records (see Table.COLLECTIONS
 * for ids, times and defaults), server settings, issued codes, login tokens, uploaded files, and
 * the push data maps that go with what a watch reports. Tests reach it through
 * StandInServer.store().
 */
public class Store {

    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, List<JsonObject>> data = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Deque<Map<String, String>> pushes = new ArrayDeque<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private String lastCode;

    /**
     * Adds a record as the watch side would report it (a position, reading, photo, alert, chat
     * message...): ids, times and the address are filled in, and a record with a "cmd" field also
     * queues the push data map of that cmd.
     */
    public synchronized JsonObject add(String collection, Map<String, ?> fields) {
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JsonElement) rec.add(e.getKey(), (JsonElement) v);
            else if (v instanceof Number) rec.addProperty(e.getKey(), (Number) v);
            else if (v instanceof Boolean) rec.addProperty(e.getKey(), (Boolean) v);
            else if (v != null) rec.addProperty(e.getKey(), v.toString());
        }
        insert(collection, rec);
        if (rec.has("cmd")) queuePush(rec);
        return rec;
    }

    /** The records of a collection, in the order they were added. */
    public synchronized List<JsonObject> list(String collection) {
        return new ArrayList<>(records(collection));
    }

    /** The records of a collection whose field has the given value. */
    public synchronized List<JsonObject> find(String collection, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records(collection)) {
            if (String.valueOf(value).equals(text(r, field))) out.add(r);
        }
        return out;
    }

    /** The last code issued (check code, image code, registration or location code). */
    public synchronized String lastCode() {
        return lastCode;
    }

    /** The last code issued for a key (a mobile, e-mail, image key, IMEI or member id). */
    public synchronized String lastCode(String key) {
        return codes.get(key);
    }

    /**
     * Sets a server setting: "update.status", "update.download", "update.content",
     * "update.versionCode" (CHECK_UPDATE), "store.version" (store lookup), "country" (geocoding),
     * "config.channel", "config.channel_sms", "config.devicetype" (server/get.json).
     */
    public synchronized void set(String name, String value) {
        settings.put(name, value);
    }

    public synchronized String setting(String name, String fallback) {
        return settings.getOrDefault(name, fallback);
    }

    /** Takes the oldest queued push data map (for the app's messaging service), null when none. */
    public synchronized Map<String, String> takePush() {
        return pushes.poll();
    }

    /** Makes every login token unknown, so the next call that sends one gets 40102. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Loads a data file: {"settings":{...}, "<collection>":[{record}, ...], ...}. */
    public synchronized void load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().equals("settings")) {
                for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) {
                    settings.put(s.getKey(), s.getValue().getAsString());
                }
            } else {
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    add(e.getKey(), r.getAsJsonObject().asMap());
                }
            }
        }
    }

    List<JsonObject> records(String collection) {
        return data.computeIfAbsent(collection, c -> new ArrayList<>());
    }

    /** Stores a record: assigns its ids, fills its time fields and its address. */
    synchronized JsonObject insert(String collection, JsonObject rec) {
        Table.Row c = Table.collection(collection);
        for (String idField : c.list("id")) {
            if (rec.has(idField)) nextId = Math.max(nextId, rec.get(idField).getAsLong() + 1);
        }
        long id = nextId++;
        for (String idField : c.list("id")) {
            if (!rec.has(idField)) rec.addProperty(idField, id);
        }
        String[] time = c.opt("time") == null ? null : (c.opt("time") + ",").split(",", -1);
        if (time != null) {
            String ms = time[0], day = time[1];
            long t = System.currentTimeMillis();
            if (!ms.isEmpty() && rec.has(ms)) {
                t = rec.get(ms).getAsLong();
            } else if (!day.isEmpty() && rec.has(day)) {
                t = parseDate(text(rec, day), t);
            }
            if (!ms.isEmpty() && !rec.has(ms)) rec.addProperty(ms, t);
            if (!day.isEmpty() && !rec.has(day)) rec.addProperty(day, new SimpleDateFormat(DATE).format(new Date(t)));
        }
        String geo = c.opt("geo");
        if (geo != null && !rec.has(geo) && rec.has("latitude") && rec.has("longitude")) {
            rec.addProperty(geo, place(rec.get("latitude").getAsDouble(), rec.get("longitude").getAsDouble()));
        }
        records(collection).add(rec);
        return rec;
    }

    /** Issues a random code of digits for a key and keeps it. */
    synchronized String issue(String key, int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        lastCode = sb.toString();
        codes.put(key, lastCode);
        return lastCode;
    }

    /** Keeps an uploaded file under a new name, which it answers. */
    public synchronized String keepFile(String fileName, byte[] content) {
        String name = (nextId++) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, content);
        return name;
    }

    synchronized String newToken(long memberId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, memberId);
        return token;
    }

    /**
     * The name of the nearest named place (a "place" record: name, latitude, longitude, radius in
     * metres, default 1000; or a security zone by its railName) that the point lies within, else
     * the point as "lat, lng".
     */
    synchronized String place(double lat, double lng) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String coll : new String[]{"place", "zone"}) {
            for (JsonObject p : records(coll)) {
                String name = text(p, p.has("name") ? "name" : "railName");
                if (name == null || !p.has("latitude") || !p.has("longitude")) continue;
                double d = distance(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                double radius = p.has("radius") ? p.get("radius").getAsDouble() : 1000;
                if (d <= radius && d < bestDistance) {
                    best = name;
                    bestDistance = d;
                }
            }
        }
        return best != null ? best : String.format(java.util.Locale.US, "%.5f, %.5f", lat, lng);
    }

    /** Queues the push data map of a record, in the keys the app's push handling reads. */
    synchronized void queuePush(JsonObject rec) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
        }
        List<JsonObject> holders = find("holder", "holderId", map.get("holderId"));
        String holderName = holders.isEmpty() ? null : text(holders.get(0), "name");
        if (holderName != null) map.putIfAbsent("name", holderName);
        if (map.containsKey("messageId")) map.putIfAbsent("logMessageId", map.get("messageId"));
        if (map.containsKey("date")) map.putIfAbsent("datatime", map.get("date"));
        if (!map.containsKey("notification")) {
            JsonObject n = new JsonObject();
            n.addProperty("title", holderName != null ? holderName : "");
            String body = map.containsKey("msg") ? map.get("msg") : map.get("address");
            n.addProperty("body", body != null ? body : "");
            map.put("notification", n.toString());
        }
        pushes.add(map);
    }

    static String text(JsonObject r, String field) {
        JsonElement e = r.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long parseDate(String s, long fallback) {
        try {
            return new SimpleDateFormat(s.length() > 10 ? DATE : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
