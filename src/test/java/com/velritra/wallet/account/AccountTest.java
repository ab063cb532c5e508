/*
 * Drives the account screens under Robolectric against the stub server: registration with its
 * field checks and referral codes, sign-in, the code check (typed in, arriving by SMS, and after a
 * resend), forgot password and the terms page. Each test builds screens with launch or follow,
 * types into fields and clicks. It then waits with idleUntil for a dialog text or a started
 * activity, because server replies arrive as main-looper callbacks. Some tests replace a route in
 * StubServer.ROUTES with one that answers an empty JSON object, to reach the app's common error.
 * What each flow stored is then read back from the server's users, its outbox of sent texts and
 * its settings, and from the app's preferences.
 */
package com.velritra.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.WalletTest;
import com.velritra.wallet.activities.ForgotPassword;
import com.velritra.wallet.activities.MainActivity;
import com.velritra.wallet.activities.OTPActivity;
import com.velritra.wallet.activities.RegisterActivity;
import com.velritra.wallet.activities.StartActivity;
import com.velritra.wallet.activities.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.Reply;
import stubserver.StubServer;

public class AccountTest extends WalletTest {

    @Before
    public void permissions() {
        grantPermissions();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click, so work the click posts runs before the caller checks
     * a dialog or the next screen.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does not idle the looper; each caller follows it with startedClass or idleUntil, which do.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Peeks rather than takes the intent, so it stays queued and a later follow could still start
     * that activity; fails through idleUntil if nothing is started within its time limit.
     */
    private static String startedClass(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Takes whatever screen the launcher starts. With no signed-in user in the preferences, the
     * callers use it as the registration screen.
     */
    private static Activity registrationFromStart() {
        StartActivity start = launch(StartActivity.class);
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        return follow(start);
    }

    @Test
    public void registerNewAccountAfterTheFieldChecks() {
        Activity register = registrationFromStart();
        // Each row holds a field id as a string (null for no typing), the text to type, and the
        // message the next sign-up click must show. Fields are filled one at a time, so every
        // click gets one check further: with nothing typed the mobile check fails, then the name,
        // then the password, then the two-letter password "ab" fails the length limit, and
        // "secret1" reaches the terms check.
        String[][] steps = {
                {null, null, register.getString(R.string.empty_mobileNumber)},
                {"" + R.id.user_mobile, "9000000001", register.getString(R.string.empty_user_name)},
                {"" + R.id.user_name, "Ravi", register.getString(R.string.empty_password)},
                {"" + R.id.password, "ab", register.getString(R.string.limit_password)},
                {"" + R.id.password, "secret1", register.getString(R.string.terms_accept)},
        };
        for (String[] step : steps) {
            if (step[0] != null) {
                type(register, Integer.parseInt(step[0]), step[1]);
            }
            click(register, R.id.signUp_btn);
            // The dialog text is passed as the failure message, so a failing step shows what the
            // dialog said instead.
            assertTrue(dialogText(), dialogText().contains(step[2]));
        }

        ((CheckBox) register.findViewById(R.id.termCheckbox)).setChecked(true);
        click(register, R.id.signUp_btn);
        // With the terms box ticked, every check passes and a confirmation dialog shows the typed
        // number; btn_yes confirms it.
        assertTrue(dialogText().contains("9000000001"));
        clickInDialog(R.id.btn_yes);

        assertEquals(OTPActivity.class.getName(), startedClass(register));
        JsonObject user = server.userByMobile("9000000001");
        // The stored RegisterId must match the one the server gave the new user. IsVerify is false
        // because the code has not been checked yet.
        assertEquals(user.get("RegisterId").getAsInt(), prefs().getInt("RegisterId", 0));
        assertEquals("Ravi", prefs().getString("Name", null));
        assertEquals("Login", prefs().getString("Login", null));
        assertFalse(prefs().getBoolean("IsVerify", true));

        // A second sign-up with the same number must be refused by the server. idleUntil throws if
        // the message never appears, so no assert is needed.
        Activity again = launch(RegisterActivity.class);
        type(again, R.id.user_mobile, "9000000001");
        type(again, R.id.user_name, "Ravi");
        type(again, R.id.password, "secret1");
        ((CheckBox) again.findViewById(R.id.termCheckbox)).setChecked(true);
        click(again, R.id.signUp_btn);
        clickInDialog(R.id.btn_yes);
        idleUntil(() -> dialogText().contains("already registered"));
    }

    @Test
    public void referralCodeAtSignUpMustBeKnownAndLinksTheParent() {
        // Kiran must exist on the server before sign-up, so that a known referral code is
        // available for the second attempt.
        server.addUser("9000000004", "secret4", "Kiran");
        Activity register = registrationFromStart();
        type(register, R.id.user_mobile, "9000000005");
        type(register, R.id.user_name, "Lata");
        type(register, R.id.password, "secret5");
        ((CheckBox) register.findViewById(R.id.termCheckbox)).setChecked(true);
        // REF9999 matches no user, so the server refuses the sign-up with the message awaited
        // below.
        type(register, R.id.referral_number, "REF9999");
        click(register, R.id.signUp_btn);
        clickInDialog(R.id.btn_yes);
        idleUntil(() -> dialogText().contains("This referral code is not valid."));

        // Refused, the number is still free: the same sign-up with Kiran's code goes through.
        type(register, R.id.referral_number, "ref1001");
        click(register, R.id.signUp_btn);
        clickInDialog(R.id.btn_yes);
        assertEquals(OTPActivity.class.getName(), startedClass(register));
        // On success the parent's name and number are stored from the server's reply.
        assertEquals("Kiran", prefs().getString("ParentName", null));
        assertEquals("9000000004", prefs().getString("ParentNumber", null));
    }

    @Test
    public void signInWithTheRightPasswordOnly() {
        // addUser returns the server's user object; marking it verified is what sends the sign-in
        // to MainActivity below instead of to the code screen.
        server.addUser("9000000002", "secret2", "Meera").addProperty("IsVerify", true);
        // first_time is set before launch, as signIn in WalletTest does, and the next assertion
        // checks that the sign-in button is then shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTime", Context.MODE_PRIVATE)
                .edit().putBoolean("first_time", true).commit();
        Activity register = launch(RegisterActivity.class);
        assertEquals(View.VISIBLE, register.findViewById(R.id.signIn_btn).getVisibility());

        type(register, R.id.user_mobile, "9000000002");
        type(register, R.id.password, "wrong-one");
        click(register, R.id.signIn_btn);
        idleUntil(() -> dialogText().contains("Wrong mobile number or password."));

        type(register, R.id.password, "secret2");
        click(register, R.id.signIn_btn);
        assertEquals(MainActivity.class.getName(), startedClass(register));
        assertTrue(prefs().getBoolean("IsVerify", false));
        assertEquals("Meera", prefs().getString("Name", null));
    }

    @Test
    public void unreadableSignUpAndSignInRepliesShowTheCommonError() {
        // Both routes answer with an empty JSON object, which the app cannot read as a result, so
        // sign-up and sign-in should each end in the common error.
        StubServer.ROUTES.put("User/Register", (request, state) -> Reply.plain(new JsonObject()));
        StubServer.ROUTES.put("User/Login", (request, state) -> Reply.plain(new JsonObject()));
        Activity register = launch(RegisterActivity.class);
        String error = register.getString(R.string.common_error);
        type(register, R.id.user_mobile, "9000000006");
        type(register, R.id.user_name, "Nila");
        type(register, R.id.password, "secret6");
        ((CheckBox) register.findViewById(R.id.termCheckbox)).setChecked(true);
        click(register, R.id.signUp_btn);
        clickInDialog(R.id.btn_yes);
        idleUntil(() -> dialogText().contains(error));
        assertEquals(View.VISIBLE, register.findViewById(R.id.btn_ll).getVisibility());
        // The error dialog is dismissed so that the next dialogText reads the sign-in failure, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        click(register, R.id.createOld);
        click(register, R.id.signIn_btn);
        idleUntil(() -> dialogText().contains(error));
        assertEquals(View.VISIBLE, register.findViewById(R.id.btn_ll).getVisibility());
        // The screen must stay open after the failed sign-in.
        assertFalse(register.isFinishing());
    }

    /**
     * signedInUser leaves IsVerify true, so it is set back to false before the code screen opens.
     * The wait holds until the server has sent its text and the screen's main layout shows.
     */
    private OTPActivity otpScreen() {
        signedInUser();
        prefs().edit().putBoolean("IsVerify", false).commit();
        OTPActivity otp = launch(OTPActivity.class);
        idleUntil(() -> !server.outbox.isEmpty()
                && otp.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        return otp;
    }

    /**
     * Takes the six characters after the first ": " of the newest text in the outbox: for a text
     * ending in ": 482913" it returns "482913".
     */
    private String lastCode() {
        String sms = server.outbox.get(server.outbox.size() - 1);
        return sms.substring(sms.indexOf(": ") + 2, sms.indexOf(": ") + 8);
    }

    @Test
    public void typedCodeVerifiesAndWrongCodeShowsServersMessage() {
        OTPActivity otp = otpScreen();

        // Types a code that cannot be the real one: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(otp, R.id.enter_otp, "000000".equals(lastCode()) ? "111111" : "000000");
        click(otp, R.id.verify);
        idleUntil(() -> dialogText().contains("The code is wrong"));

        type(otp, R.id.enter_otp, lastCode());
        click(otp, R.id.verify);
        assertEquals(MainActivity.class.getName(), startedClass(otp));
        assertTrue(prefs().getBoolean("IsVerify", false));
    }

    @Test
    public void unreadableVerifyReplyShowsTheCommonError() {
        OTPActivity otp = otpScreen();
        // The route is swapped after the screen has already received its code, so only the verify
        // reply is unreadable; IsVerify must stay false.
        StubServer.ROUTES.put("TFactor/Verify", (request, state) -> Reply.plain(new JsonObject()));
        type(otp, R.id.enter_otp, lastCode());
        click(otp, R.id.verify);
        idleUntil(() -> dialogText().contains(otp.getString(R.string.common_error)));
        assertFalse(prefs().getBoolean("IsVerify", true));
    }

    @Test
    public void codeArrivingBySmsFillsInAndVerifies() {
        OTPActivity otp = otpScreen();
        // Everything after the first ": " of the first sent text becomes the SMS body, so the
        // app's receiver extracts the code itself.
        String sms = server.outbox.get(0);

        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra carries an array of raw PDUs, each a byte array, and format names their
        // encoding; smsPdu builds one in that encoding.
        received.putExtra("pdus", new Object[]{smsPdu(sms.substring(sms.indexOf(": ") + 2))});
        received.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(received);

        assertEquals(MainActivity.class.getName(), startedClass(otp));
        // The receiver must have written the code into the field before the verification started
        // MainActivity.
        assertEquals(lastCode(), ((EditText) otp.findViewById(R.id.enter_otp)).getText().toString());
    }

    @Test
    public void resendAfterTheCountdownAndOnlyTheLatestCodeVerifies() {
        OTPActivity otp = otpScreen();
        String first = lastCode();
        assertEquals(View.GONE, otp.findViewById(R.id.resend_layout).getVisibility());

        // Moves the looper's clock forward 101 seconds so that the resend countdown runs out; the
        // next assertion checks that the resend option then appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend_layout).getVisibility());
        click(otp, R.id.resend_layout);
        // The wait holds until the second text has been sent and the resend option is hidden
        // again.
        idleUntil(() -> server.outbox.size() == 2 && otp.findViewById(R.id.resend_layout).getVisibility() == View.GONE);

        // The new code may equal the old one by chance; only when they differ is the old code
        // tried, and it must be refused.
        if (!first.equals(lastCode())) {
            type(otp, R.id.enter_otp, first);
            click(otp, R.id.verify);
            idleUntil(() -> dialogText().contains("The code is wrong"));
        }
        type(otp, R.id.enter_otp, lastCode());
        click(otp, R.id.verify);
        assertEquals(MainActivity.class.getName(), startedClass(otp));
    }

    @Test
    public void forgotPasswordForKnownAndUnknownNumbers() {
        // Only 9000000003 is known to the server; 9000000009 is not.
        server.addUser("9000000003", "secret3", "Kiran");
        Activity register = launch(RegisterActivity.class);
        register.findViewById(R.id.forgotPass).performClick();
        Activity forgot = follow(register);
        assertEquals(ForgotPassword.class, forgot.getClass());

        type(forgot, R.id.mobilenum, "9000000009");
        click(forgot, R.id.send_button);
        idleUntil(() -> dialogText().contains("No account has this mobile number."));
        // btn_continue closes the message, and the screen must stay open so the number can be
        // corrected.
        clickInDialog(R.id.btn_continue);
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.mobilenum, "9000000003");
        click(forgot, R.id.send_button);
        idleUntil(() -> dialogText().contains("sent to your mobile number"));
        // The server's text to the known number carries the stored password.
        assertTrue(server.outbox.get(0).contains("secret3"));
    }

    @Test
    public void unreadableForgotPasswordReplyShowsTheCommonError() {
        StubServer.ROUTES.put("User/ForgotPassword", (request, state) -> Reply.plain(new JsonObject()));
        Activity forgot = launch(ForgotPassword.class);
        type(forgot, R.id.mobilenum, "9000000003");
        click(forgot, R.id.send_button);
        idleUntil(() -> dialogText().contains(forgot.getString(R.string.common_error)));
        // After the unreadable reply the send button is still shown, so the user can try again.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.send_button).getVisibility());
    }

    @Test
    public void termsPageOpensTheUrlThatStartStored() {
        // Goes through the launcher so that StartActivity fetches the settings and stores the
        // terms URL before registration opens.
        Activity register = registrationFromStart();
        register.findViewById(R.id.checkbox_title).performClick();
        Activity terms = follow(register);
        assertEquals(TermsActivity.class, terms.getClass());
        WebView page = terms.findViewById(R.id.info_webview);
        // The loaded URL must equal the settings value the server handed out.
        assertEquals(server.settings().get("terms_services_privacy_policy_url").getAsString(),
                shadowOf(page).getLastLoadedUrl());
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) carrying the text, as the radio hands it to the app. */
    private static byte[] smsPdu(String text) {
        // The header bytes are written in a fixed order and stay the same for every text. Only the
        // length byte and the packed characters that follow depend on the text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(10);
        pdu.write(0x81);
        for (int b : new int[]{0x90, 0x78, 0x56, 0x34, 0x12}) {
            pdu.write(b);
        }
        pdu.write(0x00);
        pdu.write(0x00);
        for (int b : new int[]{0x62, 0x21, 0x81, 0x51, 0x35, 0x00, 0x00}) {
            pdu.write(b);
        }
        // The length byte counts characters, not packed bytes. A ByteArrayOutputStream keeps only
        // the low eight bits of a write, so a text over 255 characters would record a wrapped
        // length.
        pdu.write(text.length());
        // Packs the low seven bits of each character end to end, least significant first. For
        // "AB": 0x41 fills bits 0 to 6 and 0x42 is shifted up by 7, giving 0x2141 with 14 bits;
        // the low byte 0x41 is written, leaving 0x21 with 6 bits.
        int bits = 0;
        int value = 0;
        for (char c : text.toCharArray()) {
            value |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(value & 0xff);
                value >>>= 8;
                bits -= 8;
            }
        }
        // Writes the bits left over after the last full byte. In the "AB" example this writes the
        // final 0x21.
        if (bits > 0) {
            pdu.write(value & 0xff);
        }
        return pdu.toByteArray();
    }
}
