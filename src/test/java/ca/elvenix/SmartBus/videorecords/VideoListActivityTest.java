package ca.elvenix.SmartBus.videorecords;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import ca.elvenix.SmartBus.R;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * A new temporary folder for each test, so uploads, listings and the missing-bucket case never
     * see another test's files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bucket folder is only named here and not created, so an admin listing fails until a test
     * calls bucket.mkdirs().
     */
    private File bucket;

    @Before
    public void bucketFolder() throws Exception {
        // The stub S3 client reads this property on every call, so from here on the bucket
        // "your-bucket-name" maps to tmp/your-bucket-name.
        System.setProperty(BUCKET_ROOT_PROPERTY, tmp.getRoot().getPath());
        bucket = new File(tmp.getRoot(), "your-bucket-name");
    }

    private static final String BUCKET_ROOT_PROPERTY = com.amazonaws.services.s3.AmazonS3Client.ROOT_PROPERTY;

    /**
     * Both modes use school id "s7"; the admin test's keys carry this id as their second
     * underscore-separated part.
     */
    private VideoListActivity open(String which) {
        Intent intent = new Intent(app, VideoListActivity.class).putExtra(VideoListActivity.WHICH, which)
                .putExtra(VideoListActivity.SCHOOL_ID, "s7");
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // setup() runs create, start and resume; the 300 ms idle then runs main-thread work the
        // activity has posted, including delayed posts within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private File recording(String name, int bytes) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DriverApp");
        dir.mkdirs();
        File file = new File(dir, name);
        // The recording holds only zero bytes; its reported size is the byte count, e.g. 2048
        // gives 2.00 KB.
        Files.write(file.toPath(), new byte[bytes]);
        // the phone's media framework knows these files have a video track
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return file;
    }

    @Test
    public void driverListsRecordingsAndUploadsOnWifi() throws Exception {
        File first = recording("DriverApp_video_1.mp4", 2048);
        recording("DriverApp_video_2.mp4", 1536);
        File noVideo = new File(first.getParentFile(), "DriverApp_video_3.mp4");
        Files.write(noVideo.toPath(), new byte[10]);
        VideoListActivity activity = open(VideoListActivity.DRIVER);

        // Child 1 of the view animator is the state in which rvVideo's rows are read in these
        // tests.
        assertEquals(1, activity.viewAnimator.getDisplayedChild());
        List<String> names = rows(activity.rvVideo, R.id.txt_name), sizes = rows(activity.rvVideo, R.id.txt_size);
        // The row order is not asserted, so the names are sorted before comparing; the index
        // checks below pin each size to its own row.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(List.of("DriverApp_video_1", "DriverApp_video_2"), sorted);
        // Names drop the ".mp4" extension in driver mode, and 2048 / 1024 gives "2.00 KB", while
        // 1536 / 1024 gives "1.50 KB".
        assertEquals(names.indexOf("DriverApp_video_1"), sizes.indexOf("2.00 KB"));
        assertEquals(names.indexOf("DriverApp_video_2"), sizes.indexOf("1.50 KB"));
        // Only recording() registers HAS_VIDEO metadata, so this file has none and is deleted
        // while the list loads.
        assertFalse(noVideo.exists()); // a file without a video track is removed

        int row = names.indexOf("DriverApp_video_1");
        activity.rvVideo.getChildAt(row).performClick(); // a tap plays it
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(first.getPath(), play.getData().toString());

        // An upload proceeds only once a connected Wi-Fi network is active;
        // uploadWithoutWifiSaysSo leaves this unset and gets an alert instead.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.rvVideo.getChildAt(row).findViewById(R.id.btn_upload).performClick();
        File uploaded = new File(bucket, "DriverApp_video_1.mp4");
        // The copy runs on a background thread and reports through the main looper, so the test
        // waits until the local recording is gone before checking the bucket copy and the list.
        waitFor(() -> !first.exists());
        assertEquals(2048, uploaded.length());
        // The uploaded row is removed from the list, leaving only the other recording.
        assertEquals(List.of("DriverApp_video_2"), rows(activity.rvVideo, R.id.txt_name));
        assertEquals(app.getString(R.string.file_upload_suceessfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlappingUploadsTakeTheirOwnFilesAndRows() throws Exception {
        File first = recording("DriverApp_video_1.mp4", 2048), second = recording("DriverApp_video_2.mp4", 1536);
        recording("DriverApp_video_3", 1024); // a name without a dot is shown whole
        VideoListActivity activity = open(VideoListActivity.DRIVER);
        List<String> names = rows(activity.rvVideo, R.id.txt_name);
        assertTrue(names.contains("DriverApp_video_3"));

        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the upper row's upload, then a lower row's before the first one's completion is heard
        int a = names.indexOf("DriverApp_video_1"), b = names.indexOf("DriverApp_video_2");
        // Clicking the upper row first means its removal can shift the lower row before the lower
        // row's upload completes. Each upload must still send and remove its own file and row.
        activity.rvVideo.getChildAt(Math.min(a, b)).findViewById(R.id.btn_upload).performClick();
        activity.rvVideo.getChildAt(Math.max(a, b)).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !first.exists() && !second.exists());
        // Each bucket object must keep its own file's size, so the two copies were not swapped or
        // mixed.
        assertEquals(2048, new File(bucket, first.getName()).length());
        assertEquals(1536, new File(bucket, second.getName()).length());
        assertEquals(List.of("DriverApp_video_3"), rows(activity.rvVideo, R.id.txt_name));
    }

    @Test
    public void uploadWithoutWifiSaysSo() throws Exception {
        File file = recording("DriverApp_video_1.mp4", 2048);
        VideoListActivity activity = open(VideoListActivity.DRIVER);
        rows(activity.rvVideo, R.id.txt_name);
        activity.rvVideo.getChildAt(0).findViewById(R.id.btn_upload).performClick();

        // No file is copied, so the recording stays and the bucket stays empty.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bot_on_wifi), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(file.exists());
        assertFalse(new File(bucket, file.getName()).exists());
    }

    @Test
    public void adminBrowsesTheSchoolsVideosByRoute() throws Exception {
        bucket.mkdirs();
        // With school "s7", only the first three keys count. Their first part gives routes 12 and
        // 15, "12_s9_d.mp4" belongs to school s9, and "misc.mp4" has no underscores.
        for (String key : new String[]{"12_s7_a.mp4", "15_s7_c.mp4", "12_s7_b.mp4", "12_s9_d.mp4", "misc.mp4"})
            Files.write(new File(bucket, key).toPath(), new byte[1536]);
        VideoListActivity activity = open(VideoListActivity.ADMIN);
        // The listing runs off the main thread; child 2 shows the route list.
        waitFor(() -> activity.viewAnimator.getDisplayedChild() == 2);

        List<String> routes = rows(activity.rvRoutes, R.id.txt_name);
        Collections.sort(routes);
        assertEquals(List.of("12", "15"), routes);
        // Tapping route 12 shows that route's videos in child 1, with the full key and extension
        // as the name.
        activity.rvRoutes.getChildAt(rows(activity.rvRoutes, R.id.txt_name).indexOf("12")).performClick();
        assertEquals(1, activity.viewAnimator.getDisplayedChild());
        List<String> videos = rows(activity.rvVideo, R.id.txt_name);
        List<String> sorted = new ArrayList<>(videos);
        Collections.sort(sorted);
        assertEquals(List.of("12_s7_a.mp4", "12_s7_b.mp4"), sorted);
        // Each object is 1536 bytes, and 1536 / 1024 gives "1.50 KB".
        assertEquals("1.50 KB", rows(activity.rvVideo, R.id.txt_size).get(0));

        activity.rvVideo.getChildAt(videos.indexOf("12_s7_a.mp4")).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the full address PATH + bucket + "/" + key in its "vPath" extra, and
        // the video view is given the same string.
        String address = VideoListActivity.PATH + "your-bucket-name/12_s7_a.mp4";
        assertEquals(address, play.getStringExtra("vPath"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        assertEquals("12_s7_a.mp4", player.getTitle().toString());
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(address, video.getVideoURIString());
        // The player starts the video as soon as setup finishes.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.onBackPressed(); // back from a route's videos returns to the routes
        assertEquals(2, activity.viewAnimator.getDisplayedChild());

        // The download goes to external storage at Download/pictures/<key> and leaves the bucket
        // object in place.
        activity.downloadFileFromS3("12_s7_b.mp4"); // its dialog closes when it ends; the bucket keeps the video
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1536, new File(Environment.getExternalStorageDirectory(), "Download/pictures/12_s7_b.mp4").length());
        assertTrue(new File(bucket, "12_s7_b.mp4").exists());
    }

    @Test
    public void adminListingReadsEveryPageAndShowsTheEmptyViewWhenItFails() throws Exception {
        // The bucket folder is never created, so the stub throws from listObjects. The activity
        // then shows child 3 with the no-internet text.
        VideoListActivity activity = open(VideoListActivity.ADMIN); // no such bucket: S3 refuses the listing
        waitFor(() -> activity.viewAnimator.getDisplayedChild() == 3);
        assertEquals(app.getString(R.string.noInternet), activity.txtEmptyView.getText().toString());

        bucket.mkdirs(); // a listing page holds 1000 keys; the route's video is on the second
        // The keys "00.mp4" through "0999.mp4" all sort before "15_s7_c.mp4", because '0' < '1'.
        // The first batch therefore holds exactly these 1000 keys and is truncated, so route 15
        // appears only if the activity also reads the next batch.
        for (int i = 0; i < 1000; i++) Files.write(new File(bucket, "0" + i + ".mp4").toPath(), new byte[1]);
        Files.write(new File(bucket, "15_s7_c.mp4").toPath(), new byte[1]);
        VideoListActivity paged = open(VideoListActivity.ADMIN);
        // The 1000 keys without underscores yield no route, so "15" must be the only row.
        waitFor(() -> paged.viewAnimator.getDisplayedChild() != 0);
        assertEquals(List.of("15"), rows(paged.rvRoutes, R.id.txt_name));
    }
}
