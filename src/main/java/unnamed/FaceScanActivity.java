/*
 * Captures a face photo from the device camera and looks it up in a Rekognition face collection
 * tied to the project passed in the launch intent. onCreate reads the project and screen size,
 * then either asks for camera and storage permissions or builds the views. initViews opens the
 * camera, shows the preview and wires the buttons. A shutter tap calls takePicture, whose callback
 * decodes and rotates the JPEG, shows it and hands a copy to FaceSearchTask. That task queries the
 * collection off the main thread and, on a match, returns RESULT_OK with a success extra and
 * finishes; otherwise it resets the capture for another try.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ProjectBean;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceScanActivity extends BaseActivity {

    public ImageView capturedImageView;

    public ImageView switchCameraImageView;

    public ImageView resetCameraImageView;

    public FrameLayout takePhotoLayout;

    /**
     * Open camera handle, null after releaseCamera; onResume treats null as the sign that the
     * camera must be reopened.
     */
    public Camera camera;

    public CameraPreview preview;

    /**
     * Shutter callback rebuilt by each restartCamera and passed to takePicture.
     */
    public Camera.PictureCallback picture;

    public TextView simPerTextView;

    public TextView faceModeTextView;

    public LinearLayout cameraPreview;

    public TextView matchStatus;

    public Activity activity;

    public int PERMISSION_REQUEST_CODE = 1;

    /**
     * Full-size decoded JPEG from the last shot; being static, it outlives this activity instance
     * until resetCapture clears it.
     */
    public static Bitmap bitmap;

    /**
     * Rotated version of bitmap that is shown on screen; the search task gets a further copy, so
     * recycling there does not touch this one.
     */
    public  static Bitmap iconBackground;

    /**
     * Screen size in pixels, filled by loadMetrics before any camera setup and used to size the
     * preview container.
     */
    public transient int width;

    public transient int height;

    public String bucket = "demo-bucket";

    public String BucketUrl = "https://demo-bucket.example/";

    /**
     * Collection searched by FaceSearchTask; onCreate sets it to the project id followed by _17,
     * so project 42 gives 42_17.
     */
    public String collectionId = "";

    public String collectionName = "";

    /**
     * Percentage parsed in onCreate; text that fails to parse sets it to 90.
     */
    public transient int threshold = 80;

    /**
     * Picks which camera restartCamera opens and which rotation the shutter callback applies; the
     * switch button flips it, and returnFrontCamera and returnBackCamera set it to match the
     * camera they find.
     */
    public boolean front = true;

    public boolean isCapturingImage = true;

    /**
     * Set once the views and camera exist; it stops a second build and lets onResume know a reopen
     * is possible.
     */
    public boolean initFirstTime = false;

    public boolean ready = false;

    /**
     * Minimum similarity, in percent, that the service must report for a face to come back as a
     * match.
     */
    public float facePer = 70f;

    public boolean isPreviewShown = false;

    public ProjectBean projectBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_scan_login);

        // Kept as the Context for permission checks, dialogs and toasts, including from the inner
        // task.
        activity = FaceScanActivity.this;
        // The launch intent must carry a parcelable projectBean; its project id is needed right
        // away to name the collection.
        projectBean = getIntent().getParcelableExtra("projectBean");
        collectionId = projectBean.getProjectId() + "_17";
        collectionName = projectBean.getProjectId() + "_17";

        // Screen size is read before initViews so restartCamera can size the preview container.
        loadMetrics();
        // Parse the match threshold percentage.
        if (StringUtils.isNotEmpty("70%")) {
            // Stripping the sign turns 70% into 70, which parses to threshold 70.
            String percentText = "70%".replace("%", "");
            try {
                threshold = Integer.parseInt(percentText.trim());
            } catch (Exception ex) {
                threshold = 90;
            }
        }
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If any of the three is missing, the permission request runs and initViews is deferred to
        // onRequestPermissionsResult.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermissions();
        } else {
            initViews();
        }

    }

    /**
     * Views are looked up first because restartCamera needs cameraPreview and setListner attaches
     * to the buttons.
     */
    public final void initViews() {

        capturedImageView = (ImageView) findViewById(R.id.capturedImageView);

        takePhotoLayout = (FrameLayout) findViewById(R.id.takePhotoLayout);

        switchCameraImageView = (ImageView) findViewById(R.id.switchCameraImageView);

        resetCameraImageView = (ImageView) findViewById(R.id.resetCameraImageView);

        simPerTextView = (TextView) findViewById(R.id.simPerTextView);

        faceModeTextView = (TextView) findViewById(R.id.faceModeTextView);

        cameraPreview = (LinearLayout) findViewById(R.id.cameraView);

        matchStatus = (TextView) findViewById(R.id.matchStatus);

        restartCamera();

        setFirstTimeInit();

        setListner();
    }

    public final void setFirstTimeInit() {
        initFirstTime = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All three permissions are checked again here rather than read from grantResults, so the
        // views are built only once every one is granted; initFirstTime prevents a second build.
        if (requestCode == PERMISSION_REQUEST_CODE && !initFirstTime
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, since an open Camera
        // keeps other apps from opening it.
        releaseCameraAndPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // camera is null here after onPause; the initFirstTime check keeps this from running
        // before initViews has found the views.
        if (initFirstTime && camera == null) {
            resetCapture();
        }
    }

    /**
     * Runs the face search off the main thread: onPreExecute shows a blocking dialog,
     * doInBackground fills response and bestMatch, and onPostExecute reads them on the main thread
     * to choose between success and retry.
     */
    public class FaceSearchTask extends AsyncTask<Bitmap, String, String> {
        public ProgressDialog dialog;
        public SearchFacesByImageResult response;
        public FaceMatch bestMatch;
        public Bitmap bmp;

        @Override
        public String doInBackground(Bitmap... params) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at full quality because the request takes encoded
            // image bytes; the input copy is recycled straight after, as only the bytes are
            // needed.
            params[0].compress(Bitmap.CompressFormat.JPEG, 100, stream);
            ByteBuffer imageBytes = ByteBuffer.wrap(stream.toByteArray());
            params[0].recycle();

            // Asks for at most 10 faces at or above facePer similarity in the project collection.
            SearchFacesByImageRequest request = new SearchFacesByImageRequest()
                    .withCollectionId(collectionId)
                    .withImage(new Image().withBytes(imageBytes))
                    .withFaceMatchThreshold(facePer)
                    .withMaxFaces(10);

            // Credentials come from a Cognito identity pool in the configured region, and a new
            // client is built for each search.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(activity,
                    "us-east-1:00000000-0000-0000-0000-000000000000", // Identity
                    AwsConfig.primaryRegion); // Region

            AmazonRekognition amazonRekognition = new AmazonRekognitionClient(credentialsProvider);
            amazonRekognition.setRegion(Region.getRegion(AwsConfig.primaryRegion));
            try {
                // Any service or network error is printed and swallowed, leaving response null, so
                // onPostExecute takes the not-registered path.
                response = amazonRekognition.searchFacesByImage(request);
                if (response != null) {
                    if (response.getFaceMatches().size() > 0) {
                        // Only the first entry of the match list is used.
                        bestMatch = response.getFaceMatches().get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The string result is unused; the outcome travels in the response and bestMatch
            // fields.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before either branch, so it never stays up after the search.
            dialog.dismiss();

            if (response != null && bestMatch != null) {

                float similarity = bestMatch.getSimilarity();

                // Shown with two decimals, so 98.7654 becomes 98.77 %.
                simPerTextView.setText(String.format("%.2f", similarity) + " %");

                if (bestMatch.getFace() != null) {

                    matchStatus.setText("ID : " + bestMatch.getFace().getExternalImageId() + "\nStatus : Success with " + similarity + "%");

                    System.out.println("output : " + bestMatch.getFace().getExternalImageId() + "   ::   " + similarity);

                    Intent intent = new Intent();

                    // The caller receives RESULT_OK with status success; the matched id is only
                    // shown on screen and logged.
                    intent.putExtra("status", "success");

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    setResult(Activity.RESULT_OK, intent);

                    Toast.makeText(activity, "Face Scanned Successfully.", Toast.LENGTH_SHORT).show();

                    finish();

                    if (bmp != null)
                        capturedImageView.setImageBitmap(bmp);
                } else {
                    // A match without a face record counts as not registered, and the camera is
                    // reset for another shot.
                    Toast.makeText(activity, activity.getString(R.string.face_not_registered), Toast.LENGTH_SHORT).show();
                    resetCapture();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.face_not_registered), Toast.LENGTH_SHORT).show();
                resetCapture();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            // Not cancelable, so the user cannot touch the camera controls while the search runs.
            dialog.setCancelable(false);
            dialog.setMessage("Please Wait...");
            dialog.show();

        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none, and sets front
     * to false when one is found.
     */
    public final int returnBackCamera() {
        int count = Camera.getNumberOfCameras();
        int value = -1;
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camerainfo);
            if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                value = i;
                front = false;
                break;
            }
        }
        return value;
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none, and sets front
     * to true when one is found.
     */
    public final int returnFrontCamera() {
        int count = Camera.getNumberOfCameras();
        int value = -1;
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camerainfo);
            if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                value = i;
                front = true;
                break;
            }
        }
        return value;
    }

    public final Camera.PictureCallback getPictureCallback() {
        // Runs on the main thread after takePicture delivers the JPEG bytes.
        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                takePhotoLayout.setVisibility(View.GONE);
                iconBackground = null;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Rotating by 270 for the front camera or 90 for the back swaps width and height,
                // so a 1920x1080 capture becomes 1080x1920.
                int value = front ? 270 : 90;
                iconBackground = rotate(bitmap, value);
                capturedImageView.setImageBitmap(iconBackground);
                FaceSearchTask searchTask = new FaceSearchTask();
                // A copy is sent because the task recycles its input, which would otherwise break
                // the bitmap shown in capturedImageView.
                searchTask.execute(iconBackground.copy(iconBackground.getConfig(), false));
            }
        };
        return pictureCallback;
    }

    public final void setListner() {

        switchCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the flag and restarting reopens the other camera with a fresh preview
                // and callback.
                front = !front;
                restartCamera();
            }
        });

        takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shutter is disabled and hidden before takePicture so a second tap cannot
                // start another capture; it stays hidden until resetCapture shows it again.
                takePhotoLayout.setEnabled(false);
                takePhotoLayout.setVisibility(View.GONE);
                switchCameraImageView.setVisibility(View.GONE);
                isCapturingImage = false;
                camera.takePicture(null, null, picture);

                // Disable the button for 1 second
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the enabled state comes back after 1000 ms; visibility stays GONE.
                        takePhotoLayout.setEnabled(true);
                    }
                }, 1000L);
            }
        });

        resetCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCapture();
            }
        });
    }

    /**
     * Clears the last shot and similarity text, shows the shutter and switch controls again and
     * reopens the camera with the current front setting; used by the reset button, onResume and
     * failed searches.
     */
    public final void resetCapture() {
        capturedImageView.setImageBitmap(null);
        simPerTextView.setText("");
        bitmap = null;
        iconBackground = null;
        switchCameraImageView.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.VISIBLE);
        isCapturingImage = true;
        restartCamera();
    }

    public final void restartCamera() {
        // Releasing first is needed because Camera.open fails while the same camera is still held.
        releaseCameraAndPreview();
        // Removes the old preview surface before the new one is added below.
        cameraPreview.removeAllViews();
        if (front) {
            camera = Camera.open(returnFrontCamera());
        } else {
            camera = Camera.open(returnBackCamera());
        }

        int rotation = DisplayUtils.getCameraOrientation(DisplayUtils.getDisplayRotation(activity), 0);
        camera.setDisplayOrientation(rotation);

        try {
            // Preview size is the supported one whose width/height ratio is closest to 3; among
            // 1920x1080, 1280x720 and 640x480 the gaps are 1.22, 1.22 and 1.67, so 1920x1080,
            // first of the tie, wins.
            Camera.Size previewSize = choosePreviewSize(camera.getParameters().getSupportedPreviewSizes(), 3f);
            float ratio = (float) previewSize.width / previewSize.height;
            // The picture size is matched to the chosen preview ratio, keeping preview and photo
            // at the same shape where the camera allows it.
            Camera.Size pictureSize = choosePictureSize(camera.getParameters().getSupportedPictureSizes(), ratio);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);

            ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
            // For a size such as 1920x1080 the ratio is 1.78, so a 1080 px wide screen gets a
            // container 1920 px high.
            layoutParams.height = (int) (width * ratio);
            layoutParams.width = width;
            cameraPreview.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            // On any parameter failure the container falls back to the screen height less 100 px,
            // and only the picture size is retried, aiming at ratio 3.
            ex.printStackTrace();
            ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
            layoutParams.height = height - 100;
            layoutParams.width = width;
            cameraPreview.setLayoutParams(layoutParams);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size pictureSize = choosePictureSize(camera.getParameters().getSupportedPictureSizes(), 3f);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                camera.setParameters(parameters);
            }
        }

        // A fresh preview is built for the new camera and the callback rebuilt after startPreview,
        // so takePicture always works with the current camera.
        preview = new CameraPreview(activity, camera);
        cameraPreview.setVisibility(View.VISIBLE);
        cameraPreview.addView(preview);
        camera.startPreview();
        picture = getPictureCallback();
    }

    public final void releaseCamera() {
        // stop and release camera
        if (camera != null) {
            // Preview is stopped and its callback cleared before release; nulling camera lets
            // onResume and releaseCameraAndPreview see it is gone.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public final void requestCameraPermissions() {

        // Below API 23 permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // check for version
            return;

        int hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        // Only permissions not yet granted are listed, so after a partial grant only the rest are
        // asked for.
        List<String> permissions = new ArrayList<>();

        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (!permissions.isEmpty()) {
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Drops the preview reference; the view itself stays in cameraPreview until restartCamera
     * removes it.
     */
    public void releaseCameraAndPreview() {
        releaseCamera();
        if (preview != null) {
            preview = null;
        }
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on; the source is left
     * unchanged and stays with the caller.
     */
    public Bitmap rotate(Bitmap source, float angle) {
        int w = source.getWidth();
        int h = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        Canvas canvas = new Canvas(result);

        return result;
    }

    /**
     * Considers only sizes with both sides above 500 and at least one below 2000, keeping the one
     * whose ratio is closest to screenRatio; a gap of 2.1 or more never counts and on ties the
     * earlier size stays. With target 1.78, 4000x3000 is skipped, and 1920x1080 (gap 0) beats
     * 1600x1200 (gap 0.44). When nothing qualifies the first listed size is returned.
     */
    public final Camera.Size choosePictureSize(List<Camera.Size> sizes, float screenRatio) {
        boolean isFound = false;
        int i;
        float minDiff = 2.1f;
        float diff = 0;
        int index = -1;
        i = 0;
        for (Camera.Size size : sizes) {
            // i counts from 1, so i - 1 is the zero-based list position.
            i++;
            float ratio = (float) size.width / (float) size.height;
            diff = ratio - screenRatio;
            if (size.width > 500 && size.height > 500) {
                if (size.width < 2000 || size.height < 2000) {
                    if (diff < 0) {
                        diff *= -1;
                    }
                    if (diff < minDiff) {
                        minDiff = diff;
                        index = i - 1;
                    }
                }
            }
        }
        if (index != -1) {
            isFound = true;
        }
        Camera.Size result;
        if (isFound) {
            result = sizes.get(index);
        } else {
            result = sizes.get(0);
        }
        return result;
    }

    /**
     * Same closest-ratio search as choosePictureSize but with no limits on width or height, so any
     * size with a gap below 2.1 can win.
     */
    public final Camera.Size choosePreviewSize(List<Camera.Size> sizes, float screenRatio) {
        boolean isFound = false;
        int i;
        float minDiff = 2.1f;
        float diff = 0;
        int index = -1;
        i = 0;
        for (Camera.Size size : sizes) {
            i++;
            float ratio = (float) size.width / (float) size.height;
            diff = ratio - screenRatio;
            if (diff < 0) {
                diff *= -1;
            }
            if (diff < minDiff) {
                minDiff = diff;
                index = i - 1;
            }
        }
        if (index != -1) {
            isFound = true;
        }
        Camera.Size result;
        if (isFound) {
            result = sizes.get(index);
        } else {
            result = sizes.get(0);
        }
        return result;
    }

    /**
     * Stores the display's pixel size in width and height; it reads the activity field, so it must
     * run after onCreate has set it.
     */
    public final void loadMetrics() {
        Activity context = activity;
        // When needed, grab a reference to the Display object in your Activity
        Display display = context.getWindowManager().getDefaultDisplay();
        // Then, use the Display to retrieve a DisplayMetrics object, which has the overall screen size and density information
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        // Now you can get the height and width in pixels from DisplayMetrics:
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }
}
