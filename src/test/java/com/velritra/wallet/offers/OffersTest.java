/*
 * Robolectric tests of the offer wall and the screens for each offer type, run against the stub
 * server and a shadow PackageManager. offerwall() opens the wall from the dashboard tile and waits
 * for its list, install() registers a partner package, and next() builds whichever activity a
 * screen just started. openAndComeBack() mimics leaving for a partner app by moving the stored
 * "last_interstial_timing" back by the time away before resuming. Credits are read from the
 * server's user record through user(); local state comes from preferences and EarnMoneyDbHelper.
 * Several tests swap StubServer.ROUTES entries to force errors, unreadable replies or delayed
 * answers.
 */
package com.velritra.wallet.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.BonusUpdateActivity;
import com.velritra.wallet.activities.HelpActivity;
import com.velritra.wallet.activities.InstallActivity;
import com.velritra.wallet.activities.ListUpdateActivity;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.OpenActivity;
import com.velritra.wallet.activities.UnInstallActivity;
import com.velritra.wallet.activities.VisitOfferActivity;
import com.velritra.wallet.activities.VisitOpenOfferActivity;
import com.velritra.wallet.activities.VisitUpdateActivity;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.service.InstallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Reply;
import stubserver.StubServer;

public class OffersTest extends WalletTest {
    /**
     * Partner package names that tests install, place in the local offer table or expect in
     * started intents.
     */
    private static final String CRICKET = "com.velritra.partner.cricket";
    private static final String NEWS = "com.velritra.partner.news";
    private static final String SHOP = "com.velritra.partner.shop";
    private static final String MUSIC = "com.velritra.partner.music";
    private static final String RADIO = "com.velritra.partner.radio";

    /**
     * Set by offerwall(); a later step passes it to reload() to refresh the dashboard after a
     * credit.
     */
    private MainActivity main;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an offer's app from the store: version 1, with a launcher activity. */
    private static void install(String pack) throws Exception {
        // Version code 1 with an application info lets the app find the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The launcher activity and its MAIN/LAUNCHER filter let the package's launch intent
        // resolve to "<package>.Main", which open offers expect.
        ComponentName launcher = new ComponentName(pack, pack + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        // The installer is recorded as the Play Store package, as for an app installed from the
        // store.
        pm.setInstallerPackageName(pack, "com.android.vending");
    }

    /** The activity that the given one started last, built as the system would, and of the given class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and checks its class; setup() then runs the
        // lifecycle up to resumed. If nothing was started, the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The offer wall, opened from the dashboard's tile, with its first list loaded. */
    private ActivityController<Offerwall> offerwall() {
        // The wall is opened from the dashboard tile, so the intent carries whatever the dashboard
        // puts in it.
        main = home();
        main.findViewById(R.id.tv_hotOfferwall).performClick();
        ActivityController<Offerwall> wall = next(main, Offerwall.class);
        RecyclerView list = wall.get().findViewById(R.id.recycler_view);
        // More than one item means the list holds more than just its first row.
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        return wall;
    }

    private static String rows(Activity wall) {
        RecyclerView list = wall.findViewById(R.id.recycler_view);
        // Robolectric does no layout of its own; measuring to 480 by 8000 pixels lets the
        // RecyclerView bind enough children for every row to appear in texts().
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return texts(list);
    }

    private static void tap(Activity wall, String title) {
        // Rows are laid out first, because only bound children exist to search.
        rows(wall);
        RecyclerView list = wall.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child whose text begins with the title is clicked, so a title that
            // prefixes another row's text picks whichever comes first.
            if (texts(list.getChildAt(i)).startsWith(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists every row's text to show what was there instead.
        throw new AssertionError("no row " + title + " in " + rows(wall));
    }

    private static void continueInDialog() {
        // Confirms the latest dialog; the offer screens ask before launching a partner app.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
    }

    /** Taps the offer screen's button, confirms, and comes back from the app it launched after the given time. */
    private static Intent openAndComeBack(ActivityController<?> offer, int button, long awayMillis) {
        // Clicking the button shows a confirmation, and the partner launch happens only after
        // continue; the launched intent is read before anything else is started.
        offer.get().findViewById(button).performClick();
        continueInDialog();
        Intent launched = shadowOf(offer.get()).getNextStartedActivity();
        // Rewinding the stored timestamp by awayMillis makes the app see that much time away.
        // Tests use 1000 ms (not credited) and 31000 ms (credited); with no stored value the
        // default "0" is used.
        long left = Long.parseLong(prefs().getString("last_interstial_timing", "0"));
        prefs().edit().putString("last_interstial_timing", String.valueOf(left - awayMillis)).commit();
        // Pausing and resuming makes the offer screen check how long the user was away.
        offer.pause().resume();
        return launched;
    }

    private JsonObject user() {
        // The server keys users by the id the app stored as "RegisterId" at sign-in.
        return server.users.get(prefs().getInt("RegisterId", 0));
    }

    @Test
    public void offerWallHidesInstalledInstallOffersAndShowsTodayTasksFirst() throws Exception {
        // Cricket is installed so its install offer must vanish; Radio gets a local row that
        // yields the single Today Task at the top.
        install(CRICKET);
        install(RADIO);
        // The second row names a package that is not installed, and the count below checks that
        // only one Today Task row appears.
        EarnMoneyDbHelper table = new EarnMoneyDbHelper(app());
        table.insertInstalledApp(app(), 1, RADIO, 3, 1, 1, "18-Dec-2026");
        table.insertInstalledApp(app(), 1, "com.velritra.partner.removed", 3, 1, 1, "17-Dec-2026");

        Offerwall wall = offerwall().get();
        String rows = rows(wall);
        assertTrue(rows, rows.startsWith("Today Task | Type | Today task | Status | Active | Reward | 2 points | Open Daily News"));
        // Splitting on the title counts its occurrences: one occurrence gives two parts, hence the
        // minus one.
        assertEquals(1, rows.split("Today Task").length - 1);
        assertFalse(rows.contains("Install Cricket Live"));
        assertTrue(rows.contains("Watch a video"));
        assertTrue(rows.contains("Open Puzzle Games | Type | Open | Status | 12 hours left"));

        // The puzzle offer shows hours left but is not active yet, so tapping it shows the
        // not-active dialog instead of opening a screen.
        tap(wall, "Open Puzzle Games");
        assertTrue(dialogText().contains(wall.getString(R.string.not_active)));

        // The info menu opens help with the offer wall address from the server's settings.
        shadowOf(wall).clickMenuItem(R.id.info);
        Intent help = shadowOf(wall).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(server.settings().get("offerwall_url").getAsString(), help.getStringExtra("url"));

        // With every offer done the server has none to list; the local Today Task stays.
        user().add("CompletedOffers", new Gson().toJsonTree(new int[]{101, 102, 103, 104, 105, 106, 107, 108, 109}));
        wall.onRefresh();
        idleUntil(() -> rows(wall).startsWith("Today Task | Type | Today task") && !rows(wall).contains("Open Daily News"));

        // A 500 reply's message replaces the list in the no-data view.
        StubServer.ROUTES.put("Offer/OffersEM", (request, state) -> Reply.error(500, "Offers are being updated."));
        wall.onRefresh();
        idleUntil(() -> texts(wall.findViewById(R.id.ll_nodata)).equals("Offers are being updated."));
    }

    @Test
    public void installOfferCopiesKeywordsOpensTheStoreAndIsCreditedOnceInstalled() throws Exception {
        ActivityController<Offerwall> wall = offerwall();
        // The install screen shows the app, its developer and a Copy button beside each search
        // keyword.
        tap(wall.get(), "Install Cricket Live");
        ActivityController<InstallActivity> offer = next(wall.get(), InstallActivity.class);
        String screen = texts(offer.get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("Cricket Live | Developer account: | Velritra Sports")
                && screen.contains("live cricket | Copy | cricket score | Copy"));

        // The first Copy button puts the first keyword on the clipboard and confirms with a toast.
        offer.get().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("live cricket", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Download opens the store page for the package, with the wallet's referrer attached.
        offer.get().findViewById(R.id.btn_download).performClick();
        assertEquals(Uri.parse("market://details?id=" + CRICKET + "&referrer=velritra_wallet"),
                shadowOf(offer.get()).getNextStartedActivity().getData());

        // The system runs the service that the offer wall started; it hears of apps being installed.
        Intent service = shadowOf(wall.get()).getNextStartedService();
        assertEquals(InstallService.class.getName(), service.getComponent().getClassName());
        // Creating the service registers its receiver, so the package-added broadcast below
        // reaches it.
        Robolectric.buildService(InstallService.class, service).create();
        install(CRICKET);
        // After the broadcast, resuming the offer screen finishes it, and resuming the wall
        // reloads a list without the install offer.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CRICKET)));
        offer.pause().resume();
        assertTrue(offer.get().isFinishing());
        wall.pause().resume();
        idleUntil(() -> rows(wall.get()).contains("Open Daily News"));
        assertFalse(rows(wall.get()).contains("Install Cricket Live"));

        // The 20-coin credit is checked on the server after the dashboard reloads.
        reload(main);
        idleUntil(() -> user().get("Balance").getAsDouble() == 20);
    }

    @Test
    public void openAppOfferIsCreditedAfterTheMinimumTimeAwayOnceOnly() throws Exception {
        install(NEWS);
        ActivityController<Offerwall> wall = offerwall();
        tap(wall.get(), "Open Daily News");
        ActivityController<OpenActivity> offer = next(wall.get(), OpenActivity.class);
        assertTrue(texts(offer.get().getWindow().getDecorView()).contains("App: | Daily News | Coins: | 5"));

        // One second away is too short: the app shows the open-app alert and nothing is credited.
        Intent launched = openAndComeBack(offer, R.id.btn_download, 1000);
        assertEquals(new ComponentName(NEWS, NEWS + ".Main"), launched.getComponent());
        assertTrue(dialogText().contains(app().getString(R.string.open_app_alert)));
        continueInDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, user().get("Balance").getAsDouble(), 0);

        // 31 seconds away earns the 5 coins, closes the screen with a success toast and flags the
        // wall row for removal.
        openAndComeBack(offer, R.id.btn_download, 31_000);
        idleUntil(() -> offer.get().isFinishing());
        assertEquals("Success!!5 Coins credited to your account! Refresh Dashboard", ShadowToast.getTextOfLatestToast());
        assertEquals(5, user().get("Balance").getAsDouble(), 0);
        assertTrue(prefs().getBoolean("isItemRemove", false));

        // A fresh screen from the same intent tries the offer again; the server refuses it and the
        // balance stays at 5.
        ActivityController<OpenActivity> again = Robolectric.buildActivity(OpenActivity.class, offer.getIntent()).setup();
        openAndComeBack(again, R.id.btn_download, 31_000);
        idleUntil(() -> dialogText().contains("You have already completed this offer."));
        assertEquals(5, user().get("Balance").getAsDouble(), 0);
    }

    @Test
    public void visitAndVisitOpenOffersAreCreditedAsTheServerAnswers() throws Exception {
        for (String pack : new String[]{SHOP, MUSIC, RADIO}) {
            install(pack);
        }
        // The local Radio row becomes the Today Task that the last part of this test claims.
        new EarnMoneyDbHelper(app()).insertInstalledApp(app(), 1, RADIO, 3, 1, 1, "18-Dec-2026");
        ActivityController<Offerwall> wall = offerwall();

        tap(wall.get(), "Visit Shop Deals");
        ActivityController<VisitOfferActivity> visit = next(wall.get(), VisitOfferActivity.class);
        // The visit screen opens the partner's own activity with offer id 103 without any button
        // press.
        idleUntil(() -> shadowOf(visit.get()).peekNextStartedActivity() != null);
        Intent partner = shadowOf(visit.get()).getNextStartedActivity();
        assertEquals(new ComponentName(SHOP, "fc.info.appdata.OpenOfferActivity"), partner.getComponent());
        assertEquals(103, partner.getIntExtra("OfferId", 0));
        // Returning from the partner starts a second visit screen, which checks the visit,
        // finishes and leaves 3 coins.
        visit.pause().resume();
        ActivityController<VisitOfferActivity> check = next(visit.get(), VisitOfferActivity.class);
        idleUntil(() -> check.get().isFinishing());
        assertEquals(3, user().get("Balance").getAsDouble(), 0);

        // The partner app grants its bonus before the claim.
        Robolectric.buildActivity(BonusUpdateActivity.class, new Intent().putExtra("OfferId", 104)).setup();
        tap(wall.get(), "Visit and open Music Box");
        ActivityController<VisitOpenOfferActivity> music = next(wall.get(), VisitOpenOfferActivity.class);
        // The partner launch carries offer id 104; after the credit the app opens the partner's
        // result screen.
        assertEquals(104, openAndComeBack(music, R.id.btn_open, 31_000).getIntExtra("OfferId", 0));
        idleUntil(() -> shadowOf(music.get()).peekNextStartedActivity() != null);
        assertEquals(new ComponentName(MUSIC, "fc.info.appdata.ReferralStatusResultActivity"),
                shadowOf(music.get()).getNextStartedActivity().getComponent());
        // 8 = 3 from the visit plus 5 from this offer; the claim also clears the stored bonus
        // flag.
        assertEquals(8, user().get("Balance").getAsDouble(), 0);
        assertFalse(prefs().getBoolean("IsBonus", true));

        // The Today Task pays 2 points, taking the balance to 10, and its package leaves the local
        // visit-open table.
        tap(wall.get(), "Today Task");
        ActivityController<VisitOpenOfferActivity> today = next(wall.get(), VisitOpenOfferActivity.class);
        assertEquals(new ComponentName(RADIO, RADIO + ".Main"), openAndComeBack(today, R.id.btn_open, 31_000).getComponent());
        idleUntil(() -> today.get().isFinishing());
        assertEquals(10, user().get("Balance").getAsDouble(), 0);
        assertTrue(new EarnMoneyDbHelper(app()).getVisitOpenPackages().isEmpty());
    }

    @Test
    public void rewardedVideoIsCreditedWhenTheAdRewards() {
        // The first tap starts the rewarded video while the next ad is requested at once.
        ActivityController<Offerwall> wall = offerwall();
        tap(wall.get(), "Watch a video");
        // The next ad is still loading when the video is asked for again.
        tap(wall.get(), "Watch a video");
        assertTrue(dialogText().contains(app().getString(R.string.video_loading)));

        // The credit arrives once the ad rewards; the row then disappears and the offer id is kept
        // as "VOfferId".
        idleUntil(() -> user().get("Balance").getAsDouble() == 1);
        idleUntil(() -> rows(wall.get()).contains("Open Daily News") && !rows(wall.get()).contains("Watch a video"));
        assertEquals(105, prefs().getInt("VOfferId", 0));
    }

    @Test
    public void helperAppCallbacksRecordWhatTheyCarryAndClose() throws Exception {
        for (Class<?> callback : new Class<?>[]{BonusUpdateActivity.class, VisitUpdateActivity.class, ListUpdateActivity.class}) {
            // The three callback screens must be exported so partner apps can start them.
            assertTrue(app().getPackageManager().getActivityInfo(new ComponentName(app(), callback), 0).exported);
        }
        // The bonus callback stores its offer id and the bonus flag, then closes at once.
        Activity bonus = Robolectric.buildActivity(BonusUpdateActivity.class, new Intent().putExtra("OfferId", 104)).setup().get();
        assertTrue(bonus.isFinishing() && prefs().getBoolean("IsBonus", false));
        assertEquals(104, prefs().getInt("offerId", 0));

        assertTrue(launch(VisitUpdateActivity.class).isFinishing() && prefs().getBoolean("isvisitSuccess", false));

        // The list callback keeps the stored position, flags the row for removal and returns OK
        // with "Success" as its data.
        prefs().edit().putInt("position", 3).commit();
        Activity list = launch(ListUpdateActivity.class);
        assertTrue(list.isFinishing() && prefs().getBoolean("isItemRemove", false));
        assertEquals(3, prefs().getInt("position", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Success", shadowOf(list).getResultIntent().getStringExtra("Data"));
    }

    @Test
    public void releaseMemoryListsCompletedOffersAndOpensTheAppDetails() throws Exception {
        install(NEWS);
        install(SHOP);
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.nav_uninstall);
        Activity none = next(main, UnInstallActivity.class).get();
        // Without completed offers the release-memory screen shows only its no-data text.
        idleUntil(() -> texts(none.findViewById(R.id.ll_nodata)).equals("You have not completed any offers yet."));

        // Install and open offers done, a visit still running (its app must stay).
        user().add("CompletedOffers", new Gson().toJsonTree(new int[]{101, 102}));
        user().add("StartedVisits", new Gson().toJsonTree(new int[]{103}));
        shadowOf(main).clickMenuItem(R.id.nav_uninstall);
        Activity release = next(main, UnInstallActivity.class).get();
        ListView list = release.findViewById(R.id.listview_uninstall);
        idleUntil(() -> list.getAdapter() != null);
        // Two rows appear for the two completed offers; the running visit's app is left out.
        assertEquals(2, list.getAdapter().getCount());

        // The first row's button opens the system details page for the news app.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_uninstall).performClick();
        Intent details = shadowOf(release).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + NEWS), details.getData());
        // The second row's button shows the uninstall message instead of starting anything, as the
        // null intent confirms.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_uninstall).performClick();
        assertTrue(dialogText().contains(app().getString(R.string.uninstall_msg)));
        assertEquals(null, shadowOf(release).getNextStartedActivity());
    }

    @Test
    public void offerWallKeepsItsListWhenTwoLoadsOverlap() throws Exception {
        Offerwall wall = offerwall().get();
        RecyclerView list = wall.findViewById(R.id.recycler_view);
        // The rows of the first load are kept to compare with the list after the two overlapping
        // reloads.
        String before = rows(wall);
        // The second load's reply is held until the first one is shown.
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        StubServer.Route offers = StubServer.ROUTES.get("Offer/OffersEM");
        StubServer.ROUTES.put("Offer/OffersEM", (request, state) -> {
            // Only the second call blocks on the latch, so the first reply goes back while the
            // second waits on the server thread.
            if (calls.incrementAndGet() == 2) {
                held.await();
            }
            return offers.handle(request, state);
        });
        AtomicInteger inserts = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserts.incrementAndGet();
            }
        });
        // Both refreshes start before either reply arrives.
        wall.onRefresh();
        wall.onRefresh();
        // One insert means the first reload has been shown; the list must match the original, not
        // a doubled one.
        idleUntil(() -> inserts.get() == 1);
        assertEquals(before, rows(wall));
        // Releasing the latch lets the second reply arrive; after its insert the rows must still
        // equal the original list.
        held.countDown();
        idleUntil(() -> inserts.get() == 2);
        assertEquals(before, rows(wall));
    }

    @Test
    public void offerScreensShowTheirErrorWhenASuccessReplyCannotBeRead() throws Exception {
        for (String pack : new String[]{NEWS, SHOP, MUSIC, RADIO}) {
            install(pack);
        }
        new EarnMoneyDbHelper(app()).insertInstalledApp(app(), 1, RADIO, 3, 1, 1, "18-Dec-2026");
        ActivityController<Offerwall> wall = offerwall();
        // Each screen must show this common error when a success reply is an empty JSON object.
        String error = app().getString(R.string.common_error);
        for (String path : new String[]{"Offer/OpenAppCredit", "Offer/Open", "Offer/OpenOther", "Offer/DailyCheckOfferEM",
                "Advertise/video", "Offer/CompletedOffers", "Offer/OffersEM"}) {
            // Every listed route now answers with a plain empty object, so no field the screens
            // read is present.
            StubServer.ROUTES.put(path, (request, state) -> Reply.plain(new JsonObject()));
        }
        // Resetting the shadow dialogs after each match keeps the next wait from seeing the
        // previous error dialog.
        Runnable errorShown = () -> {
            idleUntil(() -> dialogText().contains(error));
            ShadowDialog.reset();
        };
        // Open, visit-open, Today Task and visit offers each hit an unreadable route, once their
        // reply arrives.
        tap(wall.get(), "Open Daily News");
        openAndComeBack(next(wall.get(), OpenActivity.class), R.id.btn_download, 31_000);
        errorShown.run();
        tap(wall.get(), "Visit and open Music Box");
        openAndComeBack(next(wall.get(), VisitOpenOfferActivity.class), R.id.btn_open, 31_000);
        errorShown.run();
        tap(wall.get(), "Today Task");
        openAndComeBack(next(wall.get(), VisitOpenOfferActivity.class), R.id.btn_open, 31_000);
        errorShown.run();
        tap(wall.get(), "Visit Shop Deals");
        next(wall.get(), VisitOfferActivity.class);
        errorShown.run();
        // A visit check that is read but has no app to open.
        JsonObject none = new JsonObject();
        none.addProperty("Status", true);
        none.add("AdmobList", new JsonArray());
        StubServer.ROUTES.put("Offer/DailyCheckOfferEM", (request, state) -> Reply.ok(none));
        tap(wall.get(), "Visit Shop Deals");
        next(wall.get(), VisitOfferActivity.class);
        errorShown.run();

        // The video route is unreadable too, as are the wall's own reload and the release-memory
        // list.
        tap(wall.get(), "Watch a video");
        errorShown.run();
        wall.get().onRefresh();
        idleUntil(() -> texts(wall.get().findViewById(R.id.ll_nodata)).equals(error));
        launch(UnInstallActivity.class);
        errorShown.run();
    }

    @Test
    public void offerScreensCarryOnWhenThePartnerAppHasNoScreenToOpen() throws Exception {
        install(SHOP);
        install(MUSIC);
        ActivityController<Offerwall> wall = offerwall();
        // From here an intent with no matching activity makes startActivity throw, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The app that the visit picks to open is not installed.
        server.seed.getAsJsonObject("offers").getAsJsonArray("AdmobList").get(0).getAsJsonObject()
                .addProperty("OfferPackage", "com.velritra.partner.ads");
        // Opening the uninstalled package fails, and the visit screen shows the app-not-installed
        // dialog.
        tap(wall.get(), "Visit Shop Deals");
        next(wall.get(), VisitOfferActivity.class);
        idleUntil(() -> dialogText().contains(app().getString(R.string.app_not_install)));

        // The credited app has no result screen: the offer screen closes as it does for an app not installed.
        tap(wall.get(), "Visit and open Music Box");
        ActivityController<VisitOpenOfferActivity> music = next(wall.get(), VisitOpenOfferActivity.class);
        openAndComeBack(music, R.id.btn_open, 31_000);
        idleUntil(() -> music.get().isFinishing());
        // The offer is still credited before the missing result screen closes the offer screen.
        assertEquals(4, user().get("Balance").getAsDouble(), 0);
    }

    @Test
    public void offerScreensOutsideIndiaShowTextsThatHaveNoSeparator() {
        signedInUser();
        // With the country set to US, each screen's description must show whole when it has no
        // separator.
        prefs().edit().putString("CountryCode", "US").commit();
        assertEquals("open app", ((TextView) launch(OpenActivity.class).findViewById(R.id.tv_descr)).getText().toString());
        assertEquals("open", ((TextView) launch(VisitOpenOfferActivity.class).findViewById(R.id.tv_descr)).getText().toString());
        // The install screen gets only the keyword flag and a package, so it falls back to its
        // default description text.
        Activity install = Robolectric.buildActivity(InstallActivity.class, new Intent().putExtra("IsKeyword", true)
                .putExtra("packagename", CRICKET)).setup().get();
        assertEquals("Install and open", ((TextView) install.findViewById(R.id.tv_descr)).getText().toString());
        assertEquals("description not available", ((TextView) install.findViewById(R.id.tv_earnmore_description)).getText().toString());
        // Outside India the release-memory screen still shows its no-data text when nothing is
        // completed.
        Activity release = launch(UnInstallActivity.class);
        idleUntil(() -> texts(release.findViewById(R.id.ll_nodata)).equals("You have not completed any offers yet."));
    }
}
