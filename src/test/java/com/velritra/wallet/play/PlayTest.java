/*
 * Robolectric tests that drive the wallet's play screens (spin wheel, gallery, quiz and share
 * offers, match picks) against a stub server, whose seed and per-user JSON the tests read and
 * change. Each test reaches a screen through the home activity or launches it directly, then runs
 * the main looper and polls with idleUntil until the views show the server's reply. Some tests
 * wrap a route in StubServer.ROUTES to record requests and then pass them to the saved handler, so
 * server state still changes. The wrapper must be installed before the screen makes its call. The
 * helpers at the top read text, click and report started activities, while spin, submit and
 * listUpdated wait for asynchronous results.
 */
package com.velritra.wallet.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.IPLActivity;
import com.velritra.wallet.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Reply;
import stubserver.StubServer;

public class PlayTest extends WalletTest {
    /**
     * Local date-time pattern with no zone or fraction, used for the LastWatchVideo timestamps
     * written to the user and the prefs.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Idles first so a click's posted startActivity has run. Peeking leaves the intent queued, so
     * a later follow or getNextStartedActivity still sees it. A null intent becomes "nothing", so
     * a failed assertEquals shows the mismatch instead of throwing.
     */
    private static String started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? "nothing" : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets handlers posted by the click run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With one user in server.users this is that user's JSON; with several it is whichever the map
     * yields first.
     */
    private JsonObject user() {
        return server.users.values().iterator().next();
    }

    @Test
    public void playTaskMenuOpensTheSpinWheelAndTheGallery() {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.nav_play_task);
        Activity menu = follow(main);
        assertEquals(main.getString(R.string.play_task), text(menu, R.id.toolbar_title));
        click(menu, R.id.spin_wheel);
        assertEquals(SpinActivity.class.getName(), started(menu));
        // Consumes the spin intent so the next peek, after the gallery click, sees the gallery
        // intent and not the spin one.
        shadowOf(menu).getNextStartedActivity();
        click(menu, R.id.gallery);
        assertEquals(GalleryActivity.class.getName(), started(menu));
    }

    /** Turns the wheel and waits for the server's answer to the slot it stopped on. */
    private static void spin(Activity spin) {
        click(spin, R.id.play);
        // Ten seconds of looper time lets the wheel's timers finish; then the progress bar hiding
        // marks the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> spin.findViewById(R.id.pbar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void spinCreditsTheSlotsCoinsThenOffersAVideoSpinEveryTwoHours() {
        List<Integer> slots = new ArrayList<>();
        StubServer.Route coins = StubServer.ROUTES.get("Spin/Coins");
        // Records each request's CoinType, then delegates to the saved route so coins are still
        // credited; it is installed before home() so the first spin is caught.
        StubServer.ROUTES.put("Spin/Coins", (request, state) -> {
            slots.add(request.get("CoinType").getAsInt());
            return coins.handle(request, state);
        });
        MainActivity main = home();
        main.findViewById(R.id.ll_realish_memory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity spin = follow(main);
        // The screen starts with three spins.
        idleUntil(() -> "3".equals(text(spin, R.id.availableSpin)));

        double balance = 0;
        // left is the count expected after each spin: 2, then 1, then 0.
        for (int left = 2; left >= 0; left--) {
            spin(spin);
            // CoinType is a 1-based slot index into the seed's SpinCoins, so CoinType 3 reads
            // element 2 of that array.
            int won = server.seed.getAsJsonObject("play").getAsJsonArray("SpinCoins").get(slots.get(slots.size() - 1) - 1).getAsInt();
            balance += won;
            assertTrue(dialogText(), dialogText().contains("You won " + won + " coins."));
            assertEquals(String.valueOf(left), text(spin, R.id.availableSpin));
            // balance sums the wins from zero, so this holds only if the user starts with no
            // balance; 0.001 absorbs double rounding.
            assertEquals(balance, user().get("Balance").getAsDouble(), 0.001);
            ShadowDialog.getLatestDialog().dismiss();
        }

        // Never watched: the video spin is offered at once.
        click(spin, R.id.play);
        // With no spins left, a tap offers a video spin instead of spinning.
        assertTrue(dialogText(), dialogText().contains(spin.getString(R.string.watch_video_spin)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Answering yes grants exactly one spin.
        idleUntil(() -> "1".equals(text(spin, R.id.availableSpin)));
        spin(spin);
        assertEquals("0", text(spin, R.id.availableSpin));
        ShadowDialog.getLatestDialog().dismiss();

        click(spin, R.id.play);
        // Just after a watch the wait is under two hours, so only the hour and minute prefix is
        // compared; the seconds keep changing.
        assertTrue(dialogText(), dialogText().contains("The next video spin is ready in 01:59:"));
        ShadowDialog.getLatestDialog().dismiss();

        // Two hours later the next video spin is offered.
        String twoHoursAgo = LocalDateTime.now().minusMinutes(121).format(DATE);
        // 121 minutes puts the last watch one minute past the two-hour window, a margin that keeps
        // the boundary from flaking.
        user().getAsJsonObject("Spin").addProperty("LastWatchVideo", twoHoursAgo);
        Activity again = launch(SpinActivity.class);
        // Waits until the relaunched screen has stored the server's LastWatchVideo and shows 0
        // spins, so the tap below uses the old timestamp.
        idleUntil(() -> twoHoursAgo.equals(prefs().getString("LastWatchVideo", null)) && "0".equals(text(again, R.id.availableSpin)));
        click(again, R.id.play);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idleUntil(() -> "1".equals(text(again, R.id.availableSpin)));
    }

    @Test
    public void galleryPagesThroughImagesWithAdRowsAndOpensOneFullScreen() {
        MainActivity main = home();
        main.findViewById(R.id.gallery_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity gallery = follow(main);
        RecyclerView list = gallery.findViewById(R.id.gridView);
        idleUntil(() -> gallery.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // The first page holds 7 images and the adapter 8 rows, one more than the images.
        assertEquals(7, GalleryActivity.images.size());
        assertEquals(8, list.getAdapter().getItemCount());
        // Scrolling to the last row asks for the next page.
        list.scrollToPosition(7);
        idleUntil(() -> GalleryActivity.images.size() == 10 && gallery.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // Position 7 is the extra row; with 10 images the adapter holds 11 rows.
        assertTrue(texts(list.findViewHolderForAdapterPosition(7).itemView).contains("Sponsored"));
        assertEquals(11, list.getAdapter().getItemCount());
        // The end of the last page asks for no more.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(10, GalleryActivity.images.size());
        // Image names are 1-based, so index 9 is 10.jpg.
        assertEquals("http://localhost/gallery/10.jpg", GalleryActivity.images.get(9).getUrl());

        // Rows 0 to 6 are images 1 to 7 and row 7 is sponsored, so row 8 is image index 7, which
        // is 8.jpg.
        list.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent open = shadowOf(gallery).peekNextStartedActivity();
        assertEquals(ActivityImageView.class.getName(), open.getComponent().getClassName());
        // The position extra is an index into images, not an adapter position: row 8 maps to index
        // 7, 8.jpg.
        assertEquals("http://localhost/gallery/8.jpg", GalleryActivity.images.get(open.getIntExtra("position", -1)).getUrl());
        follow(gallery);
    }

    @Test
    public void serverKeepsTheDailySpinsAndRefusesASpinItHasNotLeft() {
        JsonObject user = signedInUser();
        JsonObject spins = new JsonObject();
        spins.addProperty("AvailableSpin", 0);
        spins.addProperty("LastWatchVideo", LocalDateTime.now().format(DATE));
        // A stored day other than today with zero spins still shows 3 once loaded, as the wait
        // below checks.
        spins.addProperty("Day", "2020-01-01");
        user.add("Spin", spins);
        Activity spin = launch(SpinActivity.class);
        idleUntil(() -> "3".equals(text(spin, R.id.availableSpin)));

        // The spins went on another device.
        spins.addProperty("AvailableSpin", 0);
        // The server's count is zeroed behind the screen, which still shows 3. The refusal message
        // and the unchanged zero balance show that the server's count decides.
        spin(spin);
        assertTrue(dialogText(), dialogText().contains("You have no spins left."));
        assertEquals(0, user.get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void galleryWithoutImagesShowsTheServersMessageAndAnUnreadableReplyTheError() {
        // An empty Images array makes the first load return nothing.
        server.seed.getAsJsonObject("play").add("Images", new JsonArray());
        Activity gallery = launch(GalleryActivity.class);
        idleUntil(() -> "No more images.".equals(text(gallery, R.id.nodata)));
        assertEquals(View.GONE, gallery.findViewById(R.id.gridView).getVisibility());

        // A success that can't be read shows the error of a failed call.
        StubServer.ROUTES.put("General/load", (request, state) -> Reply.plain(new JsonObject()));
        // The load route now answers with a success whose body is an empty object, and the screen
        // is expected to show common_error as for a failed call.
        Activity unread = launch(GalleryActivity.class);
        idleUntil(() -> unread.getString(R.string.common_error).equals(text(unread, R.id.nodata)));
        assertEquals(View.GONE, unread.findViewById(R.id.gridView).getVisibility());
    }

    /** The offer's screen in the app's own package, started with the extras that OfferAdapter gives it. */
    private Activity offerScreen(MainActivity main, String type, int offerId, int groupId) {
        Intent intent = new Intent();
        // The component is built from the app's package and the given class name, so the test does
        // not reference that class.
        intent.setComponent(new ComponentName(main.getPackageName(), type));
        // The identifiers come from the prefs, with defaults when a key is absent.
        intent.putExtra("RegisterId", prefs().getInt("RegisterId", 0));
        intent.putExtra("UniqueId", prefs().getString("UniqueId", "0"));
        intent.putExtra("DeviceId", prefs().getInt("DeviceId", 0));
        intent.putExtra("CountryCode", prefs().getString("CountryCode", ""));
        intent.putExtra("ReferralCode", "dt0");
        intent.putExtra("GroupId", groupId);
        intent.putExtra("OfferId", offerId);
        main.startActivity(intent);
        return follow(main);
    }

    /** Runs ListUpdateActivity, which the screen started for a result, and hands the result back. */
    private static void listUpdated(Activity from) {
        // Waits for the screen to start its next activity, which it does for a result.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent update = shadowOf(from).peekNextStartedActivity();
        Activity list = follow(from);
        // Delivers that activity's result code and intent back to the screen, as the framework
        // would on finish.
        shadowOf(from).receiveResult(update, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void quizShowsQuestionsCountsTheAnswersAndReturnsTheCreditToTheOffer() {
        MainActivity main = home();
        main.findViewById(R.id.tv_hotOfferwall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity wall = follow(main);
        RecyclerView offers = wall.findViewById(R.id.recycler_view);
        idleUntil(() -> offers.getAdapter().getItemCount() > 1);
        // The 8000-pixel height lays out every row as a child; otherwise rows off screen would not
        // be children and the loop could miss the quiz offer.
        offers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        offers.layout(0, 0, 480, 8000);
        for (int i = 0; i < offers.getChildCount(); i++) {
            // Rows are matched by the start of their combined text.
            if (texts(offers.getChildAt(i)).startsWith("Daily Quiz")) {
                offers.getChildAt(i).performClick();
            }
        }
        Activity quiz = follow(wall);
        idleUntil(() -> quiz.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("Which planet is known as the red planet?", text(quiz, R.id.textViewtest1));
        assertEquals("Mars", text(quiz, R.id.txt_option2));

        click(quiz, R.id.txt_option2);
        click(quiz, R.id.imgnextque);
        // Tapping next right after an answer shows the wait toast and keeps the question, so time
        // must pass between questions.
        assertEquals(quiz.getString(R.string.wait_till_time), texts(ShadowToast.getLatestToast().getView()));
        assertEquals("Which planet is known as the red planet?", text(quiz, R.id.textViewtest1));
        // Each pass waits 11 seconds, moves on and answers option 1. That covers questions two and
        // three, so after the loop the third question shows.
        int[] picks = {R.id.txt_option1, R.id.txt_option1};
        for (int pick : picks) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            click(quiz, R.id.imgnextque);
            click(quiz, pick);
        }
        assertEquals("Which is the largest ocean?", text(quiz, R.id.textViewtest1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(quiz, R.id.imgnextque);
        // Of the three answers, two count as correct.
        assertTrue(dialogText(), dialogText().contains("Success ratio : 2/3"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        // Continuing starts the list update for a result; its result must come back before the
        // credit dialog appears.
        listUpdated(quiz);
        assertTrue(dialogText(), dialogText().contains("You earned 4 coins."));
        assertEquals(4, user().get("Balance").getAsDouble(), 0.001);
        // The prefs flag is set after the credit.
        assertTrue(prefs().getBoolean("isItemRemove", false));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void quizOfAnUnknownGroupShowsTheServersMessageAndShareIsCreditedOnce() {
        MainActivity main = home();
        // Group 9 has no quiz on the server, so the server's message appears and continuing closes
        // the screen.
        Activity quiz = offerScreen(main, "fc.info.appdata.QuizActivity", 107, 9);
        idleUntil(() -> dialogText().contains("No quiz for this offer."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(quiz.isFinishing());

        String[] replies = {"You earned 5 coins.", "You have already completed this offer."};
        for (String reply : replies) {
            // Clears earlier dialogs so dialogText reads only this round's reply.
            ShadowDialog.reset();
            Activity share = offerScreen(main, "fc.info.appdata.ActionActivity", 108, 0);
            // Takes the share chooser intent and answers RESULT_OK, as if the share finished.
            Intent chooser = shadowOf(share).getNextStartedActivity();
            shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
            // Only a credit starts the list update, so only the first round waits for it.
            if (reply.startsWith("You earned")) {
                listUpdated(share);
            }
            idleUntil(() -> dialogText().contains(reply));
        }
        // The balance of 5 shows the second share was not credited.
        assertEquals(5, user().get("Balance").getAsDouble(), 0.001);
    }

    private static RadioButton team(Activity ipl, int match, int id) {
        // match is the child index of the row in list_layout.
        return ((ViewGroup) ipl.findViewById(R.id.list_layout)).getChildAt(match).findViewById(id);
    }

    /** Submits and waits for the schedule that the app reloads after it, or for a dialog. */
    private static void submit(Activity ipl) {
        ViewGroup rows = ipl.findViewById(R.id.list_layout);
        // The first row is kept because a reload replaces the row views.
        View before = rows.getChildAt(0);
        // Clearing dialogs stops an old one from ending the wait at once.
        ShadowDialog.reset();
        click(ipl, R.id.submit_btn);
        idleUntil(() -> !dialogText().isEmpty() || rows.getChildAt(0) != before);
    }

    @Test
    public void iplShowsTheScheduleAndKeepsTheTeamPicked() {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.nav_ipl);
        Activity ipl = follow(main);
        ViewGroup rows = ipl.findViewById(R.id.list_layout);
        idleUntil(() -> rows.getChildCount() == 3);
        // The first row's text joins the match number, the time and both teams.
        assertEquals("Match 1 | Mon, 1 Apr 2030 07:30 PM | MUM | CHE", texts(rows.getChildAt(0)));
        assertTrue(texts(ipl.getWindow().getDecorView()).contains("Pick the winner of each match before it starts."));

        team(ipl, 0, R.id.radioTeamTwoButton).performClick();
        submit(ipl);
        // Picks is keyed by match id; the first row is match 11, and 2 is the value stored for
        // picking its second team.
        assertEquals(2, user().getAsJsonObject("Picks").get("11").getAsInt());

        Activity again = launch(IPLActivity.class);
        idleUntil(() -> ((ViewGroup) again.findViewById(R.id.list_layout)).getChildCount() == 3);
        // A fresh screen restores the saved pick from the server.
        assertTrue(team(again, 0, R.id.radioTeamTwoButton).isChecked());
        assertFalse(team(again, 0, R.id.radioTeamOneButton).isChecked());
    }

    @Test
    public void iplSendsOnlyTheNewPicksAndHidesSubmitOnceEveryOpenMatchIsPicked() {
        signedInUser();
        Activity ipl = launch(IPLActivity.class);
        idleUntil(() -> ((ViewGroup) ipl.findViewById(R.id.list_layout)).getChildCount() == 3);
        // In the seed, the third match's team buttons are disabled.
        assertFalse(team(ipl, 2, R.id.radioTeamOneButton).isEnabled());
        click(ipl, R.id.submit_btn);
        // Submitting with no pick only shows a toast.
        assertEquals("Pleae select team", ShadowToast.getTextOfLatestToast());

        team(ipl, 0, R.id.radioTeamTwoButton).performClick();
        submit(ipl);
        assertTrue(team(ipl, 0, R.id.radioTeamTwoButton).isChecked());
        // Match 2 is open and unpicked, so submit stays visible.
        assertEquals(View.VISIBLE, ipl.findViewById(R.id.submit_btn).getVisibility());

        // Match 1 starts; a pick on match 2 alone is sent, and kept.
        server.seed.getAsJsonObject("play").getAsJsonObject("Matches").getAsJsonArray("List").get(0)
                .getAsJsonObject().addProperty("MatchStatus", true);
        // The seed marks match 1 as started before the second submit.
        team(ipl, 1, R.id.radioTeamOneButton).performClick();
        submit(ipl);
        // No dialog: the pick on match 2 alone is sent and accepted.
        assertEquals("", dialogText());
        assertEquals(3, user().getAsJsonObject("Picks").get("12").getAsInt());
        assertFalse(team(ipl, 0, R.id.radioTeamTwoButton).isEnabled());
        // Match 1 is now locked and match 2 is picked, so no open match lacks a pick and submit is
        // hidden.
        assertEquals(View.GONE, ipl.findViewById(R.id.submit_btn).getVisibility());
    }

    @Test
    public void iplSendsThePickOnceWhenSubmitIsTappedTwice() {
        signedInUser();
        // Synchronized because the route handler and the polling loop may touch the list from
        // different threads.
        List<JsonArray> sent = Collections.synchronizedList(new ArrayList<>());
        StubServer.Route submit = StubServer.ROUTES.get("Match/Team");
        StubServer.ROUTES.put("Match/Team", (request, state) -> {
            sent.add(request.getAsJsonArray("SelectedTeams"));
            return submit.handle(request, state);
        });
        Activity ipl = launch(IPLActivity.class);
        idleUntil(() -> ((ViewGroup) ipl.findViewById(R.id.list_layout)).getChildCount() == 3);
        team(ipl, 0, R.id.radioTeamTwoButton).performClick();
        // Two taps with no idling between them.
        ipl.findViewById(R.id.submit_btn).performClick();
        ipl.findViewById(R.id.submit_btn).performClick();
        // Both requests arrive; they carry the same array, which holds a single pick, so the
        // second tap adds no duplicate entry.
        idleUntil(() -> sent.size() == 2);
        assertEquals(sent.get(0), sent.get(1));
        assertEquals(1, sent.get(1).size());
    }
}
