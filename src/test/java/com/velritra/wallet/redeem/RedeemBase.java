package com.velritra.wallet.redeem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** The redeem tests' way in: a signed-in user with coins on the dashboard, and the redeem screens' forms. */
abstract class RedeemBase extends WalletTest {
    JsonObject user;

    /** The dashboard of the signed-in user, reloaded once the server has credited the coins. */
    MainActivity dashboard(double coins) {
        MainActivity main = home();
        user = server.users.get(prefs().getInt("RegisterId", 0));
        server.credit(user, coins, "Offer", 1);
        reload(main);
        idleUntil(() -> Double.parseDouble(prefs().getString("Balance", "0")) > 0);
        return main;
    }

    /** Clicks the redeem tile, waits for CheckPendingTask's performance score and takes its OK to the payout screen. */
    static Activity payoutScreen(MainActivity main, int tile) {
        click(main, tile);
        Activity check = follow(main);
        idleUntil(() -> check.findViewById(R.id.performance_layout).getVisibility() == View.VISIBLE);
        click(check, R.id.btn_ok);
        return follow(check);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the form's button and expects the app's message. */
    static void refused(Activity activity, int button, String message) {
        click(activity, button);
        assertTrue(dialogText(), dialogText().contains(message));
    }

    /** Says yes to the confirm dialog, which must name the coins, and waits for the server's answer. */
    static void confirm(String coins, String answer) {
        assertTrue(dialogText(), dialogText().contains(coins + " coins"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idleUntil(() -> dialogText().contains(answer));
    }

    double available() {
        return server.available(user);
    }

    /** The user's last redeem as the server keeps it. */
    JsonObject lastRedeem() {
        JsonArray redeems = user.getAsJsonArray("Redeems");
        return redeems.get(redeems.size() - 1).getAsJsonObject();
    }
}
