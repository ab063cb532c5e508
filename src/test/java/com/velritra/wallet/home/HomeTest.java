/*
 * Robolectric tests of the signed-in home screen, driven against the stub server that WalletTest
 * supplies. Each test builds its user through home(), which seeds the server user, runs
 * StartActivity, follows it into MainActivity and waits until the dashboard has stored
 * "AvailableBalance". Tests then work the dashboard, its notice dialogs, the drawer menu and the
 * web pages. They read results from shared preferences, the intents each screen starts and the
 * dialogs still showing. refresh() removes "AvailableBalance" before reloading, so waiting for
 * that key again marks the end of the new load.
 */
package com.velritra.wallet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.BalanceDetailsActivity;
import com.velritra.wallet.activities.CheckPendingTask;
import com.velritra.wallet.activities.EarnmoreActivity;
import com.velritra.wallet.activities.IPLActivity;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Notification;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.PerformanceScoreActivity;
import com.velritra.wallet.activities.PlayTaskActivity;
import com.velritra.wallet.activities.ProfileActivity;
import com.velritra.wallet.activities.RechargeActivity;
import com.velritra.wallet.activities.ReleasePayment;
import com.velritra.wallet.activities.Settings;
import com.velritra.wallet.activities.StartActivity;
import com.velritra.wallet.activities.UnInstallActivity;
import com.velritra.wallet.dialogs.DashboardDialog;
import com.velritra.wallet.dialogs.ExitDialog;
import com.velritra.wallet.dialogs.RechargeSuccessDialog;
import com.velritra.wallet.dialogs.ReleasePaymentDialog;
import com.velritra.wallet.fragments.AboutUsFragment;
import com.velritra.wallet.fragments.DashboardFragment;
import com.velritra.wallet.fragments.DeviceFragment;
import com.velritra.wallet.fragments.EarningHistoryFragment;
import com.velritra.wallet.fragments.PaymentProofFragment;
import com.velritra.wallet.fragments.PolicyFragment;
import com.velritra.wallet.fragments.TermsFragment;
import com.velritra.wallet.play.GalleryActivity;
import com.velritra.wallet.play.SpinActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;
import java.util.function.Consumer;

import stubserver.Reply;
import stubserver.StubServer;

public class HomeTest extends WalletTest {

    /**
     * Server-side JSON of the current user, set by home(); later steps change it (BlockMessage) or
     * read what the app sent (Contactus).
     */
    private JsonObject user;

    /** The home screen of a signed-in user, whose server state (and device settings) the change sets first. */
    private MainActivity home(Consumer<JsonObject> change) {
        // The change runs before StartActivity launches, so the very first home request already
        // sees the seeded server state and preferences.
        user = signedInUser();
        change.accept(user);
        StartActivity start = launch(StartActivity.class);
        // StartActivity moves on asynchronously; follow() needs its started intent to exist before
        // it can build the next screen.
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) follow(start);
        // MainActivity writes "AvailableBalance" only when its first dashboard load completes, so
        // returning here means the balances and any notice dialogs are in place.
        idleUntil(() -> prefs().contains("AvailableBalance"));
        return main;
    }

    /**
     * Pending transactions are executed first, so a fragment that a menu click has just committed
     * is the one found in the container, not the page it replaces.
     */
    private static Fragment page(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Removing the key makes a later idleUntil on "AvailableBalance" wait for this reload rather
     * than pass at once; the cast throws if a page other than the dashboard is showing.
     */
    private static void refresh(MainActivity main) {
        prefs().edit().remove("AvailableBalance").commit();
        ((DashboardFragment) page(main)).onRefresh();
    }

    /**
     * Idles the main looper so posted startActivity calls run, then takes the next started intent
     * off the queue; "nothing" lets callers assert that no screen opened.
     */
    private static String started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? "nothing" : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last shown dialog of the type, still showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Every shown dialog is scanned and the match is overwritten each time, so the most
        // recently shown instance wins; dismissed ones are skipped by isShowing().
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    @Test
    public void dashboardShowsAndStoresTheUsersBalances() {
        // The name is stored before launch; the dashboard puts it in the toolbar title.
        prefs().edit().putString("Name", "Asha").commit();
        MainActivity main = home(user -> {
            // The expected 85 equals 120.5 + 10 + 5 - 50 - 0.5 from these values; the balance
            // label shows it as whole coins, while preferences keep two decimals.
            server.credit(user, 120.5, "Offer", 1);
            user.addProperty("Bonus", 10.0);
            user.addProperty("RefferalTotal", 5.0);
            user.addProperty("Redeem", 50.0);
            user.addProperty("InvalidBalance", 0.5);
        });

        assertEquals("85 Coins", text(main, R.id.main_balance));
        assertEquals("Asha", text(main, R.id.toolbar_title));
        assertEquals("120.50", prefs().getString("Balance", null));
        assertEquals("10.00", prefs().getString("Bonus", null));
        assertEquals("50.00", prefs().getString("Redeem", null));
        assertEquals("85.00", prefs().getString("AvailableBalance", null));
        // No credited offers yet: every one is valid.
        assertEquals(100, prefs().getInt("Score", 0));
        assertEquals("APP-LOCAL-7", prefs().getString("AppUniqueId", null));
        assertFalse(prefs().getBoolean("IsBlock", true));
        assertFalse(main.isFinishing());

        // A phone set to a comma locale stores them the same way, so they read back as numbers.
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a locale-aware format of 85 would read "85,00"; the assertion
        // requires "85.00". The finally block restores the default so later tests run in the
        // original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            refresh(main);
            idleUntil(() -> prefs().contains("AvailableBalance"));
            assertEquals("85.00", prefs().getString("AvailableBalance", null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noticesShowUntilTheUserAcknowledgesThem() {
        // The server's home reply carries notice index 2; acknowledging the dashboard dialog is
        // expected to store that same number locally.
        server.seed.getAsJsonObject("home").addProperty("NotificationIndex", 2);
        MainActivity main = home(user -> {
            user.addProperty("Bonus", 10.0);
            user.addProperty("Redeem", 50.0);
        });
        // Advances the looper clock by 200 ms so that delayed posts run before the popup window
        // and dialogs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains(main.getString(R.string.new_notification)));
        assertTrue(texts(shown(DashboardDialog.class).getWindow().getDecorView()).contains("Welcome to the wallet"));
        // Inside India (the default country) both halves of the text show, with the "zzz"
        // separator turned into a blank line.
        assertTrue(texts(shown(ReleasePaymentDialog.class).getWindow().getDecorView())
                .contains(main.getString(R.string.release_payment_dialog).replace("zzz", "\n\n")));
        assertTrue(texts(shown(RechargeSuccessDialog.class).getWindow().getDecorView())
                .contains(main.getString(R.string.bonus_dialog_text)));

        // The bonus and dashboard dialogs are closed first; only the release-payment OK starts a
        // screen, which started() then confirms.
        shown(RechargeSuccessDialog.class).findViewById(R.id.btn_ok).performClick();
        shown(DashboardDialog.class).findViewById(R.id.btn_ok).performClick();
        assertEquals(2, prefs().getInt("NotificationIndexUpdateDashboard", 0));
        shown(ReleasePaymentDialog.class).findViewById(R.id.btn_ok).performClick();
        assertEquals(ReleasePayment.class.getName(), started(main));

        // After a reload the two acknowledged dialogs stay hidden while the release-payment dialog
        // shows again.
        refresh(main);
        idleUntil(() -> prefs().contains("AvailableBalance"));
        assertEquals(null, shown(RechargeSuccessDialog.class));
        assertEquals(null, shown(DashboardDialog.class));
        assertTrue(shown(ReleasePaymentDialog.class) != null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void outsideIndiaTheSecondPartOfEachNoticeShows() {
        // The alert's halves are split by "zzz"; outside India only the text after it should reach
        // the marquee.
        server.settings().addProperty("alert", "Roz sikke kamaayein zzz Earn coins daily");
        MainActivity main = home(user -> {
            // The country is set on the server user and in preferences, so both the reply and
            // local reads see "US".
            user.addProperty("CountryCode", "US");
            user.addProperty("Redeem", 5.0);
            prefs().edit().putString("CountryCode", "US").commit();
        });
        assertEquals("Earn coins daily", text(main, R.id.marquee_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.country_other_recharge_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.country_india_recharge_layout).getVisibility());
        // The expected message is the second half of the resource string, trimmed of the spaces
        // around the separator.
        assertEquals(main.getString(R.string.release_payment_dialog).split("zzz")[1].trim(),
                ((TextView) shown(ReleasePaymentDialog.class).findViewById(R.id.dialog_message)).getText().toString());

        // An alert without "zzz" shows whole (the dashboard used to crash on it).
        prefs().edit().putString("alert", "Earn money daily").commit();
        // Clicking Home rebuilds the dashboard, which reads the alert again from preferences;
        // page() forces the transaction to commit.
        shadowOf(main).clickMenuItem(R.id.nav_home);
        page(main);
        assertEquals("Earn money daily", text(main, R.id.marquee_text));
    }

    @Test
    public void blockedUserIsSentToTheBlockScreenWithTheServersMessage() {
        MainActivity main = home(user -> {
            user.addProperty("IsBlock", true);
            user.addProperty("BlockMessage", "Blocked for <b>misuse</b>.");
        });
        // home() still returns once balances are stored, but the blocked reply has already made
        // MainActivity finish and start the block screen.
        assertTrue(main.isFinishing());
        assertTrue(prefs().getBoolean("IsBlock", false));
        Activity block = follow(main);
        // The server's HTML is rendered, so the tags vanish and only "Blocked for misuse." remains
        // in the text.
        assertTrue(texts(block.getWindow().getDecorView()).contains("Blocked for misuse."));

        // The contact form sends subject and message to the server, which records them in the
        // user's "Contactus" array that the assertion below reads.
        block.findViewById(R.id.btn_contact).performClick();
        Activity contact = follow(block);
        ((EditText) contact.findViewById(R.id.et_subject)).setText("Blocked");
        ((EditText) contact.findViewById(R.id.et_message)).setText("I did nothing wrong.");
        contact.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> dialogText().contains("Thank you"));
        assertEquals("I did nothing wrong.",
                user.getAsJsonArray("Contactus").get(0).getAsJsonObject().get("Message").getAsString());

        // With no message from the server the app's own block text shows.
        user.addProperty("BlockMessage", "");
        refresh(main);
        // The block screen is started asynchronously by the reload; follow() needs the intent
        // queued first.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(texts(follow(main).getWindow().getDecorView()).contains(main.getString(R.string.block)));
    }

    @Test
    public void serverErrorsShowTheirDialogAndCloseTheHomeScreen() {
        MainActivity main = home(user -> {
        });
        // With no users left the server cannot find the signed-in user and replies with "Unknown
        // user.", which the app shows in a dialog.
        server.users.clear();
        refresh(main);
        idleUntil(() -> dialogText().contains("Unknown user."));

        // Overriding the route makes the home call fail with 503; the dialog must show both the
        // server's message and the status code.
        StubServer.ROUTES.put("Offer/Home", (request, state) -> Reply.error(503, "Back in five minutes"));
        refresh(main);
        idleUntil(() -> dialogText().contains("Back in five minutes") && dialogText().contains("503"));

        // With the override removed and no default answer, the expected dialog pairs the app's
        // common error text with 404.
        StubServer.ROUTES.remove("Offer/Home");
        refresh(main);
        idleUntil(() -> dialogText().contains(main.getString(R.string.common_error)) && dialogText().contains("404"));

        // A null active network means no connection; the internet error appears without idling
        // because the check runs before any request is sent.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(main);
        assertTrue(dialogText().contains(main.getString(R.string.internet_error)));
        assertFalse(main.isFinishing());
        // Only the dialog's continue button closes the home screen; showing the error alone leaves
        // it open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachTileOpensItsScreen() {
        // The 20 credited coins make the balance nonzero, so redeem tiles go to CheckPendingTask;
        // with "0.00" later, recharge opens RechargeActivity directly.
        MainActivity main = home(user -> server.credit(user, 20, "Offer", 1));
        Object[][] tiles = {
                {R.id.balance_layout, BalanceDetailsActivity.class},
                {R.id.performance_layout, PerformanceScoreActivity.class},
                {R.id.gallery_layout, GalleryActivity.class},
                {R.id.earn_more_layout, EarnmoreActivity.class},
                {R.id.tv_hotOfferwall, Offerwall.class},
                {R.id.ll_realish_memory, SpinActivity.class},
        };
        // Every third tap finds the ad count at its limit: that screen opens when the interstitial closes.
        for (Object[] tile : tiles) {
            main.findViewById((int) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(main));
        }
        int[][] redeems = {{R.id.tv_recharge, 1}, {R.id.tv_paytm, 2}, {R.id.tv_bank, 3}, {R.id.tv_paypal, 5},
                {R.id.tv_giftcard_other, 6}};
        for (int[] redeem : redeems) {
            main.findViewById(redeem[0]).performClick();
            // The looper is idled and the intent read directly, since both the target class and
            // its "type" extra are checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(CheckPendingTask.class.getName(), intent.getComponent().getClassName());
            assertEquals(redeem[1], intent.getIntExtra("type", 0));
        }

        prefs().edit().putString("Balance", "0.00").commit();
        main.findViewById(R.id.tv_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), started(main));
        main.findViewById(R.id.tv_giftcard).performClick();
        assertTrue(dialogText().contains(main.getString(R.string.redeem_giftcard_coming_soon_dilog)));
        main.findViewById(R.id.tv_PhonePe).performClick();
        assertTrue(dialogText().contains(main.getString(R.string.redeem_coming_soon_dilog)));
        // The two coming-soon taps only show dialogs, so no intent is left in the queue.
        assertEquals("nothing", started(main));
    }

    @Test
    public void webPagesLoadTheStoredAddressesAndBackStepsThroughTheirHistory() {
        MainActivity main = home(user -> {
        });
        // Each drawer item opens a web page that must load this localhost address.
        Object[][] pages = {
                {R.id.nav_about_us, "http://localhost/pages/about"},
                {R.id.nav_privacy_policy, "http://localhost/pages/privacy"},
                {R.id.nav_terms, "http://localhost/pages/terms"},
        };
        for (Object[] page : pages) {
            shadowOf(main).clickMenuItem((int) page[0]);
            WebView web = page(main).getView().findViewById(R.id.info_webview);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            // Robolectric's WebView loads nothing: the pages enter its history as a real one's would.
            shadowOf(web).pushEntryToHistory((String) page[1]);

            // The client is called directly as if the page had followed a link; it loads the link
            // in the same WebView instead of handing it off.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/pages/more");
            assertEquals("http://localhost/pages/more", shadowOf(web).getLastLoadedUrl());
            shadowOf(web).pushEntryToHistory("http://localhost/pages/more");
            // The first back steps the WebView one entry back; the second, with no history left,
            // reaches the activity and shows the exit dialog.
            main.onBackPressed();
            assertEquals(page[1], web.getUrl());
            assertEquals(null, shown(ExitDialog.class));
            main.onBackPressed();
            assertTrue(shown(ExitDialog.class) != null);
            // Dismissing it keeps the next iteration's null check valid, since shown() ignores
            // dialogs that are no longer showing.
            shown(ExitDialog.class).dismiss();
        }
    }

    /**
     * A dynamic proxy stands in for the request: isForMainFrame returns the flag and every other
     * method returns one fixed Uri, so only those two answers are meaningful.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("http://localhost/x"));
    }

    @Test
    public void aPageThatFailsShowsTheErrorUntilTheNextPageStarts() {
        MainActivity main = home(user -> {
        });
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        for (int item : new int[]{R.id.nav_about_us, R.id.nav_privacy_policy, R.id.nav_terms}) {
            shadowOf(main).clickMenuItem(item);
            View root = page(main).getView();
            WebView web = root.findViewById(R.id.info_webview);
            WebViewClient client = shadowOf(web).getWebViewClient();

            // An error from a subresource leaves the page visible; only a main-frame error hides
            // main_ll and shows the internet error text.
            client.onReceivedError(web, request(false), error);
            assertEquals(View.VISIBLE, root.findViewById(R.id.main_ll).getVisibility());
            client.onReceivedError(web, request(true), error);
            assertEquals(View.GONE, root.findViewById(R.id.main_ll).getVisibility());
            assertTrue(texts(root).contains(main.getString(R.string.internet_error)));
            // Starting the next page restores the content and removes the error text.
            client.onPageStarted(web, "http://localhost/pages/about", null);
            assertEquals(View.VISIBLE, root.findViewById(R.id.main_ll).getVisibility());
            assertFalse(texts(root).contains(main.getString(R.string.internet_error)));
        }
    }

    @Test
    public void aWebPageThatFailsAfterItsPageHasLeftChangesNothing() {
        MainActivity main = home(user -> {
        });
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        for (int item : new int[]{R.id.nav_about_us, R.id.nav_privacy_policy, R.id.nav_terms}) {
            shadowOf(main).clickMenuItem(item);
            WebView web = page(main).getView().findViewById(R.id.info_webview);
            // Switching to Home detaches the web fragment while the test keeps its WebView, whose
            // client can still fire.
            shadowOf(main).clickMenuItem(R.id.nav_home);
            assertEquals(DashboardFragment.class, page(main).getClass());
            // The WebView is still loading when its page has gone: its error reaches a fragment without an activity.
            shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error);
            // Delivering a main-frame error to the detached fragment must neither throw nor close
            // the home screen.
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void menuReachesEveryPageAndBackOnTheDashboardAsksToExit() {
        MainActivity main = home(user -> {
        });
        Object[][] pages = {
                {R.id.nav_devices, DeviceFragment.class},
                {R.id.nav_earning_history, EarningHistoryFragment.class},
                {R.id.nav_payment_proof, PaymentProofFragment.class},
                {R.id.nav_about_us, AboutUsFragment.class},
                {R.id.nav_privacy_policy, PolicyFragment.class},
                {R.id.nav_terms, TermsFragment.class},
                {R.id.nav_home, DashboardFragment.class},
        };
        for (Object[] page : pages) {
            shadowOf(main).clickMenuItem((int) page[0]);
            assertEquals(page[1], page(main).getClass());
            // Each page's own load ends before the next page replaces it; the dashboard posts its start.
            shadowOf(Looper.getMainLooper()).idle();
            SwipeRefreshLayout spinner = page(main).getView().findViewById(R.id.swipe_refresh_layout);
            // Pages without a swipe layout return null and pass at once; otherwise the wait lasts
            // until the page's refresh spinner stops.
            idleUntil(() -> spinner == null || !spinner.isRefreshing());
        }
        Object[][] screens = {
                {R.id.nav_play_task, PlayTaskActivity.class},
                {R.id.nav_ipl, IPLActivity.class},
                {R.id.nav_profile, ProfileActivity.class},
                {R.id.nav_settings, Settings.class},
                {R.id.nav_notifications, Notification.class},
                {R.id.nav_uninstall, UnInstallActivity.class},
        };
        for (Object[] screen : screens) {
            shadowOf(main).clickMenuItem((int) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), started(main));
        }
        // The floating button is reached through a static field on MainActivity and opens the
        // notifications screen.
        MainActivity.fab.performClick();
        assertEquals(Notification.class.getName(), started(main));

        // Back on the dashboard shows the exit prompt: No keeps the activity running, and Yes from
        // a second prompt finishes it.
        main.onBackPressed();
        assertTrue(texts(shown(ExitDialog.class).getWindow().getDecorView()).contains(main.getString(R.string.exit_message)));
        shown(ExitDialog.class).findViewById(R.id.btn_no).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        shown(ExitDialog.class).findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
    }
}
