package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static com.fentalix.datadesignstudio.FormEngineTest.settle;
import static com.fentalix.datadesignstudio.FormEngineTest.waitLong;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioPlayerActivity;
import unnamed.PathUtils;

/** The form's download control fetches the chosen file from the server, or opens it in the image or audio viewer; the gallery shows the server's photos. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {
    /** Chooses the kind, fetches, and waits for the download control to name the server's file. */
    static void fetch(MainActivity form, int kind, String file) throws InterruptedException {
        ((Spinner) form.findViewById(58111)).setSelection(kind);
        settle();
        tap(form, 58114);
        waitLong(file, () -> file.equals(form.findViewById(58112).getTag(R.id.SELECTED_FILE)));
    }

    static boolean loaded(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void theChosenFileIsDownloadedAndImagesAndAudioOpenInTheirViewers() throws Exception {
        MainActivity form = FormEngineTest.open("9000000811", "acct811", "Acct@8111", "Files and Media");
        File downloads = new File(PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads));
        fetch(form, 0, "manual.pdf");
        tap(form, 58112);
        File manual = new File(downloads, "manual.pdf");
        waitLong("the downloaded manual", () -> read(manual).endsWith("%%EOF\n"));
        assertTrue(read(manual).startsWith("%PDF-1.4"));

        fetch(form, 2, "site1.png");
        tap(form, 58112);
        FullScreenImageActivity image = (FullScreenImageActivity) follow(form);
        waitLong("the server's image", () -> loaded(image.findViewById(R.id.fullImage)));
        assertEquals(View.VISIBLE, image.downloadButton.getVisibility());
        image.downloadButton.performClick();
        waitLong("the image saved", () -> "File Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(74, new File(downloads, "site1.png").length());

        fetch(form, 1, "intro.mp3");
        File audio = new File(downloads, "intro.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(form, Uri.fromFile(audio)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        tap(form, 58112);
        AudioPlayerActivity player = (AudioPlayerActivity) follow(form);
        waitLong("the audio fetched and ready", () -> player.mediaPlayer != null);
        assertEquals(1678, audio.length());
        assertEquals("01:05", player.songTimeView.getText().toString());
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());

        // a player screen closed while its file downloads makes no player once the download ends
        assertTrue(audio.delete());
        tap(form, 58112);
        ActivityController<AudioPlayerActivity> closed = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        closed.destroy();
        waitLong("the audio fetched again", () -> audio.length() == 1678 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        settle();
        assertNull(closed.get().mediaPlayer);
    }

    @Test
    public void galleryShowsTheServersPhotosAndOpensOneFullScreen() throws Exception {
        MainActivity form = FormEngineTest.open("9000000812", "acct812", "Acct@8121", "Files and Media");
        tap(form, 58114);
        ListView gallery = form.findViewById(58113);
        waitLong("the photos", () -> gallery.getAdapter() != null && gallery.getChildCount() > 0 && loaded(gallery.getChildAt(0).findViewById(R.id.pic)));
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("Main gate\n", ((android.widget.TextView) gallery.getChildAt(0).findViewById(R.id.text)).getText().toString());
        gallery.getChildAt(0).findViewById(R.id.pic).performClick();
        FullScreenImageActivity full = (FullScreenImageActivity) follow(form);
        assertTrue(full.getIntent().getStringExtra("urlImage").endsWith("File_Handler?FILE=site1.png"));
        waitLong("the photo full screen", () -> loaded(full.findViewById(R.id.fullImage)));
        assertEquals(View.GONE, full.downloadButton.getVisibility());
    }

    static String read(File f) {
        try { return new String(Files.readAllBytes(f.toPath())); } catch (java.io.IOException e) { return ""; }
    }
}
