/*
 * Robolectric tests of what follows a redeem: paying out pending redeems once a proof image is
 * picked, the redeem history list, and the paged payment-proof feed with its failures and refresh.
 * Each test builds its state with the RedeemBase helpers and the in-process StubServer. Some tests
 * swap a path's entry in the stub's ROUTES map to log page requests or return a staged reply, and
 * keep the real route to answer everything else. Screens are reached from one another and checked
 * through their flattened view text. idleUntil polls until the asynchronous answers have been
 * shown.
 */
package com.velritra.wallet.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.RedeemHistory;
import com.velritra.wallet.activities.ReleasePayment;
import com.velritra.wallet.fragments.PaymentProofFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relies on RedeemBase for the user JSON, prefs() and the click, follow, launch and text helpers
 * used below.
 */
public class AfterRedeemTest extends RedeemBase {

    /** Redeems 50 rupees to Paytm from the dashboard and takes the success dialog's OK. */
    private void paytmRedeem(MainActivity main) {
        Activity paytm = payoutScreen(main, R.id.tv_paytm);
        click(paytm, R.id.card_view_rs50);
        // 5000 is the coin cost of the 50 rupee card, at the 100 coins per rupee seen across these
        // tests.
        confirm("5000", "Your redeem request has been received.");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The payout screen closes after a successful redeem, so the caller is back on the
        // dashboard.
        assertTrue(paytm.isFinishing());
    }

    /**
     * Joins the texts of the screen's recycler view into one string, with the " | " separators
     * that the assertions match on.
     */
    private static String rows(Activity activity) {
        return texts(activity.findViewById(R.id.recycler_view));
    }

    @Test
    public void releasePaymentPaysThePendingRedeemsOnceTheRatingIsPicked() {
        MainActivity main = dashboard(8000);
        paytmRedeem(main);
        // Reloading the dashboard shows that the redeem was received and is paid to the mobile,
        // and its OK leads on to the release screen.
        reload(main);
        idleUntil(() -> dialogText().contains("Your redeem request has been received. It is paid to your mobile"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity release = follow(main);
        // The release button stays hidden until a proof image has been chosen.
        assertEquals(View.GONE, release.findViewById(R.id.release_button).getVisibility());

        click(release, R.id.browse_button);
        // Browsing first asks for storage read permission. The grant is simulated on the
        // application and then passed back through onRequestPermissionsResult with request code
        // 107.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(release).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        release.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(release).getNextStartedActivityForResult().intent;
        // The picker is started as a chooser that wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is backed by a three-byte stream so the activity can read it, and
        // a RESULT_OK for it shows the release button.
        shadowOf(release.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(release).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, release.findViewById(R.id.release_button).getVisibility());

        click(release, R.id.release_button);
        idleUntil(() -> dialogText().contains("1 redeem(s) have been paid to your mobile"));
        // After a release the release_payment flag is set and the first stored redeem moves to
        // status 2, the status the history shows as Done.
        assertTrue(prefs().getBoolean("release_payment", false));
        assertEquals(2, user.getAsJsonArray("Redeems").get(0).getAsJsonObject().get("Status").getAsInt());
        // A second release finds nothing pending, so the empty message replaces the count.
        click(release, R.id.release_button);
        idleUntil(() -> dialogText().contains("You have no redeem waiting for its payment."));
    }

    @Test
    public void redeemHistoryListsTheRedeemsNewestFirstWithTheirStatus() {
        MainActivity main = dashboard(8000);
        // Before any redeem, the history shows only its error text.
        Activity empty = launch(RedeemHistory.class);
        idleUntil(() -> empty.findViewById(R.id.error_tx).getVisibility() == View.VISIBLE);
        assertTrue(texts(empty.findViewById(R.id.error_tx)).contains("You have not redeemed yet."));

        // Two older redeems are added ahead of the new Paytm one: a type 6 bank redeem with a full
        // timestamp, and a type 7 one that has a date but no time.
        user.add("Redeems", JsonParser.parseString("[{Type: 6, Status: 2, RedeemNumber: 'Asha#SBIN0001#12345678',"
                + " RedeemPrice: 1000, CurrencyType: 'INR', RedeemDate: '2026-01-02T10:30:00'},"
                + " {Type: 7, Status: 0, RedeemNumber: '9876501234', RedeemPrice: 20, CurrencyType: 'INR', RedeemDate: '2026-01-03'}]"));
        paytmRedeem(main);
        click(main, R.id.balance_layout);
        Activity balance = follow(main);
        click(balance, R.id.redeem_history);
        Activity history = follow(balance);
        // Waiting for Done makes sure the rows come from the server answer, not from an empty
        // layout.
        idleUntil(() -> rows(history).contains("Done"));
        String rows = rows(history);
        // The Paytm redeem just made comes first. The bank number is split on # and shown as name,
        // account, then IFSC, and its full timestamp is reformatted with weekday and 12-hour time.
        assertTrue(rows, rows.startsWith("Mobile number | 9876543210 | Amount | ₹ 50 | Status | Pending"));
        assertTrue(rows, rows.contains("Bank name | Asha | Account number | 12345678 | IFSC | SBIN0001 | Amount | ₹ 1000 | Status | Done | Date | Fri, 2 Jan 2026 10:30 AM"));
        // A date without its time is shown as it came.
        assertTrue(rows, rows.contains("9876501234 | Amount | ₹ 20 | Status | Pending | Date | 2026-01-03"));
    }

    @Test
    public void paymentProofFeedPagesThroughThePaidRedeemsThenTheEarlierOnes() {
        MainActivity main = dashboard(8000);
        // Two paid redeems are added: a USD type 9 one with a full paid time, and a rupee one
        // whose paid date has no time.
        user.add("Redeems", JsonParser.parseString("[{Type: 9, Status: 2, RedeemNumber: 'asha@example.com', RedeemPrice: 5,"
                + " CurrencyType: 'USD', RedeemDate: '2026-12-01T09:00:00', PaidDate: '2026-12-02T09:15:00'},"
                + " {Type: 7, Status: 2, RedeemNumber: '9876501234', RedeemPrice: 20, CurrencyType: 'INR',"
                + " RedeemDate: '2026-11-30T09:00:00', PaidDate: '2026-12-01'}]"));
        List<Integer> pages = new CopyOnWriteArrayList<>();
        StubServer.Route feed = StubServer.ROUTES.get("Redeem/PaymentProof");
        // Wraps the stored route so each request's PageIndex is logged and the real feed still
        // answers.
        StubServer.ROUTES.put("Redeem/PaymentProof", (request, state) -> {
            pages.add(request.get("PageIndex").getAsInt());
            return feed.handle(request, state);
        });
        shadowOf(main).clickMenuItem(R.id.nav_payment_proof);
        // The proofs appear in the main screen's recycler view once the fragment has loaded, so
        // the wait first needs that view to exist.
        idleUntil(() -> main.findViewById(R.id.recycler_view) != null && rows(main).contains("Name"));
        RecyclerView proofs = main.findViewById(R.id.recycler_view);
        // Rows show the name, the currency symbol and amount, and the paid date rather than the
        // redeem date.
        assertTrue(texts(proofs), texts(proofs).startsWith("Name | Asha | $ 5 | Wed, 2 Dec 2026 09:15 AM"));
        // A date without its time is shown as it came.
        assertTrue(texts(proofs), texts(proofs).contains("Name | Asha | ₹ 20 | 2026-12-01"));
        // 14 proofs, 10 a page: binding the last row asks for the next page, until an empty one ends the feed.
        idleUntil(() -> {
            // The scroll is repeated on each poll because every page that loads moves the last
            // position further down.
            proofs.scrollToPosition(proofs.getAdapter().getItemCount() - 1);
            return pages.size() == 3 && proofs.getAdapter().getItemCount() == 14 + 2;
        });
        assertTrue(texts(proofs), texts(proofs).contains("Arjun | ₹ 150"));
        assertEquals(Arrays.asList(1, 2, 3), pages);
    }

    @Test
    public void paymentProofShowsWhyAPageFailedAndARefreshStartsAgain() {
        MainActivity main = home();
        Reply[] answer = new Reply[3]; // by page: an answer in place of the server's own
        List<Integer> pages = new CopyOnWriteArrayList<>();
        StubServer.Route feed = StubServer.ROUTES.get("Redeem/PaymentProof");
        StubServer.ROUTES.put("Redeem/PaymentProof", (request, state) -> {
            int index = request.get("PageIndex").getAsInt();
            pages.add(index);
            // A page with a staged reply gets that reply, and a null entry falls through to the
            // real feed.
            return index < answer.length && answer[index] != null ? answer[index] : feed.handle(request, state);
        });
        // An unreadable first page shows the common error. The fragment and recycler are captured
        // after this, and every refresh below reuses them.
        answer[1] = Reply.plain(new JsonObject());
        shadowOf(main).clickMenuItem(R.id.nav_payment_proof);
        idleUntil(() -> main.findViewById(R.id.mainLinear) != null
                && texts(main.findViewById(R.id.mainLinear)).contains(main.getString(R.string.common_error)));
        PaymentProofFragment page = (PaymentProofFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView proofs = main.findViewById(R.id.recycler_view);
        // Clearing page 1's reply lets each refresh load a full first page.
        answer[1] = null;

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Each case pairs a reply for page 2 with the text it should show: a server error shows
        // its own message and an unreadable body shows the common error. The null case stages no
        // reply and switches the network off instead, which gives the internet error.
        Object[][] failures = {
                {Reply.error(500, "Back in five minutes."), "Back in five minutes."},
                {Reply.plain(new JsonObject()), main.getString(R.string.common_error)},
                {null, main.getString(R.string.internet_error)},
        };
        for (Object[] failure : failures) {
            answer[2] = (Reply) failure[0];
            page.onRefresh();
            // The refresh reloads page 1, and the wait is for 10 + 1 items before page 2 is asked
            // for.
            idleUntil(() -> proofs.getAdapter() != null && proofs.getAdapter().getItemCount() == 10 + 1);
            // Clearing the log means only the requests made for page 2 are counted.
            pages.clear();
            if (failure[0] == null) {
                // With no active network, page 2 never reaches the server, which is why its log
                // stays empty for this case.
                shadowOf(network).setActiveNetworkInfo(null);
            }
            // The page that failed leaves the ten proofs and its error, without the loading row.
            idleUntil(() -> {
                proofs.scrollToPosition(proofs.getAdapter().getItemCount() - 1);
                return texts(main.findViewById(R.id.mainLinear)).contains((String) failure[1]);
            });
            // A further scroll after the error must not ask again: the item count stays at 10 + 1
            // and page 2 was requested at most once.
            proofs.scrollToPosition(proofs.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(10 + 1, proofs.getAdapter().getItemCount());
            assertEquals(failure[0] == null ? List.of() : List.of(2), pages);
            // Restores the network for the next case.
            shadowOf(network).setActiveNetworkInfo(online);
        }
        answer[2] = null;
        // With every staged reply cleared, a refresh loads pages 1, 2 and 3 to reach 12 + 1 items,
        // and the error text is gone.
        page.onRefresh();
        idleUntil(() -> {
            proofs.scrollToPosition(proofs.getAdapter().getItemCount() - 1);
            return pages.contains(3) && proofs.getAdapter().getItemCount() == 12 + 1;
        });
        assertFalse(main.findViewById(R.id.error_tx).isShown());
    }

    @Test
    public void releaseAndHistoryShowAnswersThatCannotBeReadOrHaveNoSeparator() {
        // This test builds no dashboard. It sets up a signed-in user and grants the permission up
        // front, so browsing goes straight to the picker.
        signedInUser();
        // Both routes answer with an empty JSON object, which neither screen can read.
        StubServer.ROUTES.put("Redeem/Pay", (request, state) -> Reply.plain(new JsonObject()));
        StubServer.ROUTES.put("Redeem/RedeemHistory", (request, state) -> Reply.plain(new JsonObject()));
        String error = RuntimeEnvironment.getApplication().getString(R.string.common_error);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity release = launch(ReleasePayment.class);
        click(release, R.id.browse_button);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(release.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        click(release, R.id.release_button);
        idleUntil(() -> dialogText().contains(error));
        // After the unreadable answer, the button layout stays visible and release_payment stays
        // unset, so the release can be tried again.
        assertEquals(View.VISIBLE, release.findViewById(R.id.button_layout).getVisibility());
        assertFalse(prefs().getBoolean("release_payment", false));
        // Outside IN, a success message without zzz is shown whole.
        prefs().edit().putString("CountryCode", "US").commit();
        JsonObject paid = new JsonObject();
        paid.addProperty("Status", true);
        paid.addProperty("Message", "Paid.");
        StubServer.ROUTES.put("Redeem/Pay", (request, state) -> Reply.ok(paid));
        click(release, R.id.release_button);
        idleUntil(() -> dialogText().contains("Paid."));
        // The history route still answers with an empty object, so its error text is exactly the
        // common error.
        Activity history = launch(RedeemHistory.class);
        idleUntil(() -> history.findViewById(R.id.error_tx).getVisibility() == View.VISIBLE);
        assertEquals(error, texts(history.findViewById(R.id.error_tx)));
    }
}
