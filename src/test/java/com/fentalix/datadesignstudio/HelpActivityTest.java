package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.webVideoPlayer.WebVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The form's help screen cues its YouTube video and shows its text; a web video plays in the video page. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpCuesYouTubeVideoAndShowsText() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("textData", "Fill every field before saving.")
                .putExtra("videoData", "https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5").putExtra("webData", "").putExtra("fromWhere", "").putExtra("directory", "");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, help.youTubePlayerView.getVisibility());
        assertEquals("dQw4w9WgXcQ", help.youTubePlayerView.cuedVideoId);
        assertEquals("Fill every field before saving.", help.helpTextView.getText().toString());
        assertEquals(View.GONE, help.webView.getVisibility());
    }

    @Test
    public void webVideoIsLoadedWithoutDownloadForOtherModes() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebVideoActivity.class).putExtra("videoData", "http://127.0.0.1/File_Handler?FILE=intro.mp4")
                .putExtra("directory", RuntimeEnvironment.getApplication().getFilesDir() + "/").putExtra("isDownloadEnable", "N").putExtra("fileName", "intro.mp4");
        WebVideoActivity video = Robolectric.buildActivity(WebVideoActivity.class, i).setup().get();
        String page = shadowOf(video.webView).getLastLoadData().data;
        assertTrue(page, page.contains("controlslist=\"nodownload\"") && page.contains("File_Handler?FILE=intro.mp4"));
    }
}
