/*
 * Part of the stand-in back end (see StubServer): the check before a redeem (devices with pending tasks,
 * the performance score), the redeems, their history, their release and the payment proofs.
 * A user's redeems are kept in its "Redeems" array. A phone's pending tasks are the offers started on it
 * and not credited yet.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RedeemApi {
    /** The date form that the history and proof rows parse. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Redeem types as the history rows show them: 1-5 recharges, then bank, Paytm, gift card, PayPal. */
    static final int BANK = 6, PAYTM = 7, GIFT_CARD = 8, PAYPAL = 9;
    /** Redeem status: 0 pending, 2 done (the rows also know 1 in progress, 3 failed, 4 cancelled, 5 on hold). */
    static final int PENDING = 0, DONE = 2;
    static final String[] BALANCES = {"Balance", "Bonus", "InvalidBalance", "Redeem", "RefferalTotal"};

    private RedeemApi() {
    }

    static void register() {
        Map<String, StubServer.Route> routes = StubServer.ROUTES;
        routes.put("Offer/PendingEM", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonArray devices = new JsonArray();
            JsonArray credited = State.list(user, "CompletedOffers");
            for (JsonElement element : user.getAsJsonArray("Devices")) {
                JsonObject known = element.getAsJsonObject();
                int pending = 0;
                for (JsonElement offer : known.getAsJsonArray("Started")) {
                    pending += credited.contains(offer) ? 0 : 1;
                }
                if (pending > 0) {
                    JsonObject device = State.copy(known, new JsonObject(), "DeviceId", "Brand", "Model");
                    device.addProperty("Pending", pending);
                    device.addProperty("Days", ChronoUnit.DAYS.between(
                            LocalDateTime.parse(known.get("LastLogin").getAsString()).toLocalDate(), LocalDate.now()));
                    devices.add(device);
                }
            }
            JsonObject reply = AccountApi.status(true, "");
            reply.add("Device", devices);
            return Reply.ok(reply);
        });
        routes.put("User/Performance", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject reply = AccountApi.status(true, "");
            reply.addProperty("Score", state.score(user));
            reply.add("UserDetail", balances(user));
            return Reply.ok(reply);
        });
        routes.put("Redeem/NewRedeem", (request, state) -> redeem(request, state,
                request.get("RechargeType").getAsInt(), request.get("MobileNumber").getAsString(), "Amount"));
        routes.put("Redeem/Paytm", (request, state) -> redeem(request, state, PAYTM,
                request.get("MobileNumber").getAsString(), "Amount"));
        routes.put("Redeem/Paypal", (request, state) -> redeem(request, state, PAYPAL,
                request.get("Email").getAsString(), "Amount"));
        routes.put("Redeem/Bank", (request, state) -> redeem(request, state, BANK,
                request.get("BeneficiaryName").getAsString() + "#" + request.get("BeneficiaryIFSC").getAsString()
                        + "#" + request.get("BeneficiaryAccount").getAsString(), "BeneficiaryAmount"));
        routes.put("Redeem/GiftCard", (request, state) -> redeem(request, state, GIFT_CARD,
                request.get("GCName").getAsString() + "#" + request.get("Email").getAsString(), "Amount"));
        routes.put("Redeem/RedeemHistory", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject reply = AccountApi.status(true, "You have not redeemed yet.");
            reply.add("RedeemList", State.list(user, "Redeems"));
            return Reply.ok(reply);
        });
        routes.put("Redeem/Pay", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            int released = 0;
            for (JsonElement element : State.list(user, "Redeems")) {
                JsonObject redeem = element.getAsJsonObject();
                if (redeem.get("Status").getAsInt() == PENDING) {
                    redeem.addProperty("Status", DONE);
                    redeem.addProperty("PaidDate", LocalDateTime.now().format(DATE));
                    released++;
                }
            }
            if (released == 0) {
                return AccountApi.refusal("You have no redeem waiting for its payment.");
            }
            return Reply.ok(AccountApi.status(true, "Thank you for your rating. " + released
                    + " redeem(s) have been paid to your mobile, Paytm, bank account or e-mail.zzz" + released
                    + " redeem(s) have been paid."));
        });
        routes.put("Redeem/PaymentProof", (request, state) -> {
            JsonObject seed = state.seed.getAsJsonObject("redeem");
            List<JsonObject> proofs = new ArrayList<>();
            for (JsonObject user : state.users.values()) {
                for (JsonElement element : State.list(user, "Redeems")) {
                    JsonObject redeem = element.getAsJsonObject();
                    if (redeem.get("Status").getAsInt() == DONE) {
                        JsonObject proof = new JsonObject();
                        proof.add("Name", user.get("Name"));
                        String number = redeem.get("RedeemNumber").getAsString();
                        proof.addProperty("RedeemNumber", number.replaceAll(".(?=.{4})", "X"));
                        State.copy(redeem, proof, "Type", "RedeemPrice", "CurrencyType");
                        proof.add("RedeemDate", redeem.get("PaidDate"));
                        proofs.add(proof);
                    }
                }
            }
            // Newest first, then the payments made before this server started.
            proofs.sort(Collections.reverseOrder((a, b) -> a.get("RedeemDate").getAsString()
                    .compareTo(b.get("RedeemDate").getAsString())));
            for (JsonElement element : seed.getAsJsonArray("Proofs")) {
                proofs.add(element.getAsJsonObject());
            }
            int size = seed.get("ProofPageSize").getAsInt();
            int from = (request.get("PageIndex").getAsInt() - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, proofs.size()); i++) {
                page.add(proofs.get(i));
            }
            JsonObject reply = AccountApi.status(true, "No payment has been made yet.");
            reply.add("RedeemList", page);
            return Reply.ok(reply);
        });
    }

    /**
     * A redeem of the coins under the given key: refused when the user's available balance is short,
     * else the coins go to the user's "Redeem" amount and the redeem to its history, pending.
     */
    private static Reply redeem(JsonObject request, State state, int type, String number, String coinsKey) {
        JsonObject user = state.user(request);
        if (user == null) {
            return AccountApi.refusal("Unknown user.");
        }
        double coins = request.get(coinsKey).getAsDouble();
        if (coins <= 0 || coins > state.available(user)) {
            return AccountApi.refusal("Your balance is too low for this redeem.");
        }
        user.addProperty("Redeem", user.get("Redeem").getAsDouble() + coins);
        JsonObject redeem = new JsonObject();
        redeem.addProperty("Type", type);
        redeem.addProperty("Status", PENDING);
        if (request.has("Operator")) {
            redeem.add("Operator", request.get("Operator"));
        }
        redeem.addProperty("RedeemNumber", number);
        redeem.add("RedeemPrice", request.get("AmountInCurrency"));
        redeem.add("CurrencyType", request.get("CurrencyType"));
        redeem.addProperty("RedeemDate", LocalDateTime.now().format(DATE));
        redeem.addProperty("Coins", coins);
        State.list(user, "Redeems").add(redeem);
        JsonObject reply = balances(user);
        reply.addProperty("Status", true);
        reply.addProperty("Message", "Your redeem request has been received. It is paid within 7 working days.");
        return Reply.ok(reply);
    }

    static JsonObject balances(JsonObject user) {
        return State.copy(user, new JsonObject(), BALANCES);
    }

}
