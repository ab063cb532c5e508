/*
 * Collects a payee name, email and amount for a PayPal redemption, checks them against a preset
 * minimum and the stored balance, asks the user to confirm, then sends an encrypted request and
 * stores the balances the server returns. onCreate wires the views, reads the preset amount from
 * the launching intent and loads a banner ad when a unit id is configured. The submit button leads
 * through validateAndSubmit to showRedeemDialog, whose yes button goes through onRedeemConfirmed
 * to sendRedeemRequest. Shared preferences carry state between these steps, and back presses are
 * ignored while the request is pending.
 */
package com.velritra.wallet.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.RechargeErrorDialog;
import com.velritra.wallet.dialogs.RechargeSuccessDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaypalDetailActivity extends AppCompatActivity {

	MyEditText nameInput;
	MyEditText amountInput;
	MyEditText emailInput;
	/**
	 * Preset amount in currency units, taken from the intent. It is the minimum the typed amount
	 * must reach, and the request sends this field rather than the typed text.
	 */
	int amount;
	/**
	 * Set by sendRedeemRequest; onBackPressed reads it together with requestPending.
	 */
	Call<String> paypalCall;
	/**
	 * True from just before enqueue until either callback runs.
	 */
	boolean requestPending;
	SharedPreferences prefs;
	/**
	 * Always this activity, assigned in onCreate before any other field that needs a context.
	 */
	AppCompatActivity context;
	private ApiInterface apiService;
	private Toolbar toolbar;
	NetworkChecker networkUtils;
	ProgressBar progressBar;
	LinearLayout detailsLayout;
	MyButton_lato_bold submitButton;
	AdView adView;
	LinearLayout adContainer;

	/**
	 * Used as the no-button handler of the redeem dialog; the view parameter only matches the
	 * listener shape.
	 */
	private static void dismissDialog(Dialog dialog, View v)
	{
		dialog.dismiss();
	}

	/**
	 * Runs on submit; any failed check ends in a GeneralDialog with the matching hint. For
	 * example, with a preset amount of 5, typing 3 gives Hint_alert_less with bbb replaced by 5,
	 * and typing abc is caught as a number format error.
	 */
	private void validateAndSubmit(View v)
	{
		String message;

		// Checks run in order: empty name, email or amount first, then the amount minimum, then the
		// email format. Only the first failing check is reported. An amount that is not a number an
		// int holds is refused as an empty one.
		try {
			if ((nameInput.getText().toString().equals(""))
					|| (emailInput.getText().toString().equals("")) || amountInput.getText().toString().trim().equals("")) {
				message = getString(R.string.Hint_enter_details);
			} else if (amount > Integer.parseInt(amountInput.getText().toString()
					.trim())) {

				message = getString(R.string.Hint_alert_less).replace("bbb",
						String.valueOf(amount));
			} else if (!isValidEmail(emailInput.getText().toString().trim())) {
				message = getString(R.string.Hint_enter_email);
			} else {
				// Returning here skips the message dialog below, so only the confirmation dialog
				// appears.
				showRedeemDialog();
				return;
			}
		} catch (NumberFormatException e) {
			message = getString(R.string.Hint_enter_details);
		}

		showMessageDialog(message, 0);
	}

	/**
	 * Disables the whole form while a request runs, so the same details cannot be submitted a
	 * second time.
	 */
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		setViewEnabled(detailsLayout, false);
	}

	/**
	 * Recurses through every descendant, because disabling a ViewGroup alone leaves its children
	 * clickable.
	 */
	private void setViewEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				setViewEnabled(group.getChildAt(i), enabled);
			}
		}
	}

	/**
	 * Called from every response path, re-enabling the form for another attempt.
	 */
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
		setViewEnabled(detailsLayout, true);
	}

	/**
	 * Builds the banner in code and adds it to the container before the load request starts, so
	 * the ad can appear once it arrives.
	 */
	public void loadAd()
	{
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		AdConfig adConfig = new AdConfig(context);
		adView.setAdUnitId(adConfig.getBannerAdUnitId());
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("").build();
		adView.loadAd(adRequest);
	}

	/**
	 * Shows the server's success message. Like the other dialog helpers here, it cannot be
	 * cancelled by back or outside touches, and it is not shown once the activity is finishing,
	 * which avoids showing a dialog on a window that is going away.
	 */
	private void showSuccessDialog(String detail)
	{
		Dialog dialog;
		dialog = new RechargeSuccessDialog(this.context, detail);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Generic message dialog with a single OK button. The close flag is passed straight through to
	 * GeneralDialog.
	 */
	private void showMessageDialog(String message, int close)
	{
		Dialog dialog;
		dialog = new GeneralDialog(context, message, context.getString(R.string.ok), 1, close);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Shows a server error together with the HTTP status code as text.
	 */
	private void showServerErrorDialog(String message, String statusCode, String title)
	{
		Dialog dialog;
		dialog = new ServerErrorDialog(this.context, message, statusCode, title, 1);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Null or empty input returns false before the pattern runs; otherwise the whole text must
	 * match Patterns.EMAIL_ADDRESS.
	 */
	public static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Sends only when a connection is present. The confirmation dialog is dismissed in both cases,
	 * and when offline the internet_error message replaces it.
	 */
	private void onRedeemConfirmed(Dialog dialog, View v)
	{
		if (networkUtils.isConnected()) {
			sendRedeemRequest();
			dialog.dismiss();
		} else {
			dialog.dismiss();
			showMessageDialog(getString(R.string.internet_error), 0);
		}
	}

	private void showInfoDialog(String message, int close)
	{
		Dialog dialog;
		dialog = new RechargeErrorDialog(this.context, message, close);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Converts the amount to coins and confirms only if the stored balance covers them; otherwise
	 * it shows the balance alert.
	 */
	private void showRedeemDialog()
	{
		Dialog dialog;
		MyTextView_lato_bold dialogTitle;
		MyTextView_lato_bold dialogMessage;
		MyButton_lato_bold yesBtn;
		MyButton_lato_bold noBtn;

		// For example, an amount of 5 with a currency_amount_other of 100 gives 500 coins.
		int coins = amount * getResources().getInteger(R.integer.currency_amount_other);
		// Stored before the balance check; sendRedeemRequest later reads this key back as the
		// request's Amount.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("coins", String.valueOf(coins));
		editor.commit();
		// LastBalance is a decimal string defaulting to "0". With a balance of 450 and 500 coins,
		// the check fails and alert_balance is shown with aaa replaced by 450.
		if (Double.parseDouble(prefs.getString("LastBalance", "0")) >= coins) {
			dialog = new Dialog(this.context, R.style.WeekDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_redeem);
			dialog.setCanceledOnTouchOutside(false);

			if (!isFinishing()) {
				dialog.show();
			}

			// Views are looked up on the dialog, which works once setContentView has run.
			dialogTitle = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
			dialogMessage = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
			yesBtn = (MyButton_lato_bold) dialog.findViewById(R.id.btn_yes);
			noBtn = (MyButton_lato_bold) dialog.findViewById(R.id.btn_no);

			// bbb becomes the coin count and nnn the trimmed email in the confirmation text.
			String msg = context.getString(R.string.redeem_dialog_paypal).replace("bbb", String.valueOf(coins).trim()).replace("nnn", emailInput.getText().toString().trim());

			dialogMessage.setText(msg);
			yesBtn.setOnClickListener(view -> onRedeemConfirmed(dialog, view));
			noBtn.setOnClickListener(view -> PaypalDetailActivity.dismissDialog(dialog, view));

		} else {
			showMessageDialog(getString(R.string.alert_balance).replace("aaa", prefs.getString("LastBalance", "0")), 1);
		}
	}

	/**
	 * Builds the request JSON from preferences and inputs, encrypts it, posts it and handles the
	 * reply on the callback.
	 */
	private void sendRedeemRequest() {
		showProgress();
		/*creating request body for retrofit*/
		JSONObject jsonObject = new JSONObject();
		try {
			// Missing ids default to 0 and a missing UniqueId to an empty string.
			jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
			jsonObject.put("DeviceId", prefs.getInt("DeviceId", 0));
			jsonObject.put("UserName", nameInput.getText().toString().trim());
			jsonObject.put("AmountInCurrency", amount);
			// Depends on showRedeemDialog having stored "coins" first.
			jsonObject.put("Amount", Double.parseDouble(prefs.getString("coins", "0")));
			jsonObject.put("CurrencyType", getResources().getString(R.string.US));
			jsonObject.put("Email", emailInput.getText().toString().trim());
			jsonObject.put("UniqueId", prefs.getString("UniqueId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = null;
		try {
			// The encrypted JSON text is sent as a plain-text body.
			body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), context));
		} catch (Exception e) {
		}
		paypalCall = apiService.Paypal(body);
		// Set before enqueue so that onBackPressed blocks back navigation from the start of the
		// call.
		requestPending = true;
		paypalCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				requestPending = false;
				/*api call success*/
				if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
					String json = response.body().toString();
					JSONObject localJsonObject = null;
					try {
						try {
							// A decrypt or parse failure leaves localJsonObject null, which leads
							// to the common_error message below.
							localJsonObject = new JSONObject(Crypto.decrypt(json, context));
						} catch (Exception e) {

						}
						/*after success store the updated balances*/
						if (localJsonObject == null) {
							showMessageDialog(context.getString(R.string.common_error), 0);
						} else if (localJsonObject.getBoolean("Status")) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("Balance", String.valueOf(localJsonObject.getDouble("Balance")));
							editor.putString("Bonus", String.valueOf(localJsonObject.getDouble("Bonus")));
							editor.putString("InvalidBalance", String.valueOf(localJsonObject.getDouble("InvalidBalance")));
							editor.putString("Redeem", String.valueOf(localJsonObject.getDouble("Redeem")));
							editor.putString("RefferalTotal", String.valueOf(localJsonObject.getDouble("RefferalTotal")));
							// AvailableBalance is Balance plus Bonus plus RefferalTotal, minus
							// Redeem and InvalidBalance; for example, 100 + 20 + 10 − (30 + 5) =
							// 95.
							editor.putString("AvailableBalance", String.valueOf(
									Double.valueOf(localJsonObject.getDouble("Balance")
											+
											localJsonObject.getDouble("Bonus") +
											localJsonObject.getDouble("RefferalTotal") -
											(localJsonObject.getDouble("Redeem") +
													localJsonObject.getDouble("InvalidBalance")))));
							editor.commit();
							showSuccessDialog(localJsonObject.getString("Message"));
						} else {
							showInfoDialog(localJsonObject.getString("Message"), 0);
						}
					} catch (JSONException e) {
					}
					// Sits after the try, so the form is re-enabled even when a JSON field is
					// missing.
					hideProgress();
				}
				/*api call failure*/
				else if (response.code() == context.getResources().getInteger(R.integer.SERVER_404)) {
					hideProgress();
					showServerErrorDialog(context.getString(R.string.common_error), String.valueOf(context.getResources().getInteger(R.integer.SERVER_404)), null);
				} else {
					hideProgress();
					try {
						// Other codes show the error body's Message; a body that is not JSON, or
						// has no Message, falls back to common_error.
						JSONObject jObjError = new JSONObject(response.errorBody().string());
						showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);

					} catch (Exception e) {
						showMessageDialog(context.getString(R.string.common_error), 0);
					}

				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				hideProgress();
				requestPending = false;
				showMessageDialog(context.getString(R.string.common_error), 0);
			}
		});


	}

	@Override
	public void onBackPressed() {
		// Back is swallowed only when a call exists, has been executed and is still pending; in
		// every other case normal back handling runs.
		if (paypalCall == null || !paypalCall.isExecuted() || !requestPending)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypaldetail);
		context = this;
		networkUtils = new NetworkChecker(context);
		prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
		apiService = ApiFactory.createApi(context);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.giftcards_detail));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the toolbar's up arrow through the same pending-request guard.
				onBackPressed();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.pbar);
		nameInput = (MyEditText) findViewById(R.id.e_name);
		amountInput = (MyEditText) findViewById(R.id.e_amount);
		emailInput = (MyEditText) findViewById(R.id.e_email);
		// The extra key is spelled as the sender uses it. Without the extra, amount is 0, so the
		// minimum check passes any non-negative typed amount.
		amount = getIntent().getIntExtra("ammount", 0);
		amountInput.setText(String.valueOf(amount));
		submitButton = (MyButton_lato_bold) findViewById(R.id.rechage_button);
		submitButton.setText(getString(R.string.submit));
		nameInput.setHint(getString(R.string.hint_name));
		amountInput.setHint(getString(R.string.hint_recharg_amt));
		emailInput.setHint(getString(R.string.hint_email_id));
		detailsLayout = (LinearLayout) findViewById(R.id.details_layout);
		submitButton.setOnClickListener(view -> validateAndSubmit(view));
		adContainer = (LinearLayout) findViewById(R.id.adView);
		AdConfig ad = new AdConfig(context);
		// The banner is loaded only when a unit id is configured; otherwise its container is
		// hidden so it takes no space.
		if (ad.getBannerAdUnitId() != null) {
			loadAd();
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}




}
