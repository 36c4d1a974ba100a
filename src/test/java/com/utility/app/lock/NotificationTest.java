/*
 * Follows a push message from MyFirebaseMessagingService through the stored NotificationRecord
 * table, the posted notification, the list behind the lock and the detail screen with its image.
 * storageFolder points the system property firebase.storage.dir at a temporary folder holding
 * storage-bucket.example/sale.png, a copy of the app's notification icon. The tests expect images
 * taken from there to be copied into the notificationImage folder under the app's files directory.
 * Record ids are the google.sent_time values, so each test uses its own. store waits on the real
 * clock because the service stores the record on another thread.
 */
package com.utility.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.utility.app.lock.a.a.NotificationRecord;
import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.messaging.MyFirebaseInstanceIDService;
import com.utility.app.lock.messaging.MyFirebaseMessagingService;
import com.utility.app.lock.messaging.NotificationActivity;
import com.utility.app.lock.messaging.NotificationListActivity;
import com.utility.app.lock.pattern.PatternStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class NotificationTest extends AppTestSupport {

    /**
     * The app's own icon serves as image content, and copies are compared with it by length.
     */
    private static final File IMAGE = new File("src/main/res/drawable/ic_notification.png");

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void storageFolder() throws Exception {
        // In these tests image downloads are served from the folder this property names, so a test
        // can add or leave out bucket files to control what a download finds.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        new File(storage.getRoot(), "storage-bucket.example").mkdirs();
        Files.copy(IMAGE.toPath(), new File(storage.getRoot(), "storage-bucket.example/sale.png").toPath());
    }

    @After
    public void noStorageFolder() {
        // Cleared after each test so the property does not reach other test classes.
        System.clearProperty("firebase.storage.dir");
    }

    /** The push that Firebase would start the messaging service with, without image or share flag. */
    private static Intent push(long sentTime) {
        // google.sent_time becomes the record id. The title and body are what the notification
        // shows, and message is the longer text the detail screen shows.
        return new Intent().putExtra("google.sent_time", sentTime)
                .putExtra("gcm.notification.title", "Sale").putExtra("gcm.notification.body", "Half price")
                .putExtra("message", "All apps half price").putExtra("notification", "1");
    }

    /** Receives the push, waits for it to be stored, and returns the notification it shows. */
    private Notification store(Intent push) throws InterruptedException {
        // Each store call opens its own helper: the table is made here, before the service's
        // thread and this one both find it missing.
        NotificationRecord.getAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The id is the sent time written as a decimal string; for example, 1700000000000L gives
        // "1700000000000".
        String id = String.valueOf(push.getLongExtra("google.sent_time", 0));
        // Up to 100 checks 50 ms apart, about five seconds in all.
        for (int i = 0; i < 100 && !NotificationRecord.isExists(id); i++) {
            Thread.sleep(50);
        }
        assertTrue(NotificationRecord.isExists(id));
        NotificationManager manager = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Every push is expected under notification id 0, so a later one replaces the earlier one
        // in the manager.
        return shadowOf(manager).getNotification(0);
    }

    /** Receives the push and returns the intent of the notification it shows. */
    private Intent receive(Intent push) throws InterruptedException {
        Notification notification = store(push);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the content PendingIntent is what tapping the notification would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Opens the notification's intent, unlocks, and returns the list that opens. */
    private ListView openList(Intent tapped) {
        // Given the tapped intent, the splash screen goes to the lock first. Once it receives
        // RESULT_OK, it opens NotificationListActivity rather than MainActivity.
        PatternStorage.setPattern(cells("0125"), app);
        AppPrefs.put(app, AppPrefs.KEY_SECURITY_ANSWER, "rex");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        nextStarted(LockActivity.class);
        shadowOf(splash).receiveResult(new Intent(app, LockActivity.class), Activity.RESULT_OK, null);
        return startNext(NotificationListActivity.class).getListView();
    }

    private NotificationActivity show(NotificationRecord record) {
        // The detail screen receives the record itself as the "notification" extra.
        return Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("notification", record)).setup().get();
    }

    @Test
    public void messageGoesFromTheServiceToTheListAndTheDetailScreen() throws Exception {
        // A push with an image name and a share flag: tapping it opens SplashActivity with the
        // title as an extra, so the message sits behind the lock.
        Intent tapped = receive(push(1700000000000L).putExtra("image", "sale.png").putExtra("isShareEnable", "1"));
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("Sale", tapped.getStringExtra("title"));

        ListView list = openList(tapped);
        assertEquals(1, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Sale", row.getText().toString());
        // Clicking row 0 opens the detail screen for that record.
        list.performItemClick(null, 0, 0);
        NotificationActivity detail = startNext(NotificationActivity.class);
        assertEquals("All apps half price", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        assertNotNull(FirebaseAuth.getInstance().a());
        // The image is expected under notificationImage in the app's files directory, with the
        // same length as the source.
        File downloaded = new File(app.getFilesDir(), "notificationImage/sale.png");
        assertEquals(IMAGE.length(), downloaded.length());
        assertNotNull(((ImageView) detail.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void messageWithoutImageOrShareFlagIsStoredListedAndShown() throws Exception {
        // A push with neither an image nor a share flag still reaches the list, and its record has
        // a null imageName.
        ListView list = openList(receive(push(1700000000001L)));
        assertEquals(1, list.getCount());
        NotificationRecord record = NotificationRecord.get("1700000000001");
        assertNull(record.imageName);
        assertEquals("Sale", ((TextView) show(record).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void laterMessagesOpenWithTheirOwnDataAndDataOnlyOnesAreStored() throws Exception {
        receive(push(1700000000002L));
        // The second push's intent carries its own sent time, not the first one's, so each
        // notification opens with its own data.
        assertEquals(1700000000003L, receive(push(1700000000003L)).getLongExtra("google.sent_time", 0));
        // A push without a notification title or body is still stored, with its message as the
        // description.
        store(new Intent().putExtra("google.sent_time", 1700000000004L).putExtra("message", "Data only"));
        assertEquals("Data only", NotificationRecord.get("1700000000004").description);
    }

    @Test
    public void storeUpdatesByNotificationId() {
        // update inserts or replaces by notificationId. Two updates with id "7" leave one record
        // holding the later title. An unknown id gives false from isExists and null from get.
        NotificationRecord record = new NotificationRecord();
        record.notificationId = "7";
        record.title = "First";
        NotificationRecord.update(record);
        record.title = "Second";
        NotificationRecord.update(record);
        assertEquals(1, NotificationRecord.getAll().size());
        assertEquals("Second", NotificationRecord.get("7").title);
        assertTrue(NotificationRecord.isExists("7"));
        assertFalse(NotificationRecord.isExists("8"));
        assertNull(NotificationRecord.get("8"));
    }

    @Test
    public void imageIsTakenFromItsFolderOnlyAndNotDownloadedTwice() throws Exception {
        NotificationRecord record = new NotificationRecord();
        // A name leading out of the image folder, "../sale.png", must load nothing and write
        // nothing, even though sale.png exists one level above the bucket folder.
        record.imageName = "../sale.png";
        Files.copy(IMAGE.toPath(), new File(storage.getRoot(), "sale.png").toPath());
        assertNull(((ImageView) show(record).findViewById(R.id.image)).getDrawable());
        assertFalse(new File(app.getFilesDir(), "sale.png").exists());

        // With the storage property cleared, a file already in notificationImage is still shown
        // without any download.
        System.clearProperty("firebase.storage.dir");
        File local = new File(app.getFilesDir(), "notificationImage/kept.png");
        local.getParentFile().mkdirs();
        Files.copy(IMAGE.toPath(), local.toPath());
        record.imageName = "kept.png";
        assertNotNull(((ImageView) show(record).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void failedImageDownloadIsTriedAgainOnTheNextOpen() throws Exception {
        NotificationRecord record = new NotificationRecord();
        record.imageName = "later.png";
        // The first show finds no file in the bucket. Once the file exists, the second show
        // downloads it, so a failed download is not remembered.
        show(record);
        Files.copy(IMAGE.toPath(), new File(storage.getRoot(), "storage-bucket.example/later.png").toPath());
        show(record);
        assertEquals(IMAGE.length(), new File(app.getFilesDir(), "notificationImage/later.png").length());
    }

    @Test
    public void tokenServiceHearsOfTheToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Starting the token service logs "Refreshed token" under the tag MyFirebaseIIDService.
        assertEquals("Refreshed token", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
