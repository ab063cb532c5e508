/*
 * Checks the app's receivers, services and background record-keeping under Robolectric. The cases
 * cover package installs and removals updating the EARNMONEY offer table, a visit turning a store
 * install into a today task, the install referrer, the alarm notification, the location that
 * registration reads, and logged errors sent with a dashboard refresh. Package events change the
 * shadow package manager first and then send the matching broadcast, so receivers that query the
 * package manager see the new state. Results are read back from EarnMoneyDbHelper, the
 * preferences, the offer wall's list texts and the stub server's per-user Traces.
 */
package com.velritra.wallet.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.RegisterActivity;
import com.velritra.wallet.activities.StartActivity;
import com.velritra.wallet.activities.VisitUpdateActivity;
import com.velritra.wallet.database.AppOffer;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.fragments.DashboardFragment;
import com.velritra.wallet.reciever.AlarmReceiver;
import com.velritra.wallet.service.InstallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import stubserver.Reply;
import stubserver.StubServer;

public class BackgroundTest extends WalletTest {

    /**
     * JUnit makes a new instance for each test, so both fields are created again for each test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final EarnMoneyDbHelper db = new EarnMoneyDbHelper(app);

    /** Installs the package as the given installer would, and sends the system's broadcast. */
    private void install(String pack, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        // Registers the package and its installer before the broadcast. The tests below show that
        // only installs by "com.android.vending" mark an offer as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(pack, installer);
        broadcast(Intent.ACTION_PACKAGE_ADDED, pack);
    }

    private void remove(String pack) {
        shadowOf(app.getPackageManager()).deletePackage(pack);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, pack);
    }

    private void broadcast(String action, String pack) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pack)));
        // Idles the main looper so the receivers run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The offer wall starts InstallService, which takes the package broadcasts from Android O on. */
    private Offerwall openOfferWall() {
        Offerwall wall = launch(Offerwall.class);
        // Robolectric records the started service but does not run it, so the test checks the
        // intent and creates InstallService from it.
        Intent started = shadowOf(wall).getNextStartedService();
        assertEquals(InstallService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(InstallService.class, started).create();
        return wall;
    }

    /** The offer wall's rows, once its list has loaded afresh. */
    private static String rows(Offerwall wall) {
        SwipeRefreshLayout loading = wall.findViewById(R.id.swipe_refresh_layout);
        idleUntil(() -> !loading.isRefreshing());
        wall.onRefresh();
        idleUntil(() -> !loading.isRefreshing());
        RecyclerView list = wall.findViewById(R.id.recycler_view);
        // A RecyclerView creates its row views only during layout, so without an explicit measure
        // and layout texts would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return texts(list);
    }

    /**
     * Searches the EARNMONEY table by package name and returns null when no row has it.
     */
    private AppOffer row(String pack) {
        for (AppOffer offer : db.getOffers("EARNMONEY")) {
            if (offer.getPackageName().equals(pack)) {
                return offer;
            }
        }
        return null;
    }

    @Test
    public void storeInstallAndRemovalOfAnOfferUpdateTheTable() {
        db.insertOffer(11, 0, "com.game.one", 1, 0);
        openOfferWall();

        // An install from any other installer leaves the status at 0.
        install("com.game.one", "com.android.side.loader");
        assertEquals(0, row("com.game.one").getInstallStatus());

        install("com.game.one", "com.android.vending");
        assertEquals(1, row("com.game.one").getInstallStatus());
        assertEquals(1, row("com.game.one").getIsApi());

        remove("com.game.one");
        assertEquals(0, row("com.game.one").getInstallStatus());
        // The removal is recorded as the string "1" under isUninstall.
        assertEquals("1", db.getPackageStatus("EARNMONEY", "com.game.one").get("isUninstall"));
    }

    @Test
    public void aStoreInstallSoonAfterAVisitIsATodayTaskUntilRemoved() {
        signedInUser();
        Offerwall wall = openOfferWall();
        // Before any visit, the wall shows no today task.
        assertFalse(rows(wall).contains("Today Task"));
        // The visit's helper app reports success.
        assertTrue(launch(VisitUpdateActivity.class).isFinishing());
        // com.shop.visit is in no offer row; a store install right after the visit lists it among
        // the visit packages, dated today in d-MMM-yyyy form.
        install("com.shop.visit", "com.android.vending");
        List<AppOffer> tasks = db.getVisitOpenPackages();
        assertEquals("com.shop.visit", tasks.get(0).getPackageName());
        assertEquals(new java.text.SimpleDateFormat("d-MMM-yyyy", Locale.getDefault()).format(new java.util.Date()),
                tasks.get(0).getDate());
        // The visit window's stored time is reset to 0 once it has been used.
        assertEquals(0, prefs().getLong("last_timing", -1));
        assertTrue(rows(wall).startsWith("Today Task | Type | Today task | Status | Active | Reward | 2 points"));

        // The visit's window is used up, and an old visit does not count either.
        install("com.shop.other", "com.android.vending");
        launch(VisitUpdateActivity.class);
        prefs().edit().putLong("last_timing", prefs().getLong("last_timing", 0) - 400000).commit();
        install("com.shop.late", "com.android.vending");
        assertEquals(1, db.getVisitOpenPackages().size());
        // The uncounted install also leaves no row in the EARNMONEY table.
        assertNull(row("com.shop.other"));

        remove("com.shop.visit");
        assertEquals(0, row("com.shop.visit").getInstallStatus());
        assertFalse(rows(wall).contains("Today Task"));
    }

    @Test
    public void theInstallReferrerFillsTheReferralField() {
        // Each pair is a referrer sent and the value stored under rearral_done afterwards, where
        // null means no value stored. After REF1001 is stored, the next case expects null, so an
        // unusable referrer clears the earlier value. The last case shows "%20" decoded to a
        // space.
        String[][] cases = {{"REF1001", "REF1001"}, {"utm_source=google", null}, {"REF100%", null},
                {"dtREF%201002", "REF 1002"}};
        for (String[] referral : cases) {
            Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
            referrer.putExtra("referrer", referral[0]);
            app.sendBroadcast(referrer);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(referral[1], prefs().getString("rearral_done", null));
        }
        grantPermissions();
        RegisterActivity register = launch(RegisterActivity.class);
        // The registration screen fills its referral field from the last stored value.
        assertEquals("REF 1002", ((EditText) register.findViewById(R.id.referral_number)).getText().toString());
    }

    @Test
    public void theAlarmPostsTheNotificationThatOpensTheApp() {
        prefs().edit().putBoolean("firstTimeNotification", true).commit();
        // An explicit intent naming AlarmReceiver, so only that receiver gets the broadcast.
        Intent alarm = new Intent(app, AlarmReceiver.class);
        app.sendBroadcast(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("TITLE", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("This is a MESSEAGE", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Alarm running", ShadowToast.getTextOfLatestToast());
        // Posting the notification clears firstTimeNotification.
        assertFalse(prefs().getBoolean("firstTimeNotification", true));
    }

    @Test
    public void theServicesLocationReachesRegistration() {
        grantPermissions();
        RegisterActivity register = launch(RegisterActivity.class);
        // The location service that WalletTest bound before the test supplies the values; the wait
        // holds until lat has been stored.
        idleUntil(() -> prefs().contains("lat"));
        // The device's geocoder knows no address here.
        assertEquals("NA", prefs().getString("cityName", null));
        assertEquals("0000", prefs().getString("lat", null));
        CheckBox shared = register.findViewById(R.id.locationCheckbox);
        assertTrue(shared.isChecked());
        assertEquals(register.getString(R.string.location_enabled), shared.getText().toString());
    }

    @Test
    public void loggedErrorsGoWithTheNextRefreshAndAreCleared() {
        MainActivity main = home();
        // home went through signedInUser, the only user this test adds, so the first user on the
        // server is this one.
        JsonObject user = server.users.values().iterator().next();
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);

        // A broken answer makes the refresh fail; the dashboard logs the failure.
        StubServer.Route home = StubServer.ROUTES.put("Offer/Home", (request, state) -> Reply.error(1000, "broken"));
        dashboard.onRefresh();
        idleUntil(() -> db.getErrors().size() == 1);
        StubServer.ROUTES.put("Offer/Home", home);

        // The server's trace count is taken before the next refresh, so the assertion can check
        // that exactly one trace was added.
        int before = user.getAsJsonArray("Traces").size();
        dashboard.onRefresh();
        idleUntil(() -> db.getErrors().isEmpty());
        JsonArray traces = user.getAsJsonArray("Traces");
        assertEquals(before + 1, traces.size());
        JsonObject trace = traces.get(traces.size() - 1).getAsJsonObject();
        // The logged failure is sent with type "7" and an error text naming ProtocolException, and
        // sending it empties the error table.
        assertEquals("7", trace.get("Type").getAsString());
        assertTrue(trace.get("Error").getAsString().contains("ProtocolException"));

        // Not sent while the settings turn tracing off, and so kept.
        db.logError("1", "offer wall failed");
        prefs().edit().putBoolean("IsAppTrace", false).commit();
        // AvailableBalance is removed so the following wait can tell when this refresh has
        // finished.
        prefs().edit().remove("AvailableBalance").commit();
        dashboard.onRefresh();
        idleUntil(() -> prefs().contains("AvailableBalance"));
        assertEquals(before + 1, user.getAsJsonArray("Traces").size());
        assertEquals(1, db.getErrors().size());
    }
}
