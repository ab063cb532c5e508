/*
 * Part of the stand-in back end (see StubServer): the user's own pages: profile, notifications, devices and earnings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Registers five routes in StubServer.ROUTES, and each one finds the caller through
 * state.user(request), refusing with "Unknown user." when that gives null. Profile saves name and
 * password only after any referral code has been matched through refer, so an unknown code changes
 * nothing. Notifications come from the seed plus the user's Contactus list. The device routes list
 * copies of the user's Devices or remove one that isn't the caller's own DeviceId. Earnings are
 * paged from History, newest first. Edits stay in State until StubServer.reset() builds a new one.
 */
final class UserApi {
    static final String UNKNOWN_REFERRAL = "This referral code is not valid.";

    private UserApi() {
    }

    static void register() {
        Map<String, StubServer.Route> routes = StubServer.ROUTES;
        routes.put("User/Profile", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            String code = request.get("RefferalCode").getAsString().trim();
            if (!code.isEmpty() && !refer(state, user, code)) {
                return AccountApi.refusal(UNKNOWN_REFERRAL);
            }
            user.add("Name", request.get("UserName"));
            user.add("Password", request.get("Password"));
            JsonObject reply = AccountApi.status(true, "Your profile has been saved.");
            reply.add("UserName", user.get("Name"));
            reply.add("Password", user.get("Password"));
            reply.add("ParentName", user.get("ParentName"));
            reply.add("ParentNumber", user.get("ParentNumber"));
            return Reply.ok(reply);
        });
        routes.put("User/Notification", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject seed = state.seed.getAsJsonObject("user");
            JsonArray contact = State.list(user, "Contactus");
            boolean none = seed.getAsJsonArray("Notifications").size() == 0
                    && seed.getAsJsonArray("AdminNotifications").size() == 0 && contact.size() == 0;
            JsonObject reply = AccountApi.status(true, none ? "You have no notifications yet." : "");
            reply.add("NotificationList", seed.get("Notifications"));
            reply.add("AdminNotificationList", seed.get("AdminNotifications"));
            reply.add("ContactusList", contact);
            return Reply.ok(reply);
        });
        routes.put("User/MyDevice", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject reply = AccountApi.status(true, "");
            JsonArray devices = new JsonArray();
            for (JsonElement known : user.getAsJsonArray("Devices")) {
                devices.add(State.copy(known.getAsJsonObject(), new JsonObject(),
                        "DeviceId", "Brand", "Model", "RegisteredDate", "LastLogin"));
            }
            reply.add("MyDeviceList", devices);
            return Reply.ok(reply);
        });
        routes.put("User/DeRegisterDevice", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            int deviceId = request.get("DeviceId").getAsInt();
            if (deviceId == user.get("DeviceId").getAsInt()) {
                return AccountApi.refusal("The device you are using can't be deregistered.");
            }
            JsonArray devices = user.getAsJsonArray("Devices");
            for (JsonElement device : devices) {
                if (device.getAsJsonObject().get("DeviceId").getAsInt() == deviceId) {
                    devices.remove(device);
                    return Reply.ok(AccountApi.status(true, "The device has been deregistered."));
                }
            }
            return AccountApi.refusal("This device is not registered to your account.");
        });
        routes.put("Offer/EarningHistory", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonArray history = user.getAsJsonArray("History");
            int size = state.seed.getAsJsonObject("user").get("EarningPageSize").getAsInt();
            int page = request.get("PageIndex").getAsInt();
            JsonArray earnings = new JsonArray();
            // Newest first: page 1 holds the last `size` earnings.
            for (int i = history.size() - 1 - (page - 1) * size; i >= 0 && earnings.size() < size; i--) {
                JsonObject entry = history.get(i).getAsJsonObject();
                JsonObject earning = new JsonObject();
                earning.add("Point", entry.get("Price"));
                earning.add("TranDate", entry.get("Date"));
                earning.add("OfferType", entry.get("ActionType"));
                earnings.add(earning);
            }
            JsonObject reply = AccountApi.status(true, history.size() == 0 ? "You have not earned any coins yet." : "");
            reply.add("OfferTran", earnings);
            return Reply.ok(reply);
        });
    }

    /**
     * Makes the other user whose referral code this is (in any case) the user's parent: its name and number
     * become the user's ParentName and ParentNumber. False when no other user has the code.
     */
    static boolean refer(State state, JsonObject user, String code) {
        for (JsonObject other : state.users.values()) {
            if (other != user && other.get("RefferalCode").getAsString().equalsIgnoreCase(code)) {
                user.add("ParentName", other.get("Name"));
                user.add("ParentNumber", other.get("MobileNumber"));
                return true;
            }
        }
        return false;
    }
}
