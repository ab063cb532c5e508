/*
 * Drives the signed-in user's pages: profile, settings, earn more, performance score, balance
 * details, notifications, my devices and earning history. Each test starts from home(), opens a
 * page through the drawer menu or a dashboard tile, and follows the intent it started. It then
 * acts on views and checks the screen, the stored preferences or the stub server's user record.
 * Several tests wrap or replace StubServer.ROUTES entries: they count the page indexes asked for,
 * hold back a reply, or return a refusing or unreadable reply. rows() lays lists out tall enough
 * that every item is bound as a child view.
 */
package com.velritra.wallet.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.BalanceDetailsActivity;
import com.velritra.wallet.activities.DeregisterDevice;
import com.velritra.wallet.activities.EarnmoreActivity;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Notification;
import com.velritra.wallet.activities.NotificationDetail;
import com.velritra.wallet.activities.PerformanceScoreActivity;
import com.velritra.wallet.activities.ProfileActivity;
import com.velritra.wallet.activities.RedeemHistory;
import com.velritra.wallet.activities.Settings;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.fragments.DeviceFragment;
import com.velritra.wallet.fragments.EarningHistoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Reply;
import stubserver.StubServer;

public class UserPagesTest extends WalletTest {

    /**
     * Clicks a drawer item on main and starts the activity it asked for.
     */
    private static Activity open(MainActivity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        return follow(main);
    }

    /**
     * Clicks a dashboard view on main and starts the activity it asked for.
     */
    private static Activity tile(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        return follow(main);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the checks that follow see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The stub server's record for the signed-in user, keyed by the stored RegisterId.
     */
    private JsonObject user() {
        return server.users.get(prefs().getInt("RegisterId", 0));
    }

    /** The texts of each row that the list shows on a screen tall enough for all of them. */
    private static List<String> rows(RecyclerView list) {
        // Without a measure and layout the RecyclerView has no child views. At 480 by 8000 pixels
        // every item is bound, so getChildAt(i) matches item i. Several tests call this only for
        // that layout, and in the earning history the layout is also what shows the last row and
        // asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void profileEditRenamesTheHostAndAnEmptyNameIsRefused() {
        MainActivity main = home();
        Activity profile = open(main, R.id.nav_profile);
        assertEquals(ProfileActivity.class, profile.getClass());
        click(profile, R.id.edit_it);
        // A name of only a space is refused with the empty-name message.
        type(profile, R.id.et_name_my, " ");
        click(profile, R.id.save_btn);
        assertTrue(dialogText().contains(profile.getString(R.string.empty_user_name)));

        type(profile, R.id.et_name_my, "Asha Rao");
        type(profile, R.id.et_paswword, "newpass");
        click(profile, R.id.save_btn);
        // The save goes through the server, so the test waits for the stored name before checking
        // the toolbar, the server record and the edit button.
        idleUntil(() -> "Asha Rao".equals(prefs().getString("Name", null)));
        assertEquals("Asha Rao", text(main, R.id.toolbar_title));
        assertEquals("Asha Rao", user().get("Name").getAsString());
        assertEquals("newpass", user().get("Password").getAsString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_it).getVisibility());
    }

    @Test
    public void referralCodeOfAnotherUserLinksTheInviter() {
        server.addUser("9000000005", "secret5", "Kiran");
        MainActivity main = home();
        Activity profile = open(main, R.id.nav_profile);
        click(profile, R.id.edit_it);
        // The signed-in user's own code comes back as not valid.
        type(profile, R.id.et_referral, user().get("RefferalCode").getAsString());
        click(profile, R.id.save_btn);
        idleUntil(() -> dialogText().contains("not valid"));

        click(profile, R.id.edit_it);
        // Here REF1001 is Kiran's code, as the inviter panel shows. Once linked, the inviter is
        // shown and the referral entry is hidden.
        type(profile, R.id.et_referral, "REF1001");
        click(profile, R.id.save_btn);
        idleUntil(() -> profile.findViewById(R.id.patent_profile_ll).getVisibility() == View.VISIBLE);
        assertEquals("Kiran", text(profile, R.id.et_name_inv));
        assertEquals("9000000005", text(profile, R.id.et_mobile_inv));
        assertEquals(View.GONE, profile.findViewById(R.id.referral_layout).getVisibility());
    }

    @Test
    public void settingsSwitchesAreKept() {
        MainActivity main = home();
        Activity settings = open(main, R.id.nav_settings);
        assertEquals(Settings.class, settings.getClass());
        CompoundButton quiz = settings.findViewById(R.id.quiz_action_switch);
        // The quiz switch starts off; each click writes its state to show_quiz_dialog.
        assertFalse(quiz.isChecked());
        quiz.performClick();
        assertTrue(prefs().getBoolean("show_quiz_dialog", false));

        // Reopening the page reads the stored state back; the share switch is left off.
        Activity again = open(main, R.id.nav_settings);
        assertTrue(((CompoundButton) again.findViewById(R.id.quiz_action_switch)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.share_action_switch)).isChecked());
        again.findViewById(R.id.quiz_action_switch).performClick();
        assertFalse(prefs().getBoolean("show_quiz_dialog", true));
    }

    @Test
    public void earnMoreShowsCopiesAndSharesTheReferralCode() {
        MainActivity main = home();
        // The code is stored under ReferralCode, the preference the page shows.
        prefs().edit().putString("ReferralCode", user().get("RefferalCode").getAsString()).commit();
        Activity earnMore = tile(main, R.id.earn_more_layout);
        assertEquals(EarnmoreActivity.class, earnMore.getClass());
        assertEquals("REF1001", text(earnMore, R.id.referral_code));

        click(earnMore, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) earnMore.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("REF1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(earnMore.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        click(earnMore, R.id.invite_btn);
        // The invite button starts a chooser that wraps an ACTION_SEND intent whose text holds the
        // code followed by a space.
        Intent chooser = shadowOf(earnMore).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code REF1001 "));
    }

    @Test
    public void performanceScoreRefreshesAndDescriptionSwitchesLanguage() {
        MainActivity main = home();
        Activity performance = tile(main, R.id.performance_layout);
        assertEquals(PerformanceScoreActivity.class, performance.getClass());
        // The new user starts at 100%.
        assertTrue(text(performance, R.id.score).endsWith(" 100%"));

        // The install offer's app is credited, then removed: its one credited offer is no longer valid.
        creditThenRemoveInstallOffer(main);
        // The stored score is already 0, but the screen keeps 100% until Calculate asks again.
        assertEquals(0, prefs().getInt("Score", -1));
        click(performance, R.id.btn_calculate);
        idleUntil(() -> text(performance, R.id.score).endsWith(" 0%"));

        click(performance, R.id.hindi_layout);
        assertEquals(performance.getString(R.string.performance_score_text1_hindi), text(performance, R.id.descreption));
        click(performance, R.id.english_layout);
        assertEquals(performance.getString(R.string.performance_score_text1), text(performance, R.id.descreption));
    }

    @Test
    public void balanceDetailsShowTheStoredAmounts() {
        MainActivity main = home();
        // Shown totals: 120.50 + 10.00 + 5.00 = 135.50 shows as 136, and income 120.50 + 10.00 =
        // 130.50 shows as 131. Redeemed is 50.00 + 0.50 invalid = 50.50, shown as 51; referral and
        // available are shown as stored.
        prefs().edit().putString("Balance", "120.50").putString("Bonus", "10.00").putString("RefferalTotal", "5.00")
                .putString("Redeem", "50.00").putString("InvalidBalance", "0.50").putString("AvailableBalance", "85.00")
                .commit();
        Activity balance = tile(main, R.id.balance_layout);
        assertEquals(BalanceDetailsActivity.class, balance.getClass());
        assertEquals("136 Coins", text(balance, R.id.main_balance_tv));
        assertEquals("136 Coins", text(balance, R.id.tv_total_rs));
        assertEquals("131 Coins", text(balance, R.id.tv_income_rs));
        assertEquals("5 Coins", text(balance, R.id.tv_refferal_income_rs));
        assertEquals("51 Coins", text(balance, R.id.tv_redeem_rs));
        assertEquals("85 Coins", text(balance, R.id.tv_available_rs));

        click(balance, R.id.redeem_history);
        assertEquals(RedeemHistory.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsListRefreshAndOpenMarksRead() {
        MainActivity main = home();
        Notification list = (Notification) open(main, R.id.nav_notifications);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Three seeded notifications load in this order.
        idleUntil(() -> recycler.getAdapter().getItemCount() == 3);
        List<String> rows = rows(recycler);
        assertTrue(rows.get(0), rows.get(0).startsWith("New offers"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Redeem times"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Welcome"));

        JsonObject news = new JsonObject();
        news.addProperty("NotificationId", 3);
        news.addProperty("Title", "Weekend bonus");
        news.addProperty("Message", "Double coins on Sunday.");
        news.addProperty("NotificationDate", "2026-01-09T08:00:00");
        // The new notification is added to the server's seed, and onRefresh asks again. It comes
        // back as row 0, and the swipe spinner is stopped afterwards.
        server.seed.getAsJsonObject("user").getAsJsonArray("Notifications").add(news);
        list.onRefresh();
        idleUntil(() -> recycler.getAdapter().getItemCount() == 4);
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        // Laid out again so the new row 0 exists; its unread dot is shown until it is opened.
        rows(recycler);
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.unread_dot).getVisibility());
        recycler.getChildAt(0).performClick();
        Activity detail = follow(list);
        assertEquals(NotificationDetail.class, detail.getClass());
        assertEquals("Weekend bonus", text(detail, R.id.notification_title));
        assertEquals("Double coins on Sunday.", text(detail, R.id.notification_msg));
        // A plain notification has no answer section, unlike a contact message.
        assertEquals(View.GONE, detail.findViewById(R.id.answer_layout).getVisibility());
        // Opening it marks read status 1 for the pair (3, 1), while the unopened pair (1, 2) stays
        // 0.
        assertEquals(1, new EarnMoneyDbHelper(detail).getReadStatus(3, 1));
        assertEquals(0, new EarnMoneyDbHelper(detail).getReadStatus(1, 2));
    }

    @Test
    public void contactMessageShowsItsAnswerAndNoNotificationsShowTheServersMessage() {
        MainActivity main = home();
        // With both lists emptied, the page shows the server's own message in error_tx.
        server.seed.getAsJsonObject("user").add("Notifications", new JsonArray());
        server.seed.getAsJsonObject("user").add("AdminNotifications", new JsonArray());
        Notification list = (Notification) open(main, R.id.nav_notifications);
        idleUntil(() -> list.findViewById(R.id.error_tx).getVisibility() == View.VISIBLE);
        assertEquals("You have no notifications yet.", text(list, R.id.error_tx));

        JsonObject message = new JsonObject();
        message.addProperty("Id", 1);
        message.addProperty("Subject", "Missing coins");
        message.addProperty("Message", "My quiz coins did not arrive.");
        message.addProperty("Created", "2026-01-04T10:00:00");
        message.addProperty("Answer", "They are credited now.");
        JsonArray contact = new JsonArray();
        contact.add(message);
        // A contact message with an answer is added to the user's record. After a refresh it is
        // the only row, the error text is hidden, and its detail shows the answer.
        user().add("Contactus", contact);
        list.onRefresh();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        idleUntil(() -> recycler.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.error_tx).getVisibility());
        rows(recycler);
        recycler.getChildAt(0).performClick();
        Activity detail = follow(list);
        assertEquals("They are credited now.", text(detail, R.id.notification_answer));
        assertEquals(1, new EarnMoneyDbHelper(detail).getReadStatus(1, 3));
    }

    @Test
    public void unreadableRepliesOfNotificationsProfileAndScoreShowTheCommonError() {
        // Each of the three routes now returns an empty object, which the app cannot read.
        for (String path : new String[]{"User/Notification", "User/Profile", "User/Performance"}) {
            StubServer.ROUTES.put(path, (request, state) -> Reply.plain(new JsonObject()));
        }
        MainActivity main = home();
        String error = main.getString(R.string.common_error);
        Notification list = (Notification) open(main, R.id.nav_notifications);
        idleUntil(() -> error.equals(text(list, R.id.error_tx)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_tx).getVisibility());
        // The failed load leaves the error visible and the swipe spinner stopped.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        Activity profile = open(main, R.id.nav_profile);
        click(profile, R.id.edit_it);
        type(profile, R.id.et_name_my, "Asha Rao");
        click(profile, R.id.save_btn);
        idleUntil(() -> dialogText().contains(error));
        // The failed save leaves the server's name as it was.
        assertEquals("Asha", user().get("Name").getAsString());
        // Dismissed so the score page's wait needs a new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        Activity performance = tile(main, R.id.performance_layout);
        click(performance, R.id.btn_calculate);
        idleUntil(() -> dialogText().contains(error));
        // After the failure the Calculate button is still visible.
        assertEquals(View.VISIBLE, performance.findViewById(R.id.btn_calculate).getVisibility());
    }

    /**
     * Waits until the devices page inside main has a list with exactly count items. Until then the
     * view or its adapter can still be missing.
     */
    private static RecyclerView devices(MainActivity main, int count) {
        idleUntil(() -> main.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count);
        return main.findViewById(R.id.recycler_view);
    }

    @Test
    public void myDevicesListsThePhonesSignedInAndDeregistersAnother() {
        MainActivity main = home();
        int here = prefs().getInt("DeviceId", 0);
        // Signing in from a second phone gives a new DeviceId; switching back to the first phone
        // and signing in again returns the original one. That leaves two devices on the account
        // with this phone current.
        phone("phone-b", "Nokia", "G21");
        signIn();
        assertNotEquals(here, prefs().getInt("DeviceId", 0));
        phone("phone-a", "Moto", "G8");
        signIn();
        assertEquals(here, prefs().getInt("DeviceId", 0));

        shadowOf(main).clickMenuItem(R.id.nav_devices);
        RecyclerView recycler = devices(main, 2);
        String row = rows(recycler).get(1);
        String today = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(new Date());
        // Row 1 is the second phone, with today's date as both its last login and its
        // registration.
        assertTrue(row, row.contains(": Nokia (G21) | Last login | : " + today) && row.contains("Registered | : " + today));
        // The current phone, row 0, has no deregister button.
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.dereg_device).getVisibility());
        recycler.getChildAt(1).findViewById(R.id.dereg_device).performClick();
        Activity deregister = follow(main);
        assertEquals(DeregisterDevice.class, deregister.getClass());
        click(deregister, R.id.btn_deregister);
        // A successful deregistration finishes the screen.
        idleUntil(deregister::isFinishing);

        // Pausing and resuming main makes the devices page load again, now with one phone.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        devices(main, 1);

        // The phone is gone: deregistering it again shows the server's message.
        Activity again = Robolectric.buildActivity(DeregisterDevice.class, deregister.getIntent()).setup().get();
        click(again, R.id.btn_deregister);
        idleUntil(() -> dialogText().contains("This device is not registered to your account."));
        assertFalse(again.isFinishing());
        // The failed attempt leaves isItemRemoveD stored as false.
        assertFalse(prefs().getBoolean("isItemRemoveD", true));
    }

    @Test
    public void earningHistoryPagesThroughTheEarnings() {
        MainActivity main = home();
        for (int i = 1; i <= 12; i++) {
            // Twelve credits of i coins each, with action type i % 9. The newest, 12 coins, has
            // type 12 % 9 = 3, which row 0 shows.
            server.credit(user(), i, "Offer " + i, i % 9);
        }
        List<Integer> pages = new ArrayList<>();
        StubServer.Route history = StubServer.ROUTES.get("Offer/EarningHistory");
        // Records the PageIndex of each history request, then answers with the server's own route.
        StubServer.ROUTES.put("Offer/EarningHistory", (request, state) -> {
            pages.add(request.get("PageIndex").getAsInt());
            return history.handle(request, state);
        });
        shadowOf(main).clickMenuItem(R.id.nav_earning_history);
        idleUntil(() -> main.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView recycler = main.findViewById(R.id.recycler_view);
        List<String> rows = rows(recycler);
        assertEquals(10 + 1, rows.size()); // a page of 10, with a native ad after the 7th
        assertTrue(rows.get(0), rows.get(0).contains(": " + main.getResources().getStringArray(R.array.action_type)[3] + " | ")
                && rows.get(0).contains(": 12 Coins"));

        // Each time the last row is shown the next page is asked for, until one comes back empty.
        idleUntil(() -> rows(recycler).size() == 12 + 1 && pages.size() == 3);
        // All 12 earnings plus the ad row; row 12 is the first credit, 1 coin. Page 2 held two
        // items and page 3 none.
        rows = rows(recycler);
        assertTrue(rows.get(12), rows.get(12).contains(": 1 Coins"));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling there is no fourth request, so the empty page 3 ends the paging.
        assertEquals(List.of(1, 2, 3), pages);
    }

    @Test
    public void myDevicesListsEachPhoneOnceAndAnUnreadableReplyShowsTheError() {
        MainActivity main = home();
        // A deregistering whose reload failed leaves the flag set: opening the page loads twice.
        prefs().edit().putBoolean("isItemRemoveD", true).commit();
        // The handler blocks the second MyDevice request until the first list is on screen, so the
        // two loads arrive one after the other.
        CountDownLatch firstShown = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        StubServer.Route mine = StubServer.ROUTES.get("User/MyDevice");
        StubServer.ROUTES.put("User/MyDevice", (request, state) -> {
            if (served.incrementAndGet() == 2) {
                firstShown.await(10, TimeUnit.SECONDS);
            }
            return mine.handle(request, state);
        });
        shadowOf(main).clickMenuItem(R.id.nav_devices);
        RecyclerView recycler = devices(main, 1);
        RecyclerView.Adapter<?> first = recycler.getAdapter();
        firstShown.countDown();
        // The second load replaces the adapter, and the list still holds the one phone, not two.
        idleUntil(() -> recycler.getAdapter() != first);
        assertEquals(1, rows(recycler).size());

        // A refresh that gets an unreadable reply shows the common error and no longer shows the
        // phone listed before.
        StubServer.ROUTES.put("User/MyDevice", (request, state) -> Reply.plain(new JsonObject()));
        DeviceFragment page = (DeviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        page.onRefresh();
        idleUntil(() -> texts(page.getView()).contains(main.getString(R.string.common_error)));
        assertFalse(texts(page.getView()), texts(page.getView()).contains("Moto (G8)"));
    }

    @Test
    public void earningHistoryShowsWhyAPageFailedAndARefreshStartsAgain() {
        MainActivity main = home();
        for (int i = 1; i <= 12; i++) {
            server.credit(user(), i, "Offer " + i, i % 9);
        }
        // Indexed by PageIndex, which starts at 1, so slot 0 is unused; a null slot passes the
        // request to the server's own route.
        Reply[] answer = new Reply[3]; // by page: an answer in place of the server's own
        List<Integer> pages = new CopyOnWriteArrayList<>();
        StubServer.Route history = StubServer.ROUTES.get("Offer/EarningHistory");
        StubServer.ROUTES.put("Offer/EarningHistory", (request, state) -> {
            int index = request.get("PageIndex").getAsInt();
            pages.add(index);
            return index < answer.length && answer[index] != null ? answer[index] : history.handle(request, state);
        });
        // An unreadable first page leaves only the common error on the page.
        answer[1] = Reply.plain(new JsonObject());
        shadowOf(main).clickMenuItem(R.id.nav_earning_history);
        idleUntil(() -> main.findViewById(R.id.recycler_view) != null
                && texts(main.findViewById(R.id.mainLinear)).contains(main.getString(R.string.common_error)));
        EarningHistoryFragment page = (EarningHistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView recycler = main.findViewById(R.id.recycler_view);
        // Cleared so each refresh below loads page 1 normally.
        answer[1] = null;

        JsonObject refused = new JsonObject();
        refused.addProperty("Status", false);
        refused.addProperty("Message", "Try again later.");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Three ways page 2 can fail: a refused reply shows its message, an empty object shows the
        // common error, and a cut network shows the internet error.
        Object[][] failures = {
                {Reply.ok(refused), "Try again later."},
                {Reply.plain(new JsonObject()), main.getString(R.string.common_error)},
                {null, main.getString(R.string.internet_error)},
        };
        for (Object[] failure : failures) {
            answer[2] = (Reply) failure[0];
            page.onRefresh();
            // Each refresh starts again at page 1: ten rows and the ad.
            idleUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 10 + 1);
            // Cleared so only the request made when the last row is shown is counted.
            pages.clear();
            rows(recycler);
            if (failure[0] == null) {
                // The network is cut after the rows are laid out, so the page-2 load finds no
                // network and sends no request.
                shadowOf(network).setActiveNetworkInfo(null);
            }
            // The page that failed leaves the ten rows and its error, without the loading row.
            idleUntil(() -> texts(main.findViewById(R.id.mainLinear)).contains((String) failure[1]));
            assertEquals(10 + 1, rows(recycler).size());
            shadowOf(Looper.getMainLooper()).idle();
            // Page 2 is asked for at most once per failure and is not retried.
            assertEquals(failure[0] == null ? List.of() : List.of(2), pages);
            // The network is restored for the next case.
            shadowOf(network).setActiveNetworkInfo(online);
        }
        answer[2] = null;
        // With page 2 answered normally, a refresh pages through to page 3 and the error text is
        // hidden.
        page.onRefresh();
        idleUntil(() -> rows(recycler).size() == 12 + 1 && pages.contains(3));
        assertFalse(main.findViewById(R.id.error_tx).isShown());
    }
}
