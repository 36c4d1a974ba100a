package com.utility.app.lock.messaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.c.c;
import com.google.firebase.a.d;
import com.google.firebase.auth.FirebaseAuth;
import com.utility.app.lock.R;
import com.utility.app.lock.a.a.NotificationRecord;
import com.utility.app.lock.utils.AppUtils;

import java.io.File;

public class NotificationActivity extends Activity {
	FirebaseAuth mAuth;

	private String imageName;
	d storage;
	private ImageView image;
	NotificationRecord notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_activity);
		image = (ImageView) findViewById(R.id.image);
		TextView title = (TextView) findViewById(R.id.title);
		TextView description = (TextView) findViewById(R.id.description);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes.
		if (extras == null) {
			finish();
			return;
		}
		if (extras.containsKey("notification")) {
			notification = extras.getParcelable("notification");
			if (notification == null) {
				finish();
				return;
			}
		} else {
			// Without the "notification" key the activity returns early but stays open with its
			// empty layout.
			return;
		}
		// An optional titleColor resource fills the image background until getImageFile replaces
		// it with transparent.
		if (extras.containsKey("titleColor")) {
			image.setBackgroundResource(extras.getInt("titleColor"));
		}
		title.setText(notification.title);
		setTitle(notification.title);
		description.setText(notification.description);
		imageName = notification.imageName;
		mAuth = FirebaseAuth.getInstance();
		storage = d.a();
		if (mAuth.a() == null) {
			signInAnonymously();
		} else {
			downloadImage();
		}
	}

	private void signInAnonymously() {
		mAuth.c()
				.a(
						this,
						new c<com.google.firebase.auth.b>() {
							@Override
							public void onSuccess(com.google.firebase.auth.b authResult) {
								Log.i("FirebaseExample", "login successfully");

								downloadImage();

							}
						})
				.a(this, new com.google.android.gms.c.b() {
					@Override
					public void onFailure(Exception exception) {
						Log.i("FirebaseExample", "failed to login");
					}
				});
	}

	private void downloadImage() {
		try {
			// Checked again because downloadImage is reached both directly and from the sign-in
			// callback, which runs only on success.
			if (mAuth.a() == null) {
				Toast.makeText(getApplicationContext(), "not login", Toast.LENGTH_SHORT)
						.show();

				return;

			}
			final File localFile = new File(getFilesDir()
					+ "/notificationImage/" + imageName);
			final File imageDir = new File(getFilesDir(), "notificationImage");
			// The resolved path must lie inside notificationImage: imageName "a.png" gives
			// notificationImage/a.png and passes, while "../x" resolves to the files folder itself
			// and the method returns with no image.
			if (!localFile.getCanonicalPath().startsWith(
					imageDir.getCanonicalPath() + File.separator)) {
				return;
			}
			// An existing file is shown without downloading again; a missing one is created empty,
			// then filled by the download, or removed again when the download fails.
			if (!localFile.exists()) {
				// Creates the notificationImage folder on first use so createNewFile can succeed.
				localFile.getParentFile().mkdirs();
				localFile.createNewFile();
				storage
						.a("gs://storage-bucket.example")
						.a(imageName)
						.a(localFile)
						.a(new c<com.google.firebase.a.c.a_2>() {
							@Override
							public void onSuccess(
									com.google.firebase.a.c.a_2 taskSnapshot) {

								getImageFile(localFile);
							}
						})
						.a(
								new com.google.android.gms.c.b() {
									@Override
									public void onFailure(
											Exception exception) {
										// Else the empty file would count as downloaded next time.
										localFile.delete();
									}
								});
			} else {
				getImageFile(localFile);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void getImageFile(File localFile) {
		try {
			Log.i("FirebaseExample", "onSuccess");

			DisplayMetrics dm = getResources().getDisplayMetrics();

			float density = dm.density;
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			float height = displaymetrics.heightPixels / density;
			float width = displaymetrics.widthPixels / density;

			// Get the dimensions of the bitmap
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// Reads only the image's size without decoding pixels; these values are used just for
			// the log line.
			bmpFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localFile.getAbsolutePath(),
					bmpFactoryOptions);

			final int imageWidth = bmpFactoryOptions.outWidth;
			final int imageHeight = bmpFactoryOptions.outHeight;

			// 200 density-independent pixels in real pixels: at density 2.0 the target height is
			// 400.
			final int targetHeight = (int) (density * 200.0F);
			// Screen width divided by density: 1080 pixels at density 3.0 gives a target width of
			// 360.
			final int targetWidth = (int) width;
			Log.i("MyNotification", imageWidth + "X" + imageHeight + "\n"
					+ targetWidth + "X" + targetHeight);
			final Bitmap raw = AppUtils.getBitmap(
					localFile.getAbsolutePath(), null,
					targetWidth, targetHeight);

			// Clears any titleColor background so only the bitmap shows.
			image.setBackgroundResource(R.color.transparent);
			image.setImageBitmap(raw);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button behaves like Back, returning to the previous screen.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
}
