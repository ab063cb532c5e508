/*
 * Robolectric tests of the pending-task check that comes before a Paytm payout. Unfinished visit
 * offers on any of the user's phones block the redeem and send the user to the offerwall. With
 * none pending, the performance score caps the coins that may be redeemed and leads on to the
 * payout screen. The phone and signIn helpers switch the device the app appears to run on, so one
 * check sees offers started on two phones. Unreadable server answers and a comma-decimal default
 * locale are also covered.
 */
package com.velritra.wallet.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.PaytmActivity;
import com.velritra.wallet.activities.VisitOfferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Reply;
import stubserver.StubServer;

import java.util.Locale;

public class CheckPendingTaskTest extends RedeemBase {

    /**
     * Opens the check from the dashboard's Paytm entry and waits for its OK button to show, which
     * happens once the server answers have been handled.
     */
    private Activity check(MainActivity main) {
        click(main, R.id.tv_paytm);
        Activity check = follow(main);
        idleUntil(() -> check.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        return check;
    }

    /** Opens the visit offer on the phone that the app runs on: its first check starts it, the next one credits it. */
    private static void visit(int offerId) {
        Activity visit = Robolectric.buildActivity(VisitOfferActivity.class, new Intent().putExtra("offerID", offerId)).setup().get();
        // A hidden progress bar means this visit's server call has returned.
        idleUntil(() -> visit.findViewById(R.id.pbar).getVisibility() == View.GONE);
    }

    @Test
    public void pendingTasksOnAnyPhoneStopTheRedeemElseTheScoreLeadsToThePayout() {
        MainActivity main = dashboard(1000);
        // Each visit is followed by a switch of phone and a new sign-in, so the next action
        // happens on the other device.
        visit(109);
        phone("phone-b", "Nokia", "X5");
        signIn();
        visit(103);
        phone("phone-a", "Moto", "G8");
        signIn();
        Activity check = check(main);
        String texts = texts(check.getWindow().getDecorView());
        assertTrue(texts, texts.contains(check.getString(R.string.pending_list_text)));
        assertTrue(texts, texts.contains("1 | Pending | Nokia (X5) | Last login today"));
        assertTrue(texts, texts.contains("1 | Pending | Moto (G8) | Last login today"));
        click(check, R.id.btn_ok);
        // With tasks pending, OK opens the offerwall instead of the payout.
        assertEquals(Offerwall.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // This second visit to 109 credits it, leaving only the other phone's offer pending.
        visit(109);
        check = check(main);
        assertTrue(texts(check.getWindow().getDecorView()).contains("You have 1 pending tasks on Nokia (X5)."));

        // The other phone's visit is completed here; the install offer's app is credited, then removed.
        visit(103);
        creditThenRemoveInstallOffer(main);
        assertEquals(66, prefs().getInt("Score", 0));
        check = check(main);
        // 1026 coins, 2 of 3 credited offers valid: 1026 * 66 / 100 = 677 may be redeemed
        assertTrue(texts(check.getWindow().getDecorView()).contains("Your performance score is 66%. Of your 1026 coins you can redeem up to 677 coins."));
        // LastBalance holds the capped amount, not the full balance.
        assertEquals("677", prefs().getString("LastBalance", null));
        click(check, R.id.btn_ok);
        assertEquals(PaytmActivity.class, follow(check).getClass());

        // With an unknown RegisterId, the check shows the server's message in its no-data area.
        prefs().edit().putInt("RegisterId", 99).commit();
        click(main, R.id.tv_paytm);
        Activity unknown = follow(main);
        idleUntil(() -> unknown.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("Unknown user.", texts(unknown.findViewById(R.id.nodata)));
    }

    @Test
    public void anUnreadableAnswerShowsTheErrorAndACommaLocaleStillGetsItsScore() {
        MainActivity main = dashboard(1000);
        // Each route the check calls is made unreadable in turn and then restored, so the other
        // route still answers normally.
        for (String path : new String[]{"Offer/PendingEM", "User/Performance"}) {
            // ROUTES.put returns the route it replaced, and it is kept here to be put back.
            StubServer.Route route = StubServer.ROUTES.put(path, (request, state) -> Reply.plain(new JsonObject()));
            click(main, R.id.tv_paytm);
            Activity check = follow(main);
            idleUntil(() -> check.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
            assertEquals(check.getString(R.string.common_error), texts(check.findViewById(R.id.nodata)));
            StubServer.ROUTES.put(path, route);
        }
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the stored AvailableBalance must
        // still use a dot. With no invalid offers, the whole 1000 coins may be redeemed.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity check = check(main);
            assertTrue(texts(check.getWindow().getDecorView()).contains("Of your 1000 coins you can redeem up to 1000 coins."));
            assertEquals("1000.00", prefs().getString("AvailableBalance", null));
        } finally {
            // Restores the default so later tests keep their locale.
            Locale.setDefault(locale);
        }
    }
}
