/*
 * Shows a help page made of up to three parts passed in the intent: plain text, a video and a web
 * page. The video is either a YouTube link played in the embedded YouTube player or a media file
 * played by a MediaPlayer on a SurfaceView. A file is looked up in the given directory by the name
 * held in fromWhere, and when it is missing DownloadVideoTask fetches it through downloadToFile
 * before the player is built. setupVideoPlayer sizes the surface and wires the play/pause, mute
 * and full-screen controls, all of which share the mediaPlayer field. The activity also implements
 * MediaPlayerControl so that a MediaController can drive that player.
 */
package com.fentalix.datadesignstudio;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fentalix.ATTENDANCE.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import unnamed.ErrorLogger;
import unnamed.PermissionChecker;
import unnamed.StringUtils;
import unnamed.VideoIdExtractor;

public class HelpActivity extends YouTubeBaseActivity implements MediaController.MediaPlayerControl {

    public YouTubePlayer youTubePlayer;
    public SurfaceView surfaceView;
    public MediaController mediaController;
    public YouTubePlayerView youTubePlayerView;
    public TextView helpTextView, titleTextView;
    public WebView webView;
    public Toolbar toolbar;
    public MediaPlayer mediaPlayer;
    public ImageView playPauseImageView, soundImageView, orientationImageView, helpImageView, closeImageView;
    public String fromWhere;
    public CardView videoCardView;
    /**
     * Screen sizes are in pixels, read once in onCreate; normalWidth and normalHeight hold the
     * surface size that toggleFullScreen restores when leaving full screen.
     */
    public int screenHeight, screenWidth, normalWidth, normalHeight;
    public String directory, videoData, webData, textData;
    /**
     * fullScreen tracks the local player's full-screen state, and youTubeControlsVisible mirrors
     * the YouTube player's own full-screen state.
     */
    public boolean soundOn = false, youTubeControlsVisible = false, fullScreen = false, localFileFound = false;

    public Handler handler = new Handler();

    /**
     * Only makes the text view visible. Hiding it for empty or "n" input happens in onCreate, so
     * blank text, the literal "null", and text rejected by StringUtils.isValid keep whatever
     * visibility the layout or onCreate gave it.
     */
    public final void showTextData() {
        if (textData != null) {
            if ((textData.trim().length() > 0) && (!textData.trim().equalsIgnoreCase("null")) && (
                    StringUtils.isValid(textData.trim()))) {
                helpTextView.setVisibility(View.VISIBLE);
                helpTextView.setText(textData);
            }
        }
    }

    public final void showVideoData() {
        if (videoData != null) {
            if (!videoData.trim().equalsIgnoreCase("null")
                    && (videoData.trim().length() > 0) && (StringUtils.isValid(videoData.trim()))) {
                // Any URL containing youtube.com or youtube.co.in goes to the YouTube player, and
                // everything else goes down the local-file path.
                if (isYouTubeUrl(videoData.trim())) {
                    final String videoId = new VideoIdExtractor().extractVideoId(videoData.trim());

                    videoCardView.setVisibility(View.GONE);
                    youTubePlayerView.setVisibility(View.VISIBLE);

                    // The player reference is stored before initYouTubePlayer is called, because
                    // that method reads the youTubePlayer field.
                    youTubePlayerView.initialize(getString(R.string.youtube_key), new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                        }

                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
                            // cueVideo loads the video without starting it, so playback waits for
                            // the user.
                            player.setFullscreen(false);
                            player.cueVideo(videoId.trim());
                            youTubePlayer = player;
                            initYouTubePlayer();
                        }
                    });
                } else {
                    try {
                        youTubePlayerView.setVisibility(View.GONE);
                        videoCardView.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.VISIBLE);
                        File videoDirectory = new File(directory);
                        Uri fileUri = null;
                        // The directory is searched for a file whose name equals fromWhere,
                        // ignoring case, and the first match stops the search.
                        if (videoDirectory.listFiles().length != 0) {
                            for (final File file : videoDirectory.listFiles()) {
                                if (file.isFile()) {
                                    if (file.getName().equalsIgnoreCase(fromWhere)) {
                                        fileUri = Uri.fromFile(file);
                                        localFileFound = true;
                                        break;
                                    }
                                }
                            }
                        }

                        videoCardView.setContentPadding(10, 10, 10, 10);
                        // A player is built from the found file only when videoData contains
                        // "File_Handler".
                        if (videoData.contains("File_Handler")) {
                            if (fileUri != null) {
                                mediaPlayer = MediaPlayer.create(getApplicationContext(), fileUri);
                                mediaController = new MediaController(getApplicationContext());
                                mediaController.setMediaPlayer(HelpActivity.this);
                                mediaController.setAnchorView(surfaceView);
                                setupVideoPlayer();
                                playPauseImageView.setImageResource(R.drawable.play_icon);
                                playPauseImageView.setVisibility(View.VISIBLE);
                                playPauseImageView.setAlpha(0.3f);
                            }
                        }
                        // A download starts only when no matching local file was found, and
                        // fromWhere is passed on as the file name to save under.
                        if (!localFileFound) {
                            new DownloadVideoTask().execute(fromWhere);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    public final void showWebData() {
        if (webData != null) {
            if (!webData.trim().equalsIgnoreCase("null")
                    && (webData.trim().length() > 0) && (StringUtils.isValid(webData.trim()))) {
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(webData);
            }
        }
    }

    public final void setStatusBarBlack() {
        Window window = this.getWindow();
        int statusBarColor = PermissionChecker.getColor(this, R.color.black);
        window.setStatusBarColor(statusBarColor);
    }


    /**
     * Expects mediaPlayer to be set and screenWidth to be read, which is why readScreenSize runs
     * early in onCreate.
     */
    public final void setupVideoPlayer() {
        int videoHeight = 0;
        int videoWidth = 0;
        try {
            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
        } catch (Exception e) {
            // sizes stay 0 when the player cannot report them
        }
        // audio files have no video size, so give them a small fixed area
        if (videoHeight == 0 && (fromWhere.toLowerCase().contains("mp3") || fromWhere.toLowerCase().contains("m4a"))) {
            videoHeight = 80;
            videoWidth = 80;
        }

        // The height is scaled to keep the video's aspect ratio at full screen width, e.g. a
        // 1920x1080 video on a 1080-pixel-wide screen gives 1080/1920 = 0.5625 and a height of
        // 1080*0.5625 = 607. Only the height is changed.
        float heightRatio = (float) screenWidth / (float) videoWidth;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.height = (int) (videoHeight * heightRatio);
        surfaceView.setLayoutParams(layoutParams);

        // Records the portrait size so that toggleFullScreen can return to it.
        normalWidth = layoutParams.width;
        normalHeight = layoutParams.height;

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer == null) {
                    return;
                }
                Uri uri = Uri.parse(videoData);
                if (uri != null) {
                    // The player can render only once the surface exists, so the display is
                    // attached here and the sound and orientation controls appear only at this
                    // point.
                    mediaPlayer.setDisplay(holder);
                    playPauseImageView.setAlpha(0.3f);
                    soundImageView.setVisibility(View.VISIBLE);
                    orientationImageView.setVisibility(View.VISIBLE);
                }

                // A MediaPlayer keeps a single completion listener, so this one replaces the
                // listener set further down whenever this callback runs; it leaves the button half
                // transparent instead of fully opaque.
                mediaPlayer.
                        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playPauseImageView.setImageResource(R.drawable.play_icon);
                                playPauseImageView.setVisibility(View.VISIBLE);
                                playPauseImageView.setAlpha(0.3f);
                            }
                        });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Re-attaching on every surface change keeps the player drawing to the current
                // holder.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        try {
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playPauseImageView.setImageResource(R.drawable.play_icon);
                            playPauseImageView.setVisibility(View.VISIBLE);
                            playPauseImageView.setAlpha(1f);
                        }
                    });
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        playPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the button half transparent. After starting playback it fades to
                // invisible 500 ms later, while after pausing it stays visible.
                if (mediaPlayer != null) {
                    playPauseImageView.setAlpha(0.3f);
                    if (mediaPlayer.isPlaying()) {
                        playPauseImageView.setImageResource(R.drawable.play_icon);
                        mediaPlayer.pause();
                    } else {
                        playPauseImageView.setImageResource(R.drawable.pause_icon);
                        mediaPlayer.start();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playPauseImageView.setAlpha(0f);
                            }
                        }, 500);
                    }
                }
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // Tapping the video briefly reveals the button, which is hidden again 1.5
                    // seconds later.
                    playPauseImageView.setAlpha(0.3f);
                }

                Handler fadeHandler = new Handler();
                fadeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPauseImageView.setAlpha(0f);
                    }
                }, 1500);
            }
        });

        soundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // soundOn starts false, so the first tap sets the volume to 0 and shows the mute
                // icon; after that soundOn true means muted and the next tap restores full volume.
                if (soundOn) {
                    mediaPlayer.setVolume(1, 1);
                    soundImageView.setImageResource(R.drawable.unmute_icon);
                } else {
                    mediaPlayer.setVolume(0,0);
                    soundImageView.setImageResource(R.drawable.mute_icon);
                }
                soundOn = !soundOn;
            }
        });

        orientationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
    }

    /**
     * Reads the screen size once, in the orientation at creation; full screen later uses these
     * values swapped for landscape.
     */
    public final void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked, and 0 is reported to the MediaController.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // This method and the other MediaPlayerControl methods that call mediaPlayer assume it
        // exists; the controller is created only after the player, so it calls them only then.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        toolbar = findViewById(R.id.toolbar);
        titleTextView = toolbar.findViewById(R.id.titleName);
        setStatusBarBlack();
        readScreenSize();

        textData = getIntent().getStringExtra("textData");
        videoData = getIntent().getStringExtra("videoData");
        webData = getIntent().getStringExtra("webData");
        fromWhere = getIntent().getStringExtra("fromWhere");
        // fromWhere is used both as the toolbar title and as the name of the local video file.
        directory = getIntent().getStringExtra("directory");

        surfaceView = findViewById(R.id.surfaceView);
        helpTextView = findViewById(R.id.txtView);

        webView = findViewById(R.id.webView);
        videoCardView = findViewById(R.id.videoCardView);
        playPauseImageView = findViewById(R.id.playPauseImageView);
        soundImageView = findViewById(R.id.soundImageView);
        orientationImageView = findViewById(R.id.orientationImageView);
        closeImageView = findViewById(R.id.closeImageView);
        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        helpImageView = findViewById(R.id.helpImageView);

        if (!fromWhere.equalsIgnoreCase("")) {
            titleTextView.setText(fromWhere);
        }

        // Empty input or the marker "n" hides each section before the show methods run; those
        // methods only ever make a section visible.
        if (textData.isEmpty() || textData.equalsIgnoreCase("n")) {
            helpTextView.setVisibility(View.GONE);
        }
        if (webData.isEmpty() || webData.equalsIgnoreCase("n")) {
            webView.setVisibility(View.GONE);
        }
        if (videoData.isEmpty() || videoData.equalsIgnoreCase("n")) {
            videoCardView.setVisibility(View.GONE);
        }

        // Runs after all views are bound and readScreenSize has run, because the video path may
        // call setupVideoPlayer straight away.
        showTextData();
        showVideoData();
        showWebData();

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both players so that their decoders and surfaces are freed with the activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (youTubePlayerView != null) {
            if (youTubePlayer != null)
                youTubePlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the local player is paused here.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the views do not consume shows the media controller once a local player
        // exists; returning false leaves the event unconsumed.
        if (mediaController != null && mediaPlayer != null) {
            mediaController.show();
        }
        return false;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves YouTube full screen, then the local full screen, and only otherwise
        // closes the activity.
        if (youTubePlayer != null && youTubeControlsVisible) {
            youTubePlayer.setFullscreen(false);
        } else if (fullScreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Entering full screen saves the text and web view visibilities in their tags, and leaving
     * reads them back. fullScreen starts false, so the first call always enters and the tags are
     * set before they are read.
     */
    public final void toggleFullScreen() {
        if (fullScreen) {
            orientationImageView.setImageResource(R.drawable.fullscreen_icon);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
            helpTextView.setVisibility((Integer) helpTextView.getTag());
            webView.setVisibility((Integer) webView.getTag());
            videoCardView.setContentPadding(10, 10, 10, 10);

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = normalWidth;
            layoutParams.height = normalHeight;
            surfaceView.setLayoutParams(layoutParams);
            // Returning to portrait relayouts the page, so the scroll to the top is delayed 300 ms
            // to run after that relayout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NestedScrollView nestedScrollView = findViewById(R.id.nestedScroll);
                    nestedScrollView.scrollTo(0, 0);
                }
            }, 300);

        } else {
            orientationImageView.setImageResource(R.drawable.exitscreen_icon);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.GONE);
            helpTextView.setTag(helpTextView.getVisibility());
            webView.setTag(webView.getVisibility());
            helpTextView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            videoCardView.setContentPadding(0, 0, 0, 0);

            // landscape: the screen's portrait height becomes the width
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // In landscape the portrait height becomes the width, e.g. a 1080x2340 screen gives a
            // 2340x1080 surface.
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
            surfaceView.setLayoutParams(layoutParams);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        fullScreen = !fullScreen;
    }

    public final void finishActivity() {
        finish();
    }

    /**
     * Reads the whole body into memory before writing it to outputDirectory under the name
     * fromWhere. On an I/O error the target file is deleted, so callers can tell success only by
     * whether the file exists.
     */
    public final void downloadToFile(String url, File outputDirectory, String fromWhere) {
        try {
            URL sourceUrl = new URL(url);
            URLConnection conn = sourceUrl.openConnection();
            int contentLength = conn.getContentLength();

            DataInputStream stream = new DataInputStream(sourceUrl.openStream());

            byte[] buffer;
            try {
                // With a known length the body is read in one readFully call; otherwise it is
                // collected in 8 KB chunks until end of stream.
                if (contentLength >= 0) {
                    buffer = new byte[contentLength];
                    stream.readFully(buffer);
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int count;
                    while ((count = stream.read(chunk)) != -1) {
                        bytes.write(chunk, 0, count);
                    }
                    buffer = bytes.toByteArray();
                }
            } finally {
                stream.close();
            }

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(new File(outputDirectory, fromWhere)));
            try {
                fos.write(buffer);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(outputDirectory, fromWhere).delete();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            new File(outputDirectory, fromWhere).delete();
            return;
        }
    }

    /**
     * args[0] is the file name to save under in directory. A non-null result means the file exists
     * afterwards, and the player is then built on the UI thread in onPostExecute.
     */
    public class DownloadVideoTask extends AsyncTask<String, Integer, String> {

        public ProgressDialog progressDialog;

        public File root = null;
        public String fileName = null;

        @Override
        public String doInBackground(String... args) {
            fileName = args[0];
            root = new File(directory);

            downloadToFile(videoData, root, fileName);
            // Success is judged by the file's existence because downloadToFile swallows its own
            // errors.
            return new File(root, fileName).exists() ? "Success" : null;
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(HelpActivity.this, null, "Processing ...",
                    true);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            /// Update the progress bar
            progressDialog.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On failure the dialog is closed and no player is created, so the video area stays
            // empty.
            if (result == null) {
                return;
            }
            File videoFile = new File(root, fileName);
            // Mirrors the local-file branch of showVideoData so that a downloaded file gets the
            // same controls as one found on disk.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(videoFile));
            mediaController = new MediaController(getApplicationContext());
            mediaController.setMediaPlayer(HelpActivity.this);
            mediaController.setAnchorView(surfaceView);
            setupVideoPlayer();
            playPauseImageView.setImageResource(R.drawable.play_icon);
            playPauseImageView.setVisibility(View.VISIBLE);
            playPauseImageView.setAlpha(0.3f);
        }
    }

    public final void initYouTubePlayer() {
        // Mirrors the YouTube player's full-screen state so that onBackPressed can leave YouTube
        // full screen before closing the activity.
        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                youTubeControlsVisible = isFullscreen;
            }
        });
    }

    public final boolean isYouTubeUrl(String url) {
        // A plain substring test: any string containing either domain counts, and null never does.
        return url != null && (url.contains("youtube.com") || url.contains("youtube.co.in"));
    }

}
