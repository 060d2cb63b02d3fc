package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.widget.ImageView;

import com.fentalix.ATTENDANCE.R;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The IMAGE control's 30 MB and file-type checks on a picked file. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadControlTest {
    final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void fileOver30MbOrOfRefusedTypeIsDropped() throws Exception {
        File big = new File(dir, "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(30L * 1024 * 1024 + 1); }
        File exe = new File(dir, "tool.exe");
        exe.createNewFile();
        ImageView preview = new ImageView(RuntimeEnvironment.getApplication());
        preview.setTag(R.id.SERVER_CONTROL_TAG_NAME, Uri.fromFile(big));
        FileUploadControl.loadFileThumbnail(preview, RuntimeEnvironment.getApplication(), "");
        assertEquals("Files More than 30 MB not Supported", ShadowToast.getTextOfLatestToast());
        assertNull(preview.getTag(R.id.SERVER_CONTROL_TAG_NAME));
        preview.setTag(R.id.SERVER_CONTROL_TAG_NAME, Uri.fromFile(exe));
        FileUploadControl.loadFileThumbnail(preview, RuntimeEnvironment.getApplication(), "");
        assertEquals("Files not Supported", ShadowToast.getTextOfLatestToast());
        assertNull(preview.getTag(R.id.SERVER_CONTROL_TAG_NAME));
    }

}
