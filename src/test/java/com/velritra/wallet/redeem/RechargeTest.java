/*
 * Robolectric tests of the recharge payout. Spinners choose the recharge type, the provider and
 * the plan kind, and the button checks its inputs in a fixed order before confirming the coin
 * cost. Each stored redeem is compared through brief(), which keeps only its type, operator,
 * number and price. Oversized amounts and an unreadable server answer are also covered.
 */
package com.velritra.wallet.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.activities.RechargeActivity;

import org.junit.Test;

import stubserver.Reply;
import stubserver.StubServer;

public class RechargeTest extends RedeemBase {

    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // The main looper is idled so the selection's listener has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeIsCheckedInOrderThenRedeemedFromTheBalance() {
        Activity recharge = payoutScreen(dashboard(10000), R.id.tv_recharge);
        assertEquals(RechargeActivity.class, recharge.getClass());
        // Opening the recharge screen has stored the allowed balance in LastBalance.
        assertEquals("10000", prefs().getString("LastBalance", null));
        // The checks run in order: provider, amount, the minimum of 10, and the coin limit (101
        // costs 10100 of 10000). Then comes a minimum of 100 once the plan kind and provider are
        // changed.
        refused(recharge, R.id.rechage_button, recharge.getString(R.string.Hint_alert_choose_provider));
        choose(recharge, R.id.spin_select, 1);
        refused(recharge, R.id.rechage_button, recharge.getString(R.string.Hint_alert_balance));
        type(recharge, R.id.e_amount, "9");
        refused(recharge, R.id.rechage_button, "The amount must be at least 10.");
        type(recharge, R.id.e_amount, "101");
        refused(recharge, R.id.rechage_button, "You can redeem up to 10000 coins.");
        choose(recharge, R.id.prepostselect, 1);
        choose(recharge, R.id.spin_select, 2);
        type(recharge, R.id.e_amount, "99");
        refused(recharge, R.id.rechage_button, recharge.getString(R.string.alertDTHPOST));
        type(recharge, R.id.e_amount, "100");
        click(recharge, R.id.rechage_button);
        // 100 rupees cost the whole 10000 coins, leaving 0.
        confirm("10000", "Your redeem request has been received.");

        assertEquals(0, available(), 0);
        assertEquals("0.0", prefs().getString("AvailableBalance", null));
        // No number was typed, yet the kept number is the same 9876543210 that the Paytm dialog
        // shows.
        assertEquals("{\"Type\":2,\"Operator\":\"BPOS\",\"RedeemNumber\":\"9876543210\",\"RedeemPrice\":100}",
                brief(lastRedeem()));
    }

    @Test
    public void eachRechargeTypeSendsItsTypeOperatorAndNumber() {
        Activity recharge = payoutScreen(dashboard(20000), R.id.tv_recharge);
        String[][] cases = {
                // type, provider, number, amount, what the server keeps
                {"1", "3", "DTH42", "100", "{\"Type\":3,\"Operator\":\"TS\",\"RedeemNumber\":\"DTH42\",\"RedeemPrice\":100}"},
                {"2", "5", "DC77", "10", "{\"Type\":4,\"Operator\":\"VFD\",\"RedeemNumber\":\"DC77\",\"RedeemPrice\":10}"},
                {"3", "2", "2345678", "20", "{\"Type\":5,\"Operator\":\"BSL\",\"RedeemNumber\":\"2345678\",\"RedeemPrice\":20}"},
                {"0", "6", null, "10", "{\"Type\":1,\"Operator\":\"VF\",\"RedeemNumber\":\"9876543210\",\"RedeemPrice\":10}"},
        };
        // Each case picks the type and provider, then types a number unless the number field is
        // disabled, as it is for type 0.
        for (String[] c : cases) {
            choose(recharge, R.id.spin_mobile, Integer.parseInt(c[0]));
            choose(recharge, R.id.spin_select, Integer.parseInt(c[1]));
            if (c[2] != null) {
                type(recharge, R.id.e_number, c[2]);
            } else {
                assertFalse(recharge.findViewById(R.id.e_number).isEnabled());
            }
            type(recharge, R.id.e_amount, c[3]);
            click(recharge, R.id.rechage_button);
            // The coin cost is the amount times 100.
            confirm(String.valueOf(Integer.parseInt(c[3]) * 100), "Your redeem request has been received.");
            assertEquals(c[4], brief(lastRedeem()));
        }
        // The cases cost 10000 + 1000 + 2000 + 1000 = 14000 coins.
        assertEquals(20000 - 14000, available(), 0);
    }

    @Test
    public void amountsPastWhatAnIntHoldsAndAnUnreadableAnswerGetTheFormsMessages() {
        StubServer.ROUTES.put("Redeem/NewRedeem", (request, state) -> Reply.plain(new JsonObject()));
        Activity recharge = payoutScreen(dashboard(10000), R.id.tv_recharge);
        choose(recharge, R.id.spin_select, 1);
        // A blank amount gets the enter-amount message.
        type(recharge, R.id.e_amount, " ");
        refused(recharge, R.id.rechage_button, recharge.getString(R.string.Hint_alert_balance));
        // 30000000 costs 3000000000 coins, past an int: the cost must not wrap below the balance.
        for (String amount : new String[]{"30000000", "99999999999"}) {
            type(recharge, R.id.e_amount, amount);
            // Oversized amounts are refused by the coin limit, not by the minimum.
            refused(recharge, R.id.rechage_button, "You can redeem up to 10000 coins.");
        }
        type(recharge, R.id.e_amount, "100");
        click(recharge, R.id.rechage_button);
        confirm("10000", recharge.getString(R.string.common_error));
        // The unreadable answer leaves the balance untouched.
        assertEquals(10000, available(), 0);
    }

    private static String brief(JsonObject redeem) {
        // Copies only the four compared keys, so other fields on the stored redeem do not affect
        // the comparison, and the key order is fixed by the array.
        JsonObject out = new JsonObject();
        for (String key : new String[]{"Type", "Operator", "RedeemNumber", "RedeemPrice"}) {
            out.add(key, redeem.get(key));
        }
        return out.toString();
    }
}
