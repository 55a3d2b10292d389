/*
 * Builds its interface in code, not from a layout. A VideoView fills the content view and has a
 * MediaController attached for playback controls. The view is given the Uri parsed from the
 * "vPath" extra, and playback starts as soon as the activity is created.
 */
package ca.elvenix.SmartBus.videorecords;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one recording: the "vPath" address in a VideoView, titled with "fileName".
 */
public class VideoViewActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        setTitle(getIntent().getStringExtra("fileName"));
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the controller's bar over the video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vPath")));
        videoView.start();
    }
}
