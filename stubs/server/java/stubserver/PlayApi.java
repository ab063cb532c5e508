/*
 * Part of the stand-in back end (see StubServer): the spin wheel, the gallery, the quiz and the match picks,
 * from the seed's "play" section.
 * - Spins: each day a user gets DailySpins; a spin credits the coins of its slot (SpinCoins, slot 1 first);
 *   a rewarded video gives VideoSpins more, at most once per VideoWaitMinutes. Kept in the user's "Spin".
 * - Gallery: the seed's Images, ImagesPerPage a page.
 * - Quiz: the questions of the offer's group; a claim (JK/Point, OfferAction 6) credits each right answer
 *   the app reports with the questions' Type in coins. A share claim (OfferAction 7) credits the offer's
 *   price. Both are offers of the "offers" section, each credited once (the user's CompletedOffers).
 * - Matches: the seed's List; a user's picks (its "Picks", by MatchId) are kept while a match is open.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class PlayApi {
    /** The date the app takes for "never watched". */
    static final String NEVER = "0001-01-01T00:00:00";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private PlayApi() {
    }

    static void register() {
        Map<String, StubServer.Route> routes = StubServer.ROUTES;
        routes.put("Spin/Add", (request, state) -> {
            JsonObject user = state.user(request);
            return user == null ? AccountApi.refusal("Unknown user.") : spins(spin(state, user), "");
        });
        routes.put("Spin/Coins", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject spin = spin(state, user);
            JsonArray coins = play(state).getAsJsonArray("SpinCoins");
            int slot = request.get("CoinType").getAsInt();
            if (slot < 1 || slot > coins.size()) {
                return AccountApi.refusal("Unknown slot.");
            }
            if (spin.get("AvailableSpin").getAsInt() == 0) {
                return AccountApi.refusal("You have no spins left.");
            }
            spin.addProperty("AvailableSpin", spin.get("AvailableSpin").getAsInt() - 1);
            int won = coins.get(slot - 1).getAsInt();
            state.credit(user, won, "Spin", 5);
            return spins(spin, "You won " + won + " coins.");
        });
        routes.put("Spin/Video", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return AccountApi.refusal("Unknown user.");
            }
            JsonObject spin = spin(state, user);
            String last = spin.get("LastWatchVideo").getAsString();
            LocalDateTime now = LocalDateTime.now();
            if (!last.equals(NEVER) && now.isBefore(LocalDateTime.parse(last, DATE)
                    .plusMinutes(play(state).get("VideoWaitMinutes").getAsLong()))) {
                return AccountApi.refusal("The next video spin is not ready yet.");
            }
            spin.addProperty("AvailableSpin", spin.get("AvailableSpin").getAsInt() + play(state).get("VideoSpins").getAsInt());
            spin.addProperty("LastWatchVideo", now.format(DATE));
            return spins(spin, "");
        });
        routes.put("General/load", (request, state) -> {
            JsonArray images = play(state).getAsJsonArray("Images");
            int size = play(state).get("ImagesPerPage").getAsInt();
            int pages = (images.size() + size - 1) / size;
            int page = request.get("PageStart").getAsInt();
            if (page < 1 || page > pages) {
                return AccountApi.refusal(play(state).get("NoImagesMessage").getAsString());
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, images.size()); i++) {
                JsonObject image = new JsonObject();
                image.addProperty("Id", i + 1);
                image.add("Data", images.get(i));
                list.add(image);
            }
            JsonObject reply = AccountApi.status(true, "");
            reply.addProperty("Pages", pages);
            reply.add("LoadImages", list);
            return Reply.ok(reply);
        });
        routes.put("Quiz/List", (request, state) -> {
            JsonObject home = state.seed.getAsJsonObject("home");
            if (!request.get("Id").equals(home.get("AppId")) || !request.get("AppUniqueId").equals(home.get("AppUniqueId"))) {
                return AccountApi.refusal("This app is not registered.");
            }
            JsonObject group = group(state, request.get("GroupId"));
            if (group == null) {
                return AccountApi.refusal("No quiz for this offer.");
            }
            JsonObject quiz = play(state).getAsJsonObject("Quiz");
            JsonObject reply = State.copy(quiz, AccountApi.status(true, ""), "Timer", "Random", "Banner", "Interstitial");
            JsonArray questions = new JsonArray();
            for (JsonElement element : group.getAsJsonArray("Questions")) {
                JsonObject question = element.getAsJsonObject().deepCopy();
                question.addProperty("QuizStatus", true);
                questions.add(question);
            }
            reply.add("QuizResponses", questions);
            return Reply.ok(reply);
        });
        routes.put("JK/Point", (request, state) -> {
            JsonObject user = state.user(request);
            JsonObject offer = offer(state, request.get("OfferId"), request.get("OfferAction").getAsInt());
            if (user == null || offer == null) {
                return AccountApi.refusal("This offer is not available.");
            }
            if (!user.has("CompletedOffers")) {
                user.add("CompletedOffers", new JsonArray());
            }
            if (user.getAsJsonArray("CompletedOffers").contains(offer.get("OfferId"))) {
                return AccountApi.refusal("You have already completed this offer.");
            }
            double points = offer.get("OfferPrice").getAsDouble();
            if (offer.get("OfferAction").getAsInt() == 6) {
                JsonArray questions = group(state, offer.get("GroupId")).getAsJsonArray("Questions");
                int score = request.get("Score").getAsInt();
                if (score < 0 || score > questions.size()) {
                    return AccountApi.refusal("The score does not fit this quiz.");
                }
                if (score == 0) {
                    return AccountApi.refusal("No right answers this time. Please try again.");
                }
                points = score * questions.get(0).getAsJsonObject().get("Type").getAsInt();
            }
            user.getAsJsonArray("CompletedOffers").add(offer.get("OfferId"));
            state.credit(user, points, offer.get("OfferName").getAsString(), offer.get("OfferAction").getAsInt());
            return Reply.ok(AccountApi.status(true, "You earned " + Math.round(points) + " coins."));
        });
        routes.put("Match/Schedule", (request, state) -> {
            JsonObject user = state.user(request);
            if (user == null) {
                return Reply.plain(AccountApi.status(false, "Unknown user."));
            }
            JsonObject matches = play(state).getAsJsonObject("Matches");
            JsonObject picks = picks(user);
            JsonArray list = new JsonArray();
            boolean all = true;
            for (JsonElement element : matches.getAsJsonArray("List")) {
                JsonObject match = element.getAsJsonObject().deepCopy();
                JsonElement pick = picks.get(match.get("MatchId").getAsString());
                for (String side : new String[]{"FirstTeam", "SecondTeam"}) {
                    JsonObject team = match.getAsJsonObject(side);
                    team.addProperty("SelectTeam", team.get("TeamId").equals(pick));
                }
                all &= pick != null || match.get("MatchStatus").getAsBoolean();
                list.add(match);
            }
            JsonObject reply = AccountApi.status(true, list.size() == 0 ? matches.get("NoMatchesMessage").getAsString() : "");
            reply.addProperty("SelectAll", all);
            reply.add("Description", matches.get("Description"));
            reply.add("MatchSchedulesList", list);
            return Reply.plain(reply);
        });
        routes.put("Match/Team", (request, state) -> {
            JsonObject user = state.user(request);
            JsonArray selected = request.getAsJsonArray("SelectedTeams");
            if (user == null || selected == null || selected.size() == 0) {
                return Reply.plain(AccountApi.status(false, "Please select a team."));
            }
            for (JsonElement element : selected) {
                JsonObject match = match(state, element.getAsJsonObject().get("MatchId"));
                JsonElement team = element.getAsJsonObject().get("TeamId");
                if (match == null || !team.equals(match.getAsJsonObject("FirstTeam").get("TeamId"))
                        && !team.equals(match.getAsJsonObject("SecondTeam").get("TeamId"))) {
                    return Reply.plain(AccountApi.status(false, "Please pick one of the match's two teams."));
                }
                if (match.get("MatchStatus").getAsBoolean()) {
                    return Reply.plain(AccountApi.status(false, match.get("MatchName").getAsString() + " has already started."));
                }
            }
            for (JsonElement element : selected) {
                JsonObject pick = element.getAsJsonObject();
                picks(user).add(pick.get("MatchId").getAsString(), pick.get("TeamId"));
            }
            return Reply.plain(AccountApi.status(true, "Your picks are saved."));
        });
    }

    private static JsonObject play(State state) {
        return state.seed.getAsJsonObject("play");
    }

    /** The user's spins, with today's allowance given on the first call of a day. */
    private static JsonObject spin(State state, JsonObject user) {
        if (!user.has("Spin")) {
            JsonObject spin = new JsonObject();
            spin.addProperty("LastWatchVideo", NEVER);
            spin.addProperty("Day", "");
            user.add("Spin", spin);
        }
        JsonObject spin = user.getAsJsonObject("Spin");
        String today = LocalDate.now().toString();
        if (!spin.get("Day").getAsString().equals(today)) {
            spin.addProperty("Day", today);
            spin.addProperty("AvailableSpin", play(state).get("DailySpins").getAsInt());
        }
        return spin;
    }

    private static Reply spins(JsonObject spin, String message) {
        JsonObject shown = new JsonObject();
        shown.add("AvailableSpin", spin.get("AvailableSpin"));
        shown.add("LastWatchVideo", spin.get("LastWatchVideo"));
        JsonObject reply = AccountApi.status(true, message);
        reply.add("Spin", shown);
        return Reply.ok(reply);
    }

    private static JsonObject group(State state, JsonElement id) {
        for (JsonElement group : play(state).getAsJsonObject("Quiz").getAsJsonArray("Groups")) {
            if (group.getAsJsonObject().get("GroupId").equals(id)) {
                return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** The offer of the "offers" section with this id and action, or null. */
    private static JsonObject offer(State state, JsonElement id, int action) {
        JsonArray offers = state.seed.getAsJsonObject("offers").getAsJsonArray("OfferList");
        for (JsonElement element : offers == null ? new JsonArray() : offers) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.get("OfferId").equals(id) && offer.get("OfferAction").getAsInt() == action) {
                return offer;
            }
        }
        return null;
    }

    private static JsonObject match(State state, JsonElement id) {
        for (JsonElement match : play(state).getAsJsonObject("Matches").getAsJsonArray("List")) {
            if (match.getAsJsonObject().get("MatchId").equals(id)) {
                return match.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject picks(JsonObject user) {
        if (!user.has("Picks")) {
            user.add("Picks", new JsonObject());
        }
        return user.getAsJsonObject("Picks");
    }
}
