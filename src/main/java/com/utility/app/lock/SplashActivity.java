/*
 * Starts LockService on launch, then uses the LOCK_TYPE preference (default "pattern") to choose
 * the next screen. A stored pattern plus a non-empty security answer opens LockActivity, a stored
 * PIN opens PinLockActivity, and otherwise SetUpActivity opens; any other LOCK_TYPE value starts
 * nothing. A lock screen is opened for a result, and only RESULT_OK leads on to startMain.
 * startMain opens NotificationListActivity when the launch intent carries a "notification" extra,
 * saving the payload on a background thread, and MainActivity otherwise.
 */
package com.utility.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.utility.app.lock.a.a.NotificationRecord;
import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.messaging.NotificationListActivity;
import com.utility.app.lock.pattern.PatternStorage;
import com.utility.app.lock.pinlock.PasswordHasher;
import com.utility.app.lock.pinlock.PinLockActivity;
import com.utility.app.lock.service.LockService;
import com.utility.app.lock.utils.AppUtils;

import java.util.Calendar;

public class SplashActivity extends Activity {

	boolean fromNotify = false;

	/**
	 * Stores a push payload through NotificationRecord.update, which matches on notificationId.
	 * The id is the "google.sent_time" long turned to text, so a payload without that key gets
	 * "0".
	 */
	private void saveInDB(final Bundle extras) {

		if (extras != null) {
			String notiId = String.valueOf(extras.getLong("google.sent_time"));
			String title = extras.getString("title");
			String message = extras.getString("message");
			String image = extras.getString("image");
			String isShareEnable = extras.getString("isShareEnable");

			NotificationRecord record = new NotificationRecord();

			record.notificationId = notiId;
			record.title = title;
			record.description = message;
			record.imageName = image;
			// Records when the payload is saved on this device, not when it was sent.
			record.time = AppUtils.getFormattedDateFromTimestamp(Calendar.getInstance()
					.getTime().getTime());
			// Integer.valueOf throws NumberFormatException on a null or non-numeric string, and
			// isShareEnable is then left null.
			try {
				record.isShareEnable = Integer.valueOf(isShareEnable);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			record.language = AppPrefs.get(getApplicationContext(),
					"USER_LANGUAGE", "English");
			NotificationRecord.update(record);
		}
	}

	/**
	 * Both lock screens use request code 0, so onActivityResult looks only at the result code.
	 */
	private void startLockActivity() {
		startActivityForResult(
				new Intent(this, LockActivity.class).putExtra("packageName",
						getPackageName()).putExtra("fromLauncher", true), 0);
	}

	/**
	 * Every launch extra is logged with its runtime class before routing.
	 */
	private void startMain() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				Log.d("NotificationExtras",
						String.format("%s %s (%s)", key, String.valueOf(value),
								value == null ? "null" : value.getClass().getName()));
			}
		}
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("notification")) {
			// The save runs on its own thread, so it can still be running when
			// NotificationListActivity starts.
			new Thread(new Runnable() {

				@Override
				public void run() {
					saveInDB(getIntent().getExtras());
				}
			}).start();
			startActivity(new Intent(this, NotificationListActivity.class)
					.putExtras(getIntent().getExtras()));

		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing means Back from the next screen does not return here.
		finish();
	}

	private void startPinLockActivity() {
		startActivityForResult(
				new Intent(this, PinLockActivity.class).putExtra("packageName",
						getPackageName()).putExtra("fromLauncher", true), 0);
	}

	private void startSetUp() {
		startActivity(new Intent(this, SetUpActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except RESULT_OK (for example Back on the lock screen) sends the task to the
		// background instead of opening the app.
		if (resultCode != RESULT_OK) {
			moveTaskToBack(true);
			finish();
		} else {
			startMain();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MainActivity.initLockedAppsList(this);
		startService(new Intent(getApplicationContext(), LockService.class)
				.addCategory(LockService.TAG));

		String lockType = AppPrefs.get(getApplicationContext(), "LOCK_TYPE",
				"pattern");
		if ("pattern".equalsIgnoreCase(lockType)) {
			// Both a stored pattern and a security answer are needed; with either one missing,
			// setup runs again.
			if (PatternStorage.hasPattern(this)
					&& !"".equals(AppPrefs.get(getApplicationContext(),
							"SECURITY_ANSWER", "")))
				startLockActivity();
			else
				startSetUp();
		} else if ("pin".equalsIgnoreCase(lockType)) {
			if (PasswordHasher.hasPassword(this)) {
				startPinLockActivity();
			} else {
				startSetUp();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
