package com.velritra.wallet.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonParser;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.PaytmActivity;

import org.junit.Test;

import java.time.LocalDate;

public class CheckPendingTaskTest extends RedeemBase {

    private Activity check(MainActivity main) {
        click(main, R.id.tv_paytm);
        Activity check = follow(main);
        idleUntil(() -> check.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        return check;
    }

    @Test
    public void pendingDevicesStopTheRedeemElseTheScoreLeadsToThePayout() {
        MainActivity main = dashboard(1001, 45);
        user.add("PendingDevices", JsonParser.parseString("[{DeviceId: 7, Brand: 'Nokia', Model: 'X5', Pending: 2, LastLogin: '"
                + LocalDate.now().minusDays(3) + "'}, {DeviceId: " + user.get("DeviceId") + ", Brand: 'Moto', Model: 'G8',"
                + " Pending: 1, LastLogin: '" + LocalDate.now() + "'}, {DeviceId: 9, Brand: 'Old', Model: 'A1', Pending: 0,"
                + " LastLogin: '" + LocalDate.now() + "'}]"));
        Activity check = check(main);
        String texts = texts(check.getWindow().getDecorView());
        assertTrue(texts, texts.contains(check.getString(R.string.pending_list_text)));
        assertTrue(texts, texts.contains("2 | Pending | Nokia (X5) | Last login 3 day ago"));
        assertTrue(texts, texts.contains("1 | Pending | Moto (G8) | Last login today"));
        assertTrue(texts, !texts.contains("Old (A1)"));
        click(check, R.id.btn_ok);
        assertEquals(Offerwall.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        user.getAsJsonArray("PendingDevices").remove(1);
        check = check(main);
        assertTrue(texts(check.getWindow().getDecorView()).contains("You have 2 pending tasks on Nokia (X5)."));

        user.getAsJsonArray("PendingDevices").get(0).getAsJsonObject().addProperty("Pending", 0);
        check = check(main);
        // 1001 coins at 45%: 1001 * 45 / 100 = 450 may be redeemed
        assertTrue(texts(check.getWindow().getDecorView()).contains("Your performance score is 45%. Of your 1001 coins you can redeem up to 450 coins."));
        assertEquals("450", prefs().getString("LastBalance", null));
        assertEquals(45, prefs().getInt("Score", 0));
        click(check, R.id.btn_ok);
        assertEquals(PaytmActivity.class, follow(check).getClass());

        prefs().edit().putInt("RegisterId", 99).commit();
        click(main, R.id.tv_paytm);
        Activity unknown = follow(main);
        idleUntil(() -> unknown.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("Unknown user.", texts(unknown.findViewById(R.id.nodata)));
    }
}
