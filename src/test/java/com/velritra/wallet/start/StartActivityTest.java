/*
 * Launches StartActivity against the stub server and checks where it sends the user. Each test
 * shapes the server's settings, the stored preferences, the network or the build fingerprint, then
 * reads either the next started intent or the text of the latest dialog. Flags added to
 * server.settings() stay set for later launches in the same test. That lets one test add the
 * moved, maintenance and version flags in turn and show that each later check wins over the
 * earlier ones. The error cases expect a dialog and no started activity.
 */
package com.velritra.wallet.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.AppUpdateActivity;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Maintenance;
import com.velritra.wallet.activities.OTPActivity;
import com.velritra.wallet.activities.RegisterActivity;
import com.velritra.wallet.activities.StartActivity;
import com.velritra.wallet.activities.WeMoved;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

public class StartActivityTest extends WalletTest {

    /**
     * The StartActivity from the latest startAndRoute; follow(start) uses it to open the screen it
     * routed to.
     */
    private StartActivity start;

    /**
     * Launches StartActivity, waits until it has started another activity, and returns that
     * intent. The application's started-activity queue is cleared first, so a second launch in the
     * same test is not judged by an intent left over from the first.
     */
    private Intent startAndRoute() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        start = launch(StartActivity.class);
        // peek rather than get leaves the intent queued, so follow(start) can still open it.
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        // Routing must also finish StartActivity, or it would stay behind the next screen.
        assertTrue(start.isFinishing());
        return shadowOf(start).peekNextStartedActivity();
    }

    @Test
    public void newUserGetsSettingsStoredAndOpensRegistration() {
        Intent next = startAndRoute();

        // No "Login" preference yet, so the route is registration, and the settings reply is
        // copied into these preference keys on the way.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost/help/offerwall", prefs().getString("offerwall_url", null));
        assertEquals("http://localhost/help/en", prefs().getString("how_to_use_url_english", null));
        assertEquals("Welcome to the wallet", prefs().getString("dialog_text", null));
        assertTrue(prefs().getBoolean("IsAppTrace", false));
        assertEquals("local-admob-banner", prefs().getString("bId", null));
    }

    @Test
    public void signedInUserOpensHomeOrOtpByVerification() {
        // "Login" with IsVerify true opens home; the same login with IsVerify false opens OTP
        // entry instead.
        prefs().edit().putString("Login", "Login").putBoolean("IsVerify", true).commit();
        assertEquals(MainActivity.class.getName(), startAndRoute().getComponent().getClassName());

        prefs().edit().putBoolean("IsVerify", false).commit();
        assertEquals(OTPActivity.class.getName(), startAndRoute().getComponent().getClassName());
    }

    @Test
    public void updateComesBeforeMaintenanceAndMaintenanceBeforeMoved() {
        server.settings().addProperty("IsMoved", true);
        Intent moved = startAndRoute();
        assertEquals(WeMoved.class.getName(), moved.getComponent().getClassName());
        assertEquals("http://localhost/moved", moved.getStringExtra("MovedURL"));

        // IsMoved is still set here, so maintenance is checked before the moved notice.
        server.settings().addProperty("IsMaintaince", true);
        Intent maintenance = startAndRoute();
        assertEquals(Maintenance.class.getName(), maintenance.getComponent().getClassName());
        // Opens the routed Maintenance screen so the text it shows can be read.
        Activity screen = follow(start);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("We are improving the service"));

        // Raising the server's Version with both earlier flags still set gives the update screen,
        // so the version check comes first.
        server.settings().addProperty("Version", 2);
        Intent update = startAndRoute();
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("A new version is out. Please update.", update.getStringExtra("AppUpdateMessage"));
    }

    @Test
    public void emulatorShowsNoticeInsteadOfRouting() {
        // With this fingerprint the emulator notice is shown and nothing is started.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        StartActivity start = launch(StartActivity.class);
        idleUntil(() -> dialogText().contains(start.getString(com.velritra.wallet.R.string.emulator)));
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
    }

    @Test
    public void noNetworkShowsInternetError() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        StartActivity start = launch(StartActivity.class);
        // Asserted right after launch without waiting, so the missing network is caught before any
        // server call.
        assertTrue(dialogText().contains(start.getString(com.velritra.wallet.R.string.internet_error)));
    }

    @Test
    public void serverErrorShowsServersMessage() {
        // The settings route fails with 503; the dialog carries both the server's message and the
        // code.
        StubServer.ROUTES.put("User/SettingEM", (request, state) -> Reply.error(503, "Back in five minutes"));
        StartActivity start = launch(StartActivity.class);
        idleUntil(() -> dialogText().contains("Back in five minutes"));
        assertTrue(dialogText().contains("503"));
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
    }

    @Test
    public void settingsLackingAKeyOrUnreadableShowCommonError() {
        // A settings reply lacking one key is refused like the empty object below.
        server.settings().remove("chatKey");
        StartActivity start = launch(StartActivity.class);
        String error = start.getString(com.velritra.wallet.R.string.common_error);
        idleUntil(() -> dialogText().contains(error));
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
        // Dismissed so the next wait cannot be met by this dialog, whose text already holds the
        // error.
        ShadowDialog.getLatestDialog().dismiss();

        StubServer.ROUTES.put("User/SettingEM", (request, state) -> Reply.plain(new JsonObject()));
        StartActivity again = launch(StartActivity.class);
        idleUntil(() -> dialogText().contains(error));
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
    }
}
