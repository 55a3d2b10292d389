/*
 * Lists video recordings and moves them to and from an S3 bucket, in one of two modes picked by
 * the WHICH value. In the driver modes it scans the DriverApp folder on external storage, deletes
 * files with no video track and lists the rest; a row can be uploaded over Wi‑Fi, and the upload
 * listener then deletes the file and removes its row. In admin mode it lists every object in the
 * bucket, shows the route prefixes of keys that contain the school id, and ShowAllVideos narrows
 * the records to one route. s3credentialsProvider must run before setTransferUtility, because the
 * TransferUtility is built from the s3Client it sets. The ViewAnimator is shared by all paths:
 * child 0 shows while work is pending, 1 the video list, 2 the route list and 3 the empty view.
 */
package ca.elvenix.SmartBus.videorecords;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.utils.DividerItemDecoration;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {

    /**
     * WHICH and SCHOOL_ID are the keys for the mode and the school id, both in the launching
     * intent's extras and in the saved instance state. DRIVER, DRIVER_UPLOAD_TRIP and ADMIN are
     * the values WHICH may carry.
     */
    public static final String WHICH = "which";
    public static final String SCHOOL_ID = "school_id";
    public static final String DRIVER = "driver";
    public static final String ADMIN = "admin";
    /**
     * Prefix for the object address that ViewVideo builds as prefix + bucket + "/" + key.
     */
    public static final String PATH = "https://s3.us-east-2.amazonaws.com/";
    /**
     * Appended to the target name given to the merge task, so the merged file is written as
     * DriverApp/<target>.mp4.
     */
    public static final String EXTENSION = ".mp4";
    public final static String DRIVER_UPLOAD_TRIP = "driver_upload";
    /**
     * Horizontal bar dialog shown during uploads and advanced by onProgressChanged. Downloads use
     * the separate spinner progressDialog, and the transfer listener closes both on each terminal
     * state.
     */
    private ProgressDialog progress;
    RecyclerView rvVideo;

    /**
     * Shared by both modes: local records in driver mode, one record per bucket object in admin
     * mode. The upload listener searches it by path, and ShowAllVideos filters it by route.
     */
    ArrayList<VideoRecord> recordingList = new ArrayList<>();
    /**
     * Distinct route prefixes, in order of first appearance, taken from keys that contain
     * schoolId.
     */
    ArrayList<String> routesList = new ArrayList<>();
    VideoAdapter videoAdapter;
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    Toolbar toolbar;
    /**
     * Bucket used for every upload, download and listing and in the view address.
     */
    String bucket = "your-bucket-name";
    /**
     * Cognito identity pool id that s3credentialsProvider uses for the credentials.
     */
    String poolId = "YOUR_IDENTITY_POOL_ID";
    @BindView(R.id.txt_empty_view)
    TextView txtEmptyView;
    ProgressDialog progressDialog;
    @BindView(R.id.rvRoutes)
    RecyclerView rvRoutes;
    RouteListAdapter routeListAdapter;
    @BindView(R.id.viewAnimator)
    ViewAnimator viewAnimator;
    ProfileResponse.ResultBean.RouteDetailsBean routeEntity;
    /**
     * Set on the merge task's background thread to the file the merged movie is written to.
     */
    String outputPath;

    /**
     * Absolute paths of the non-empty "DriverApp_video" files that have a video track, rebuilt by
     * each call to getRecordingList.
     */
    ArrayList<String> sourcefiles = new ArrayList<String>();
    /**
     * In admin mode schoolId must be non-null, since String.contains throws NullPointerException
     * when given null.
     */
    String from,schoolId;
    List<String> listing;
    File uploadToS3;
    /**
     * Recorded by UploadVideo; the completion handler finds the row by file path instead, because
     * rows may shift while an upload runs.
     */
    int position;
    /**
     * Runs the delayed initial load; onDestroy clears its pending callbacks, so a load never
     * starts after the activity is gone.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // Must come before any use of rvRoutes, viewAnimator or txtEmptyView, which stay null
        // until ButterKnife binds them.
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lets disk and network calls made on the main thread run without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        rvVideo = findViewById(R.id.rvVideo);
        rvVideo.setLayoutManager(new LinearLayoutManager(this));
        rvVideo.addItemDecoration(new DividerItemDecoration(this));

        rvRoutes.setLayoutManager(new LinearLayoutManager(this));
        rvRoutes.addItemDecoration(new DividerItemDecoration(this));


        // The client is created first because setTransferUtility builds the TransferUtility from
        // s3Client.
        s3credentialsProvider();
        // Set up Transfer Utility
        setTransferUtility();
        // Saved state is read first and intent extras overwrite it when present. An extras bundle
        // that lacks WHICH therefore leaves from null, and nothing is loaded.
        if (savedInstanceState != null) {
            from = savedInstanceState.getString(WHICH);
            schoolId = savedInstanceState.getString(SCHOOL_ID);
        }
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra(WHICH);
            schoolId=getIntent().getStringExtra(SCHOOL_ID);
        }

        // A null or unrecognised mode starts no load, so the animator keeps the child the layout
        // shows by default.
        if (from != null) {
            switch (from) {
                case DRIVER_UPLOAD_TRIP:
                case DRIVER:
                    getSupportActionBar().setTitle(getString(R.string.video_list));
                    viewAnimator.setDisplayedChild(0);
                    routeEntity = getIntent().getParcelableExtra("routesEntity");
                    // The local scan is posted 200 ms later, after the loading child is displayed,
                    // and runs on the main thread.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRecordingList();
                        }
                    }, 200);

                    break;
                // Admin mode starts from the bucket listing, which later shows the route list as
                // child 2.
                case ADMIN:
                    getSupportActionBar().setTitle(getString(R.string.route));
                    viewAnimator.setDisplayedChild(0);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchFileFromS3();
                        }
                    }, 200);


                    break;
            }
        }

    }


    /**
     * Builds a caching Cognito provider for poolId in US_EAST_2 and passes it on to create the S3
     * client.
     */
    public void s3credentialsProvider() {

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                poolId, // Identity Pool ID
                Regions.US_EAST_2 // Region
        );

        createAmazonS3Client(credentialsProvider);
    }


    /**
     * The client region is set to US_EAST_2, the same region as the identity pool provider.
     */
    public void createAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        s3Client = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_2));

    }

    /**
     * Requires s3Client to be set already; the utility's uploads and downloads all go through that
     * client.
     */
    public void setTransferUtility() {

        transferUtility = new TransferUtility(s3Client, getApplicationContext());

    }

    /**
     * Gathers every key in the bucket: first the keys of the initial listing, then those of each
     * further batch while the listing reports truncation. With S3's usual 1000-key pages, 2500
     * objects take three requests. The network calls run on the calling thread.
     */
    private List<String> getObjectNamesForBucket(String bucket, AmazonS3 client) {
        ObjectListing objects = client.listObjects(bucket);
        List<String> objectNames = new ArrayList<>(objects.getObjectSummaries().size());
        Iterator<S3ObjectSummary> oIter = objects.getObjectSummaries().iterator();
        while (oIter.hasNext()) {
            S3ObjectSummary obj = oIter.next();
            objectNames.add(obj.getKey());
        }

        while (objects.isTruncated()) {
            objects = client.listNextBatchOfObjects(objects);
            oIter = objects.getObjectSummaries().iterator();
            while (oIter.hasNext()) {
                S3ObjectSummary obj = oIter.next();
                objectNames.add(obj.getKey());
            }
        }
        return objectNames;
    }

    public void transferObserverListener(TransferObserver transferObserver, final File file) {

        // One listener is attached per transfer. Both dialogs are hidden on each terminal state
        // because an upload shows the bar dialog and a download shows the spinner, and each hide
        // call does nothing when its dialog is not showing.
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("onStateChanged", "State Change " + state);
                // file is the one this transfer uploads, or null for a download. On an upload's
                // completion that file is deleted from disk and its row removed from the adapter;
                // a download's completion leaves both. Either transfer's dialog closes here.
                if (state.equals(TransferState.COMPLETED)) {
                    if (file != null) {
                        System.out.println("File to delete " + file.toString());
                        boolean isDeleted = file.delete();
                        System.out.println("isDeleted " + isDeleted);
                        // The row is looked up now: rows removed since the upload began move it.
                        for (int i = 0; videoAdapter != null && i < recordingList.size(); i++) {
                            if (recordingList.get(i).getMvideoPath().equals(file.getPath())) {
                                videoAdapter.removeFile(i);
                                break;
                            }
                        }
                        Toast.makeText(VideoListActivity.this, getString(R.string.file_upload_suceessfully), Toast.LENGTH_SHORT).show();
                    }

                    hideDialogWithProgress();
                    hideDialog();

                } else if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                    hideDialogWithProgress();
                    hideDialog();
                    Toast.makeText(VideoListActivity.this, getString(R.string.waiting_for_network), Toast.LENGTH_SHORT).show();
                } else if (state.equals(TransferState.PAUSED)) {
                    hideDialogWithProgress();
                    hideDialog();
                    Toast.makeText(VideoListActivity.this, getString(R.string.uploading_paused), Toast.LENGTH_SHORT).show();
                } else if (TransferState.FAILED.equals(state)) {
                    hideDialogWithProgress();
                    hideDialog();
                    Toast.makeText(VideoListActivity.this, getString(R.string.error_uploading_file), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("bytesCurrent", String.valueOf(bytesCurrent));
                Log.e("bytesTotal", String.valueOf(bytesTotal));
                // Multiplying the long value by 100 before dividing keeps precision without
                // overflow. For example, 52,428,800 of 104,857,600 bytes gives 50. A bytesTotal of
                // 0 makes the long division throw ArithmeticException.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);

                // Only the upload bar is updated; a download's spinner has no bar, so its progress
                // is just logged.
                if (progress != null && progress.isShowing()) {
                    progress.setProgress(percentage);
                }
                Log.e("Progress", "Progress in " + "%" + " " + percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors are only logged here; all dialog and toast handling happens in
                // onStateChanged.
                Log.e("error", "error");
            }

        });
    }

    private void getRecordingList() { // get list of video recordings from storage

        sourcefiles.clear();

        File home = Environment.getExternalStorageDirectory();
        // listFiles returns null when the folder is missing or unreadable, which leads to the
        // empty view.
        File[] listAllFiles = new File(home + "/DriverApp/").listFiles();

        if (listAllFiles != null && listAllFiles.length != 0) {

            for (File file : listAllFiles) {
                Log.e("ALLFiles ", file.getAbsolutePath());

                try {

                    if (!file.isDirectory()) {
                        // A fresh retriever reads each file's metadata, and hasVideo is true only
                        // when it reports "yes" for the video-track key.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, Uri.fromFile(file));
                        boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
                        retriever.release();

                        // "0.00 Bytes" is the text getFileSize gives for a zero length when the
                        // decimal separator is '.', so this test keeps only non-empty files.
                        if (file.getName().contains("DriverApp_video") && !file.isDirectory() && !getFileSize(file.length()).equals("0.00 Bytes") && hasVideo == true) {
                            sourcefiles.add(file.getAbsolutePath());
                            Log.e("SourceFiles ", file.getAbsolutePath());
                        }

                        // files without a video track are removed
                        if (hasVideo == false) {
                            final boolean isDeleted = file.delete();
                            Log.e("Deleted File ", isDeleted + " " + file.getAbsolutePath());
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The list is rebuilt by scanning the folder again, and that scan applies only the
            // non-empty test. Files whose names lack "DriverApp_video" are listed too, while
            // sourcefiles is not read here.
            getUpdatedFileList();
        } else {
            viewAnimator.setDisplayedChild(3);
        }

    }

    /**
     * Starts the merge off the main thread. Errors inside doInBackground are only logged there,
     * and onPostExecute still deletes each source file and refreshes the list.
     */
    private void mergeVideoFiles(ArrayList<String> sourcefiles, String targefile, boolean isAudio) {
        try {
            new MergeVideoAsyncTask(sourcefiles, targefile, isAudio).execute();

        } catch (Exception e) {
            Log.e("ERROR", "Error merging media files. exception: " + e.getMessage());
            viewAnimator.setDisplayedChild(3);
        }
    }


    /**
     * Builds one VideoRecord per non-empty file, with an empty third field and a formatted size,
     * and appends it to recordingList.
     */
    private void getUpdatedFileList() {

        File home = Environment.getExternalStorageDirectory();
        File[] files = new File(home + "/DriverApp/").listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {

                if (!file.isDirectory()) {
                    if (!getFileSize(file.length()).equals("0.00 Bytes")) {
                        String path = file.toString();
                        String fileSize = getFileSize(file.length());
                        Log.e("RecordingList", String.valueOf(file));
                        // The file name is the text after the last "/". For example,
                        // "/x/DriverApp/a.mp4" gives "a.mp4".
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        // Takes the name up to its first dot, or the whole name when it has none.
                        // For example, "a.b.mp4" gives "a".
                        String videoName = fileName.contains(".") ? fileName.substring(0, fileName.indexOf(".")) : fileName;
                        Log.e("Name of recording", videoName);
                        VideoRecord videoRecord = new VideoRecord(videoName, path, "", fileSize);
                        recordingList.add(videoRecord);
                    }

                }
                // The adapter and the displayed child are chosen again after each entry, so the
                // state left by the last entry wins. A folder holding only directories or empty
                // files ends on child 3.
                if (recordingList != null && recordingList.size() > 0) {
                    videoAdapter = new VideoAdapter(this, recordingList);  //set adapter
                    rvVideo.setAdapter(videoAdapter);
                    viewAnimator.setDisplayedChild(1);
                } else {
                    viewAnimator.setDisplayedChild(3);
                }

            }
        } else {
            viewAnimator.setDisplayedChild(3);
        }


    }

    /**
     * Scales the size by 1024 at each step and picks the largest unit whose value exceeds 1. For
     * example, 1,572,864 bytes gives 1536 KB and then 1.5 MB, shown as "1.50 MB". Exactly 1024
     * bytes gives a KB value of 1.0, which is not above 1, so the result is "1024.00 Bytes".
     */
    public String getFileSize(long size) {

        double mbSize = 0;
        double kbSize = 0;
        double gbSize = 0;
        double tbSize = 0;

        String hrSize = null;

        kbSize = size / 1024.0;
        mbSize = kbSize / 1024.0;
        gbSize = mbSize / 1024.0;
        tbSize = gbSize / 1024.0;

        DecimalFormat dec = new DecimalFormat("0.00");

        if (tbSize > 1) {
            hrSize = dec.format(tbSize).concat(" TB");
        } else if (gbSize > 1) {
            hrSize = dec.format(gbSize).concat(" GB");
        } else if (mbSize > 1) {
            hrSize = dec.format(mbSize).concat(" MB");
        } else if (kbSize > 1) {
            hrSize = dec.format(kbSize).concat(" KB");
        } else {
            hrSize = dec.format(size).concat(" Bytes");
        }

        return hrSize;
    }


    public void openVideo(String videoPath) {

        Intent viewVideo = new Intent("android.intent.action.VIEW", Uri.parse(videoPath));
        viewVideo.setDataAndType(Uri.parse(videoPath), "video/*");
        startActivity(viewVideo);
    }


    /**
     * Concatenates the tracks of one handler type from each source file, in list order, into a
     * single appended track, and writes the result to DriverApp/<target>.mp4.
     */
    private class MergeVideoAsyncTask extends AsyncTask<String, String, String> {

        private ArrayList<String> sourcefiles;
        private String targefile;
        private boolean isAudio;

        MergeVideoAsyncTask(ArrayList<String> sourcefiles, String targefile, boolean isAudio) {

            this.sourcefiles = sourcefiles;
            this.targefile = targefile;
            this.isAudio = isAudio;
        }

        @Override
        protected void onPreExecute() {
            viewAnimator.setDisplayedChild(0);
        }

        @Override
        protected String doInBackground(String... strings) {

            outputPath = Environment.getExternalStorageDirectory() + "/DriverApp/" + targefile + EXTENSION;
            FileChannel fc = null;
            try {
                // "soun" and "vide" are the MP4 handler types for audio and video tracks; only
                // tracks of the chosen type are joined.
                final String mediaFormat = isAudio ? "soun" : "vide";
                Movie[] inMovies = new Movie[sourcefiles.size()];
                int index = 0;

                // Each source is parsed in full first, so one unreadable file sends the whole
                // merge to the catch before any output is written.
                for (String filename : sourcefiles)
                    inMovies[index++] = MovieCreator.build(filename);

                List<Track> videoTracks = new LinkedList<Track>();

                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {
                        if (t.getHandler().equals(mediaFormat)) {
                            videoTracks.add(t);
                        }
                    }
                }

                Movie result = new Movie();

                // With no matching tracks the movie stays empty, and a file with no tracks is
                // still written.
                if (!videoTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }

                Container out = new DefaultMp4Builder().build(result);

                fc = new RandomAccessFile(String.format(outputPath), "rw").getChannel();
                out.writeContainer(fc);
                fc.close();

                Log.e("into merge", " merging successful");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Every source that still exists is deleted, whether or not the merge succeeded, and
            // the folder is then listed again. Uri.parse(...).getPath() returns a plain absolute
            // path unchanged.
            for (String sourcePath : sourcefiles) {
                File sourceFile = new File(Uri.parse(sourcePath).getPath());

                if (sourceFile.exists()) {

                    final boolean isDeleted = sourceFile.delete();
                    if (isDeleted) {
                        Log.e("file Deleted :", Uri.parse(sourcePath).getPath());
                    } else {
                        Log.e("file not Deleted :", Uri.parse(sourcePath).getPath());
                    }

                }
            }
            getUpdatedFileList();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it steps back within the admin
        // screens in the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (from != null) {
            switch (from) {
                // In admin mode, back from the video list (child 1) returns to the route list
                // (child 2) and restores its title. From any other child it leaves the activity.
                case ADMIN:
                    if (viewAnimator.getDisplayedChild() == 1) {
                        getSupportActionBar().setTitle(getString(R.string.route));
                        viewAnimator.setDisplayedChild(2);
                    } else {
                        super.onBackPressed();
                    }
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds a confirmation that only its buttons can close. Choosing yes dismisses it and, after
     * 500 ms, opens SplashActivity, finishes this activity and plays a slide transition.
     */
    private void showExitDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(VideoListActivity.this).create();
        alertDialog.setTitle(getString(R.string.exit));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.sure_to_exit));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                startActivity(new Intent(VideoListActivity.this, SplashActivity.class));
                                finish();
                                overridePendingTransition(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);

                            }
                        }, 500);
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Dialog buttons exist only once the dialog is shown, so they are coloured in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.colorPrimaryDark));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.colorPrimaryDark));
            }
        });

        alertDialog.show();

    }

    /**
     * Uploads only when the active network is Wi‑Fi. The object key is the file's name, so an
     * upload with a name already in the bucket writes to that existing key.
     */
    public void UploadVideo(String videoPath, int position) {

        if (isWifiConnected()) {
            uploadToS3 = new File(videoPath);
            this.position = position;
            showDialogWithProgress(getString(R.string.uploading_video));
            System.out.println("PATH " + videoPath);

            TransferObserver observer = transferUtility.upload(bucket, uploadToS3.getName(), uploadToS3);
            transferObserverListener(observer, uploadToS3);

        } else {
            // Without Wi‑Fi only an alert is shown; nothing is queued for later.
            final AlertDialog alertDialog = new AlertDialog.Builder(VideoListActivity.this).create();
            alertDialog.setTitle(getString(R.string.alert));

            alertDialog.setMessage(getString(R.string.bot_on_wifi));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(VideoListActivity.this, R.color.colorPrimaryDark));
                }
            });
            alertDialog.show();

        }
    }

    /**
     * Creates a new non-cancellable bar dialog on each call, on a 0–100 scale to match the
     * percentage from onProgressChanged. A null number format hides the "current/max" text.
     */
    private void showDialogWithProgress(String title) {

        progress = new ProgressDialog(this, R.style.ProgressDialogTheme);
        progress.setCancelable(false);
        progress.setTitle(title);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setProgressNumberFormat(null);
        progress.setProgress(0);
        progress.setMax(100);

        progress.show();

    }

    private void hideDialogWithProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();

        }
    }

    /**
     * Returns false when there is no active network at all, and also when the active network is
     * not Wi‑Fi.
     */
    private boolean isWifiConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        else
            return false;
    }


    // Download a File

    public void downloadFileFromS3(String downloadKey) {

        // Saves the object under Download/pictures/<key> on external storage. The listener gets no
        // file, so completion only closes the spinner and nothing is deleted.
        showDialog("Downloading File...");
        File downloadFile = new File(Environment.getExternalStorageDirectory() + "/Download/pictures/" + downloadKey);

        TransferObserver transferObserver = transferUtility.download(
                bucket,     /* The bucket to download from */
                downloadKey,    /* The key for the object to download */
                downloadFile        /* The file to download the object to */
        );

        transferObserverListener(transferObserver, null);

    }

    public void fetchFileFromS3() {


        try {
            // As with the merge, this catch sees only failures starting the task; errors from
            // listing in doInBackground reach onPostExecute as null and show the same empty view.
            new FetchFileFromS3AsyncTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tag", "Exception found while listing " + e);
            viewAnimator.setDisplayedChild(3);
            txtEmptyView.setText(getString(R.string.noInternet));

        }

    }


    /**
     * Lists the bucket on a background thread and builds the route list on the main thread in
     * onPostExecute.
     */
    private class FetchFileFromS3AsyncTask extends AsyncTask<Object, Object, List<S3ObjectSummary>> {

        @Override
        protected void onPreExecute() {
            viewAnimator.setDisplayedChild(0);
        }

        @Override
        protected List<S3ObjectSummary> doInBackground(final Object... params) {

            // A failed listing (no network, refused credentials) returns null. Truncated listings
            // are followed through listNextBatchOfObjects, so every page's objects are returned.
            try {
                ObjectListing objectListing = s3Client.listObjects(bucket);
                List<S3ObjectSummary> summaries = new ArrayList<>(objectListing.getObjectSummaries());
                while (objectListing.isTruncated()) {
                    objectListing = s3Client.listNextBatchOfObjects(objectListing);
                    summaries.addAll(objectListing.getObjectSummaries());
                }
                return summaries;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<S3ObjectSummary> results) {
            if (results == null) {
                viewAnimator.setDisplayedChild(3);
                txtEmptyView.setText(getString(R.string.noInternet));
                return;
            }
            // Every object becomes a record named by its full key, with an empty path and its
            // formatted size, even when the key does not contain schoolId.
            for (S3ObjectSummary summary : results) {

                VideoRecord videoRecord = new VideoRecord(summary.getKey(), "", "", getFileSize(summary.getSize()));
                recordingList.add(videoRecord);

                // The route is the text before the first underscore of a key that contains
                // schoolId anywhere. For example, "R12_S7_clip.mp4" with school id "S7" gives
                // "R12". Keys without an underscore add no route.
                if (summary.getKey().contains(schoolId)) {
                    if (summary.getKey().contains("_")) {

                        String[] routes = summary.getKey().split("_");

                        for (int i = 0; i < routes.length; i++) {
                            if (i == 0) {
                                if (!routesList.contains(routes[i])) {
                                    routesList.add(routes[i]);
                                }
                            }
                        }
                    }

                }
            }

            // If no key yields a route, child 3 is shown and txtEmptyView keeps whatever text it
            // had.
            if (routesList != null && routesList.size() > 0) {
                routeListAdapter = new RouteListAdapter(VideoListActivity.this, routesList);
                rvRoutes.setAdapter(routeListAdapter);
                viewAnimator.setDisplayedChild(2);
            } else {
                viewAnimator.setDisplayedChild(3);

            }

        }
    }


    // Show a Progress Dialog
    private void showDialog(String title) {
        // The default spinner style is used, and the dialog is non-cancellable, so only hideDialog
        // closes it.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    // Hide Progress Bar
    private void hideDialog() {
        // Does nothing when no spinner was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

    public void ViewVideo(String videoName, String fileName) {
        // The object address is the prefix, the bucket, "/" and the key, with the key appended as
        // it is.
        String path = (PATH + bucket + "/") + fileName;
        startActivity(new Intent(this, VideoViewActivity.class).putExtra("vPath", path).putExtra("fileName", fileName));

    }

    @Override
    protected void onDestroy() {

        // Pending delayed loads are dropped, and the spinner is dismissed before the activity's
        // window goes away.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        hideDialog();
        super.onDestroy();
    }

    /**
     * Keeps the records whose name, before the first underscore, equals routeName and whose name
     * contains schoolId. For example, "R12_S7_clip.mp4" is kept for route "R12" with school "S7".
     * An empty match still shows child 1 with no rows; child 3 appears only when recordingList
     * itself is empty.
     */
    public void ShowAllVideos(String routeName) {
        getSupportActionBar().setTitle(getString(R.string.video_list));
        if (recordingList != null && recordingList.size() > 0) {
            ArrayList<VideoRecord> videoRecordArrayList = new ArrayList<>();
            for (VideoRecord videoRecord : recordingList) {
                String vId = videoRecord.getMvideoName();
                String[] array = vId.split("_");
                for (int i = 0; i < array.length; i++) {
                    if (i == 0) {
                        if (array[i].equals(routeName) && videoRecord.getMvideoName().contains(schoolId)) {
                            videoRecordArrayList.add(videoRecord);
                        }
                    }
                }

            }
            VideoAdminAdapter videoAdminAdapter = new VideoAdminAdapter(this, videoRecordArrayList);
            rvVideo.setAdapter(videoAdminAdapter);
            viewAnimator.setDisplayedChild(1);
        } else {
            viewAnimator.setDisplayedChild(3);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the mode and school id, so that a recreated activity whose intent has no extras
        // can still load the right mode; extras, when present, take precedence in onCreate.
        outState.putString(WHICH, from);
        outState.putString(SCHOOL_ID, schoolId);
        super.onSaveInstanceState(outState);
    }
}
