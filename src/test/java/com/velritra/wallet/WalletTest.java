package com.velritra.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.RegisterActivity;
import com.velritra.wallet.activities.StartActivity;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.fragments.DashboardFragment;
import com.velritra.wallet.service.LocationUpdatesService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTest {
    protected State server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Robolectric binds nothing on its own: hand out the real service's binder, as the system would.
        Service location = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationUpdatesService.class), location.onBind(null));
        // Nor does it create the manifest's providers: Picasso takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyReward", Context.MODE_PRIVATE);
    }

    /** Makes the phone that the app runs on this one: its Android id, brand and model, as the app's DeviceInfo sends them. */
    protected static JsonObject phone(String androidId, String brand, String model) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        JsonObject info = new JsonObject();
        info.addProperty("AndroidKey", androidId);
        info.addProperty("Brand", brand);
        info.addProperty("Model", model);
        return info;
    }

    /** What the account screens ask for before they show. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** The user of signedInUser signs in again on the sign-in screen, on the phone that the app runs on now. */
    protected static void signIn() {
        grantPermissions();
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTime", Context.MODE_PRIVATE)
                .edit().putBoolean("first_time", true).commit();
        Activity screen = launch(RegisterActivity.class);
        ((EditText) screen.findViewById(R.id.user_mobile)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.password)).setText("secret1");
        screen.findViewById(R.id.signIn_btn).performClick();
        idleUntil(screen::isFinishing);
    }

    /** A user registered on the server and signed in and verified on the device, as the account screens leave it. */
    protected JsonObject signedInUser() {
        JsonObject user = server.addUser("9876543210", "secret1", "Asha");
        server.signIn(user, phone("phone-a", "Moto", "G8"));
        prefs().edit().putString("Login", "Login").putBoolean("IsVerify", true)
                .putInt("RegisterId", user.get("RegisterId").getAsInt())
                .putInt("DeviceId", user.get("DeviceId").getAsInt())
                .putString("UniqueId", user.get("UniqueId").getAsString())
                .putString("MobileNumber", user.get("MobileNumber").getAsString())
                .putString("CountryCode", "IN").commit();
        return user;
    }

    /** The home screen of a signed-in, verified user, reached from the launcher, with the dashboard loaded. */
    protected MainActivity home() {
        signedInUser();
        StartActivity start = launch(StartActivity.class);
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) follow(start);
        idleUntil(() -> prefs().contains("AvailableBalance"));
        return main;
    }

    /** Refreshes the dashboard, as its swipe does. */
    protected static void reload(MainActivity main) {
        ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
    }

    /** The install offer's app comes from the store and a dashboard refresh credits it; then it is removed and reported. */
    protected static void creditThenRemoveInstallOffer(MainActivity main) {
        EarnMoneyDbHelper table = new EarnMoneyDbHelper(main);
        SwipeRefreshLayout spinner = main.findViewById(R.id.swipe_refresh_layout);
        table.insertOffer(101, 1, "com.velritra.partner.cricket", 1, 1);
        reload(main);
        idleUntil(() -> !spinner.isRefreshing());
        table.updateOfferInTable("EARNMONEY", 0, 1, "com.velritra.partner.cricket", "1");
        reload(main);
        idleUntil(() -> !spinner.isRefreshing());
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown by the dialog on top, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Every visible text under the view, joined by " | ". */
    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
