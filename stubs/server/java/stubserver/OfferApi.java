/*
 * Part of the stand-in back end (see StubServer): the offer wall and the offers' credits. The offers
 * are the seed's "offers" section; each user keeps the ids of the offers it completed
 * (CompletedOffers), of the visits it started (StartedVisits), of the completed install offers whose
 * app was removed (RemovedOffers) and the packages of its completed "Today Task" opens
 * (CompletedPackages). Each offer credits its price once.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class OfferApi {
    /** The app closes a visit offer as done only on this exact text (its R.string.v_check_dialog). */
    static final String VISIT_DONE = "You have already completed this offer today.";
    static final String ALREADY = "You have already completed this offer.";
    static final String UNAVAILABLE = "This offer is not available.";

    private OfferApi() {
    }

    static void register() {
        Map<String, StubServer.Route> routes = StubServer.ROUTES;
        routes.put("Offer/OffersEM", (request, state) -> {
            JsonObject offers = offers(state);
            JsonObject user = state.user(request);
            JsonArray list = new JsonArray();
            if (user != null) {
                for (JsonElement offer : offers.getAsJsonArray("OfferList")) {
                    if (!State.list(user, "CompletedOffers").contains(offer.getAsJsonObject().get("OfferId"))) {
                        list.add(offer);
                    }
                }
            }
            JsonObject reply = AccountApi.status(list.size() > 0,
                    user == null ? "Unknown user." : offers.get("NoOffersMessage").getAsString());
            State.copy(offers, reply, "DescriptionAction1", "DescriptionAction2", "EarnMore", "OtherOpenOfferPoint");
            reply.add("OfferList", list);
            return Reply.ok(reply);
        });
        routes.put("Offer/OpenAppCredit", credit(2));
        routes.put("Offer/Open", (request, state) -> {
            JsonObject user = state.user(request);
            JsonObject offer = offer(state, request.get("OfferId"), 4);
            if (user == null || offer == null) {
                return AccountApi.refusal(UNAVAILABLE);
            }
            // A helper app that grants a bonus for this offer makes the app send IsBonus.
            double points = offer.get("OfferPrice").getAsDouble()
                    + (request.get("IsBonus").getAsBoolean() ? offers(state).get("OpenBonusPoint").getAsDouble() : 0);
            String refusal = creditOnce(state, user, offer, points);
            JsonObject reply = AccountApi.status(refusal == null, refusal == null ? "Coins credited." : refusal);
            reply.add("OfferId", offer.get("OfferId"));
            reply.addProperty("OfferPoint", points);
            return Reply.ok(reply);
        });
        routes.put("Offer/OpenOther", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal(UNAVAILABLE);
            }
            JsonElement pack = request.get("OfferPackage");
            double points = offers(state).get("OtherOpenOfferPoint").getAsDouble();
            boolean credited = !State.list(user, "CompletedPackages").contains(pack);
            if (credited) {
                State.list(user, "CompletedPackages").add(pack);
                state.credit(user, points, "Today Task", 5);
            }
            JsonObject reply = AccountApi.status(credited, credited ? "Coins credited." : ALREADY);
            reply.add("OfferPackage", pack);
            reply.addProperty("OfferPoint", points);
            return Reply.ok(reply);
        });
        routes.put("Offer/DailyCheckOfferEM", (request, state) -> {
            JsonObject user = state.user(request);
            JsonObject offer = offer(state, request.get("OfferId"), 3);
            if (user == null || offer == null) {
                return AccountApi.refusal(UNAVAILABLE);
            }
            // The first check starts the visit (the app opens one of the listed apps); the check
            // that follows it credits the visit; after that the visit is done.
            if (!State.list(user, "StartedVisits").contains(offer.get("OfferId"))) {
                State.list(user, "StartedVisits").add(offer.get("OfferId"));
                state.started(user, request, offer.get("OfferId"));
                JsonObject reply = AccountApi.status(true, "");
                reply.add("AdmobList", offers(state).get("AdmobList"));
                return Reply.ok(reply);
            }
            creditOnce(state, user, offer, offer.get("OfferPrice").getAsDouble());
            return AccountApi.refusal(VISIT_DONE);
        });
        routes.put("Advertise/video", credit(8));
        routes.put("Offer/CompletedOffers", (request, state) -> {
            JsonObject user = state.user(request);
            JsonArray released = new JsonArray();
            if (user != null) {
                // Completed offers' apps may be uninstalled; a visit still running keeps its app.
                for (JsonElement offer : offers(state).getAsJsonArray("OfferList")) {
                    JsonElement id = offer.getAsJsonObject().get("OfferId");
                    JsonElement pack = offer.getAsJsonObject().get("OfferPackage");
                    boolean done = State.list(user, "CompletedOffers").contains(id);
                    if (!pack.getAsString().isEmpty() && (done || State.list(user, "StartedVisits").contains(id))) {
                        JsonObject entry = new JsonObject();
                        entry.add("OfferPackage", pack);
                        entry.addProperty("IsUninstall", done ? 1 : 0);
                        released.add(entry);
                    }
                }
            }
            JsonObject reply = AccountApi.status(released.size() > 0, "You have not completed any offers yet.");
            reply.add("OfferReleaseList", released);
            return Reply.ok(reply);
        });
    }

    /**
     * The dashboard reports an install offer's app (Offer/Home): installed, the install is credited once;
     * removed once credited, the offer is no longer valid (RemovedOffers).
     */
    static void reported(State state, JsonObject user, JsonObject reported) {
        JsonObject offer = offer(state, reported.get("OfferId"), 1);
        if (offer != null && reported.get("OfferStatus").getAsInt() == 1) {
            creditOnce(state, user, offer, offer.get("OfferPrice").getAsDouble());
        } else if (offer != null && State.list(user, "CompletedOffers").contains(offer.get("OfferId"))
                && !State.list(user, "RemovedOffers").contains(offer.get("OfferId"))) {
            State.list(user, "RemovedOffers").add(offer.get("OfferId"));
        }
    }

    private static JsonObject offers(State state) {
        return state.seed.getAsJsonObject("offers");
    }

    /** The route that credits the offer of this action that the request names, once. */
    private static StubServer.Route credit(int action) {
        return (request, state) -> {
            JsonObject user = state.user(request);
            JsonObject offer = offer(state, request.get("OfferId"), action);
            if (user == null || offer == null) {
                return AccountApi.refusal(UNAVAILABLE);
            }
            String refusal = creditOnce(state, user, offer, offer.get("OfferPrice").getAsDouble());
            return Reply.ok(AccountApi.status(refusal == null, refusal == null ? "Coins credited." : refusal));
        };
    }

    /** The seed offer with this id and action, or null. */
    private static JsonObject offer(State state, JsonElement id, int action) {
        for (JsonElement element : offers(state).getAsJsonArray("OfferList")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.get("OfferId").equals(id) && offer.get("OfferAction").getAsInt() == action) {
                return offer;
            }
        }
        return null;
    }


    /** Credits the points unless the user completed the offer before: null, or the refusal. */
    private static String creditOnce(State state, JsonObject user, JsonObject offer, double points) {
        if (State.list(user, "CompletedOffers").contains(offer.get("OfferId"))) {
            return ALREADY;
        }
        State.list(user, "CompletedOffers").add(offer.get("OfferId"));
        state.credit(user, points, offer.get("OfferName").getAsString(), offer.get("OfferAction").getAsInt());
        return null;
    }
}
