/*
 * Part of the stand-in back end (see StubServer): everything the server knows. It starts from
 * seed.json; users live in a map by RegisterId, each a JSON object that the endpoints read and change.
 * A user's phones are in its "Devices" ({DeviceId, AndroidKey, Brand, Model, RegisteredDate, LastLogin,
 * Started: the ids of the offers started on it}); its DeviceId is the phone it signed in on last.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {
    /** The seed data, changed in place by the endpoints (settings, offers, gift cards...). */
    public final JsonObject seed;
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** Every SMS the server has sent, oldest first: "mobile number: text". */
    public final List<String> outbox = new ArrayList<>();
    private int lastDeviceId = 100;

    State() {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/seed.json is missing", e);
        }
    }

    public JsonObject settings() {
        return seed.getAsJsonObject("settings");
    }

    /** Adds a user, not yet verified, with a zero balance and no phone, and gives it the next RegisterId. */
    public JsonObject addUser(String mobile, String password, String name) {
        int id = users.size() + 1;
        JsonObject user = new JsonObject();
        user.addProperty("RegisterId", id);
        user.addProperty("UniqueId", "U" + (1000 + id));
        user.addProperty("MobileNumber", mobile);
        user.addProperty("Password", password);
        user.addProperty("Name", name);
        user.addProperty("RefferalCode", "REF" + (1000 + id));
        user.addProperty("ParentName", "");
        user.addProperty("ParentNumber", "");
        user.addProperty("IsVerify", false);
        user.addProperty("CountryCode", "IN");
        for (String amount : RedeemApi.BALANCES) {
            user.addProperty(amount, 0.0);
        }
        user.addProperty("IsBlock", false);
        user.addProperty("BlockMessage", "");
        user.add("History", new JsonArray());
        user.add("Devices", new JsonArray());
        users.put(id, user);
        return user;
    }

    /**
     * Signs the user in on the phone that the app's DeviceInfo describes: a phone new to the user (by its
     * AndroidKey) is added with the next DeviceId. The user's DeviceId becomes this phone's.
     */
    public void signIn(JsonObject user, JsonObject phone) {
        JsonObject device = null;
        for (JsonElement known : user.getAsJsonArray("Devices")) {
            if (known.getAsJsonObject().get("AndroidKey").equals(phone.get("AndroidKey"))) {
                device = known.getAsJsonObject();
            }
        }
        String now = LocalDateTime.now().format(RedeemApi.DATE);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("DeviceId", ++lastDeviceId);
            copy(phone, device, "AndroidKey", "Brand", "Model");
            device.addProperty("RegisteredDate", now);
            device.add("Started", new JsonArray());
            user.getAsJsonArray("Devices").add(device);
        }
        device.addProperty("LastLogin", now);
        user.add("DeviceId", device.get("DeviceId"));
    }

    /** Records the offer as started on the user's phone that the request names by its DeviceId. */
    public void started(JsonObject user, JsonObject request, JsonElement offerId) {
        for (JsonElement device : user.getAsJsonArray("Devices")) {
            JsonArray started = device.getAsJsonObject().getAsJsonArray("Started");
            if (device.getAsJsonObject().get("DeviceId").equals(request.get("DeviceId")) && !started.contains(offerId)) {
                started.add(offerId);
            }
        }
    }

    public JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.get("MobileNumber").getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** Adds coins to the user's balance and keeps the earning in its history. */
    public void credit(JsonObject user, double coins, String title, int actionType) {
        user.addProperty("Balance", user.get("Balance").getAsDouble() + coins);
        JsonObject entry = new JsonObject();
        entry.addProperty("Title", title);
        entry.addProperty("Price", coins);
        entry.addProperty("ActionType", actionType);
        entry.addProperty("Date", LocalDateTime.now().withNano(0).toString());
        user.getAsJsonArray("History").add(entry);
    }

    /** What the user may redeem: (Balance + Bonus + RefferalTotal) - (Redeem + InvalidBalance), as the app counts it. */
    public double available(JsonObject user) {
        return user.get("Balance").getAsDouble() + user.get("Bonus").getAsDouble()
                + user.get("RefferalTotal").getAsDouble() - user.get("Redeem").getAsDouble()
                - user.get("InvalidBalance").getAsDouble();
    }

    /**
     * The performance score: the share, in percent, of the user's credited offers that are still valid; an
     * install offer whose app the dashboard has reported removed since (RemovedOffers) is not. 100 while it has none.
     */
    public int score(JsonObject user) {
        int credited = list(user, "CompletedOffers").size();
        int removed = list(user, "RemovedOffers").size();
        return credited == 0 ? 100 : 100 * (credited - removed) / credited;
    }

    /** The user's array under the key, made empty when the user has none yet. */
    static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    /** Copies the values of the keys from one object to the other, and gives the other back. */
    static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            to.add(key, from.get(key));
        }
        return to;
    }

    /** The user that a request names by its RegisterId, or null. */
    public JsonObject user(JsonObject request) {
        return request.has("RegisterId") ? users.get(request.get("RegisterId").getAsInt()) : null;
    }
}
