/*
 * Part of the stand-in back end (see StubServer): everything the server knows. It starts from
 * seed.json; users live in a map by RegisterId, each a JSON object that the endpoints read and change.
 */
package stubserver;

import com.google.gson.JsonArray;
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

    /** Adds a user, not yet verified, with a zero balance and gives it the next RegisterId and DeviceId. */
    public JsonObject addUser(String mobile, String password, String name) {
        int id = users.size() + 1;
        JsonObject user = new JsonObject();
        user.addProperty("RegisterId", id);
        user.addProperty("DeviceId", 100 + id);
        user.addProperty("UniqueId", "U" + (1000 + id));
        user.addProperty("MobileNumber", mobile);
        user.addProperty("Password", password);
        user.addProperty("Name", name);
        user.addProperty("RefferalCode", "REF" + (1000 + id));
        user.addProperty("ParentName", "");
        user.addProperty("ParentNumber", "");
        user.addProperty("IsVerify", false);
        user.addProperty("CountryCode", "IN");
        for (String amount : new String[]{"Balance", "Bonus", "InvalidBalance", "Redeem", "RefferalTotal"}) {
            user.addProperty(amount, 0.0);
        }
        user.addProperty("Score", 0);
        user.addProperty("IsBlock", false);
        user.addProperty("BlockMessage", "");
        user.add("History", new JsonArray());
        users.put(id, user);
        return user;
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

    /** The user that a request names by its RegisterId, or null. */
    public JsonObject user(JsonObject request) {
        return request.has("RegisterId") ? users.get(request.get("RegisterId").getAsInt()) : null;
    }
}
