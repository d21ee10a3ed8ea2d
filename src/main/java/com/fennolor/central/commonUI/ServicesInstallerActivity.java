/*
 * Reads the required version from the starting intent and looks the service package up in the
 * package manager. If the installed version is new enough, the activity finishes with RESULT_OK
 * before any layout is set. Otherwise it stays open with RESULT_CANCELED and shows one of two
 * message and button pairs, chosen by whether the package is missing or too old. The button opens
 * the package's store page.
 */
package com.fennolor.central.commonUI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.ctcommonui.R;
import com.fennolor.lib.utility.CtUtilityLogger;

/*
* Checks that the connection-service app is installed at the version that the caller needs:
* returns RESULT_OK if so, else tells the user and offers its store page.
*/
public class ServicesInstallerActivity extends Activity {
	private static final String TAG = "ServicesInstallerActivity";

	public static final String EXTRA_CLASS_NAME = "com.fennolor.central.commonUI.EXTRA_CLASS_NAME";
	public static final String EXTRA_MIN_VERSION = "com.fennolor.central.commonUI.EXTRA_MIN_VERSION";

	private static final String SERVICES_PACKAGE = "com.central.aidlservice";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra this is 0, so any installed versionCode of 0 or more passes.
		int minVersion = getIntent().getIntExtra(EXTRA_MIN_VERSION, 0);
		CtUtilityLogger.v(TAG, "onCreate() for " + getIntent().getStringExtra(EXTRA_CLASS_NAME) + ", version " + minVersion);

		int message;
		int button;
		try {
			// Throws NameNotFoundException when the package is absent, which selects the
			// not-installed texts.
			PackageInfo info = getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
			if (info.versionCode >= minVersion) {
				setResult(RESULT_OK);
				finish();
				// Returning here skips setContentView, so a caller whose check passes never sees
				// this screen.
				return;
			}
			message = R.string.services_need_update;
			button = R.string.update_from_google_play;
		} catch (PackageManager.NameNotFoundException e) {
			message = R.string.services_not_installed;
			button = R.string.get_from_google_play;
		}

		// The result is set before the UI is built, so the caller gets RESULT_CANCELED whether the
		// user backs out or follows the store link.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.services_installer_layout);
		((TextView) findViewById(R.id.textViewMsg)).setText(message);
		Button install = (Button) findViewById(R.id.install_services_btn);
		install.setText(button);
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICES_PACKAGE)));
				} catch (ActivityNotFoundException e) {
					// Without a handler for the market scheme the click only logs, and the screen
					// stays as it was.
					CtUtilityLogger.e(TAG, "No app store for the store page: " + e.getMessage());
				}
			}
		});
	}
}
