/*
 * Binds a list of Booking offers into a RecyclerView with one extra footer row, and routes taps on
 * an offer to the flow for its action type. getItemViewType returns a layout resource as the view
 * type, createOfferViewHolder inflates that layout, and bindOffer fills the row and attaches a
 * click listener. For an active offer, that listener dispatches on action types 1 to 8 to the
 * start and handle methods. Those methods gate launches on isVersionBlocked, isPackageInstalled
 * and the offer's version against its installed version, and show a GeneralDialog instead when a
 * check fails. Before launching they write flags such as isItemRemove and position to the MyReward
 * SharedPreferences, which is also read here for the country code, the dialog switches and the ids
 * put into intents.
 */
package com.velritra.wallet.adapters;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.InstallActivity;
import com.velritra.wallet.activities.Offerwall;
import com.velritra.wallet.activities.OpenActivity;
import com.velritra.wallet.activities.VisitOfferActivity;
import com.velritra.wallet.activities.VisitOpenOfferActivity;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.GeneralDialogFactory;
import com.velritra.wallet.model.Booking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter {

    /**
     * Opened from the private MyReward file in the constructor. Read for CountryCode, the two
     * dialog switches and the ids passed to quiz and action launches; written with isItemRemove,
     * isActivityLeave, position and VOfferId before launches.
     */
    SharedPreferences prefs;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and bindOffer.
     */
    private ArrayList<Booking> offers;
    List items = new ArrayList();
    /**
     * Version codes that each offer's required version is compared against; an empty list means no
     * offer is ever version-blocked or given the green lock.
     */
    ArrayList<Integer> versionCodes;
    private AppCompatActivity activity;
    private static LayoutInflater inflater;

    /**
     * The activity is used later by every click handler for strings, dialogs and startActivity, so
     * the adapter is tied to it.
     */
    public OfferAdapter(AppCompatActivity activity, ArrayList<Booking> offers, ArrayList<Integer> versionCodes) {
        this.activity = activity;
        this.offers = offers;
        this.versionCodes = versionCodes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = activity.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the layout id chosen by getItemViewType.
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is an OfferViewHolder, the footer included, so the cast holds for both row
        // types.
        bindOffer((OfferViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer: with 3 offers the count is 4 and position 3 is the footer.
        return offers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id itself serves as the view type, so createOfferViewHolder can
        // compare against it directly; only the last position, offers.size(), gets the footer
        // layout.
        return (position == offers.size()) ? R.layout.raw_offers_bottom : R.layout.raw_offers;

    }

    /**
     * One holder class serves both layouts. bindOffer touches only bottomText on the footer row
     * and the other views on offer rows, so each layout needs only the views its row uses.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout, actionLayout, dateLayout, priceLayout;
        MyTextView_lato_bold offerText;
        MyTextView_lato_regular bottomText;
        MyTextView_lato_semiBold actionLabel, dateLabel, priceLabel;
        MyTextView_lato_medium priceText, dateText, actionText;
        ImageView lockImage;

        public OfferViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_main_offer);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_action);
            dateLayout = (RelativeLayout) itemView.findViewById(R.id.rl_date);
            priceLayout = (RelativeLayout) itemView.findViewById(R.id.rl_price);
            offerText = (MyTextView_lato_bold) itemView.findViewById(R.id.tv_offer);
            bottomText = (MyTextView_lato_regular) itemView.findViewById(R.id.bottom_text);
            actionLabel = (MyTextView_lato_semiBold) itemView.findViewById(R.id.action_tv);
            dateLabel = (MyTextView_lato_semiBold) itemView.findViewById(R.id.date_tv);
            priceLabel = (MyTextView_lato_semiBold) itemView.findViewById(R.id.price_tv);
            priceText = (MyTextView_lato_medium) itemView.findViewById(R.id.price);
            dateText = (MyTextView_lato_medium) itemView.findViewById(R.id.date);
            actionText = (MyTextView_lato_medium) itemView.findViewById(R.id.action);
            lockImage = (ImageView) itemView.findViewById(R.id.lock_img);

        }

    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Any view type other than raw_offers falls to the footer layout. attachToRoot is false
        // because the RecyclerView attaches the row itself.
        if (viewType == R.layout.raw_offers) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_offers, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_offers_bottom, parent, false);
        }
        return new OfferViewHolder(itemView);
    }

    public void bindOffer(OfferViewHolder holder, final int position) {

        // Footer row: only the footer text is set and no click listener is attached.
        if (position == offers.size()) {
            holder.bottomText.setText(activity.getString(R.string.offerwall_foter_text));
        } else {
            String[] values = activity.getResources().getStringArray(R.array.action_type);
            // reference is the offer's package name; it is compared against this app's own package
            // in several places to choose the own-package paths.
            final Booking offer = offers.get(position);
            final String reference = offer.getPackageName();
            holder.dateLabel.setAllCaps(true);
            // The action type is a direct index into the action_type array, so it must be at least
            // 0 and below that array's length.
            holder.actionText.setText(values[offer.getActionType()]);

            // Status 1 shows the active label; any other status shows the hours-left number, then
            // a space and the hours_left string.
            if (offer.getStatus() == 1) {
                holder.dateText.setText(activity.getResources().getString(R.string.active));
            } else {
                holder.dateText.setText(offer.getHoursLeft() + " " + activity.getString(R.string.hours_left));
            }
            // Math.round rounds to the nearest whole number, so 12.6 shows as 13; the launch
            // extras use intValue instead, which gives "12".
            holder.priceText.setText(String.valueOf(Math.round(offer.getPrice())) + " " + activity.getResources().getString(R.string.points_l));
            holder.offerText.setText(offer.getTitle());

            final String shareDescription, quizDescription;
            // A missing CountryCode counts as IN. For IN the zzz marker becomes two HTML line
            // breaks and the full text is kept. Elsewhere only the text after the first marker is
            // kept, trimmed, so "A zzz B" gives "B". Without the marker, index 1 does not exist
            // and binding throws.
            if (prefs.getString("CountryCode", "IN").equals("IN")) {
                shareDescription = activity.getString(R.string.action_share_description).replace("zzz", "<br><br>");
            } else {
                shareDescription = activity.getString(R.string.action_share_description).split("zzz")[1].trim();
            }
            // Same rule for the quiz text; both strings are computed at bind time and captured by
            // the click listener below.
            if (prefs.getString("CountryCode", "IN").equals("IN")) {
                quizDescription = activity.getString(R.string.quiz_description).replace("zzz", "<br><br>");
            } else {
                quizDescription = activity.getString(R.string.quiz_description).split("zzz")[1].trim();
            }

            // The listener captures offer, reference and position as they were at this bind, and
            // re-reads status from the captured offer on each tap.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offer.getStatus() == 1) {
                        // Types 1 to 8 each map to one flow; any other type does nothing on tap.
                        if (offer.getActionType() == 1) {
                            startInstallActivity(offer, reference, position);
                        } else if (offer.getActionType() == 2) {
                            startOpenActivity(offer, reference, position);
                        } else if (offer.getActionType() == 3) {
                            startVisitOffer(offer, reference, position);
                        } else if (offer.getActionType() == 4) {
                            startVisitOpenOffer(offer, reference, position);
                        } else if (offer.getActionType() == 5) {
                            startOpenOfferAlt(offer, reference, position);
                        } else if (offer.getActionType() == 6) {
                            handleQuizOffer(offer, reference, position, quizDescription);
                        } else if (offer.getActionType() == 7) {
                            handleShareOffer(offer, reference, position, shareDescription);
                        } else if (offer.getActionType() == 8) {
                            recordOfferAndShowWall(offer, reference, position);
                        }
                    } else {
                        // Inactive offers only get a not-active notice, whatever their type.
                        GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.not_active), activity.getString(R.string.ok), 0);
                        // No title bar and a transparent window background, as for every notice in
                        // this adapter, so only the dialog's own layout shows.
                        gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        if (!activity.isFinishing()) {
                            gd.show();
                        }
                    }
                }
            });
            // Status 1 hides the lock and status 0 shows the grey lock. Other statuses leave the
            // lock view as it was, which in a recycled holder is whatever the last bind set.
            if (offer.getStatus() == 1) {
                holder.lockImage.setVisibility(View.GONE);
            } else if (offer.getStatus() == 0) {
                holder.lockImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lock));
                holder.lockImage.setVisibility(View.VISIBLE);
            }
            // Active offers that need a newer app version get the green lock
            if (versionCodes.size() > 0) {
                // Each version code below the required version repeats the same check, so one such
                // code is enough: with required version 5 and codes [7, 3], the code 3 triggers
                // it.
                for (Integer versionCode : versionCodes) {
                    if (offer.getRequiredVersion() > versionCode) {
                        // && binds tighter than ||, so types 6 and 7 qualify only when the offer's
                        // package is not this app's own, while 2, 3, 4 and 8 qualify for any
                        // package; types 1 and 5 never get the green lock.
                        if (offer.getActionType() == 2 ||
                                offer.getActionType() == 3 ||
                                offer.getActionType() == 4 ||
                                !reference.equals(activity.getPackageName()) && offer.getActionType() == 6 ||
                                !reference.equals(activity.getPackageName()) && offer.getActionType() == 7 ||
                                offer.getActionType() == 8) {
                            // Only active offers get the green lock; an inactive one keeps the
                            // grey lock set above.
                            if (offer.getStatus() == 1) {
                                holder.lockImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lock_green));
                                holder.lockImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches only when the offer is not version-blocked and its package is installed; either
     * failure shows the general restriction notice.
     */
    private void startVisitOffer(final Booking offer, String reference, int position) {
        if (!isVersionBlocked(offer) && isPackageInstalled(reference)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Both flags are reset and written with commit, which writes synchronously, so they
            // are stored before the new activity starts.
            editor.putBoolean("isItemRemove", false);
            editor.putBoolean("isActivityLeave", false);
            editor.commit();
            Intent intent = new Intent(activity, VisitOfferActivity.class);
            // Extra keys are case-sensitive: this launch uses offerID and packagename, while the
            // other launches use offerid.
            intent.putExtra("offerID", offer.getOfferId());
            intent.putExtra("packagename", reference);
            intent.putExtra("version", offer.getVersion());
            // The minVersion extra carries the offer's installed version, not its required
            // version.
            intent.putExtra("minVersion", offer.getInstalledVersion());
            activity.startActivity(intent);
            // Zero resources turn off the enter and exit animations for this launch.
            activity.overridePendingTransition(0, 0);
        } else {
            showRestrictionDialog();
        }
    }


    /**
     * Checks run in order. The version block comes first; then an offer version above the
     * installed version shows the update notice; only when both pass is the activity started.
     * Unlike startVisitOffer, this path does not check whether the package is installed.
     */
    private void startVisitOpenOffer(final Booking offer, String reference, int position) {
        if (isVersionBlocked(offer)) {
            showRestrictionDialog();
        } else if (offer.getVersion() > offer.getInstalledVersion()) {
            GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
            gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!activity.isFinishing()) {
                gd.show();
            }
        } else {
            // Only isItemRemove is reset here; isActivityLeave, which startVisitOffer also resets,
            // is left as it was.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isItemRemove", false);
            editor.commit();
            Intent intent = new Intent(activity, VisitOpenOfferActivity.class);
            intent.putExtra("appname", offer.getAppName());
            intent.putExtra("icon", offer.getIcon());
            intent.putExtra("price", String.valueOf(offer.getPrice().intValue()));
            // Type 1 is sent from this action-type-4 path; startOpenOfferAlt sends type 2 to the
            // same activity.
            intent.putExtra("type", 1);
            intent.putExtra("position", position);
            intent.putExtra("offerid", offer.getOfferId());
            intent.putExtra("packagename", reference);
            activity.startActivity(intent);
        }

    }


    /**
     * Starts InstallActivity with no version or installation check, using the download string as
     * the button text.
     */
    private void startInstallActivity(final Booking offer, String reference, final int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.commit();
        Intent intent = new Intent(activity, InstallActivity.class);
        intent.putExtra("appname", offer.getAppName());
        intent.putExtra("btntext", activity.getResources().getString(R.string.download));
        intent.putExtra("position", position);
        intent.putExtra("price", String.valueOf(offer.getPrice().intValue()));
        intent.putExtra("packagename", reference);
        intent.putExtra("offerid", offer.getOfferId());
        intent.putExtra("icon", offer.getIcon());
        intent.putExtra("keyword", offer.getKeyword());
        intent.putExtra("account", offer.getAccount());
        intent.putExtra("IsKeyword", offer.getIsKeyword());
        intent.putExtra("IsDownloadDirect", offer.getIsDownloadDirect());
        activity.startActivity(intent);
    }


    /**
     * Same check order as startVisitOpenOffer, then starts OpenActivity with the open string as
     * the button text.
     */
    private void startOpenActivity(final Booking offer, String reference, final int position) {
        if (isVersionBlocked(offer)) {
            showRestrictionDialog();
        } else if (offer.getVersion() > offer.getInstalledVersion()) {
            GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
            gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!activity.isFinishing()) {
                gd.show();
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isItemRemove", false);
            editor.commit();
            Intent intent = new Intent(activity, OpenActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("appname", offer.getAppName());
            intent.putExtra("btntext", activity.getResources().getString(R.string.open));
            intent.putExtra("price", String.valueOf(offer.getPrice().intValue()));
            intent.putExtra("packagename", reference);
            intent.putExtra("offerid", offer.getOfferId());
            intent.putExtra("icon", offer.getIcon());
            activity.startActivity(intent);
        }
    }

    /**
     * Starts VisitOpenOfferActivity as type 2 with no checks and fewer extras than the type 1
     * launch: no app name, icon or offer id.
     */
    private void startOpenOfferAlt(final Booking offer, final String reference, final int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.commit();
        Intent intent = new Intent(activity, VisitOpenOfferActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("price", String.valueOf(offer.getPrice().intValue()));
        intent.putExtra("position", position);
        intent.putExtra("packagename", reference);
        activity.startActivity(intent);
    }

    /**
     * Two things decide the path. show_quiz_dialog (default false) chooses between launching at
     * once and first showing the description dialog, whose OK starts the quiz. The offer's package
     * decides the checks: this app's own package launches with none, while any other package must
     * not be version-blocked, must be installed, and must not have a version above its installed
     * version.
     */
    private void handleQuizOffer(final Booking offer, final String reference, final int position, String description) {

        if (!prefs.getBoolean("show_quiz_dialog", false)) {
            if (reference.equals(activity.getPackageName())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isItemRemove", false);
                // The row position goes to preferences here, not into the intent.
                editor.putInt("position", position);
                editor.commit();
                Intent intent = new Intent();
                // An explicit component in this app's own package; startActivity throws
                // ActivityNotFoundException if nothing matches it.
                intent.setComponent(new ComponentName(reference, "fc.info.appdata.QuizActivity"));
                intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                // With no stored code the extra is "dt0".
                intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
                intent.putExtra("GroupId", offer.getGroupId());
                intent.putExtra("OfferId", offer.getOfferId());
                activity.startActivity(intent);
            } else {
                // Blocked or not installed gives the general notice; both are checked before the
                // version comparison.
                if (isVersionBlocked(offer) || !isPackageInstalled(reference)) {
                    showRestrictionDialog();
                } else if (offer.getVersion() > offer.getInstalledVersion()) {
                    GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
                    gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isItemRemove", false);
                    editor.putInt("position", position);
                    editor.commit();
                    Intent intent = new Intent();
                    // Same extras as the own-package launch, but the component lives in the
                    // offer's package.
                    intent.setComponent(new ComponentName(reference, "fc.info.appdata.QuizActivity"));
                    intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                    intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                    intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                    intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                    intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
                    intent.putExtra("GroupId", offer.getGroupId());
                    intent.putExtra("OfferId", offer.getOfferId());
                    activity.startActivity(intent);
                }
            }
        } else {
            if (reference.equals(activity.getPackageName())) {
                // Nothing is written or launched until OK is pressed; launchOwnQuizFromDialog then
                // writes the flags, dismisses the dialog and starts the quiz.
                Dialog gd = new GeneralDialogFactory(activity).buildDialog(null, description, activity.getString(R.string.ok), dialog -> {
                    launchOwnQuizFromDialog(position, reference, offer, dialog);
                });
                if (!activity.isFinishing()) {
                    gd.show();
                }
            } else {
                if (isVersionBlocked(offer) || !isPackageInstalled(reference)) {
                    showRestrictionDialog();
                } else if (offer.getVersion() > offer.getInstalledVersion()) {
                    GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
                    gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                } else {
                    // Reached only after every check passes, so the dialog's OK launches without
                    // checking again.
                    Dialog gd = new GeneralDialogFactory(activity).buildDialog(null, description, activity.getString(R.string.ok), dialog -> {
                        launchQuizFromDialog(position, reference, offer, dialog);
                    });
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                }

            }
        }
    }

    /**
     * The body matches launchQuizFromDialog step for step; the two differ only in which branch of
     * handleQuizOffer passes them.
     */
    private void launchOwnQuizFromDialog(int position, String reference, Booking offer, Dialog dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.putInt("position", position);
        editor.commit();
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(reference, "fc.info.appdata.QuizActivity"));
        intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
        intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
        intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
        intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
        intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
        intent.putExtra("GroupId", offer.getGroupId());
        intent.putExtra("OfferId", offer.getOfferId());
        activity.startActivity(intent);
    }

    /**
     * Called from the other-package branch after its checks. The intent is built when OK is
     * pressed, so the preference values read here are the ones current at that moment.
     */
    private void launchQuizFromDialog(int position, String reference, Booking offer, Dialog dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.putInt("position", position);
        editor.commit();
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(reference, "fc.info.appdata.QuizActivity"));
        intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
        intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
        intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
        intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
        intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
        intent.putExtra("GroupId", offer.getGroupId());
        intent.putExtra("OfferId", offer.getOfferId());
        activity.startActivity(intent);
    }

    /**
     * Mirrors handleQuizOffer for share offers. show_share_dialog picks either a direct launch or
     * a description dialog first, and the target is ActionActivity in the offer's package. Only a
     * package other than this app's own is checked for version block, installation and version.
     */
    private void handleShareOffer(final Booking offer, final String reference, final int position, String description) {
        if (!prefs.getBoolean("show_share_dialog", false)) {
            if (reference.equals(activity.getPackageName())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isItemRemove", false);
                editor.putInt("position", position);
                editor.commit();
                Intent intent = new Intent();
                // DeviceId and UniqueId are put in the reverse order of the quiz intent; extras
                // are keyed, so the order has no effect.
                intent.setComponent(new ComponentName(reference, "fc.info.appdata.ActionActivity"));
                intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
                intent.putExtra("GroupId", offer.getGroupId());
                intent.putExtra("OfferId", offer.getOfferId());
                activity.startActivity(intent);
            } else {
                if (isVersionBlocked(offer) || !isPackageInstalled(reference)) {
                    showRestrictionDialog();
                } else if (offer.getVersion() > offer.getInstalledVersion()) {
                    GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
                    gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isItemRemove", false);
                    editor.putInt("position", position);
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(reference, "fc.info.appdata.ActionActivity"));
                    intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
                    intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
                    intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
                    intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
                    intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
                    intent.putExtra("GroupId", offer.getGroupId());
                    intent.putExtra("OfferId", offer.getOfferId());
                    activity.startActivity(intent);
                }
            }
        } else {
            if (reference.equals(activity.getPackageName())) {
                // Pressing OK hands off to launchOwnActionFromDialog, which writes the flags
                // before dismissing the dialog.
                Dialog gd = new GeneralDialogFactory(activity).buildDialog(null, description, activity.getString(R.string.ok), dialog -> {
                    launchOwnActionFromDialog(position, reference, offer, dialog);
                });
                if (!activity.isFinishing()) {
                    gd.show();
                }
            } else {
                if (isVersionBlocked(offer) || !isPackageInstalled(reference)) {
                    showRestrictionDialog();
                } else if (offer.getVersion() > offer.getInstalledVersion()) {
                    GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_update_restriction), activity.getString(R.string.ok), 0);
                    gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                } else {
                    Dialog gd = new GeneralDialogFactory(activity).buildDialog(null, description, activity.getString(R.string.ok), dialog -> {
                        launchActionFromDialog(position, reference, offer, dialog);
                    });
                    if (!activity.isFinishing()) {
                        gd.show();
                    }
                }
            }
        }
    }

    /**
     * Same steps as launchOwnActionFromDialog; used for offers whose package is not this app's
     * own, after all checks have passed.
     */
    private void launchActionFromDialog(int position, String reference, Booking offer, Dialog dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.putInt("position", position);
        editor.commit();
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(reference, "fc.info.appdata.ActionActivity"));
        intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
        intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
        intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
        intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
        intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
        intent.putExtra("GroupId", offer.getGroupId());
        intent.putExtra("OfferId", offer.getOfferId());
        activity.startActivity(intent);
    }

    /**
     * Used for this app's own package, where no version or installation check runs first.
     */
    private void launchOwnActionFromDialog(int position, String reference, Booking offer, Dialog dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isItemRemove", false);
        editor.putInt("position", position);
        editor.commit();
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(reference, "fc.info.appdata.ActionActivity"));
        intent.putExtra("RegisterId", prefs.getInt("RegisterId", 0));
        intent.putExtra("DeviceId", prefs.getInt("DeviceId", 0));
        intent.putExtra("UniqueId", prefs.getString("UniqueId", "0"));
        intent.putExtra("CountryCode", prefs.getString("CountryCode", ""));
        intent.putExtra("ReferralCode", "dt" + prefs.getString("ReferralCode", "0"));
        intent.putExtra("GroupId", offer.getGroupId());
        intent.putExtra("OfferId", offer.getOfferId());
        activity.startActivity(intent);
    }


    /**
     * Shared notice for a version-blocked or not-installed offer; it is skipped while the activity
     * is finishing.
     */
    private void showRestrictionDialog() {
        GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.open_restriction), activity.getString(R.string.ok), 0);
        gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!activity.isFinishing()) {
            gd.show();
        }
    }

    // True when the offer needs a newer version than any of the known version codes
    private boolean isVersionBlocked(Booking offer) {
        // An empty list returns false, so without version codes no offer is blocked. With required
        // version 5, codes [7, 3] return true at 3, while codes [7, 9] let the loop end and return
        // false.
        if (versionCodes.size() > 0) {
            Collections.min(versionCodes);
            for (Integer versionCode : versionCodes) {
                if (offer.getRequiredVersion() > versionCode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, and
     * that becomes false; GET_ACTIVITIES changes only what is fetched, not the result here.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Action type 8: a version-blocked offer gets the general notice. Otherwise VOfferId is
     * committed before the static Offerwall call, so it is stored whatever that call does.
     */
    private void recordOfferAndShowWall(final Booking offer, String reference, final int position) {
        if (isVersionBlocked(offer)) {
            showRestrictionDialog();
        } else {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("VOfferId", offer.getOfferId());
            ed.commit();
            // Offerwall shows the loaded video; the loading dialog shows only when no video could
            // be shown yet.
            if (Offerwall.tryShowRewardedAd()) {
                showVideoLoadingDialog();
            }
        }
    }

    /**
     * Built the same way as the restriction notices, with only the message string changed.
     */
    private void showVideoLoadingDialog() {
        GeneralDialog gd = new GeneralDialog(activity, activity.getString(R.string.video_loading), activity.getString(R.string.ok), 0);
        gd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!activity.isFinishing()) {
            gd.show();
        }
    }
}
