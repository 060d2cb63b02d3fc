package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ValidationBean;
import com.huawei.hms.mlsdk.livenessdetection.MLLivenessCapture;
import com.huawei.hms.mlsdk.livenessdetection.MLLivenessCaptureResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** LIVENESS image control: runs HMS liveness capture and keeps a live face photo as a file and as Base64. */
public class LivenessHelper {
    public String capturedPath = "", livenessResult = "";
    public ImageView photoView;

    public void start(MainActivity activity, FileUploadControl control, ViewGroup parent, int index) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag("layout" + control.getControlId());
        TextView caption = new TextView(activity);
        caption.setText(ViewStyler.buildRequiredLabel(control.getControlCaption(), control.getMendatoryControl()));
        Button detect = new Button(activity);
        detect.setText("Start Liveness Check");
        detect.setTag("imageButton" + control.getControlId());
        photoView = new ImageView(activity);
        photoView.setId(control.getControlId());
        detect.setOnClickListener(v -> MLLivenessCapture.getInstance().startDetect(activity, new MLLivenessCapture.Callback() {
            @Override public void onSuccess(MLLivenessCaptureResult result) {
                if (!result.isLive()) { Toast.makeText(activity, "Liveness check failed, try again", Toast.LENGTH_LONG).show(); return; }
                keep(activity, result.getBitmap(), control);
            }
            @Override public void onFailure(int errorCode) {
                Toast.makeText(activity, "Liveness detection failed (" + errorCode + ")", Toast.LENGTH_LONG).show();
            }
        }));
        layout.addView(caption);
        layout.addView(detect);
        layout.addView(photoView, new LinearLayout.LayoutParams(300, 300));
        ViewGroup panel = control.getPanelName() != null ? (ViewGroup) parent.findViewWithTag(control.getPanelName()) : null;
        (panel != null ? panel : parent).addView(layout);
        if (control.getVisibility().equalsIgnoreCase("N")) layout.setVisibility(View.GONE);
    }

    void keep(MainActivity activity, Bitmap bitmap, FileUploadControl control) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        if (PathUtils.rootPath.equals("")) PathUtils.init(MainActivity.currentProject.getApplicationName(), activity);
        File file = new File(activity.getFilesDir(), FileNameFactory.create(PathUtils.StorageDir.uploads, MainActivity.currentProject.getApplicationName(), FileUploadControl.appSavyId));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        } catch (Exception e) {
            ErrorLogger.log(e);
            return;
        }
        capturedPath = file.getAbsolutePath();
        livenessResult = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        photoView.setImageBitmap(bitmap);
        ValidationBean vb = activity.createValidationBean();
        vb.setControlId(control.getControlId());
        new ControlEventHandler().handleEvents(activity.container, vb);
    }

    public String getCapturedPath() { return capturedPath; }
    public String getLivenessResult() { return livenessResult; }
}
