/*
 * Plays one audio file on a screen with play, pause and 5-second skip buttons, a seek bar and two
 * mm:ss labels. onCreate reads the intent extras "audioData", "fromWhere" and "directory", then
 * searches the directory for a file whose name matches fromWhere, ignoring case. If it finds one,
 * it creates the MediaPlayer at once; if not, DownloadTask fetches the URL in audioData into that
 * directory on a background thread and creates the player in onPostExecute. Both paths end in
 * updatePlaybackUi, which sizes the seek bar and starts progressUpdater. duration, currentPosition
 * and maxInitialized are static, so every instance of the screen shares them.
 */
package unnamed;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends BaseActivity {
    /**
     * Null until onCreate or DownloadTask.onPostExecute creates it. onPause or onDestroy sets it
     * back to null after releasing it.
     */
    public MediaPlayer          mediaPlayer;
    public String               audioData;
    public TextView             songNameView;
    public ImageButton          playButton;
    public ImageButton          pauseButton;
    public ImageButton          forwardButton;
    public ImageButton          backwardButton;
    public SeekBar              seekBar;
    /**
     * Track length in milliseconds, taken from getDuration. The forward button uses it as the
     * upper bound for a skip.
     */
    public static int           duration;
    /**
     * Playback position in milliseconds. progressUpdater, updatePlaybackUi, the play click and
     * both skip buttons write it, so a skip starts from whichever of these ran last.
     */
    public static int           currentPosition;
    /**
     * Skip sizes in milliseconds: 5 * 1000 = 5000, matching the "5 seconds" wording in the toasts.
     */
    public static int           forwardStep      = 5 * 1000;
    public static int           backwardStep     = 5 * 1000;
    /**
     * 0 until the seek bar max is set from the duration, then 1. It is reset to 0 in onCreate and
     * in onPause while playing.
     */
    public static int           maxInitialized   = 0;
    public TextView             startTimeView;
    public TextView             songTimeView;
    public String               fromWhere;
    public String               directory;
    /**
     * A Handler created with no argument is bound to the looper of the thread that constructs the
     * activity, so progressUpdater runs on that thread and may touch the views.
     */
    public Handler              handler          = new Handler();
    /**
     * Set to true only when onCreate finds a matching local file. It decides between creating the
     * player directly and starting a download.
     */
    public boolean              localFileFound   = false;
    public volatile boolean     preparing        = false;

    /**
     * Copies the player's position into currentPosition, the start label and the seek bar, then
     * reposts itself every 100 ms. It reposts only while the player exists and is playing, so a
     * pause ends the loop. The play click or updatePlaybackUi must post it again.
     */
    public Runnable progressUpdater = new Runnable()
    {
        public void run() {
        	if (mediaPlayer != null) {
        		if (mediaPlayer.isPlaying()) {
        			currentPosition = mediaPlayer.getCurrentPosition();
        			// Minutes come from whole milliseconds; seconds are total seconds minus whole
        			// minutes. For example, 125,400 ms gives 2 minutes and 125 − 120 = 5 seconds,
        			// so the label shows "02:05".
        			startTimeView.setText(String.format("%02d:%02d", 
        					TimeUnit.MILLISECONDS.toMinutes(currentPosition),
        					TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
        	                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
        			));
        			seekBar.setProgress(currentPosition);
        			handler.postDelayed(this, 100);
        		}
        	}
        	
        }
    };

    /**
     * Reads the whole response at whichUrl into memory, then writes it to targetDir/fileName.
     * Every IOException, including the name check below, is only printed and swallowed, so the
     * caller gets no signal. It can only look for the file afterwards.
     */
    public final void downloadTo(String whichUrl, File targetDir, String fileName) {
        try {
            // getName keeps only the last path segment, so "a/b.mp3" yields "b.mp3" and fails the
            // equality. Together with the "." and ".." tests, this limits fileName to a plain name
            // inside targetDir.
            if (!fileName.equals(new File(fileName).getName())
                    || ".".equals(fileName) || "..".equals(fileName)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            URL url = new URL(whichUrl);
            DataInputStream inputStream = new DataInputStream(url.openStream());
            // The body is fully buffered before the output file is opened, so a failed read never
            // reaches the code that creates or truncates the target file.
            ByteArrayOutputStream buffered = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[8192];
                int read;
                // read returns -1 only at end of stream. Each pass copies just the read bytes
                // actually filled into the chunk.
                while ((read = inputStream.read(chunk)) != -1) {
                    buffered.write(chunk, 0, read);
                }
            } finally {
                inputStream.close();
            }
            byte[] fileData = buffered.toByteArray();

            // Opening the stream creates the file or truncates an existing one with the same name.
            FileOutputStream downloadedFile = new FileOutputStream(new File(targetDir, fileName));
            DataOutputStream dos = new DataOutputStream(downloadedFile);

            try {
                dos.write(fileData);
                dos.flush();
            } finally {
                dos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null mediaPlayer. It refreshes duration, position, both labels and the seek bar,
     * then posts progressUpdater once. If the player is not playing yet, that run does nothing,
     * and polling starts only when the play click posts it again.
     */
    public final void updatePlaybackUi() {
        duration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();
        // The flag is static, so the max is set once across instances until onCreate or onPause
        // clears it.
        if (maxInitialized == 0) {
            seekBar.setMax(duration);
            maxInitialized = 1;
        }
        songTimeView.setText(String.format("%02d:%02d", 
				TimeUnit.MILLISECONDS.toMinutes(duration),
				TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
		));
		startTimeView.setText(String.format("%02d:%02d", 
				TimeUnit.MILLISECONDS.toMinutes(currentPosition),
				TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
		));
		seekBar.setProgress(currentPosition);
		handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_media_player);

        backwardButton = (ImageButton) this.findViewById(R.id.btnBackward);
        forwardButton = (ImageButton) this.findViewById(R.id.btnForward);
        playButton = (ImageButton) this.findViewById(R.id.btnPlay);
        pauseButton = (ImageButton) this.findViewById(R.id.btnPause);
        songNameView = (TextView) this.findViewById(R.id.txtSname);
        startTimeView = (TextView) this.findViewById(R.id.txtStartTime);
        songTimeView = (TextView) this.findViewById(R.id.txtSongTime);

        // new File(directory) below throws NullPointerException if the "directory" extra is
        // absent.
        audioData = getIntent().getStringExtra("audioData");
        fromWhere = getIntent().getStringExtra("fromWhere");
        directory = getIntent().getStringExtra("directory");

        // fromWhere is shown as the title. It is also the file name searched for here and the name
        // DownloadTask saves under.
        songNameView.setText(fromWhere);

        seekBar = (SeekBar) findViewById(R.id.sBar);
        seekBar.setClickable(false);
        // Cleared so the seek bar max is taken from this screen's track rather than one from an
        // earlier instance.
        maxInitialized = 0;

        File myDir = new File(directory);
        Uri fileUri = null;
        // listFiles returns null when the path is missing or is not a directory. That case falls
        // through to the download.
        File[] dirFiles = myDir.listFiles();
        if(dirFiles != null && dirFiles.length!=0) {
            for(File f:dirFiles) {
                // Matching ignores case, so a file named "Song.MP3" satisfies fromWhere
                // "song.mp3". The first match in listing order wins.
                if(f.isFile() && f.getName().equalsIgnoreCase(fromWhere)) {
                    fileUri = Uri.fromFile(f);
                    localFileFound = true;
                    break;
                }
            }
        }

        if (!localFileFound) {
            // Passing fromWhere as the file name means a later visit finds the downloaded copy
            // with the search above.
            new DownloadTask().execute(fromWhere);
        } else{
            // MediaPlayer.create returns null when the file cannot be opened or prepared. That
            // case is handled just below.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), fileUri);
            if (mediaPlayer == null) {
                Toast.makeText(AudioPlayerActivity.this, "Cannot play audio", Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            updatePlaybackUi();
        }

        // Starts playback, repeats the refresh steps of updatePlaybackUi and swaps the buttons so
        // that only pause is visible.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the audio is to be played, then start audio, make play button disappear and pause button appears

                Toast.makeText(AudioPlayerActivity.this, "Playing Audio", Toast.LENGTH_SHORT)
                        .show();

                mediaPlayer.start();
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                if (maxInitialized == 0) {
                    seekBar.setMax(duration);
                    maxInitialized = 1;
                }
                songTimeView.setText(String.format("%02d:%02d", 
    					TimeUnit.MILLISECONDS.toMinutes(duration),
    					TimeUnit.MILLISECONDS.toSeconds(duration) -
    	                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
    			));
    			startTimeView.setText(String.format("%02d:%02d", 
    					TimeUnit.MILLISECONDS.toMinutes(currentPosition),
    					TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
    	                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
    			));
    			seekBar.setProgress(currentPosition);
    			// Posting after start means progressUpdater sees isPlaying as true and keeps
    			// polling.
    			handler.postDelayed(progressUpdater, 100);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing makes the next progressUpdater run stop reposting. The labels freeze at
                // the last polled position.
                mediaPlayer.pause();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);

                Toast.makeText(getApplicationContext(), "Pausing Audio",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Moves 5000 ms past the stored currentPosition unless that would pass duration. For
        // example, at 58,000 ms of 60,000, 63,000 exceeds 60,000, so only the toast appears.
        // Because currentPosition is updated here, repeated taps while paused add up.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the forward button is pressed, then jump 5 seconds forward (jump forward to 5 seconds from current position)
                if (currentPosition + forwardStep <= duration) {
                    // Jump forward 5 seconds
                    currentPosition += forwardStep;

                    // Seek to the exact second of the track
                    mediaPlayer.seekTo(currentPosition);
                } else {
                    // cannot jump forward 5 seconds
                    Toast.makeText(getApplicationContext(), "Cannot jump forward 5 seconds",
                            Toast.LENGTH_SHORT).show();
                }

                if (!playButton.isEnabled()) {
                    // if playButton is disabled, enable it
                    playButton.setEnabled(true);
                }
            }
        });

        // Moves 5000 ms back only when the result stays above zero. At 5,000 ms the result 0 is
        // refused, while at 5,001 ms it goes to 1.
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the back button is pressed, then jump 5 seconds backward (jump backward to 5 seconds from current position)
                if (currentPosition - backwardStep > 0) {
                    // Jump backward 5 seconds
                    currentPosition -= backwardStep;

                    // Seek to the exact second of the track
                    mediaPlayer.seekTo(currentPosition);
                } else {
                    // cannot jump backward 5 seconds
                    Toast.makeText(getApplicationContext(), "Cannot jump backward 5 seconds",
                            Toast.LENGTH_SHORT).show();
                }

                if (!playButton.isEnabled()) {
                    // if playButton is disabled, enable it
                    playButton.setEnabled(true);
                }
            }
        });

        // Attached here only when the local file was found; DownloadTask attaches the same
        // listener to a player it creates later.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Once completed playing, make progress bar zero
                    seekBar.setProgress(0);

                    // Once completed playing, allow user to click play
                    playButton.setEnabled(true);
                }
            });
        }

        // Connects the seek bar to the player. A drag seeks only while playing. A return to zero
        // while stopped resets the buttons.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar sb) { }

            // While paused, moving the thumb leaves the player where it was. The next
            // progressUpdater run after play moves the thumb back to the real position.
            public void onStopTrackingTouch(SeekBar sb) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(sb.getProgress());
                    }
                }
            }

            // Runs for changes from code as well as from the user, including the completion
            // listener setting the progress to 0.
            public void onProgressChanged(SeekBar sb, int progress, boolean changed) {
                // If the progress bar reached zero while the audio is not playing, reset it
                // Make pauseButton invisible and playButton visible

                int seconds = (int) Math.ceil(progress / 1000f);

                // ceil rounds any positive progress up to at least 1; for example, 1 ms gives
                // ceil(0.001) = 1. So only a progress of exactly 0 gets here. When that happens
                // with the player stopped, the play button is shown again.
                if (seconds == 0) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            sb.setProgress(0);
                            pauseButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs downloadTo off the main thread, then creates the player from the saved file back on the
     * main thread. doInBackground sets targetDir and fileName, and onPostExecute reads them. The
     * progress dialog lives from onPreExecute until onPostExecute.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        public File targetDir;
        public String fileName;
        @Override
        public String doInBackground(String... fileNames) {
            // execute is called with exactly one name, fromWhere.
            fileName = fileNames[0];
            String directoryPath = getDirectory(AudioPlayerActivity.this);
            targetDir = new File(directoryPath);

            downloadTo(getAudioData(AudioPlayerActivity.this), targetDir, fileName);

            // The returned value is the same whether or not downloadTo wrote the file.
            return "Success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A screen closed during the download gets no player; its dialog went with its window.
            if (isDestroyed()) {
                return;
            }
            // The dialog is dismissed before player creation, so it also closes on the failure
            // path.
            progressDialog.dismiss();

            File mediaFile = new File(targetDir, fileName);
            // After a failed download the file may be absent. MediaPlayer.create then returns null,
            // the user is told and the screen is closed.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(mediaFile));

            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // Once completed playing, make progress bar zero
                        seekBar.setProgress(0);

                        // Once completed playing, allow user to click play
                        playButton.setEnabled(true);
                    }
                });
                // Called only after the completion listener is attached, just as on the local-file
                // path.
                updatePlaybackUi();
            } else {
                Toast.makeText(AudioPlayerActivity.this, "Download failed", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        public void onPreExecute() {
            // The dialog is created indeterminate and then switched to a horizontal 0–100 bar.
            // Making it not cancelable keeps it on screen until onPostExecute.
            progressDialog = ProgressDialog.show(AudioPlayerActivity.this, null, "Processing ...", true);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // if the media player is not null and it is playing, pause the audio
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // kill the audio
            mediaPlayer.release();
            mediaPlayer = null;
            finish();
            // reset maxInitialized flag
            maxInitialized = 0;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

	/**
	 * The static helpers below expose this class's fields. Static fields are read or written
	 * directly; instance fields are reached through the activity passed in.
	 */
	public static void setDuration(int duration) {
		AudioPlayerActivity.duration = duration;
	}

	public static int getDuration() {
		return duration;
	}

	public static Runnable getProgressUpdater(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.progressUpdater;
	}

	public static int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Returns the int flag, 0 or 1, not a boolean.
	 */
	public static int isMaxInitialized() {
		return maxInitialized;
	}

	public static void setMaxInitialized(int maxInitialized) {
		AudioPlayerActivity.maxInitialized = maxInitialized;
	}

	public static String getAudioData(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.audioData;
	}

	public static String getDirectory(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.directory;
	}

	public static Handler getHandler(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.handler;
	}

	public static void setCurrentPosition(int currentPosition) {
		AudioPlayerActivity.currentPosition = currentPosition;
	}

	public static ImageButton getPauseButton(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.pauseButton;
	}

	public static ImageButton getPlayButton(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.playButton;
	}

	public static int getForwardStep() {
		return forwardStep;
	}

	public static int getBackwardStep() {
		return backwardStep;
	}

	public static SeekBar getSeekBar(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.seekBar;
	}

	public static TextView getStartTimeView(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.startTimeView;
	}

	public static TextView getSongTimeView(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.songTimeView;
	}

	public static MediaPlayer getMediaPlayer(AudioPlayerActivity audioPlayerActivity) {
		return audioPlayerActivity.mediaPlayer;
	}

	public static void setMediaPlayer(AudioPlayerActivity audioPlayerActivity, MediaPlayer mediaPlayer) {
		audioPlayerActivity.mediaPlayer = mediaPlayer;
	}

	/**
	 * Same as calling downloadTo, with the same plain-file-name rule and swallowed errors.
	 */
	public static void downloadFile(AudioPlayerActivity audioPlayerActivity, String audioData, File targetDir, String fileName) {
		audioPlayerActivity.downloadTo(audioData, targetDir, fileName);
	}

	/**
	 * Requires that the given activity already has a mediaPlayer.
	 */
	public static void onDownloadReady(AudioPlayerActivity audioPlayerActivity) {
		audioPlayerActivity.updatePlaybackUi();
	}
}
