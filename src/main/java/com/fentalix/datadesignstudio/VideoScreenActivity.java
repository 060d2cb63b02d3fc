/*
 * Plays the bundled asset pk.mp4 in a loop on a TextureView, creating a MediaPlayer whenever the
 * view's surface becomes available and releasing it on pause, surface destruction or the stop
 * button. The activity registers itself as the surface listener in onCreate; onResume starts
 * playback itself when the surface already exists, since no new availability callback comes in
 * that case. Releasing the player also clears two static references held by SurveyTypes and
 * MainActivity.
 */
package com.fentalix.datadesignstudio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.fentalix.ATTENDANCE.R;

import java.io.IOException;

public class VideoScreenActivity extends Activity implements TextureView.SurfaceTextureListener {

    public MediaPlayer mediaPlayer;

    private Surface videoSurface;

    public final void initSurface() {
        TextureView surface = (TextureView) findViewById(R.id.textureView);
        surface.setSurfaceTextureListener(this);
    }

    /**
     * Calling this again after a release does nothing because mediaPlayer is null; the static
     * references are cleared only when a player existed.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (SurveyTypes.videoReference != null) {
                SurveyTypes.videoReference = null;
            }
            if (MainActivity.backgroundThread != null) {
                MainActivity.backgroundThread = null;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_screen);
        initSurface();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_screen, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextureView textureView = (TextureView) findViewById(R.id.textureView);
        // After onPause released the player the TextureView can still hold its surface, so the
        // callback is replayed by hand; the null check avoids a second player when the callback
        // already ran.
        if (mediaPlayer == null && textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Releases the Surface from an earlier callback before wrapping the new texture.
        if (videoSurface != null) {
            videoSurface.release();
        }
        Surface surface = new Surface(surfaceTexture);
        videoSurface = surface;
        try {
            AssetFileDescriptor afd = getAssets().openFd("pk.mp4");
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally once the data source is set, whether or not setDataSource
                // throws.
                afd.close();
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            // Preparation runs in the background; the listener starts playback when it completes,
            // and looping restarts the clip at its end. Exceptions are swallowed, leaving the
            // screen without video.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
        } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException ignore) {
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is stopped first because it draws into the Surface released next.
        releasePlayer();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Button handler that ends playback and closes the screen.
     */
    public void stop(View v) {
        releasePlayer();
        finish();
    }
}
