/*
 * Part of the stand-in back end (see StubServer): registration, sign-in, phone verification by OTP
 * (the SMS goes to State.outbox) and forgotten passwords.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

final class AccountApi {
    /** The phrase that the app's SMS receiver looks for. */
    static final String OTP_TEXT = " is your OTP for phone verification by Earn money App";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register() {
        Map<String, StubServer.Route> routes = StubServer.ROUTES;
        routes.put("User/Register", (request, state) -> {
            String mobile = request.get("MobileNumber").getAsString();
            if (state.userByMobile(mobile) != null) {
                return refusal("This mobile number is already registered.");
            }
            JsonObject user = state.addUser(mobile, request.get("Password").getAsString(),
                    request.get("UserName").getAsString());
            if (request.has("RefferalCode") && !UserApi.refer(state, user, request.get("RefferalCode").getAsString())) {
                state.users.remove(user.get("RegisterId").getAsInt());
                return refusal(UserApi.UNKNOWN_REFERRAL);
            }
            state.signIn(user, request.getAsJsonObject("DeviceInfo"));
            return account(user);
        });
        routes.put("User/Login", (request, state) -> {
            JsonObject user = state.userByMobile(request.get("MobileNumber").getAsString());
            if (user == null || !user.get("Password").getAsString().equals(request.get("Password").getAsString())) {
                return refusal("Wrong mobile number or password.");
            }
            state.signIn(user, request.getAsJsonObject("DeviceInfo"));
            return account(user);
        });
        routes.put("TFactor/Send", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return refusal("Unknown user.");
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            String session = "S" + RANDOM.nextInt(Integer.MAX_VALUE);
            user.addProperty("OTP", code);
            user.addProperty("SessionId", session);
            state.outbox.add(user.get("MobileNumber").getAsString() + ": " + code + OTP_TEXT);
            JsonObject reply = status(true, "The code has been sent.");
            reply.addProperty("SessionId", session);
            return Reply.ok(reply);
        });
        routes.put("TFactor/Verify", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null || !user.has("OTP") || !user.get("OTP").getAsString().equals(request.get("OTP").getAsString())
                    || !user.get("SessionId").getAsString().equals(request.get("SessionId").getAsString())) {
                return refusal("The code is wrong. Please try again.");
            }
            user.remove("OTP");
            user.addProperty("IsVerify", true);
            return Reply.ok(status(true, "Verified."));
        });
        routes.put("User/ForgotPassword", (request, state) -> {
            JsonObject user = state.userByMobile(request.get("MobileNumber").getAsString());
            if (user == null) {
                return refusal("No account has this mobile number.");
            }
            state.outbox.add(user.get("MobileNumber").getAsString() + ": Your password is "
                    + user.get("Password").getAsString());
            return Reply.ok(status(true, "Your password has been sent to your mobile number."));
        });
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", ok);
        reply.addProperty("Message", message);
        return reply;
    }

    static Reply refusal(String message) {
        return Reply.ok(status(false, message));
    }

    private static Reply account(JsonObject user) {
        return Reply.ok(State.copy(user, status(true, ""), "RegisterId", "DeviceId", "UniqueId", "Name", "MobileNumber",
                "Password", "ParentName", "ParentNumber", "RefferalCode", "IsVerify", "CountryCode"));
    }
}
