/*
 * Shows a list of Notice rows, one per package name, each with the installed app's label, its icon
 * and an uninstall button. getView checks each package with isPackageInstalled. It fills the row
 * from getAppLabel and the package manager icon, or shows a placeholder and "App name not found"
 * when the package is absent. The button's listener uses the row's IsUninstall flag to choose
 * between the system app details screen and a message dialog. The activity passed to the
 * constructor supplies the package manager, the strings and the dialogs for every row.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.model.Notice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for Notice entries, each a package name with its IsUninstall flag.
 */
public class InstalledAppsAdapter extends BaseAdapter {
	private android.support.v7.app.AppCompatActivity activity;
	private ArrayList<Notice> apps;
	/**
	 * Static, so every instance shares it and each constructor call replaces it; getView uses
	 * whichever inflater was set last.
	 */
	private static LayoutInflater inflater = null;

	public InstalledAppsAdapter(android.support.v7.app.AppCompatActivity activity, ArrayList<Notice> apps) {
		this.activity = activity;
		this.apps = apps;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class AppViewHolder {
		public MyButton_lato_bold uninstallButton;
		public MyTextView_lato_medium titleView;
		public ImageView iconView;

	}

	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns the position itself, not the Notice, so callers of getItem get an Integer.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up the label the system shows for the package. A package that is not installed yields
	 * the fixed text "App name not found" instead of an exception, and the cast assumes the label
	 * is a String.
	 */
	public static String getAppLabel(Context context, String packageName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			return "App name not found";
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
	 * means the package is installed.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			app_installed = true;

		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notice notice;
		View view = convertView;
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled convertView keeps its layout and is
			// refilled below.
			view = inflater.inflate(R.layout.raw_uninstall, null);
		}

		// A new holder is built and its views looked up on every call instead of being taken from
		// the view's tag, so each row is bound from scratch.
		final AppViewHolder holder = new AppViewHolder();
		holder.uninstallButton = (MyButton_lato_bold) view.findViewById(R.id.btn_uninstall);
		holder.titleView = (MyTextView_lato_medium) view.findViewById(R.id.app_title);
		holder.iconView = (ImageView) view.findViewById(R.id.icon);
		notice = apps.get(position);
		// The installed check uses the untrimmed package name, the label lookup the trimmed
		// one.
		if (isPackageInstalled(notice.getPackageName())) {
			Picasso.get().load(notice.getIcon()).into(holder.iconView);
			holder.titleView.setText(getAppLabel(activity, notice.getPackageName().trim()));
			// An empty package name or the literal text "null" skips the icon lookup and shows the
			// placeholder.
			if (!notice.getPackageName().equals("") && !notice.getPackageName().equals("null")) {
				try {
					Drawable icon = activity.getPackageManager().getApplicationIcon(notice.getPackageName());
					// Cancels the Picasso load started above, so that load cannot replace the
					// installed app's icon when it finishes later.
					Picasso.get().cancelRequest(holder.iconView);
					holder.iconView.setImageDrawable(icon);
				} catch (Exception e) {
					holder.iconView.setImageResource(R.drawable.noimageavailable);
				}

			} else {
				holder.iconView.setImageResource(R.drawable.noimageavailable);
			}

		} else {
			// A recycled row may still be loading the image of the row it showed before.
			Picasso.get().cancelRequest(holder.iconView);
			holder.iconView.setImageResource(R.drawable.noimageavailable);
			holder.titleView.setText("App name not found");
		}

		// A new listener is set on each call, so the button of a recycled row acts on the notice
		// for this position, held in the final local.
		holder.uninstallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A flag of 1 opens the system app details screen, where the user can uninstall.
				// Any other flag only shows the uninstall message dialog.
				if (notice.getIsUninstall() == 1) {

					String package_name = notice.getPackageName();
					try {
						if (isPackageInstalled(package_name)) {

							Intent uninstall = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							uninstall.setData(Uri.parse("package:" + package_name));
							activity.startActivity(uninstall);
						} else {
							Toast.makeText(activity, activity.getString(R.string.app_not_install), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						// Any failure in the check or in starting the details screen falls back to
						// the general list of installed applications.
						Intent uninstall = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						activity.startActivity(uninstall);
					}

				} else {
					GeneralDialog uninstallDialog = new GeneralDialog(activity,
							activity.getResources().getString(R.string.uninstall_msg),
							activity.getString(R.string.ok), 0);

					// The title bar is removed and the window made transparent before show is
					// called.
					uninstallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					uninstallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Showing is skipped while the activity is finishing, because its window may
					// be going away.
					if (!activity.isFinishing())
						uninstallDialog.show();
				}
			}
		});

		view.setTag(holder);
		return view;

	}
}
