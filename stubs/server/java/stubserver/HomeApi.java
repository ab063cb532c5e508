/*
 * Part of the stand-in back end (see StubServer): the dashboard's refresh. It records the offers that
 * the device reports and the errors it traces, and answers with the user's balances and notices.
 * Also the messages to support (Contactus/Feedback), kept in the user's "Contactus" list with the
 * keys the notification list reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

final class HomeApi {

    private HomeApi() {
    }

    static void register() {
        StubServer.ROUTES.put("Offer/Home", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonArray offers = new JsonArray();
            for (JsonElement reported : request.getAsJsonArray("OfferRequest")) {
                JsonObject offer = new JsonObject();
                offer.add("OfferId", reported.getAsJsonObject().get("OfferId"));
                offers.add(offer);
                OfferApi.reported(state, user, reported.getAsJsonObject());
            }
            JsonArray otherOffers = new JsonArray();
            for (JsonElement reported : request.getAsJsonArray("OtherOfferRequest")) {
                JsonObject offer = new JsonObject();
                offer.add("OfferPackage", reported.getAsJsonObject().get("OfferPackage"));
                otherOffers.add(offer);
            }
            State.list(user, "Traces").addAll(request.getAsJsonArray("AppTrace"));

            JsonObject detail = State.copy(user, RedeemApi.balances(user), "CountryCode", "IsBlock", "BlockMessage");
            detail.addProperty("Score", state.score(user));
            JsonObject home = state.seed.getAsJsonObject("home");
            detail.add("NotificationIndex", home.get("NotificationIndex"));
            JsonObject reply = AccountApi.status(true, "");
            reply.add("Offer", offers);
            reply.add("OtherOffer", otherOffers);
            reply.add("UserDetail", detail);
            reply.add("AppId", home.get("AppId"));
            reply.add("AppUniqueId", home.get("AppUniqueId"));
            return Reply.ok(reply);
        });
        StubServer.ROUTES.put("Contactus/Feedback", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject message = new JsonObject();
            message.addProperty("Id", State.list(user, "Contactus").size() + 1);
            message.add("Subject", request.get("Subject"));
            message.add("Message", request.get("Message"));
            message.addProperty("Created", LocalDateTime.now().withNano(0).toString());
            message.addProperty("Answer", "");
            State.list(user, "Contactus").add(message);
            return Reply.ok(AccountApi.status(true, "Thank you. The answer will come among your notifications."));
        });
    }
}
