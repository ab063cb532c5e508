/*
 * Robolectric tests of the payout screens reached from the dashboard: Paytm cards, PayPal, bank
 * transfer, and gift cards in rupees and dollars. Each test fills a form and checks that the
 * button refuses bad input with the expected message. It then confirms the coin cost and compares
 * the remaining balance and the redeem the stub server stored, read back through kept(). The last
 * tests cover amounts too large for an int and server answers that cannot be read.
 */
package com.velritra.wallet.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.CheckPendingTask;
import com.velritra.wallet.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

public class PayoutTest extends RedeemBase {
    private static final String RECEIVED = "Your redeem request has been received.";

    /** What the server keeps of the user's last redeem: type, number, price and currency. */
    private String kept() {
        // Type and price are appended as JSON elements so they print bare, while number and
        // currency are read as strings to drop their quotes.
        JsonObject last = lastRedeem();
        return last.get("Type") + " " + last.get("RedeemNumber").getAsString() + " " + last.get("RedeemPrice") + " "
                + last.get("CurrencyType").getAsString();
    }

    private static Activity giftCard(Activity list, int position) {
        RecyclerView cards = list.findViewById(R.id.recyclerView_giftcard);
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the
        // position must be on screen.
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow(list);
    }

    /** The first rupee gift card, from the list that the gift card redeem type opens. */
    private static Activity rupeeGiftCard() {
        // Type 4 sends the check to the rupee gift card list without going through the dashboard.
        Intent giftCards = new Intent(RuntimeEnvironment.getApplication(), CheckPendingTask.class).putExtra("type", 4);
        Activity check = Robolectric.buildActivity(CheckPendingTask.class, giftCards).setup().get();
        // OK is pressed only after the performance layout shows, once the score has been checked.
        idleUntil(() -> check.findViewById(R.id.performance_layout).getVisibility() == View.VISIBLE);
        click(check, R.id.btn_ok);
        return giftCard(follow(check), 0);
    }

    private static void fillDetails(Activity detail, String amount) {
        type(detail, R.id.e_name, "Asha");
        type(detail, R.id.e_email, "asha@example.com");
        type(detail, R.id.e_amount, amount);
    }

    private static void fillBank(Activity bank, String amount) {
        type(bank, R.id.bank_mobilenum, "9876543210");
        type(bank, R.id.bank_benefiname, "Asha");
        type(bank, R.id.bank_accno, "12345678");
        type(bank, R.id.bank_ifsc, "SBIN0001");
        type(bank, R.id.ammount, amount);
    }

    private static Activity paypalDetail(MainActivity main) {
        Activity list = payoutScreen(main, R.id.tv_paypal);
        click(list, R.id.card_view_rs100);
        return follow(list);
    }

    @Test
    public void paytmCardRedeemsItsCoinsWhileTheBalanceLasts() {
        Activity paytm = payoutScreen(dashboard(15000), R.id.tv_paytm);
        // The 100 rupee card costs 10000 coins, at 100 per rupee.
        assertEquals("10000 coins", ((TextView) paytm.findViewById(R.id.points_ptm2)).getText().toString());
        click(paytm, R.id.card_view_rs100);
        assertTrue(dialogText().contains("Paytm wallet of 9876543210"));
        // The balance of 15000 drops by 10000 to 5000, and AvailableBalance is stored as a decimal
        // string.
        confirm("10000", RECEIVED);
        assertEquals(5000, available(), 0);
        assertEquals("5000.0", prefs().getString("AvailableBalance", null));
        assertEquals("7 9876543210 100 INR", kept());

        // The score check allowed 15000 coins before the redeem: the server now finds the balance short.
        click(paytm, R.id.card_view_rs100);
        confirm("10000", "Your balance is too low for this redeem.");
        // A refused redeem leaves the balance unchanged.
        assertEquals(5000, available(), 0);

        // The 250 card needs 25000 coins, more than the 15000 the score allowed, so a dialog names
        // the limit and Continue closes the screen.
        click(paytm, R.id.card_view_rs250);
        assertTrue(dialogText().contains("You can redeem up to 15000 coins."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(paytm.isFinishing());
    }

    @Test
    public void paypalAmountChosenThenDetailsCheckedAndRedeemedInDollars() {
        Activity list = payoutScreen(dashboard(2000), R.id.tv_paypal);
        click(list, R.id.card_view_rs100);
        Activity detail = follow(list);
        // The PayPal 100 card prefills 5, so PayPal amounts are in dollars.
        assertEquals("5", ((TextView) detail.findViewById(R.id.e_amount)).getText().toString());
        type(detail, R.id.e_name, "Asha");
        type(detail, R.id.e_email, "asha@example");
        type(detail, R.id.e_amount, "");
        // The checks run in order: missing fields first, then the minimum of 5, then the email
        // format, so the incomplete email is reported only once the amount passes.
        refused(detail, R.id.rechage_button, detail.getString(R.string.Hint_enter_details));
        type(detail, R.id.e_amount, "4");
        refused(detail, R.id.rechage_button, "The amount must be at least 5.");
        type(detail, R.id.e_amount, "5");
        refused(detail, R.id.rechage_button, detail.getString(R.string.Hint_enter_email));
        type(detail, R.id.e_email, "asha@example.com");
        click(detail, R.id.rechage_button);
        assertTrue(dialogText().contains("PayPal account asha@example.com"));
        // $5 costs 500 coins, which leaves 1500 of the 2000.
        confirm("500", RECEIVED);
        assertEquals(1500, available(), 0);
        assertEquals("9 asha@example.com 5 USD", kept());
    }

    @Test
    public void bankTransferNeedsEveryDetailAndTheMinimum() {
        Activity bank = payoutScreen(dashboard(150000), R.id.tv_bank);
        // With nothing entered, the bank form refuses with its details hint.
        refused(bank, R.id.rechage_button, bank.getString(R.string.Hint_alertbank_details));
        type(bank, R.id.bank_mobilenum, "9876543210");
        type(bank, R.id.bank_benefiname, "Asha");
        type(bank, R.id.bank_accno, "12345678");
        type(bank, R.id.bank_ifsc, "SBIN0001");
        type(bank, R.id.ammount, "999");
        refused(bank, R.id.rechage_button, "The amount must be at least 1000.");
        type(bank, R.id.ammount, "1000");
        click(bank, R.id.rechage_button);
        // 1000 rupees cost 100000 coins, leaving 50000 of the 150000.
        confirm("100000", RECEIVED);
        assertEquals(50000, available(), 0);
        // A bank redeem is type 6, and its number joins name, IFSC and account with #.
        assertEquals("6 Asha#SBIN0001#12345678 1000 INR", kept());
    }

    @Test
    public void rupeeGiftCardAboveTheCardsMinimum() {
        dashboard(60000);
        Activity detail = rupeeGiftCard();
        refused(detail, R.id.rechage_button, detail.getString(R.string.Hint_enter_details));
        type(detail, R.id.e_name, "Asha");
        type(detail, R.id.e_email, "asha@example.com");
        type(detail, R.id.e_amount, "499");
        refused(detail, R.id.rechage_button, "The amount must be at least 500.");
        type(detail, R.id.e_amount, "500");
        click(detail, R.id.rechage_button);
        // 500 rupees cost 50000 coins, leaving 10000 of the 60000.
        confirm("50000", RECEIVED);
        assertEquals(10000, available(), 0);
        // A gift card redeem is type 8, and its number joins the card name and the email with #.
        assertEquals("8 Allen Solly eGift Voucher#asha@example.com 500 INR", kept());
    }

    @Test
    public void dollarGiftCardCostsItsCoinsPerDollar() {
        Activity list = payoutScreen(dashboard(1000), R.id.tv_giftcard_other);
        Activity detail = giftCard(list, 1);
        type(detail, R.id.e_name, "Asha");
        type(detail, R.id.e_email, "asha@example.com");
        type(detail, R.id.e_amount, "0");
        refused(detail, R.id.rechage_button, "The amount must be at least 1.");
        type(detail, R.id.e_amount, "3");
        // The cost line updates as the amount is typed: 3 dollars at 100 coins each is 300.
        assertEquals("300 coins for $ 3", ((TextView) detail.findViewById(R.id.coins)).getText().toString());
        click(detail, R.id.rechage_button);
        confirm("300", RECEIVED);
        assertEquals(700, available(), 0);
        assertEquals("8 eBay eGift Voucher#asha@example.com 3 USD", kept());
    }

    @Test
    public void amountsPastWhatAnIntHoldsGetTheFormsMessageNotACrash() {
        MainActivity main = dashboard(150000);
        Activity bank = payoutScreen(main, R.id.tv_bank);
        // A blank amount counts as a missing detail, not as a number.
        fillBank(bank, " ");
        refused(bank, R.id.rechage_button, bank.getString(R.string.Hint_alertbank_details));
        List<Activity> forms = Arrays.asList(bank, rupeeGiftCard(), giftCard(payoutScreen(main, R.id.tv_giftcard_other), 1));
        // Name and email are filled and the amount left empty, so the amount typed in the loop
        // alone decides the message.
        fillDetails(forms.get(1), "");
        fillDetails(forms.get(2), "");
        // 30000000 costs 3000000000 coins, past an int: the cost must not wrap below the balance.
        for (String amount : new String[]{"30000000", "99999999999"}) {
            for (Activity form : forms) {
                type(form, form == bank ? R.id.ammount : R.id.e_amount, amount);
                refused(form, R.id.rechage_button, "You do not have enough coins.");
            }
        }
        Activity paypal = paypalDetail(main);
        fillDetails(paypal, "99999999999");
        // On PayPal, the oversized amount is refused with the details hint instead of the coin
        // message.
        refused(paypal, R.id.rechage_button, paypal.getString(R.string.Hint_enter_details));
    }

    @Test
    public void aRedeemAnswerThatCannotBeReadShowsTheError() {
        // All four payout routes are made unreadable before the dashboard is built.
        for (String path : new String[]{"Redeem/Paytm", "Redeem/Paypal", "Redeem/Bank", "Redeem/GiftCard"}) {
            StubServer.ROUTES.put(path, (request, state) -> Reply.plain(new JsonObject()));
        }
        MainActivity main = dashboard(150000);
        String error = main.getString(R.string.common_error);
        click(payoutScreen(main, R.id.tv_paytm), R.id.card_view_rs100);
        confirm("10000", error);
        Activity paypal = paypalDetail(main);
        fillDetails(paypal, "5");
        click(paypal, R.id.rechage_button);
        confirm("500", error);
        Activity bank = payoutScreen(main, R.id.tv_bank);
        fillBank(bank, "1000");
        click(bank, R.id.rechage_button);
        confirm("100000", error);
        Activity card = rupeeGiftCard();
        fillDetails(card, "500");
        click(card, R.id.rechage_button);
        confirm("50000", error);
        card = giftCard(payoutScreen(main, R.id.tv_giftcard_other), 1);
        fillDetails(card, "3");
        click(card, R.id.rechage_button);
        confirm("300", error);
        // The progress bar is hidden again after the error.
        assertEquals(View.GONE, card.findViewById(R.id.pbar).getVisibility());
    }
}
